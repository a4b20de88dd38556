/*
 * Persists account data and app flags in a private SharedPreferences file named by
 * USER_PREFERENCE_NAME, which is opened once per instance in the constructor. Every setter opens
 * an editor, writes one or two keys and calls commit, which writes synchronously on the calling
 * thread. Every getter reads back with an empty string or false as the default, so a missing value
 * cannot be told apart from an empty one.
 */
package com.lorredor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDataUtil {
	private static final String KEY_SESSION = "session";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_KEY = "key";
	private static final String KEY_IS_NAVIGATED = "is_navigated";
	private static final String KEY_IS_NOTIFY_ON = "is_notify_on";
	private static final String KEY_USER_NAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_HX_ID = "hx_id";
	private static final String KEY_HX_PW = "hx_pw";
	/**
	 * Changing this name switches to a different preferences file, so values saved under the old
	 * name would no longer be read.
	 */
	private static final String USER_PREFERENCE_NAME = "user_peference";

	private Context mContext;
	private SharedPreferences mSharedPreferences;

	public UserDataUtil(Context context) {
		mContext = context;
		mSharedPreferences = mContext.getSharedPreferences(
				USER_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public void saveUser(String userName, String password) {
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString(KEY_USER_NAME, userName);
		edit.putString(KEY_PASSWORD, password);
		edit.commit();
	}
	
	public void saveSession(String session) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(KEY_SESSION, session);
		editor.commit();
	}
	
	public String getSession() {
		return mSharedPreferences.getString(KEY_SESSION, "");
	}

	public void saveHXAccount(String hxID, String hxPw) {
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString(KEY_HX_ID, hxID);
		edit.putString(KEY_HX_PW, hxPw);
		edit.commit();
	}
	
	public String getHXID() {
		return mSharedPreferences.getString(KEY_HX_ID, "");
	}
	
	public String getHXPW() {
		return mSharedPreferences.getString(KEY_HX_PW, "");
	}
	
	/**
	 * Removes only the session and the hx credentials; phone, key, user name, password and both
	 * flags survive, so a later getPhone still returns the last saved number.
	 */
	public void clear() {
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.remove(KEY_HX_ID);
		edit.remove(KEY_HX_PW);
		edit.remove(KEY_SESSION);
		edit.commit();
	}

	public void savePhoneAndKey(String phone, String key) {
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		// UserManager's login passes an empty key, so after a login getKey returns an empty
		// string.
		edit.putString(KEY_KEY, key);
		edit.putString(KEY_PHONE, phone);
		edit.commit();

	}

	public void savePhone(String phone) {
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString(KEY_PHONE, phone);
		edit.commit();
	}

	public void setNavigated() {
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putBoolean(KEY_IS_NAVIGATED, true);
		edit.commit();
	}

	/**
	 * Stays false until setNavigated is called; nothing in this class resets it.
	 */
	public boolean isNavigated() {
		return mSharedPreferences.getBoolean(KEY_IS_NAVIGATED, false);
	}

	public void setNotifyOn(boolean isNotifyOn) {
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putBoolean(KEY_IS_NOTIFY_ON, isNotifyOn);
		edit.commit();
	}

	public boolean isNotifyOn() {
		// Notifications read as off until setNotifyOn has been called.
		return mSharedPreferences.getBoolean(KEY_IS_NOTIFY_ON, false);
	}

	public String getPhone() {
		return mSharedPreferences.getString(KEY_PHONE, "");
	}

	public String getKey() {
		return mSharedPreferences.getString(KEY_KEY, "");
	}
	
	public String getPassword() {
		return mSharedPreferences.getString(KEY_PASSWORD, "");
	}
	
	public String getUserName() {
		return mSharedPreferences.getString(KEY_USER_NAME, "");
	}
}
