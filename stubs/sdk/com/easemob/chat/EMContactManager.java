// Stand-in for the IM service SDK's contact manager (com.easemob.chat.EMContactManager): the
// logged-in user's contacts and the friend requests they have received, in-process (see EMChat).
// Test-facing: receiveInvitation(from, reason) plays another user asking to be a friend.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

	static EMContactManager instance = new EMContactManager();

	private final List<String> contacts = new ArrayList<String>();
	// pending friend requests: user -> reason, oldest first
	private final Map<String, String> invitations = new LinkedHashMap<String, String>();
	private EMContactListener contactListener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public synchronized List<String> getContactUserNames() {
		return new ArrayList<String>(contacts);
	}

	public synchronized void deleteContact(String username) throws EaseMobException {
		if (!contacts.remove(username))
			throw new EaseMobException(username + "不是好友");
	}

	public void setContactListener(EMContactListener listener) {
		contactListener = listener;
	}

	/** The friend requests not yet accepted: user -> reason, oldest first. */
	public synchronized Map<String, String> getInvitations() {
		return new LinkedHashMap<String, String>(invitations);
	}

	public synchronized void acceptInvitation(String username) throws EaseMobException {
		if (invitations.remove(username) == null)
			throw new EaseMobException(username + "没有发来好友申请");
		contacts.add(username);
	}

	/**
	 * For tests: the user "from" asks to be a friend. Accepted at once when the options say so,
	 * else kept as a request and told to the contact listener.
	 */
	public void receiveInvitation(String from, String reason) {
		synchronized (this) {
			if (contacts.contains(from))
				return;
			if (EMChatManager.getInstance().getChatOptions().acceptInvitationAlways) {
				contacts.add(from);
				return;
			}
			invitations.put(from, reason);
		}
		if (contactListener != null)
			contactListener.onContactInvited(from, reason);
	}
}
