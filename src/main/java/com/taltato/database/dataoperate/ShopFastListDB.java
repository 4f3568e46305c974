/*
 * Holds a list of shop summaries in the SQLite table shoplistf, relying on the db handle and
 * isTableExits from DBHandler. createTable has to run first. Without it every insert returns -1,
 * fetchRecordByType returns null and deleteRecords returns false. ShopBrief and ListContent
 * overloads map their getters onto the nine columns through the field-by-field insertItem.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.ShopBrief;

public class ShopFastListDB extends DBHandler{
	public static String TABLE_SHOPLIST_FAST = "shoplistf";
	public static String COLUMN_ID = "id";
	public static String COLUMN_NAME = "name";
	public static String COLUMN_iMG_URL = "image_url";
	public static String COLUMN_DES = "des";
	public static String COLUMN_DISTANCE= "distance";
	public static String COLUMN_TYPE1 = "type1";
	public static String COLUMN_TYPE = "type";
	public static String COLUMN_BANK_ID = "bank_id";
	public static String COLUMN_PRC = "prc";
	
	public ShopFastListDB(Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	public void createTable() {
		if(!this.isTableExits(TABLE_SHOPLIST_FAST)){
			// The table has no key, so the same id may be stored many times. The name column is
			// not null, so a row without a name is rejected.
			String sql = "create table " + TABLE_SHOPLIST_FAST + " ("
				+ COLUMN_ID + " INTEGER  , " + COLUMN_NAME + " text not null, "
				+ COLUMN_iMG_URL + " text, " + COLUMN_DES + " text, "
				+ COLUMN_DISTANCE + " text, " + COLUMN_TYPE1 + " INTEGER, "
				+ COLUMN_TYPE + " INTEGER, " + COLUMN_BANK_ID + " INTEGER,"
				+ COLUMN_PRC + " text);";

			// This runs only when the check reports no table. Schema changes to the constants do
			// not reach a table that already exists.
			db.execSQL(sql);
		}
	}
	
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPLIST_FAST);
	}
	
	public long insertItem(int types,int id, String name, String img, String des, 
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
        
        // The values are built first but written only if the table exists. The result is the new
        // row ID, or -1 for a missing table or a rejected row.
        if(isTableExits(TABLE_SHOPLIST_FAST))
        	return db.insert(TABLE_SHOPLIST_FAST, null, initialValues);
        
		return -1;
	}

	public long insertItem(ShopBrief shopBrief, int type) {
		// The last coupon is stored as des, getType1 as type1 and getShopType as type.
		return insertItem(type, shopBrief.getId(), shopBrief.getName(),shopBrief.getImageUrl(),  
				shopBrief.getLastCoupon(),shopBrief.getDistance(), shopBrief.getType1(), shopBrief.getShopType(), shopBrief.getBankId(), shopBrief.getPrice());
	}
	
	public  void insertItem(ListContent listContent, int type){
		// An id string such as "abc" makes parseInt throw NumberFormatException. The long result
		// of the insert is dropped.
		insertItem(type, Integer.parseInt(listContent.getId()),listContent.getTile(), listContent.getImageUrl(),
				   listContent.getDes(), listContent.getDistance(),listContent.getType(),
				   listContent.getShopType(),listContent.getBanID(),listContent.getPrice());
	}

	
	
	public Cursor fetchRecordByType(){
		// No selection is passed, so the Cursor returns all rows with columns in projection order,
		// id first and prc last.
		if(isTableExits(TABLE_SHOPLIST_FAST))
	        return db.query(TABLE_SHOPLIST_FAST, new String[]{COLUMN_ID,COLUMN_NAME, COLUMN_iMG_URL, 
	        		COLUMN_DES, COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE, COLUMN_BANK_ID, COLUMN_PRC},
	        		null, null, null, null, null);
		return null;
	}
	
	public boolean deleteRecords() {
		// This reports true only when delete returns a count above zero.
		if(isTableExits(TABLE_SHOPLIST_FAST))
			return db.delete(TABLE_SHOPLIST_FAST, null, null) > 0;
		
		return false;
	}
}
