/*
 * Pairs a shared-experience label id with its name; being Serializable, a chosen set of labels can
 * be kept with Java serialization.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 经验分享的标签
 */
public class ShareEXPLabelEntity implements Serializable {
	private String id;
	private String label_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel_name() {
		return label_name;
	}

	public void setLabel_name(String label_name) {
		this.label_name = label_name;
	}
}
