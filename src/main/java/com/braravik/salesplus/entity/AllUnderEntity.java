/*
 * Holds one subordinate row with its customer counts kept as the strings received. Being
 * Serializable, it can be written whole with Java serialization.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 下属条目（xsb/customer/querysubordinates.action 的 rows[]）
 */
public class AllUnderEntity implements Serializable {
	private String id;// 下属id
	private String user_pic;// 头像
	private String uname;// 姓名
	/**
	 * The three counts are text, so any arithmetic needs parsing first, and a null or non-numeric
	 * value has to be handled by the caller.
	 */
	private String custom_num;// 客户总数
	private String month_num;// 本月新增
	private String signed_num;// 成交数

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getCustom_num() {
		return custom_num;
	}

	public void setCustom_num(String custom_num) {
		this.custom_num = custom_num;
	}

	public String getMonth_num() {
		return month_num;
	}

	public void setMonth_num(String month_num) {
		this.month_num = month_num;
	}

	public String getSigned_num() {
		return signed_num;
	}

	public void setSigned_num(String signed_num) {
		this.signed_num = signed_num;
	}
}
