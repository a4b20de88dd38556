package com.lorredor.im;

import android.content.Context;

import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.lorredor.util.Constant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM contacts, by username, with the pinned "item_new_friends" and "item_groups" entries. The
 * map and its entries are shared by every manager, so an unread count set on an entry stays; the
 * new-friends entry counts the friend requests received since it was last reset.
 */
public class FrinedsManager {

	/**
	 * Static, so every manager hands out the same map and the same User objects.
	 */
	private static final Map<String, User> contactList = new HashMap<String, User>();
	// the IM contact manager the map follows; a new one starts the map over
	private static EMContactManager followed;

	public FrinedsManager(Context context) {
	}

	/** The contacts as the IM service has them now, plus the two pinned entries. */
	public Map<String, User> getContactList() {
		EMContactManager contactManager = EMContactManager.getInstance();
		// Compared by identity: while the IM service returns the same manager, the listener is
		// already set and the kept counts stay.
		if (followed != contactManager) {
			followed = contactManager;
			contactList.clear();
			User newFriends = new User(Constant.NEW_FRIENDS_USERNAME);
			// The new-friends count starts at the number of invitations pending now.
			newFriends.setUnreadMsgCount(contactManager.getInvitations().size());
			contactList.put(Constant.NEW_FRIENDS_USERNAME, newFriends);
			contactList.put(Constant.GROUP_USERNAME, new User(Constant.GROUP_USERNAME));
			// One listener per manager instance; each request received adds one to the new-friends
			// count.
			contactManager.setContactListener(new EMContactListener() {

				@Override
				public void onContactInvited(String username, String reason) {
					User newFriends = contactList.get(Constant.NEW_FRIENDS_USERNAME);
					newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
				}
			});
		}
		List<String> usernames = contactManager.getContactUserNames();
		// The pinned names are added so that retainAll keeps their entries.
		usernames.add(Constant.NEW_FRIENDS_USERNAME);
		usernames.add(Constant.GROUP_USERNAME);
		// Drops contacts the IM service no longer lists; known users keep their existing User
		// object and its count.
		contactList.keySet().retainAll(usernames);
		for (String username : usernames) {
			if (!contactList.containsKey(username))
				contactList.put(username, new User(username));
		}
		return contactList;
	}

	public void deleteContact(String username) {
		contactList.remove(username);
	}
}
