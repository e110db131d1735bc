/*
 * Holds one notice row, with id, title and content, for the notice list.
 */
package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 系统公告实体类（公告列表的一行）
 */
public class GongGaoEntity implements Serializable {
	private String id;
	// 服务器字段为notice_name，fastjson按名匹配到noticeName
	private String noticeName;
	/**
	 * The content is kept exactly as received, with no trimming or escaping.
	 */
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNoticeName() {
		return noticeName;
	}

	public void setNoticeName(String noticeName) {
		this.noticeName = noticeName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
