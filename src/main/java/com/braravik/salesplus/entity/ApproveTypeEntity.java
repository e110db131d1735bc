/*
 * Pairs an approval type id with its display name, both unchecked strings, Serializable so it can
 * be passed whole.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 审批类型实体类
 */
public class ApproveTypeEntity implements Serializable
{
	private String id; //类型id
	private String iname; //类型名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIname() {
		return iname;
	}

	public void setIname(String iname) {
		this.iname = iname;
	}
}
