package com.lorredor.im;

import android.content.Context;

import com.lorredor.user.UserData;
import com.lorredor.user.UserDatabaseHelper;
import com.lorredor.util.TextUtil;

import java.util.HashMap;

/**
 * Keeps the users met in lists and spaces in the local user table, so that the IM screens can show
 * their nicknames.
 */
public class UserDBHelper {

	private UserDatabaseHelper mHelper;

	public UserDBHelper(Context context) {
		mHelper = new UserDatabaseHelper(context);
	}

	/** Inserts the user, or updates the nickname and avatar of a known one. */
	public void updateUser(UserInfo userInfo) {
		HashMap<String, String> userData = new HashMap<String, String>();
		userData.put(UserDatabaseHelper.USER_ID_KEY, userInfo.getUserid());
		// UserInfo's username is stored as the nickname.
		userData.put(UserDatabaseHelper.USER_NICKNAME_KEY, userInfo.getUsername());
		userData.put(UserDatabaseHelper.USER_AVATAR_KEY, userInfo.getAvatar());
		// Time of this write, in milliseconds.
		userData.put(UserDatabaseHelper.USER_TIME_KEY, Long.toString(System.currentTimeMillis()));
		// the column is not null; other users' passwords are never known
		userData.put(UserDatabaseHelper.USER_PW_KEY, "");
		mHelper.insertUser(userData);
	}

	/** The nickname kept for the user, else the id itself. */
	public String getNickname(String userid) {
		UserData userData = mHelper.getUser(userid);
		// An empty nickname also falls back to the id, so a row never shows a blank name.
		if (userData == null || TextUtil.isEmpty(userData.getNickname()))
			return userid;
		return userData.getNickname();
	}
}
