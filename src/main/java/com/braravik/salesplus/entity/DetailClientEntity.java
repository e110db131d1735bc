/*
 * Holds one plan or progress row on a customer's detail page. Both queries share this shape, so id
 * refers to whichever kind was loaded.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 客户详情的销售计划/进度条目（querysalesplan/querysalesprogress 的 rows[]）
 */
public class DetailClientEntity implements Serializable {
	private String id;// 计划或进度id
	private String user_pic;// 头像
	private String customer_name;// 客户名称
	/**
	 * The server's time text is kept as is, so a caller that sorts or reformats it must parse it
	 * first.
	 */
	private String create_time;// 创建时间
	private String text;// 内容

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

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
