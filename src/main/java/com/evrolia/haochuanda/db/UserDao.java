/*
 * Keeps the contact list in a SQLite table named users inside contacts.db, created by an anonymous
 * SQLiteOpenHelper at schema version 1. saveContactList replaces the whole table inside one
 * transaction. getContactList reads every row back into a map keyed by username. The four column
 * constants are shared by the CREATE statement, the writes and the reads, so a column rename is
 * made in one place.
 */
package com.evrolia.haochuanda.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrolia.haochuanda.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人数据库操作
 */
public class UserDao {
	private static final String TABLE_NAME = "users";
	private static final String COLUMN_NAME_ID = "username";
	private static final String COLUMN_NAME_NICK = "nick";
	private static final String COLUMN_NAME_AVATAR = "avatar";
	private static final String COLUMN_NAME_HEADER = "header";

	private final SQLiteOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = new SQLiteOpenHelper(context, "contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// username is the primary key; SQLiteDatabase.insert returns -1 on a conflict
				// instead of throwing, so when a list holds the same username twice only the first
				// row is kept.
				db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
						+ COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_AVATAR + " TEXT, " + COLUMN_NAME_HEADER + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * 保存联系人列表（替换原有的）
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete and all inserts commit together; if anything throws before
		// setTransactionSuccessful, endTransaction rolls everything back and the previous list
		// stays.
		db.beginTransaction();
		try {
			// Deleting every row first makes the saved table exactly the given list, and an empty
			// list leaves the table empty.
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getUsername());
				values.put(COLUMN_NAME_NICK, user.getNick());
				values.put(COLUMN_NAME_AVATAR, user.getAvatar());
				values.put(COLUMN_NAME_HEADER, user.getHeader());
				db.insert(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 读取保存的联系人列表
	 */
	public Map<String, User> getContactList() {
		// Rows are keyed by username, so the table's order is not kept in the result; an empty
		// table gives an empty map.
		Map<String, User> users = new HashMap<String, User>();
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			User user = new User();
			user.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
			user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
			user.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR)));
			user.setHeader(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER)));
			users.put(user.getUsername(), user);
		}
		cursor.close();
		return users;
	}
}
