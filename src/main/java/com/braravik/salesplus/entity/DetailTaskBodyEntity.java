/*
 * Holds one person linked to a task, with itype as an unchecked role string; the fields match
 * EveryBodyEntity, but the type is separate.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 任务相关人员实体类
 */
public class DetailTaskBodyEntity implements Serializable {
	private String uid;// 人员id
	private String uname;// 人员姓名
	private String itype;// 人员类型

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
