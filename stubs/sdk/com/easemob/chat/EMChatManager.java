package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Easemob's EMChatManager (chat service): keeps the accounts created on the "server"
 * in memory; creating an existing user fails with -1015. Each conversation (by the other user's
 * name) is kept in memory; a sent message is added to its receiver's conversation.
 */
public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (accounts.containsKey(username)) {
			throw new EaseMobException(-1015, "user already exists");
		}
		accounts.put(username, password);
	}

	/** The conversation with username, created empty the first time. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** Sends at once: the message joins the conversation with its receiver. */
	public void sendMessage(EMMessage message) throws EaseMobException {
		getConversation(message.getTo()).messages.add(message);
	}
}
