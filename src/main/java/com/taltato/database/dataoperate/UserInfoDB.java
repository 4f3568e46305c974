/*
 * Saves a login record (type, login name, password, show name and id) in the "userinfo" table and
 * looks it up by type, or by type and id. The table has no primary key. insertItem clears every
 * row before it inserts, so records written through it never pile up, and at most one exists
 * afterwards.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;

public class UserInfoDB extends DBHandler{

	public static String TABLE_USER = "userinfo";
	
	public static String COLUMN_TYPE = "type";
	public static String COLUMN_LOGIN_NAME = "loginname";
	public static String COLUMN_PASSWORD = "password";
	public static String COLUMN_SHOW_NAME = "showname";
	public static String COLUMN_USER_ID = "id";
	
	public UserInfoDB(Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	@Override
	public void createTable() {
		if(!isTableExits(TABLE_USER))
		{
			String sql = "create table " + TABLE_USER + " (type INTEGER, loginname text, password text, showname text , id text);";
			db.execSQL(sql);
		}
	}

	@Override
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
	}
	
	public long insertItem(int type,String loginname,String password,String showname, String id)
	{
		try {
			// Any exception from the clearing step is swallowed, so the insert still runs even if
			// the old rows could not be removed.
			deleteAllRecords();
		} catch (Exception e) {
			
		}
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_TYPE, type);
		initialValues.put(COLUMN_LOGIN_NAME, loginname);
		initialValues.put(COLUMN_PASSWORD, password);
		initialValues.put(COLUMN_SHOW_NAME, showname);
		initialValues.put(COLUMN_USER_ID, id);
		return db.insert(TABLE_USER, null, initialValues);
	}
	public Cursor fetchAllRecords()
	{
		if(isTableExits(TABLE_USER))
		{
			return db.query(TABLE_USER, new String[]{ COLUMN_TYPE, COLUMN_LOGIN_NAME, COLUMN_PASSWORD, COLUMN_SHOW_NAME, COLUMN_USER_ID }, null, null, null, null, null);
		}
		return null;
	}
	public boolean deleteAllRecords()
	{
		if(isTableExits(TABLE_USER))
			return db.delete(TABLE_USER, null, null) > 0;
		else {
			return false;
		}
	}
	public boolean deleteRecords(int type)
	{
		if(isTableExits(TABLE_USER))
			return db.delete(TABLE_USER, COLUMN_TYPE+"="+type, null) > 0;
		else {
			return false;
		}
	}
	public Cursor fetchRecordByType(int type)
	{
		if(isTableExits(TABLE_USER))
		{
			// The type column is not in the projection, so this cursor starts with loginname at
			// index 0, whereas fetchAllRecords puts type at index 0.
			return db.query(TABLE_USER, new String[] {COLUMN_LOGIN_NAME, COLUMN_PASSWORD, COLUMN_SHOW_NAME , COLUMN_USER_ID}, COLUMN_TYPE+"="+type,
					null, null, null, null);
		}
		return null;
		
	}
	public Cursor fetchRecordByTypeID(int type,String id)
	{
		if(isTableExits(TABLE_USER))
		{
			return db.query(TABLE_USER, new String[] {COLUMN_LOGIN_NAME, COLUMN_PASSWORD, COLUMN_SHOW_NAME , COLUMN_USER_ID},
					COLUMN_TYPE+"="+type+" and "+COLUMN_USER_ID+"=?",
					new String[] { String.valueOf(id) }, null, null, null);
		}
		return null;
		
	}
	public SQLiteDatabase getDB() {
		return db;
	}
}
