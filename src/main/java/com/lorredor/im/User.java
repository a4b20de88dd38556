package com.lorredor.im;

/**
 * An IM contact (or one of the pinned rows "item_new_friends" / "item_groups") with its unread count.
 */
public class User {

	private String username;
	/**
	 * Starts at 0; for the new-friends row it holds the request count.
	 */
	private int unreadMsgCount;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
