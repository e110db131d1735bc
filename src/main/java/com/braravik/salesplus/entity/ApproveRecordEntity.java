/*
 * Carries one approval reply, with who replied, the status, the time and the opinion, all as plain
 * strings with no parsing or checks.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 批复记录实体类
 */
public class ApproveRecordEntity implements Serializable
{
	private String uid; //批复人id
	/**
	 * The status is unchecked text; this class defines no list of valid values.
	 */
	private String istatus; //批复状态
	private String approval_time; //批复时间
	private String reply_content; //批复意见

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIstatus() {
		return istatus;
	}

	public void setIstatus(String istatus) {
		this.istatus = istatus;
	}

	public String getApproval_time() {
		return approval_time;
	}

	public void setApproval_time(String approval_time) {
		this.approval_time = approval_time;
	}

	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}
}
