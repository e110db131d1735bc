/*
 * Adds the schedule's start time and content to the inherited commenter, text, time and avatar
 * fields.
 */
package com.braravik.salesplus.entity;

/**
 * 日程评论实体类
 */
public class DetailScheduleEntity extends DetailInfoEntity {
	private String start_time;// 开始时间
	private String content;// 内容

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
