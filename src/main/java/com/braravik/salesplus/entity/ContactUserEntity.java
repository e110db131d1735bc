/*
 * Holds one colleague for the contacts list, with branch_id tying the person to a department id in
 * the directory tree.
 */
package com.braravik.salesplus.entity;

/**
 * 联系人（同事）
 */
public class ContactUserEntity {
	/**
	 * Unlike most entities here, this class is not Serializable, so Java serialization cannot
	 * write it as it stands.
	 */
	private String id;
	private String uname;
	private String user_pic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}

	// 职位、部门id（通讯录树用）
	private String job_name;
	private String branch_id;

	public String getJob_name() {
		return job_name;
	}

	public void setJob_name(String job_name) {
		this.job_name = job_name;
	}

	public String getBranch_id() {
		return branch_id;
	}

	public void setBranch_id(String branch_id) {
		this.branch_id = branch_id;
	}
}
