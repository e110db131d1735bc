/*
 * Holds one schedule participant's name and avatar reference as plain strings, with only getters
 * and setters and no validation.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 日程参与人实体类
 */
public class CanYuIconEntity implements Serializable {
	private String uname;// 参与人姓名
	private String user_pic;// 参与人头像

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
}
