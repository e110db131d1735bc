package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 日程评论实体类
 */
public class DetailScheduleEntity implements Serializable {
	private String uname;// 评论人姓名
	private String text;// 评论内容
	private String create_time;// 评论时间
	private String user_pic;// 评论人头像
	private String start_time;// 开始时间
	private String content;// 内容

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

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
