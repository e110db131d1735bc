/*
 * Holds one training category with id, name and picture reference, all plain strings set through
 * setters with no checks.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 培训类型实体类
 */
public class TrainTypeEntity implements Serializable {

	private String id;

	private String iname;

	private String pic;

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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
