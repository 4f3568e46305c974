/*
 * Stores id/name pairs in the "type2" table, filling it from Type objects or raw values and
 * reading it back either whole or by id range. Rows keep the id the caller supplies, so inserting
 * the same id twice fails at the primary key.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.Type;

public class Type2DB extends DBHandler{

	public static String TABLE_TYPE2 = "type2";
	
	public static String COLUMN_ID = "id";
	public static String COLUMN_NAME = "name";
	
	public Type2DB(Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	@Override
	public void createTable() {
		if(!isTableExits(TABLE_TYPE2))
		{
			String sql = "create table " + TABLE_TYPE2 + " (id INTEGER PRIMARY KEY, name text);";
			db.execSQL(sql);
		}
	}

	@Override
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TYPE2);		
	}

	public long insertItem(int id,String name)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_ID, id);
		initialValues.put(COLUMN_NAME, name);
		return db.insert(TABLE_TYPE2, null, initialValues);
	}
	
	public long insertItem(Type type)
	{
		if(isTableExits(TABLE_TYPE2))
		{
			// Only this overload checks the table first; when the check fails it returns -1, the
			// same value insert gives on error.
			return insertItem(type.getId(),type.getName());
		}
		return -1;
	}
	
	public Cursor fetchAllRecords()
	{
		if(isTableExits(TABLE_TYPE2))
		{
			return db.query(TABLE_TYPE2, new String[]{ COLUMN_ID, COLUMN_NAME }, null, null, null, null, null);
		}
		return null;		
	}
	public Cursor fetchRecord(int index)
	{
		// Selects ids strictly between index and index+1000, so index 2000 yields ids 2001 to
		// 2999. An index within 1000 of Integer.MAX_VALUE wraps hui negative and matches nothing.
		int hui = index + 1000;
		if(isTableExits(TABLE_TYPE2))
		{
			return db.query(TABLE_TYPE2, new String[] { COLUMN_ID ,COLUMN_NAME }, COLUMN_ID+">"+index+" and "+COLUMN_ID+"<"+hui,
					null, null, null, null);
		}
		return null;
	}
	public boolean deleteAllRecords()
	{
		if(isTableExits(TABLE_TYPE2))
			return db.delete(TABLE_TYPE2, null, null) > 0;
		else {
			return false;
		}
	}
	
	public SQLiteDatabase getDB() {
		return db;
	}
}
