/*
 * Holds one work-report list row: type, sender, avatar, date title, summary and unread comment
 * count, all as strings.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 工作报告列表实体类
 */
public class WorkReportEntity implements Serializable {
	private String id;// 报告id
	/**
	 * The type is free text, and the daily, weekly and monthly kinds are not enumerated, so any
	 * value is accepted.
	 */
	private String type;// 报告类型: 日报/周报/月报
	private String msgnum;// 未读评论数
	private String user_pic;// 头像
	private String uname;// 发送人姓名
	/**
	 * Despite its name, this field holds the report date, as its own comment states.
	 */
	private String title;// 报告日期
	private String summary;// 总结

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsgnum() {
		return msgnum;
	}

	public void setMsgnum(String msgnum) {
		this.msgnum = msgnum;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
