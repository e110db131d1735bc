/*
 * Holds a chat user whose username is fixed at construction, while the nick stays null until
 * setNick is called.
 */
package com.braravik.salesplus.domain;

/**
 * 聊天用户：username为用户id，nick为姓名
 */
public class User {
	private String username;
	private String nick;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
