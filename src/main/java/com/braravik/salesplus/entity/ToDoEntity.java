/*
 * Points one to-do item at its source record: table_type selects the module and table_id the
 * record within it, so both are needed to open it.
 */
package com.braravik.salesplus.entity;

/**
 * 待办事项：table_type 是来源模块（1日程 2任务 3签到 5信息 6经验分享 7销售计划 8销售进度 9审批 10工作报告），table_id 是该条的 id
 */
public class ToDoEntity {
	/**
	 * This is text, so "1" must be compared as a string or parsed before any numeric check.
	 */
	private String table_type;
	private String table_id;
	private String title;
	private String uname;
	private String create_time;

	public String getTable_type() {
		return table_type;
	}

	public void setTable_type(String table_type) {
		this.table_type = table_type;
	}

	public String getTable_id() {
		return table_id;
	}

	public void setTable_id(String table_id) {
		this.table_id = table_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
