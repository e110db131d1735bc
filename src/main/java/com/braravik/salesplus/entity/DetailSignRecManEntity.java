/*
 * Holds one sign-in recipient's avatar and name only; with no id, entries cannot be told apart by
 * identity.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 签到详情的接收人
 */
public class DetailSignRecManEntity implements Serializable {
	private String user_pic;// 头像
	private String uname;// 姓名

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
}
