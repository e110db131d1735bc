/*
 * Holds shared string keys: two list-item usernames, two message attribute names for voice and
 * video calls, and an account-removed key.
 */
package com.braravik.salesplus.application;

/**
 * Constant常量
 */
public class Constant {
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";

	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	// 帐号被移除
	public static final String ACCOUNT_REMOVED = "account_removed";
	
}
