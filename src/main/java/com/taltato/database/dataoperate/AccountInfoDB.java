/*
 * Keeps at most one account row per account type in the account table, using the handle opened
 * through DBHandler. Callers open the database and call createTable, then insert, update, fetch or
 * delete rows by type. The fetch, update and delete-record methods first check that the table
 * exists and return null or false when it does not. insertItem makes no such check.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;

public class AccountInfoDB extends DBHandler {
	public static String TABLE_ACCOUNT = "account";
	public static String COLUMN_TYPE = "account_type";
	public static String COLUMN_NAME = "name";
	public static String COLUMN_PASSWORD = "password";
	public static String COLUMN_TOKEN = "token";
	public static String COLUMN_TOKENSECRET = "tokensecret";
	public static String COLUMN_USED = "used";
	
	public AccountInfoDB(Context ctx, String DATABASE_NAME, int DATABASE_VERSION) {
		super(ctx, DATABASE_NAME, DATABASE_VERSION);
	}
	
	/**
	 * 创建表格
	 */
	public void createTable() {
		// Skipping creation when the table already exists makes repeated calls harmless. The
		// existing schema is not compared, so a table with an older layout is kept as it is.
		if(!isTableExits(TABLE_ACCOUNT)) {
			// account_type is INTEGER PRIMARY KEY, so it aliases the rowid and only one row per
			// type can exist.
			String DATABASE_CREATE = "create table " + TABLE_ACCOUNT
					+ " (" + COLUMN_TYPE + " INTEGER PRIMARY KEY, " + COLUMN_NAME + " text, " 
					+ COLUMN_PASSWORD + " text, " + COLUMN_TOKEN + " text " + ", " +  COLUMN_TOKENSECRET + " text, " + COLUMN_USED + " INTEGER);";
			db.execSQL(DATABASE_CREATE);
		}
	}
	/**
	 * 删除表格
	 */
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);
	}
	
	/**
	 * 插入数据，先删除同类型的旧数据
	 * @param type
	 * 			账号类型
	 * @param name
	 * 			用户名字
	 * @param password
	 * 			密码
	 * @param token
	 * 			access_token
	 * @param tokensecret
	 * 			access_secret
	 * @param used
	 * 			是否使用
	 */
	public long insertItem(int type, String name, String password, String token, String tokensecret, int used) {
		try {
			// Removing the old row of this type first lets the insert pass the primary key. Any
			// exception here, such as a missing table, is ignored and the insert still runs.
			db.delete(TABLE_ACCOUNT, COLUMN_TYPE + "=" + type, null);
		}catch (Exception e) {
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_TYPE, type); 
		initialValues.put(COLUMN_NAME, name);
		initialValues.put(COLUMN_PASSWORD, password);
		initialValues.put(COLUMN_TOKEN, token);
		initialValues.put(COLUMN_TOKENSECRET, tokensecret);
		initialValues.put(COLUMN_USED, used);
		// SQLiteDatabase.insert returns the new rowid, which here equals type, or -1 on failure.
		// For example, insertItem(2, ...) returns 2.
		return db.insert(TABLE_ACCOUNT, null, initialValues);
	}
	
	/**
	 * 得到所有数据
	 */
	public Cursor fetchAllRecords() {
		// Returns null when the table is missing. Otherwise the caller must close the cursor,
		// which is empty when no accounts are stored.
		if(isTableExits(TABLE_ACCOUNT)) {
			return db.query(TABLE_ACCOUNT,
					new String[] {COLUMN_TYPE,
							COLUMN_NAME, COLUMN_PASSWORD, COLUMN_TOKEN, COLUMN_TOKENSECRET, COLUMN_USED},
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
		if(isTableExits(TABLE_ACCOUNT)) {
			// True only when at least one row was removed, so an empty table also gives false.
			return db.delete(TABLE_ACCOUNT,
					null,
					null) > 0;
		} else {
			return false;
		}
		
	}
	
	/**
	 * 删除数据
	 * @param type
	 * 			账号类型
	 */
	public boolean deleteRecords(int type) {
		String where = COLUMN_TYPE + "=" + type;
		if (isTableExits(TABLE_ACCOUNT)) {
			return db.delete(TABLE_ACCOUNT,
					where, null) > 0;
		} else {
			return false;
		}
	}
	
	/**
	 * 更新数据
	 * @param type
	 * 			账号类型
	 * @param name
	 * 			用户名字
	 * @param password
	 * 			密码
	 * @param token
	 * 			access_token
	 * @param tokensecret
	 * 			access_secret
	 * @param used
	 * 			是否使用
	 */
	public boolean updateRecord(int type, String name, String password, String token, String tokensecret, int used) {
		// type is not put into args, so it only selects the row. When no row of that type exists,
		// nothing is inserted and the result is false.
		ContentValues args = new ContentValues();
		args.put(COLUMN_NAME, name);
		args.put(COLUMN_PASSWORD, password);
		args.put(COLUMN_TOKEN, token);
		args.put(COLUMN_TOKENSECRET, tokensecret);
		args.put(COLUMN_USED, used);
		String where = COLUMN_TYPE + "=" + type;
		if (isTableExits(TABLE_ACCOUNT)) {
			return db.update(TABLE_ACCOUNT, args, where, null) > 0;
		} else {
			return false;
		}
	}
	
	/**
	 * 得到指定数据
	 * @param type
	 * 			账号类型
	 */
	public Cursor fetchRecord(int type) {
		String where = COLUMN_TYPE + "=" + type;
		if(isTableExits(TABLE_ACCOUNT)) {
			// Only the four text columns come back, in this order: index 0 is name, 1 password, 2
			// token and 3 tokensecret. Neither type nor used is included.
			return db.query(TABLE_ACCOUNT,
					new String[]{COLUMN_NAME, COLUMN_PASSWORD, COLUMN_TOKEN, COLUMN_TOKENSECRET},
					where, null, null, null, null);
		} else {
			return null;
		}
		
	}
	
	/**
	 * Returns the same inherited handle as DBHandler.getDB, which is null until an open method has
	 * run.
	 */
	public SQLiteDatabase getDB() {
		return db;
	}
	
	
}
