/*
 * Serializable holder for one information-list item: an id, a type name and a company id. Each is
 * a string with a direct getter and setter.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 生意宝实体类，实现信息列表页功能所需数据
 */
public class InfoCenterEntity implements Serializable {
	private String id;

	private String information_type_name;

	/**
	 * company_id is text, so comparing two ids needs equals rather than ==.
	 */
	private String company_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInformation_type_name() {
		return information_type_name;
	}

	public void setInformation_type_name(String information_type_name) {
		this.information_type_name = information_type_name;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
}
