/*
 * Maps one customer row field by field. Every value, flags and ids included, is a string, so any
 * comparison has to be made on text.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 客户列表条目（xsb/customer/querycustomer.action 的 rows[]）
 */
public class ClientEntity implements Serializable {
	private String id;// 客户id
	private String customer_name;// 客户名称
	private String uname;// 归属人姓名
	private String customer_type;// 客户类型
	private String istatus;// 销售状态
	/**
	 * belong_user holds the owner's id, while uname holds that same owner's display name.
	 */
	private String belong_user;// 归属人id
	/**
	 * Compare this with "true" as text; Boolean.parseBoolean would also read null or any other
	 * text as false.
	 */
	private String is_new;// 是否新客户（"true"/"false"）

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getCustomer_type() {
		return customer_type;
	}

	public void setCustomer_type(String customer_type) {
		this.customer_type = customer_type;
	}

	public String getIstatus() {
		return istatus;
	}

	public void setIstatus(String istatus) {
		this.istatus = istatus;
	}

	public String getBelong_user() {
		return belong_user;
	}

	public void setBelong_user(String belong_user) {
		this.belong_user = belong_user;
	}

	public String getIs_new() {
		return is_new;
	}

	public void setIs_new(String is_new) {
		this.is_new = is_new;
	}
}
