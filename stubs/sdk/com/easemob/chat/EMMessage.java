// Stand-in for the IM service SDK's message (com.easemob.chat.EMMessage): text messages only.
package com.easemob.chat;

public class EMMessage {

	public enum ChatType {
		Chat, GroupChat
	}

	private final ChatType chatType;
	private final String from;
	private final String to;
	private final String text;
	private final long msgTime;

	EMMessage(ChatType chatType, String from, String to, String text) {
		this.chatType = chatType;
		this.from = from;
		this.to = to;
		this.text = text;
		msgTime = System.currentTimeMillis();
	}

	/** A text message from the logged-in user to a user, or to a group (GroupChat, to = group id). */
	public static EMMessage createTextMessage(ChatType chatType, String to, String text) {
		return new EMMessage(chatType, EMChatManager.getInstance().getCurrentUser(), to, text);
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
