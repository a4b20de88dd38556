// Stand-in for the IM service SDK's entry point (com.easemob.chat.EMChat). The whole IM service is
// in-process here: its state lives in the managers of this package (static, per JVM), there is no
// server and no second device. Every callback and listener of the stand-in is called directly on
// the calling thread, before the call returns. Test-facing members: EMChat.reset(),
// EMChatManager.getInstance().receiveMessage(from, text) (the other side sends a message),
// EMContactManager.getInstance().receiveInvitation(from, reason) (the other side asks to be a friend).
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** Nothing to connect to in-process. */
	public void init(Context context) {
	}

	/** The stand-in logs nothing. */
	public void setDebugMode(boolean debugMode) {
	}

	/** For tests: forgets the login, conversations, contacts, friend requests, groups and the call; keeps the options. */
	public static void reset() {
		EMChatManager.instance = new EMChatManager();
		EMContactManager.instance = new EMContactManager();
		EMGroupManager.instance = new EMGroupManager();
	}
}
