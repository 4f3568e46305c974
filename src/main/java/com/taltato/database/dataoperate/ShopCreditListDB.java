/*
 * Caches shop summaries for a credit-card list in the SQLite table shoplistcr, through the db
 * handle and isTableExits from DBHandler. Nothing is written until createTable has run. Inserts,
 * the query and the row delete all return -1, null or false when isTableExits reports no table.
 * ShopBrief and ListContent inputs go through the field-by-field insertItem, and deleteTable drops
 * the whole table.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.ShopBrief;

public class ShopCreditListDB extends DBHandler{
	
	/**
	 * The constant strings become column names only when createTable builds the table. An existing
	 * table keeps its old columns until deleteTable drops it.
	 */
	public static String TABLE_SHOPLIST_CREITE = "shoplistcr";
	public static String COLUMN_ID = "id";
	public static String COLUMN_NAME = "name";
	public static String COLUMN_iMG_URL = "image_url";
	public static String COLUMN_DES = "des";
	public static String COLUMN_DISTANCE= "distance";
	public static String COLUMN_TYPE1 = "type1";
	public static String COLUMN_TYPE = "type";
	public static String COLUMN_BANK_ID = "bank_id";
	public static String COLUMN_PRC = "prc";
	
	public ShopCreditListDB(Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	public void createTable() {
		if(!this.isTableExits(TABLE_SHOPLIST_CREITE)){
			// id is a plain INTEGER with no uniqueness constraint, so repeated inserts of one shop
			// add duplicate rows.
			String sql = "create table " + TABLE_SHOPLIST_CREITE + " ("
				+ COLUMN_ID + " INTEGER  , " + COLUMN_NAME + " text not null, "
				+ COLUMN_iMG_URL + " text, " + COLUMN_DES + " text, "
				+ COLUMN_DISTANCE + " text, " + COLUMN_TYPE1 + " INTEGER, "
				+ COLUMN_TYPE + " INTEGER, " + COLUMN_BANK_ID + " INTEGER,"
				+ COLUMN_PRC + " text);";

			db.execSQL(sql);
		}
	}
	
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPLIST_CREITE);
	}
	
	public long insertItem(int types ,int id, String name, String img, String des, 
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
        
        // The new row ID is returned, or -1 when SQLite rejects the row (for example a null name)
        // or when the table check fails.
        if(isTableExits(TABLE_SHOPLIST_CREITE))
        	return db.insert(TABLE_SHOPLIST_CREITE, null, initialValues);
        
		return -1;
	}

	public long insertItem(ShopBrief shopBrief, int type) {
		// getLastCoupon fills the des column, and the type argument is only forwarded as the first
		// parameter.
		return insertItem(type, shopBrief.getId(), shopBrief.getName(),shopBrief.getImageUrl(),  
				shopBrief.getLastCoupon(),shopBrief.getDistance(), shopBrief.getType1(), shopBrief.getShopType(), shopBrief.getBankId(), shopBrief.getPrice());
	}
	
	public  void insertItem(ListContent listContent, int type){
		// A non-numeric getId makes parseInt throw before any row is built. This overload returns
		// nothing, so insert failures go unreported.
		insertItem(type, Integer.parseInt(listContent.getId()),listContent.getTile(), listContent.getImageUrl(),
				   listContent.getDes(), listContent.getDistance(),listContent.getType(),
				   listContent.getShopType(),listContent.getBanID(),listContent.getPrice());
	}
	
	
	
	public Cursor fetchRecordByType(){
		// Every row and all nine columns come back. Callers must check for null before iterating.
		if(isTableExits(TABLE_SHOPLIST_CREITE))
	        return db.query(TABLE_SHOPLIST_CREITE, new String[]{COLUMN_ID,COLUMN_NAME, COLUMN_iMG_URL, 
				        COLUMN_DES, COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE, COLUMN_BANK_ID, COLUMN_PRC},
				        null, null, null, null, null);
		return null;
	}
	
	public boolean deleteRecords() {
		// false covers both a missing table and a delete that reported zero rows.
		if(isTableExits(TABLE_SHOPLIST_CREITE))
			return db.delete(TABLE_SHOPLIST_CREITE, null, null) > 0;
		
		return false;
	}

}
