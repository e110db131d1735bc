package com.braravik.salesplus.entity;

/**
 * 联系人（同事）
 */
public class ContactUserEntity {
	private String id;
	private String uname;
	private String user_pic;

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
}
