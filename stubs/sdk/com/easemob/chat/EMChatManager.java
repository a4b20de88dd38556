// Stand-in for the IM service SDK's chat manager (com.easemob.chat.EMChatManager): login, the
// conversations with their text messages, and the voice call, all in-process (see EMChat).
// A voice call is answered by the stand-in at once; there is no second device.
// Test-facing: receiveMessage(from, text) plays the other user sending a message.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.chat.EMCallStateChangeListener.CallState;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EMChatManager {

	static EMChatManager instance = new EMChatManager();
	// The options are set once by the application and outlive EMChat.reset().
	private static final EMChatOptions chatOptions = new EMChatOptions();

	private String currentUser;
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final List<EMCallStateChangeListener> callListeners = new ArrayList<EMCallStateChangeListener>();
	private CallState callState = CallState.DISCONNECTED;

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	/** Any non-empty account logs in; the password is not checked. */
	public void login(String username, String password, EMCallBack callback) {
		if (username == null || username.length() == 0) {
			callback.onError("账号不能为空");
			return;
		}
		currentUser = username;
		callback.onSuccess();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** Every conversation, by the other user's id or the group id. */
	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** The conversation with a user or a group, started empty when there is none yet. */
	public EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public void sendMessage(EMMessage message) {
		getConversation(message.getTo()).addMessage(message, false);
	}

	/** For tests: the user "from" sends the logged-in user a text message. */
	public void receiveMessage(String from, String text) {
		EMMessage message = new EMMessage(EMMessage.ChatType.Chat, from, currentUser, text);
		getConversation(from).addMessage(message, true);
	}

	public void addVoiceCallStateChangeListener(EMCallStateChangeListener listener) {
		callListeners.add(listener);
	}

	public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
		callListeners.remove(listener);
	}

	/** Calls a user; the stand-in answers at once, so the listeners hear CONNECTING then ACCEPTED. */
	public void makeVoiceCall(String username) {
		setCallState(CallState.CONNECTING);
		setCallState(CallState.ACCEPTED);
	}

	public void answerCall() {
		setCallState(CallState.ACCEPTED);
	}

	/** Ends the call, if there is one; the listeners hear DISCONNECTED. */
	public void endCall() {
		if (callState != CallState.DISCONNECTED)
			setCallState(CallState.DISCONNECTED);
	}

	private void setCallState(CallState state) {
		callState = state;
		for (EMCallStateChangeListener listener : new ArrayList<EMCallStateChangeListener>(callListeners))
			listener.onCallStateChanged(state);
	}
}
