/*
 * Holds one sign-in the user started. SignRecEntity extends it without adding anything, so
 * received sign-ins carry exactly these fields.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 我发起的签到
 */
public class SignMyEntity implements Serializable {
	private String id;// 签到id
	/**
	 * The unread count is text, so any badge logic must parse it before comparing.
	 */
	private String msgnum;// 未读条数
	private String user_pic;// 头像
	private String uname;// 发起人
	private String sign_context;// 签到内容
	private String position;// 签到位置

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getSign_context() {
		return sign_context;
	}

	public void setSign_context(String sign_context) {
		this.sign_context = sign_context;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
