/*
 * Wraps one SQLite file holding a user_info table keyed by cust_userId, with methods to insert a
 * row, read all rows and update profile fields. The database field is set only by getDataBase, so
 * that call must come before add, query or update. onCreate runs once, when the file is first
 * created on open.
 */
package com.evrolia.haochuanda.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息数据库操作
 * 
 */
public class UserDbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Shared by add, query and update; stays null until getDataBase runs.
	 */
	private SQLiteDatabase database;

	public UserDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建用户信息表
		db.execSQL("create table user_info (cust_userId VARCHAR primary key, loginname VARCHAR, loginpassword VARCHAR,area VARCHAR,selfhoodsign VARCHAR,areaStr VARCHAR,college VARCHAR,"
				+ "customerID VARCHAR,"
				+ "jSESSIONID VARCHAR,"
				+ "grade VARCHAR,"
				+ "instructor VARCHAR,"
				+ "referrer VARCHAR,"
				+ "major VARCHAR,"
				+ "relation VARCHAR,"
				+ "series VARCHAR,"
				
				+ "year VARCHAR," + "customerName VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public SQLiteDatabase getDataBase() {
		// Each call goes through getWritableDatabase, which hands back the already open handle
		// while it stays open.
		database = getWritableDatabase();
		return database;
	}

	/**
	 * Values are stored by column name, so the parameter order, which puts major before referrer,
	 * need not match the table's column order.
	 */
	public long add(String cust_userId, String loginname, String loginpassword,
			String area, String selfhoodsign, String areaStr, String college,
			String customerID, String jSESSIONID, String grade,
			String instructor, String major, String relation, String referrer,
			String series, String year, String customerName) {

		ContentValues cv = new ContentValues();

		cv.put("cust_userId", cust_userId);

		cv.put("loginname", loginname);

		cv.put("loginpassword", loginpassword);

		cv.put("area", area);

		cv.put("selfhoodsign", selfhoodsign);

		cv.put("areaStr", areaStr);

		cv.put("college", college);

		cv.put("customerID", customerID);

		cv.put("jSESSIONID", jSESSIONID);

		cv.put("grade", grade);

		cv.put("instructor", instructor);

		cv.put("major", major);

		cv.put("relation", relation);

		cv.put("referrer", referrer);

		cv.put("series", series);

		cv.put("year", year);

		cv.put("customerName", customerName);

		// Returns the new row ID, or -1 if the insert fails, for example when the cust_userId
		// primary key already exists.
		long row = database.insert("user_info", null, cv);
		return row;
	}
	
	public Cursor query() {
		// Returns every row; the caller owns the cursor and must close it.
		Cursor c = database.rawQuery("select * from user_info",
				null);
		return c;
	}
	
	public Map<String, String> getData(){
		Map<String, String> dataMap = new HashMap<String, String>();
		return null;
	}
	/**
	 * 更新用户信息
	 * @param cust_userId
	 * @param selfhoodsign
	 * @param areaStr
	 * @param college
	 * @param grade
	 * @param instructor
	 * @param major
	 * @param relation
	 * @param referrer
	 * @param series
	 * @param year
	 * @param customerName
	 * @return
	 */
	public int update(String cust_userId,String selfhoodsign, String areaStr, String college,String grade,String instructor
			,String major,String relation,String referrer,String series,String year,String customerName){
		ContentValues values = new ContentValues();
		values.put("selfhoodsign", selfhoodsign);
		values.put("areaStr", areaStr);
		values.put("college", college);
		values.put("grade", grade);
		values.put("instructor", instructor);
		values.put("major", major);
		values.put("relation", relation);
		values.put("referrer", referrer);
		values.put("series", series);
		values.put("year", year);
		values.put("customerName", customerName);
		// Returns the number of rows changed, which is 0 when no row has that cust_userId. Login
		// name, password, area, customerID and jSESSIONID keep their stored values.
		int row=database.update("user_info", values, "cust_userId = ?", new String[] { cust_userId });
		return row;
	}
	
	
}
