package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Easemob's EMConversation: the messages exchanged with one user, oldest first, kept
 * in memory.
 */
public class EMConversation {
	final List<EMMessage> messages = Collections.synchronizedList(new ArrayList<EMMessage>());

	public List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}
}
