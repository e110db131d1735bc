/*
 * Extends the shared comment shape with the commenter's id and type, so a task comment can be tied
 * to a specific person.
 */
package com.braravik.salesplus.entity;

/**
 * 任务跟踪（评论）实体类
 */
public class DetailTaskEntity extends DetailInfoEntity {
	private String user_id;// 评论人id
	private String type;// 评论人类型

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
