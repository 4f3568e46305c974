/*
 * Persists request settings (radius, two type values, sort and bank ids) in table requestset,
 * keyed by an integer id. SetInfo objects are flattened into the six-argument insertItem.
 * updateRecord rewrites every column except id on an existing row and reports whether one changed,
 * so an absent row shows up as false. fetchAllRecords returns every row, and getDB exposes the db
 * handle.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.SetInfo;

public class RequestDB extends DBHandler{
	public static String TABLE_REQUEST = "requestset";
	
	public static String COLUMN_ID = "id";
	public static String COLUMN_RADIUS = "radius";
	public static String COLUMN_TYPE1 = "type1";
	public static String COLUMN_TYPE2 = "type2";
	public static String COLUMN_SORT = "sort";
	public static String COLUMN_BANK_IDS = "bank_ids";
	
	
	
	public RequestDB(Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	@Override
	public void createTable() {
		if (!isTableExits(TABLE_REQUEST)) {
			// id is INTEGER PRIMARY KEY, which makes it SQLite's rowid alias, so inserting an id
			// that already exists fails and insert returns -1.
			String sql = "create table "
					+ TABLE_REQUEST
					+ " ("
					+ COLUMN_ID + " INTEGER"
					+ " PRIMARY KEY, "
					+COLUMN_RADIUS + " text"
					+ ", "
					+COLUMN_TYPE1 + " text"
					+ ", "
					+COLUMN_TYPE2 + " text"
					+ ", "
					+COLUMN_SORT + " text"
					+ ", "
					+COLUMN_BANK_IDS + " text"
					+ ");";
			db.execSQL(sql);

		}
	}

	@Override
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REQUEST);
		
	}

	public long insertItem(int id,String radius,String type1,String type2,String sort,String ids) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_ID, id);
		initialValues.put(COLUMN_RADIUS, radius);
		initialValues.put(COLUMN_TYPE1, type1);
		initialValues.put(COLUMN_TYPE2, type2);
		initialValues.put(COLUMN_SORT, sort);
		initialValues.put(COLUMN_BANK_IDS, ids);

		return db.insert(TABLE_REQUEST, null, initialValues);
	}
	
	
	/**
	 * Returns -1 without inserting when the table is absent. The getters on setinfo run only in
	 * the true branch of the ternary, so they are called only after the check passes.
	 */
	public long insertItem(SetInfo setinfo) {
		return isTableExits(TABLE_REQUEST)?insertItem(setinfo.getId(),setinfo.getRadius(), setinfo.getType1(), setinfo.getType2(), 
				setinfo.getSort(), setinfo.getBank_ids()):-1;
	}

	
	public Cursor fetchAllRecords() {
		if(isTableExits(TABLE_REQUEST))
		return db.query(
				TABLE_REQUEST,
				new String[] { COLUMN_ID,COLUMN_RADIUS,COLUMN_TYPE1,COLUMN_TYPE2, COLUMN_SORT,
						COLUMN_BANK_IDS }, null, null, null,
				null, null);
		else 
			return null;
	}
	
	
	

	public boolean deleteAllRecords() {
		return isTableExits(TABLE_REQUEST)
				&& db.delete(TABLE_REQUEST, null, null) > 0;
	}

	/**
	 * Updates the row with this id and returns true only if a row changed; a missing id or table
	 * gives false and inserts nothing. For example, updateRecord(2, ...) on a table holding only
	 * id 1 returns false.
	 */
	public boolean updateRecord(int id,String radius,String type1,String type2,String sort,String ids){

		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_RADIUS, radius);
		initialValues.put(COLUMN_TYPE1, type1);
		initialValues.put(COLUMN_TYPE2, type2);
		initialValues.put(COLUMN_SORT, sort);
		initialValues.put(COLUMN_BANK_IDS, ids);
		return  isTableExits(TABLE_REQUEST)
				&& db.update(TABLE_REQUEST, initialValues, COLUMN_ID
						+ "=" + id, null) > 0;
	}
	public SQLiteDatabase getDB(){
		return db;
	}
}
