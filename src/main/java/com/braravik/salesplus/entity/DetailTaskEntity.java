package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 任务跟踪（评论）实体类
 */
public class DetailTaskEntity implements Serializable {
	private String user_id;// 评论人id
	private String uname;// 评论人姓名
	private String text;// 评论内容
	private String create_time;// 评论时间
	private String user_pic;// 评论人头像
	private String type;// 评论人类型

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
