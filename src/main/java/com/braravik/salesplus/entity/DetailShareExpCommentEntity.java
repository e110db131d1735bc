package com.braravik.salesplus.entity;

import java.io.Serializable;

/**
 * 经验分享的一条评论：评论人、头像、内容、时间
 */
public class DetailShareExpCommentEntity implements Serializable {
	private String uname;
	private String text;
	private String create_time;
	private String user_pic;

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}
}
