package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 评论条目（销售计划/进度、信息详情的评论 rows[]）
 */
public class DetailInfoEntity implements Serializable {
	private String uname;// 评论人
	private String text;// 评论内容
	private String create_time;// 评论时间
	private String user_pic;// 头像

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
}
