package com.easemob.chat;

/**
 * Stand-in for Easemob's EMMessage: a message with one body and its receiver.
 */
public class EMMessage {
	public enum Type {
		TXT
	}

	private MessageBody body;
	private String to;

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage();
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String username) {
		this.to = username;
	}

	public String getTo() {
		return to;
	}
}
