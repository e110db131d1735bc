/*
 * Serializable holder that declares only a private company id and name as strings.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 客户关系列表页实体类
 */
public class ClientNewEntity implements Serializable{
	private String id;//公司id
	private String name;//公司名称
}
