/*
 * Carries a related person's id, name and role type as strings; DetailTaskBodyEntity has the same
 * fields, but the two types are not interchangeable.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 相关人员：用户id、姓名、身份类型
 */
public class EveryBodyEntity implements Serializable {
	private String uid;
	private String uname;
	private String itype;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getItype() {
		return itype;
	}

	public void setItype(String itype) {
		this.itype = itype;
	}
}
