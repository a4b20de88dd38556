/*
 * Opens the app's SQLite database at version 2 and defines its single user_tb table holding user
 * id, password, nickname, avatar and last time.
 */
package com.lorredor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseUtil extends SQLiteOpenHelper {


    private static final int DATABASE_VERSION = 2;

    public DatabaseUtil(Context context)
    {
        super(context, Config.DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE IF NOT EXISTS user_tb ( " +
                "id integer primary key not null, " +
                "userid text not null,"+
                "password text not null,"+
                "nickname text not null, " +
                "avatar text not null," +
                "lastTime text not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // onCreate uses CREATE TABLE IF NOT EXISTS, so an upgrade keeps an existing user_tb and
        // its rows unchanged and only creates the table when it is absent.
        onCreate(db);
    }
    
    /**
     * 清空数据库
     */
    public void clearDatabase(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	// Dropping and recreating deletes every row and leaves an empty table with the same
    	// columns as onCreate.
    	db.execSQL("drop table if exists user_tb");

        db.execSQL("CREATE TABLE user_tb ( " +
                "id integer primary key not null, " +
                "userid text not null,"+
                "password text not null,"+
                "nickname text not null, " +
                "avatar text not null," +
                "lastTime text not null);");
    }
}
