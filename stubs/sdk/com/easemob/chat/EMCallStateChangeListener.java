// Stand-in for the IM service SDK's voice call state listener (com.easemob.chat.EMCallStateChangeListener).
package com.easemob.chat;

public interface EMCallStateChangeListener {

	public enum CallState {
		CONNECTING, ACCEPTED, DISCONNECTED
	}

	public void onCallStateChanged(CallState state);
}
