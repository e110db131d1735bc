/*
 * Holds one task row, with title, starter, urgency, completion status and unread count, all as
 * strings.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 任务列表实体类
 */
public class TaskSendEntity implements Serializable {
	private String id;// 任务id
	private String task_title;// 任务标题
	private String uname;// 发起人姓名
	/**
	 * Urgency and status are raw codes, and this class defines no allowed values for either.
	 */
	private String matter;// 紧要度
	private String istatus;// 完成状态
	private String msgnum;// 消息未读条数

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTask_title() {
		return task_title;
	}

	public void setTask_title(String task_title) {
		this.task_title = task_title;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getMatter() {
		return matter;
	}

	public void setMatter(String matter) {
		this.matter = matter;
	}

	public String getIstatus() {
		return istatus;
	}

	public void setIstatus(String istatus) {
		this.istatus = istatus;
	}

	public String getMsgnum() {
		return msgnum;
	}

	public void setMsgnum(String msgnum) {
		this.msgnum = msgnum;
	}
}
