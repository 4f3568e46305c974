/*
 * Stores user tokens and ids, one row per user type, in the activityuserinfo table, along with an
 * activity flag marking the active user. The query and update methods check that the table exists
 * and return null or false when it does not. The two isUser methods open the database themselves
 * and reduce a query to a yes/no answer by counting rows.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;

public class ActivityUserDB extends DBHandler {

	public static String TABLE_ACTIVITY_USER = "activityuserinfo";
	public static String COLUMN_TYPE = "type";
	public static String COLUMN_TOKEN = "token";
	public static String COLUMN_TOKENSECRET = "tokensecret";
	public static String COLUMN_USER_ID = "id";
	public static String COLUMN_IS_ACTIVITY = "activity";
	
	public ActivityUserDB(Context ctx, String DATABASE_NAME, int DATABASE_VERSION) {
		super(ctx, DATABASE_NAME, DATABASE_VERSION);
	}
	
	/**
	 * 创建表格
	 */
	public void createTable() {
		if(!isTableExits(TABLE_ACTIVITY_USER)) {
			// type is INTEGER PRIMARY KEY, so each user type has at most one row.
			String DATABASE_CREATE = "create table " + TABLE_ACTIVITY_USER
					+ " (" + COLUMN_TYPE + " INTEGER PRIMARY KEY, " + COLUMN_TOKEN + " text, " + COLUMN_TOKENSECRET +" text, " +  COLUMN_USER_ID + " text " + ", " + COLUMN_IS_ACTIVITY + " INTEGER);";
			db.execSQL(DATABASE_CREATE);
		}
	}
	/**
	 * 删除表格
	 */
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIVITY_USER);
	}
	
	/**
	 * 插入数据
	 * @param type
	 * 			用户类型
	 * @param token
	 * 			access_token
	 * @param tokensecret
	 * 			access_secret
	 * @param user_id
	 * 			用户的id
	 * @param is_activity
	 * 			是否为活动用户
	 */
	public long insertItem(int type, String token, String tokensecret, String user_id, int is_activity) {
		// Unlike AccountInfoDB.insertItem, this does not delete an old row first and does not
		// check for the table. Inserting a type that already exists breaks the primary key, and
		// SQLiteDatabase.insert then returns -1 instead of throwing; updateRecord is the way to
		// change an existing type.
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_TYPE, type); 
		initialValues.put(COLUMN_TOKEN, token);
		initialValues.put(COLUMN_TOKENSECRET, tokensecret);
		initialValues.put(COLUMN_USER_ID, user_id);
		initialValues.put(COLUMN_IS_ACTIVITY, is_activity);
		return db.insert(TABLE_ACTIVITY_USER, null, initialValues);
	}
	
	/**
	 * 得到所有数据
	 */
	public Cursor fetchAllRecords() {
		if(isTableExits(TABLE_ACTIVITY_USER)) {
			return db.query(TABLE_ACTIVITY_USER,
					new String[] {COLUMN_TYPE,
							COLUMN_TOKEN, COLUMN_TOKENSECRET, COLUMN_USER_ID, COLUMN_IS_ACTIVITY},
					null,
					null, null, null, null);
		} else {
			return null;
		}
	}
	
	
	/**
	 * 删除所有数据
	 */
	public boolean deleteAllRecords() {
		if(isTableExits(TABLE_ACTIVITY_USER)) {
			return db.delete(TABLE_ACTIVITY_USER,
					null,
					null) > 0;
		} else {
			return false;
		}
		
	}
	
	/**
	 * 删除数据
	 * @param type
	 * 			用户类型
	 */
	public boolean deleteRecords(int type) {
		// True when a row of this type was removed. False when none existed or the table is
		// missing.
		String where = COLUMN_TYPE + "=" + type;
		if (isTableExits(TABLE_ACTIVITY_USER)) {
			return db.delete(TABLE_ACTIVITY_USER,
					where, null) > 0;
		} else {
			return false;
		}
	}
	
	/**
	 * 更新user数据
	 * @param type
	 * 			用户类型
	 * @param token
	 * 			access_token
	 * @param tokensecret
	 * 			access_secret
	 * @param user_id
	 * 			用户的id
	 * @param is_activity
	 * 			是否为活动用户
	 */
	public boolean updateRecord(int type, String token, String tokensecret, String user_id, int is_activity) {
		// type only selects the row and is never changed. The result is false when no row of this
		// type exists, since nothing is inserted.
		ContentValues args = new ContentValues();
		args.put(COLUMN_TOKEN, token);
		args.put(COLUMN_TOKENSECRET, tokensecret);
		args.put(COLUMN_USER_ID, user_id);
		args.put(COLUMN_IS_ACTIVITY, is_activity);
		String where = COLUMN_TYPE + "=" + type;
		if (isTableExits(TABLE_ACTIVITY_USER)) {
			return db.update(TABLE_ACTIVITY_USER, args, where, null) > 0;
		} else {
			return false;
		}
	}
	
	/**
	 * 更新user 的活动状态
	 * @param type
	 * 			用户类型
	 * @param is_activity
	 * 			是否为活动用户
	 */
	public boolean updateActivity(int type, int is_activity) {
		ContentValues args = new ContentValues();
		// Writes only the activity column, leaving token, tokensecret and id as stored.
		args.put(COLUMN_IS_ACTIVITY, is_activity);
		String where = COLUMN_TYPE + "=" + type;
		if (isTableExits(TABLE_ACTIVITY_USER)) {
			return db.update(TABLE_ACTIVITY_USER, args, where, null) > 0;
		} else {
			return false;
		}
	}
	
	/**
	 * 得到指定类型的用户数据
	 * @param type
	 * 			用户类型
	 */
	public Cursor fetchRecordByType(int type) {
		String where = COLUMN_TYPE + "=" + type;
		if(isTableExits(TABLE_ACTIVITY_USER)) {
			// The columns start at token, so index 0 is token and index 3 is activity; type is not
			// returned.
			return db.query(TABLE_ACTIVITY_USER,
					new String[]{COLUMN_TOKEN, COLUMN_TOKENSECRET, COLUMN_USER_ID, COLUMN_IS_ACTIVITY},
					where, null, null, null, null);
		} else {
			return null;
		}
		
	}
	
	/**
	 * 查找活动的用户
	 */
	public Cursor fetchActivityUser() {
		// Matches only rows whose activity value is exactly 1. Rows storing 0 or any other number
		// are left out.
		String where = COLUMN_IS_ACTIVITY + "=" + 1;
		if (isTableExits(TABLE_ACTIVITY_USER)) {
			return db.query(TABLE_ACTIVITY_USER,
					new String[] {COLUMN_TYPE, COLUMN_TOKEN, COLUMN_TOKENSECRET,
							COLUMN_USER_ID, COLUMN_IS_ACTIVITY},
							where, null, null, null, null);
		}else {
			return null;
		}
	}
	
	/**
	 * 判断是否存在用户数据
	 */
	public boolean isUserActivity() {
		int xcount = 0;
		// Opens the database for reading itself and stores the handle in db, so callers need not
		// open it first. The result is true when the table holds at least one row, whatever its
		// activity value, and false when the table is missing or empty.
		openRead();
		Cursor c;
		c = fetchAllRecords();
		if (c == null) {
			return false;
		}
		xcount = c.getCount();
		c.close();
		if(xcount > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断对应的用户类型数据是否存在
	 * @param type
	 * 			用户类型
	 */
	public boolean isUserHave_Type(int type) {
		int xcount = 0;
		// Same flow as isUserActivity, limited to one type. For example, with only a type-2 row
		// stored, isUserHave_Type(2) is true and isUserHave_Type(3) is false.
		openRead();
		Cursor c;
		c = fetchRecordByType(type);
		if (c == null) {
			return false;
		}
		xcount = c.getCount();
		c.close();
		if(xcount > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the inherited handle, which is null until openRead or openWrite has run.
	 */
	public SQLiteDatabase getDB() {
		return db;
	}
}
