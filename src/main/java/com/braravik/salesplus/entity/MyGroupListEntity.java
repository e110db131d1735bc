package com.braravik.salesplus.entity;

/**
 * 我的群聊的一项
 */
public class MyGroupListEntity {
}
