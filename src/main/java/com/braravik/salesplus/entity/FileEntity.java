/*
 * Describes one attachment: itype says how it is shown, thumbnail gives a preview address and
 * sname the file address, all unchecked strings.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 附件：类型（图片/文件）、缩略图地址、文件地址
 */
public class FileEntity implements Serializable {
	private String itype;
	private String thumbnail;
	private String sname;

	public String getItype() {
		return itype;
	}

	public void setItype(String itype) {
		this.itype = itype;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}
}
