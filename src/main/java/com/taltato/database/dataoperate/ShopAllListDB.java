/*
 * Keeps a cached list of shop summaries in the SQLite table shoplistall, using the db handle and
 * isTableExits that come from DBHandler. Call createTable first. Every insert, query and delete
 * checks isTableExits and returns -1, null or false when it reports no table. ShopBrief and
 * ListContent rows pass through overloads into the field-by-field insertItem. fetchRecordByType
 * returns them as a Cursor.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.ShopBrief;

public class ShopAllListDB extends DBHandler{
	public static String TABLE_SHOPLIST_ALL = "shoplistall";
	public static String COLUMN_ID = "id";
	public static String COLUMN_NAME = "name";
	public static String COLUMN_iMG_URL = "image_url";
	public static String COLUMN_DES = "des";
	public static String COLUMN_DISTANCE= "distance";
	public static String COLUMN_TYPE1 = "type1";
	public static String COLUMN_TYPE = "type";
	public static String COLUMN_BANK_ID = "bank_id";
	public static String COLUMN_PRC = "prc";
	
	public ShopAllListDB(Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	public void createTable() {
	    if (!isTableExits(TABLE_SHOPLIST_ALL)) {
		// The id column has no PRIMARY KEY, so the same shop inserted twice is stored as two rows.
		// The name column is not null, so a null name makes the insert fail.
		String sql = "create table " + TABLE_SHOPLIST_ALL + " ("
			+ COLUMN_ID + " INTEGER  , " + COLUMN_NAME + " text not null, "
			+ COLUMN_iMG_URL + " text, " + COLUMN_DES + " text, "
			+ COLUMN_DISTANCE + " text, " + COLUMN_TYPE1 + " INTEGER, "
			+ COLUMN_TYPE + " INTEGER, " + COLUMN_BANK_ID + " INTEGER,"
			+ COLUMN_PRC + " text);";

		db.execSQL(sql);
	    }
	}
	
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPLIST_ALL);
	}
	
	public long insertItem(int types, int id, String name, String img, String des, 
			String distance, int type1, int type, int bank_id,String prc){
		ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_ID, id);
        initialValues.put(COLUMN_NAME, name);
        initialValues.put(COLUMN_iMG_URL,img);
        initialValues.put(COLUMN_DES, des);
        initialValues.put(COLUMN_DISTANCE, distance);
        initialValues.put(COLUMN_TYPE1, type1);
        initialValues.put(COLUMN_TYPE, type);
        initialValues.put(COLUMN_BANK_ID, bank_id);
        initialValues.put(COLUMN_PRC, prc);
        
        // The result is the row ID from SQLiteDatabase.insert, which is -1 on an insert error. It
        // is also -1 when the table check fails.
        if(isTableExits(TABLE_SHOPLIST_ALL))
        	return db.insert(TABLE_SHOPLIST_ALL, null, initialValues);
        
		return -1;
	}

	public long insertItem(ShopBrief shopBrief, int type) {
		// The last coupon text goes into des, getType1 into type1 and getShopType into type.
		return insertItem(type, shopBrief.getId(), shopBrief.getName(),shopBrief.getImageUrl(),  
				shopBrief.getLastCoupon(),shopBrief.getDistance(), shopBrief.getType1(), shopBrief.getShopType(), shopBrief.getBankId(), shopBrief.getPrice());
	}
	
	public  void insertItem(ListContent listContent, int type){
		// Integer.parseInt throws NumberFormatException for a non-numeric id such as "12a" before
		// anything is written. The insert result is discarded.
		insertItem(type, Integer.parseInt(listContent.getId()),listContent.getTile(), listContent.getImageUrl(),
				   listContent.getDes(), listContent.getDistance(),listContent.getType(),
				   listContent.getShopType(),listContent.getBanID(),listContent.getPrice());
	}
	
	
	
	public Cursor fetchRecordByType(){
		// No selection or ordering is passed, so the Cursor holds every row. Its columns run in
		// projection order, from id at index 0 to prc at index 8.
		if(isTableExits(TABLE_SHOPLIST_ALL))
	        return db.query(TABLE_SHOPLIST_ALL, new String[]{COLUMN_ID,COLUMN_NAME, COLUMN_iMG_URL, 
	        		COLUMN_DES, COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE, COLUMN_BANK_ID, COLUMN_PRC},
	        		null, null, null, null, null);
		return null;
	}
	
	public boolean deleteRecords() {
		// This is true only when delete reports more than zero rows. An empty table and a missing
		// table both give false.
		if(isTableExits(TABLE_SHOPLIST_ALL))
			return db.delete(TABLE_SHOPLIST_ALL, null, null) > 0;
		
		return false;
	}
}
