/*
 * Caches a latitude and longitude for each MAC address in table macinfo, with the address as a
 * text primary key. Rows come in either from raw strings or from a MacInfo object, are read back
 * all at once or by address, and can be cleared. getDB returns the inherited db handle itself.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.MacInfo;

public class MacInfoDB extends DBHandler{
	public static String TABLE_MAC = "macinfo";
	
	public static String COLUMN_MAC_ID = "mac_id";
	public static String COLUMN_LAT = "lat";
	public static String COLUMN_LNG = "lng";
	
	public MacInfoDB(Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	@Override
	public void createTable() {
		if (!isTableExits(TABLE_MAC)) {
			// mac_id is the primary key, so inserting an address that is already present fails and
			// insert returns -1 instead of replacing the coordinates.
			String sql = "create table "
					+ TABLE_MAC
					+ " ("
					+ COLUMN_MAC_ID + " text"
					+ " PRIMARY KEY, "
					+COLUMN_LAT + " text"
					+ ", "
					+COLUMN_LNG + " text"
					+ ");";
			db.execSQL(sql);

		}
	}

	@Override
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAC);
		
	}

	public long insertItem(String id,String lat,String lng) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_MAC_ID, id);
		initialValues.put(COLUMN_LAT, lat);
		initialValues.put(COLUMN_LNG, lng);

		return db.insert(TABLE_MAC, null, initialValues);
	}
	/**
	 * Reads the three values from mac before checking the table, so a null mac throws even when
	 * the table is absent; otherwise it returns -1 when the table is missing.
	 */
	public long insertItem(MacInfo mac) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_MAC_ID, mac.getMacAddress());
		initialValues.put(COLUMN_LAT, mac.getLat());
		initialValues.put(COLUMN_LNG, mac.getLng());

		return isTableExits(TABLE_MAC)?db.insert(TABLE_MAC, null, initialValues):-1;
	}

	
	public Cursor fetchAllRecords() {
		if(isTableExits(TABLE_MAC))
		return db.query(
				TABLE_MAC,
				new String[] { COLUMN_MAC_ID,COLUMN_LAT,COLUMN_LNG }, null, null, null,
				null, null);
		else 
			return null;
	}
	
	/**
	 * The address is bound as a selection argument, and at most one row comes back because mac_id
	 * is the primary key.
	 */
	public Cursor fetchRecord(String id) {
		if(isTableExits(TABLE_MAC))
		return db.query(
				TABLE_MAC,
				new String[] { COLUMN_MAC_ID,COLUMN_LAT,COLUMN_LNG }, COLUMN_MAC_ID+ "=?",
				new String[] { String.valueOf(id) }, null,
				null, null);
		else
			return null;
	}
	
	

	public boolean deleteAllRecords() {
		return isTableExits(TABLE_MAC)
				&& db.delete(TABLE_MAC, null, null) > 0;
	}

	public SQLiteDatabase getDB(){
		return db;
	}

}
