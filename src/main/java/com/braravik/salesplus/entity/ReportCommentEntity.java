package com.braravik.salesplus.entity;

/**
 * 报告评论实体类
 */
public class ReportCommentEntity extends DetailInfoEntity {
}
