// Stand-in for the IM service SDK's options (com.easemob.chat.EMChatOptions).
package com.easemob.chat;

public class EMChatOptions {

	boolean acceptInvitationAlways = true;

	/** The stand-in keeps the contacts itself; there is no roster to choose. */
	public void setUseRoster(boolean useRoster) {
	}

	/** true: a friend request is accepted at once; false: it waits for EMContactManager.acceptInvitation. */
	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	/** The stand-in shows no notifications, so the listener is never asked. */
	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
	}
}
