/*
 * Stores id and name pairs in table share, with neither column unique. fetchAllRecords uses a raw
 * select with the column names written out, while fetchRecord uses the query helper filtered by
 * id. Both return null when the table is absent, and getDB exposes the db handle.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;

public class ShareDB extends DBHandler{
	public static String TABLE_SHARE = "share";
	
	public static String COLUMN_ID = "id";
	public static String COLUMN_NAME = "name";
	
	public ShareDB(Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	@Override
	public void createTable() {
		if (!isTableExits(TABLE_SHARE)) {
			String sql = "create table "
					+ TABLE_SHARE
					+ " ("
					+ COLUMN_ID + " INTEGER" + ", "
					+ COLUMN_NAME + " text" 
					+ ");";
			db.execSQL(sql);

		}
	}

	@Override
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHARE);
		
	}

	public long insertItem(int id,String name) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_ID, id);
		initialValues.put(COLUMN_NAME,name);

		return db.insert(TABLE_SHARE, null, initialValues);
	}
	
	
	public Cursor fetchAllRecords() {
		if(isTableExits(TABLE_SHARE)){
			// The literal id,name does not use COLUMN_ID and COLUMN_NAME, so it must be kept in
			// step with them by hand.
			String sql = "SELECT id,name" 
					+" FROM "
					+ TABLE_SHARE+";";

			Cursor c = null;
			c = db.rawQuery(sql, null);
			return c;
		}else{
			return null;
		}
	}
	
	
	
	/**
	 * Because id is not unique, the cursor may hold several rows for one id.
	 */
	public Cursor fetchRecord(int id) {
		if (isTableExits(TABLE_SHARE)){
			return db.query(
					TABLE_SHARE,
					new String[] {COLUMN_ID,COLUMN_NAME}, COLUMN_ID + "=" + id,
					null, null, null, null);
		}else{
			return null;
		}
	}

	

	public boolean deleteAllRecords() {
		return isTableExits(TABLE_SHARE)
				&& db.delete(TABLE_SHARE, null, null) > 0;
	}

	
	public SQLiteDatabase getDB(){
		return db;
	}
	
}
