package com.easemob.exceptions;

/**
 * Stand-in for Easemob's EaseMobException: a chat-service failure with its error code
 * (-1015: the user already exists).
 */
public class EaseMobException extends Exception {
	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
