/*
 * Holds one schedule list row: the creator's name and avatar, the start time, the content and an
 * unread count.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 日程列表实体类
 */
public class ScheduleEntity implements Serializable {
	private String id;// 日程id
	private String uname;// 创建人姓名
	private String user_pic;// 创建人头像
	private String start_time;// 开始时间
	private String content;// 日程内容
	/**
	 * Kept as text, so a badge check such as greater than zero needs Integer.parseInt first, which
	 * throws on null or on non-digits.
	 */
	private String msgnum;// 消息未读条数

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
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

	public String getMsgnum() {
		return msgnum;
	}

	public void setMsgnum(String msgnum) {
		this.msgnum = msgnum;
	}
}
