package com.braravik.salesplus.entity;

/**
 * 我收到的签到
 */
public class SignRecEntity extends SignMyEntity {
}
