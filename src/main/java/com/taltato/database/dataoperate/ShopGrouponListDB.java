/*
 * Caches group-buy shop summaries in the SQLite table shoplistg, using the db handle and
 * isTableExits from DBHandler. createTable must come before inserts. Inserts, the query and
 * deleteRecords each check isTableExits and return -1, null or false when it reports no table.
 * Both object overloads of insertItem end in the field-by-field one, and deleteTable drops the
 * table whether or not it exists.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.ShopBrief;

public class ShopGrouponListDB extends DBHandler{
	/**
	 * These strings serve as both the CREATE TABLE columns and the query projection. Renaming one
	 * does not change a table that already exists, so its reads and inserts would miss the renamed
	 * column.
	 */
	public static String TABLE_SHOPLIST_GROUPON = "shoplistg";
	public static String COLUMN_ID = "id";
	public static String COLUMN_NAME = "name";
	public static String COLUMN_iMG_URL = "image_url";
	public static String COLUMN_DES = "des";
	public static String COLUMN_DISTANCE= "distance";
	public static String COLUMN_TYPE1 = "type1";
	public static String COLUMN_TYPE = "type";
	public static String COLUMN_BANK_ID = "bank_id";
	public static String COLUMN_PRC = "prc";
	
	public ShopGrouponListDB(Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	public void createTable() {
		if(!this.isTableExits(TABLE_SHOPLIST_GROUPON)){
			// id carries no PRIMARY KEY, so reinserting a shop duplicates it. Only name is
			// declared not null.
			String sql = "create table " + TABLE_SHOPLIST_GROUPON + " ("
				+ COLUMN_ID + " INTEGER  , " + COLUMN_NAME + " text not null, "
				+ COLUMN_iMG_URL + " text, " + COLUMN_DES + " text, "
				+ COLUMN_DISTANCE + " text, " + COLUMN_TYPE1 + " INTEGER, "
				+ COLUMN_TYPE + " INTEGER, " + COLUMN_BANK_ID + " INTEGER,"
				+ COLUMN_PRC + " text);";

			db.execSQL(sql);
		}
	}
	
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPLIST_GROUPON);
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
        
        // The row ID from insert is returned. It is -1 when the table is absent or SQLite refuses
        // the row, for example because of a null name.
        if(isTableExits(TABLE_SHOPLIST_GROUPON))
        	return db.insert(TABLE_SHOPLIST_GROUPON, null, initialValues);
        
		return -1;
	}

	public long insertItem(ShopBrief shopBrief, int type) {
    	// des receives getLastCoupon, and getType1 and getShopType fill type1 and type.
    	return insertItem(type, shopBrief.getId(), shopBrief.getName(),shopBrief.getImageUrl(), 
						   shopBrief.getLastCoupon(),shopBrief.getDistance(), shopBrief.getType1(), 
						   shopBrief.getShopType(),shopBrief.getBankId(),shopBrief.getPrice());
	}
	
	public  void insertItem(ListContent listContent, int type){
		// The id string must parse as an int, or NumberFormatException ends the call before the
		// insert. Whether the insert succeeded is not returned.
		insertItem(type, Integer.parseInt(listContent.getId()),listContent.getTile(), listContent.getImageUrl(),
				   listContent.getDes(), listContent.getDistance(),listContent.getType(),
				   listContent.getShopType(),listContent.getBanID(),listContent.getPrice());
	}
	
	
	public Cursor fetchRecordByType(){
		// The query has no filter, so all rows come back. The Cursor columns are indexed 0 to 8
		// from id to prc.
		if(isTableExits(TABLE_SHOPLIST_GROUPON))
	        return db.query(TABLE_SHOPLIST_GROUPON, new String[]{COLUMN_ID,COLUMN_NAME, COLUMN_iMG_URL, 
	        		COLUMN_DES, COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE, COLUMN_BANK_ID, COLUMN_PRC},
	        		null, null, null, null, null);
		return null;
	}
	
	public boolean deleteRecords() {
		// This returns true only when delete reports at least one row. An empty or missing table
		// gives false.
		if(isTableExits(TABLE_SHOPLIST_GROUPON))
			return db.delete(TABLE_SHOPLIST_GROUPON, null, null) > 0;
		
		return false;
	}

}
