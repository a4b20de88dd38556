// Stand-in for the IM service SDK's conversation (com.easemob.chat.EMConversation): the messages
// exchanged with one user or in one group.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation(String userName) {
		this.userName = userName;
	}

	void addMessage(EMMessage message, boolean unread) {
		messages.add(message);
		if (unread)
			unreadMsgCount++;
	}

	/** The other user's id, or the group id. */
	public String getUserName() {
		return userName;
	}

	/** The messages, oldest first; the list grows as messages are sent and received. */
	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void markAllMessagesAsRead() {
		unreadMsgCount = 0;
	}
}
