/*
 * Holds one colleague's id and name from the user search; unlike ContactUserEntity, it has no
 * avatar or department.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 同事（xsb/contacts/find-user.action 的 user[]）
 */
public class UserEntity implements Serializable {
	private String id;// 用户id
	private String uname;// 姓名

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
}
