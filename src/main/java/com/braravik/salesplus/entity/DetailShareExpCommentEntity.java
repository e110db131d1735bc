package com.braravik.salesplus.entity;

/**
 * 经验分享的一条评论：评论人、头像、内容、时间
 */
public class DetailShareExpCommentEntity extends DetailInfoEntity {
}
