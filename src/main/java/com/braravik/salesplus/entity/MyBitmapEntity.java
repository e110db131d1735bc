package com.braravik.salesplus.entity;

/**
 * 群头像拼图中的一个成员头像
 */
public class MyBitmapEntity {
}
