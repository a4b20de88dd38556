// Stand-in for the IM service SDK's contact listener (com.easemob.chat.EMContactListener): hears
// the friend requests that wait to be accepted.
package com.easemob.chat;

public interface EMContactListener {

	public void onContactInvited(String username, String reason);
}
