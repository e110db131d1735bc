/*
 * Describes one directory department, where fid links it to a parent, so a list of these forms a
 * tree whose roots lack fid. The counts are strings.
 */
package com.braravik.salesplus.entity;

/**
 * 通讯录部门
 */
public class ContactJobEntity {
	/**
	 * This id is the value that child departments carry in their fid.
	 */
	private String id;
	private String iname;
	/** 上级部门id，可为空 */
	private String fid;
	/** 部门人数 */
	private String unum;
	/** 下级部门数 */
	private String bnum;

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

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUnum() {
		return unum;
	}

	public void setUnum(String unum) {
		this.unum = unum;
	}

	public String getBnum() {
		return bnum;
	}

	public void setBnum(String bnum) {
		this.bnum = bnum;
	}
}
