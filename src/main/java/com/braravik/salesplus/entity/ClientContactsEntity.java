/*
 * Serializable contact record whose id, name and phone are read and written through getters and
 * setters that store values as given.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 客户管理联系人列表实体类
 */
public class ClientContactsEntity implements Serializable{
	private String email;//邮件
	private String phone;//手机号
	private String id;//联系人id
	private String job_id;//岗位id
	private String name;//姓名
	private String company_id;//公司id
	private String telephone;//座机

	/**
	 * Returns null until setId has been called.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * The phone number is kept as text, so leading zeros and symbols survive unchanged.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
