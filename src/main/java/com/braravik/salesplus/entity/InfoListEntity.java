/*
 * Holds one news item for the list. The content field carries HTML, so it needs an HTML-capable
 * view or a conversion before it can be shown as plain text.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 资讯列表的一条：标题、发布时间、内容（HTML）
 */
public class InfoListEntity implements Serializable {
	private String id;
	private String information_title;
	/**
	 * The release time stays the server's string, and nothing here parses or validates it.
	 */
	private String release_time;
	private String information_content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInformation_title() {
		return information_title;
	}

	public void setInformation_title(String information_title) {
		this.information_title = information_title;
	}

	public String getRelease_time() {
		return release_time;
	}

	public void setRelease_time(String release_time) {
		this.release_time = release_time;
	}

	public String getInformation_content() {
		return information_content;
	}

	public void setInformation_content(String information_content) {
		this.information_content = information_content;
	}
}
