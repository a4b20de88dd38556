/*
 * Stores user records as rows of user_tb, keyed by the userid column, using the database that
 * DatabaseUtil supplies. insertUser works as an upsert: it looks up the userid and either hands
 * the map to updateUser or inserts a new row. Both paths copy every map entry straight into
 * ContentValues, so the map keys must be column names. getUser reads one row into a UserData,
 * getUsers reads them all, and each query closes its cursor before returning.
 */
package com.lorredor.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorredor.util.DatabaseUtil;
import com.lorredor.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserDatabaseHelper{

	/**
	 * 要存放的数据的 key的定义
	 */
	public static final String USER_ID_KEY = "userid";
	public static final String USER_PW_KEY = "password";
	public static final String USER_NICKNAME_KEY = "nickname";
	public static final String USER_AVATAR_KEY = "avatar";
	public static final String USER_TIME_KEY = "lastTime";

	public static final String USER_TB_NAME = "user_tb";
	public static final String USER_TB_DELETE_SQL = "drop table if exists user_tb";
	/**
	 * Only id is a key and userid has no unique constraint, so the lookup in insertUser is what
	 * keeps one row per userid. Every user column is not null, so an insert whose map lacks one of
	 * them fails and returns false.
	 */
	public static final String USER_TB_CREATE_SQL = "CREATE TABLE user_tb ("
			+" id integer primary key not null,"
			+" userid text not null,"
			+"password text not null,"
			+"nickname text not null,"
			+" avatar text not null,"
			+ "lastTime text not null);";


	private DatabaseUtil mDatabaseUtil;

	public UserDatabaseHelper(Context context)
	{
		mDatabaseUtil = new DatabaseUtil(context);
	}

	/**
	 * 向数据库插入一个用户，以前先查询是否存在，存在则更新
	 * 存在标识：有一个userid
	 * @param userData
	 */
	public boolean insertUser(HashMap<String, String> userData){
		// A null map, or one whose userid is missing or empty, is rejected before any database
		// access.
		if(userData==null||!userData.containsKey(USER_ID_KEY)||TextUtil.isEmpty(userData.get(USER_ID_KEY))){
			return false;
		}
		if(isUserContains(userData.get(USER_ID_KEY))){
			return updateUser(userData);
		}else{
			ContentValues contentValues = new ContentValues();
			// Each entry becomes a column value, so a key that is not a column of user_tb also
			// makes the insert fail.
			for(Map.Entry<String, String> entry:userData.entrySet()){
				contentValues.put(entry.getKey(), entry.getValue());
			}
			SQLiteDatabase db = mDatabaseUtil.getWritableDatabase();
			long code = db.insert(USER_TB_NAME, null, contentValues);
			// insert returns the new row id, or -1 on error.
			return code!=-1;
		}
	}
	/**
	 * 更新用户信息，先找到UserId，再全部更新
	 * @param userData
	 */
	public boolean updateUser(HashMap<String, String> userData){

		if(userData==null||!userData.containsKey(USER_ID_KEY)||TextUtil.isEmpty(userData.get(USER_ID_KEY))){
			return false;
		}
		// A userid with no row returns false here instead of being inserted.
		if(!isUserContains(userData.get(USER_ID_KEY))){
			return false;
		}

		ContentValues contentValues = new ContentValues();
		for(Map.Entry<String, String> entry:userData.entrySet()){
			contentValues.put(entry.getKey(), entry.getValue());
		}
		SQLiteDatabase db = mDatabaseUtil.getWritableDatabase();
		// Every row with this userid gets the new values, and true is returned whatever row count
		// update reports.
		db.update(USER_TB_NAME,  contentValues, "userid=?", new String[]{userData.get(USER_ID_KEY)});
		return true;
	}
	/**
	 * 通过用户的id判断数据库中是否已经存在该用户
	 * @param userId
	 */
	private boolean isUserContains(String userId){
		SQLiteDatabase db = mDatabaseUtil.getWritableDatabase();
		Cursor cursor = db.query(USER_TB_NAME, null, "userid=?", new String[]{userId}, null, null, null);
		boolean isUserContains = cursor.getCount() != 0;
		cursor.close();
		return isUserContains;
	}

	/**
	 * Returns null when uid is null or empty or when no row matches, and reads only the first row
	 * when several match.
	 */
	public UserData getUser(String uid){
		UserData userData = null;
		if(!TextUtil.isEmpty(uid)){
			SQLiteDatabase db = mDatabaseUtil.getWritableDatabase();
			Cursor cursor = db.query(USER_TB_NAME, null, "userid=?", new String[]{uid}, null, null, null);
			if(cursor.getCount()!=0){
				cursor.moveToFirst();
				userData = new UserData();
				userData.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID_KEY)));
				userData.setPassword(cursor.getString(cursor.getColumnIndex(USER_PW_KEY)));
				userData.setAvatar(cursor.getString(cursor.getColumnIndex(USER_AVATAR_KEY)));
				userData.setNickname(cursor.getString(cursor.getColumnIndex(USER_NICKNAME_KEY)));
				userData.setLastTime(cursor.getString(cursor.getColumnIndex(USER_TIME_KEY)));
			}
			cursor.close();
		}
		return userData;
	}
	
	/**
	 * 获取数据库中所有用户
	 */
	public ArrayList<UserData> getUsers(){
		ArrayList<UserData> users = new ArrayList<UserData>();
		SQLiteDatabase db = mDatabaseUtil.getWritableDatabase();
		// With no selection every row is returned, and an empty table gives an empty list, never
		// null.
		Cursor cursor = db.query(USER_TB_NAME, null, null, null, null, null, null);
		while(cursor.moveToNext()){
			UserData user = new UserData();

			// Only userid, password and lastTime are set here, whereas getUser also fills nickname
			// and avatar.
			user.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID_KEY)));
			user.setPassword(cursor.getString(cursor.getColumnIndex(USER_PW_KEY)));
			user.setLastTime(cursor.getString(cursor.getColumnIndex(USER_TIME_KEY)));
			users.add(user);
		}
		cursor.close();
		return users;
	}


}
