/*
 * Keeps a list of coupon id, code, shop name and address rows, all as text, in table couponlist1.
 * createTable creates the table only when it is missing, insertItem appends one row with no table
 * check, fetchAllRecords returns every row or null, and deleteAllRecords clears it.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltato.database.DBHandler;

public class CouponIDListDB extends DBHandler{
	public static String TABLE_MYCOUPON = "couponlist1";
	
	public static String COLUMN_ID = "id";
	public static String COLUMN_CODE = "code";
	public static String COLUMN_SHOP_NAME = "shopname";
	/**
	 * The column name is wrapped in double quotes because ADD is an SQL keyword; the same quoted
	 * string is the ContentValues key and the query column, so every use must keep the quotes.
	 */
	public static String COLUMN_ADD = "\"add\"";

	
	
	
	public CouponIDListDB(Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	@Override
	public void createTable() {
		if (!isTableExits(TABLE_MYCOUPON)) {
			String sql = "create table "
					+ TABLE_MYCOUPON
					+ " (" 
					+ COLUMN_ID + " text" + " ,"
					+ COLUMN_CODE + " text" + ","
					+ COLUMN_SHOP_NAME + " text" + " ," 
					+ COLUMN_ADD + " text" 
					+ ");";
			db.execSQL(sql);

		}
	}

	@Override
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYCOUPON);
		
	}

	/**
	 * Returns the new row id, or -1 on failure. No column is unique, so repeated calls add
	 * duplicate rows.
	 */
	public long insertItem(String id,String code,String snm,String add) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_ID, id);
		initialValues.put(COLUMN_CODE, code);
		initialValues.put(COLUMN_SHOP_NAME, snm);
		initialValues.put(COLUMN_ADD, add);
		return db.insert(TABLE_MYCOUPON, null, initialValues);
	}

	
	public Cursor fetchAllRecords() {
		if(isTableExits(TABLE_MYCOUPON))
			return db.query(
					TABLE_MYCOUPON,
					new String[] { COLUMN_ID,	COLUMN_CODE,COLUMN_SHOP_NAME,COLUMN_ADD }, null, null, null,
					null, null);
		else
			return null;
	}
	
	

	public boolean deleteAllRecords() {
		return isTableExits(TABLE_MYCOUPON)
				&& db.delete(TABLE_MYCOUPON, null, null) > 0;
	}

	

}
