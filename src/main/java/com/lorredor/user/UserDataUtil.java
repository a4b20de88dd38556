/*
 * Wraps one private SharedPreferences file that holds the user's name, password, last login time,
 * phone and key, plus two flags. Each save method opens an editor, writes its keys and commits.
 * Each getter reads one key and falls back to an empty string or false when nothing was written,
 * so a caller cannot tell a missing value from a stored empty one.
 */
package com.lorredor.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorredor.util.Utils;

/**
 * 用于保存用户一些基本信息
 * 例如：用户名、密码，用户手机号
 */
public class UserDataUtil {
	/**
	 * Every instance opened with this file name reads and writes the same stored values.
	 */
	private static final String USER_PREFERENCE_NAME = "user_peference";
	private static final String KEY_IS_NAVIGATED = "is_navigated";
	private static final String KEY_IS_MATCH_CONTACT = "is_match_contact";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_KEY = "key";
	private static final String KEY_USER_NAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_LOGIN_TIME = "time";
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	public UserDataUtil(Context context) {
		mContext = context;
		mSharedPreferences = mContext.getSharedPreferences(USER_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	public void saveUser(String username,String password) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(KEY_USER_NAME, username);
		editor.putString(KEY_PASSWORD, password);
		// The time comes from Utils.getDate when this runs, so getLastTime reports when saveUser
		// last ran rather than a value from the caller.
		editor.putString(KEY_LOGIN_TIME, Utils.getDate());
		// commit writes before returning, and its boolean result is not passed back to the caller.
		editor.commit();
	}
	
	/**
	 * 保存phone和Key
	 * @param phone
	 * @param key
	 */
	public void savePhoneAndKey(String phone, String key) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(KEY_KEY, key);
		editor.putString(KEY_PHONE,phone);
		editor.commit();
	}
	/**
	 * 通讯录匹配成功 设置标志
	 */
	public void matchContact(){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Only true is ever written, and no method here clears this flag or the navigated flag, so
		// once set they stay set.
		editor.putBoolean(KEY_IS_MATCH_CONTACT, true);
		editor.commit();
	}
	public boolean isContactMatched(){
		return mSharedPreferences.getBoolean(KEY_IS_MATCH_CONTACT, false);
	}
	
	/**
	 * 保存navigation已显示的标志
	 */
	public void setNavigated() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(KEY_IS_NAVIGATED, true);
		editor.commit();
	}

	public boolean isNavigated() {
		return mSharedPreferences.getBoolean(KEY_IS_NAVIGATED, false);
	}
	/**
	 * 用户的手机号
	 */
	public String getPhone(){
		return mSharedPreferences.getString(KEY_PHONE, "");
	}
	public String getKey(){
		return mSharedPreferences.getString(KEY_KEY, "");
	}
	/**
	 * 用户密码
	 */
	public String getPassword(){
		return mSharedPreferences.getString(KEY_PASSWORD, "");
	}
	
	/**
	 * 上次登陆时间
	 */
	public String getLastTime(){
		return mSharedPreferences.getString(KEY_LOGIN_TIME, "");
	}
	/**
	 * 用户名
	 */
	public String getUserName(){
		return mSharedPreferences.getString(KEY_USER_NAME, "");
	}
}
