/*
 * Keeps one account row, holding a yid and a phone, in the "yueleaccount" table, using the db
 * handle and the isTableExits check inherited from DBHandler. insertItem always writes primary key
 * 0, and both update methods target id 0. So createTable must run first, and one insertItem must
 * come before the updates; without that row the updates change nothing and return false.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;

/**
 * 记录账号
 *
 */
public class TaltaToAccountDB extends DBHandler{
	public static String TABLE_ACCOUNT = "yueleaccount";
	
	public static String COLUMN_ID = "id";
	public static String COLUMN_TALTATO_ID = "yid";
	public static String COLUMN_PHONE = "phone";
	
	public TaltaToAccountDB(Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	@Override
	public void createTable() {
		if(!isTableExits(TABLE_ACCOUNT))
		{
			String sql = "create table " + TABLE_ACCOUNT + " (id INTEGER PRIMARY KEY, yid text, phone text)";
			db.execSQL(sql);
		}
	}

	@Override
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);
	}
	
	public long insertItem(String yid,String phone)
	{
		ContentValues initialValues = new ContentValues();
		// Fixed key 0 makes the table single-row: a second insert hits the primary key, and
		// SQLiteDatabase.insert returns -1 instead of adding a row.
		initialValues.put(COLUMN_ID, 0);
		initialValues.put(COLUMN_TALTATO_ID, yid);
		initialValues.put(COLUMN_PHONE, phone);
		return db.insert(TABLE_ACCOUNT, null, initialValues);
	}
	
	public Cursor fetchAllRecords()
	{
		if(isTableExits(TABLE_ACCOUNT))
		{
			// Returns null rather than an empty cursor when the table check fails, so callers must
			// test for null before reading.
			return db.query(TABLE_ACCOUNT, new String[]{ COLUMN_TALTATO_ID , COLUMN_PHONE }, null, null, null, null, null);
		}
		return null;		
	}
	
	public boolean deleteAllRecords()
	{
		if(isTableExits(TABLE_ACCOUNT))
			return db.delete(TABLE_ACCOUNT, null, null) > 0;
		else {
			return false;
		}
	}
	
	public boolean updatePhone(String phone)
	{
		ContentValues newValue = new ContentValues();
		newValue.put(COLUMN_PHONE, phone);
		if(isTableExits(TABLE_ACCOUNT))
			return db.update(TABLE_ACCOUNT, newValue, COLUMN_ID + "=" + 0, null)>0;
		return false;
	}
	
	public boolean updateTaltatoID(String id)
	{
		ContentValues newValue = new ContentValues();
		newValue.put(COLUMN_TALTATO_ID, id);
		if(isTableExits(TABLE_ACCOUNT))
			return db.update(TABLE_ACCOUNT, newValue, COLUMN_ID + "=" + 0, null)>0;
		return false;
	}
	
	public SQLiteDatabase getDB() {
		return db;
	}
	
		
	
}
