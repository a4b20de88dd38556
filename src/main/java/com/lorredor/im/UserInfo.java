package com.lorredor.im;

/**
 * A user's id, nickname and avatar, as kept for the IM screens.
 */
public class UserInfo {

	private String userid;
	/**
	 * The nickname; UserDBHelper stores it in the nickname column.
	 */
	private String username;
	private String avatar;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
