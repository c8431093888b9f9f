/*
 * Saves accounts as rows of username, password and type in one SQLite table, which the helper
 * opens lazily on the first read or write. One shared instance serves the process, and every
 * public method is synchronized on it, so reads and writes do not interleave. Row order follows
 * the autoincrement _id, which stands for save order.
 */
package com.game.sdk.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.game.sdk.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的登录账号（用户名、密码、类型），最近保存的在最后
 */
public class UserLoginInfodao {
	private static final String TABLE = "userlogininfo";
	private static UserLoginInfodao instance;
	private final SQLiteOpenHelper helper;

	private UserLoginInfodao(Context context) {
		// The application context keeps the singleton from holding on to whichever Activity first
		// asked for it.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "userlogin.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "username TEXT, password TEXT, usertype TEXT)");
			}

			// The version is 1, so there is no schema change to apply.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized UserLoginInfodao getInstance(Context context) {
		if (instance == null) {
			instance = new UserLoginInfodao(context);
		}
		return instance;
	}

	/**
	 * Always inserts a new row, so saving a name that is already stored leaves two rows with that
	 * name.
	 */
	public synchronized void saveUserLoginInfo(String username, String password, String userType) {
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("password", password);
		values.put("usertype", userType);
		helper.getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * True when at least one row has exactly this username.
	 */
	public synchronized boolean findUserLoginInfoByName(String username) {
		Cursor c = helper.getReadableDatabase().query(TABLE, null, "username=?", new String[]{username}, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public synchronized void deleteUserLoginByName(String username) {
		// Removes every row with that username, duplicates included; an unknown name changes
		// nothing.
		helper.getWritableDatabase().delete(TABLE, "username=?", new String[]{username});
	}

	/** 最近保存的账号，没有时返回null */
	public synchronized UserInfo getUserInfoLast() {
		// Orders by _id descending and limits the result to one row, so the row with the highest
		// _id, the last insert, wins.
		Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id DESC", "1");
		try {
			return c.moveToFirst() ? toUserInfo(c) : null;
		} finally {
			c.close();
		}
	}

	public synchronized List<UserInfo> getUserLoginInfos() {
		List<UserInfo> list = new ArrayList<UserInfo>();
		// Newest first, the reverse of insert order.
		Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id DESC");
		try {
			while (c.moveToNext()) {
				list.add(toUserInfo(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private UserInfo toUserInfo(Cursor c) {
		UserInfo userInfo = new UserInfo();
		// getColumnIndexOrThrow fails with IllegalArgumentException if a column is missing, rather
		// than reading index -1.
		userInfo.username = c.getString(c.getColumnIndexOrThrow("username"));
		userInfo.password = c.getString(c.getColumnIndexOrThrow("password"));
		userInfo.userType = c.getString(c.getColumnIndexOrThrow("usertype"));
		return userInfo;
	}
}
