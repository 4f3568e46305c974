/*
 * Keeps the market shop list in one SQLite table, shoplistm, with the same name and nine columns
 * that ShopListDB uses for code 7, so the two classes read and write the same rows when opened on
 * the same database. createTable has to run first, because insert, fetch and delete each check
 * isTableExits and return -1, null or false when the table is absent. Rows come from raw values, a
 * ShopBrief or a ListContent, and the last two are copied field by field into the raw insert.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.ShopBrief;

public class ShopMarketListDB extends DBHandler{
	public static String TABLE_SHOPLIST_MARKET = "shoplistm";
	public static String COLUMN_ID ="id";
	public static String COLUMN_NAME = "name";
	public static String COLUMN_iMG_URL = "image_url";
	public static String COLUMN_DES = "des";
	public static String COLUMN_DISTANCE = "distance";
	public static String COLUMN_TYPE1 = "type1";
	public static String COLUMN_TYPE = "type";
	public static String COLUMN_BANK_ID = "bank_id";
	public static String COLUMN_PRC = "prc";
	public ShopMarketListDB(Context con, String name, int version) {
		super(con, name, version);
	}

	@Override
	public void createTable() {
		// Creates shoplistm only when it is absent, leaving an existing table and its rows as they
		// are.
		if (!isTableExits(TABLE_SHOPLIST_MARKET)) {
			String createTable = "create table " + TABLE_SHOPLIST_MARKET
					+ " ("+COLUMN_ID+" INTEGER  ,"+

					COLUMN_NAME+" text not null, "+

					COLUMN_iMG_URL+" text, "+

					COLUMN_DES+" text, "+

					COLUMN_DISTANCE+" text, "+

					COLUMN_TYPE1+" INTEGER, "+

					COLUMN_TYPE+" INTEGER, "+

					COLUMN_BANK_ID+" INTEGER,"+

					COLUMN_PRC+" text"+

					");";
			db.execSQL(createTable);
		} 	
	}
	
 
	@Override
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPLIST_MARKET);
	}
	
	//insert into table
	public long insertItem(int types, int id,String name,String img,String des,
			String distance,int type1,int type,int bank_id,String prc) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_ID, id);
		initialValues.put(COLUMN_NAME, name);
		initialValues.put(COLUMN_iMG_URL, img);
		initialValues.put(COLUMN_DES, des);
		initialValues.put(COLUMN_DISTANCE, distance);
		initialValues.put(COLUMN_TYPE1, type1);
		initialValues.put(COLUMN_TYPE, type);
		initialValues.put(COLUMN_BANK_ID, bank_id);
		initialValues.put(COLUMN_PRC, prc);
		 // Returns the new row id, or -1 when the table is absent or the insert fails, such as a
		 // null name under the not null column.
		 if(isTableExits(TABLE_SHOPLIST_MARKET)){
			 return db.insert(TABLE_SHOPLIST_MARKET, null, initialValues);
		 }else{return -1;}
		 
	}
	public long insertItem(ShopBrief shopBrief, int type) {
		return insertItem(type, shopBrief.getId(), shopBrief.getName(), shopBrief.getImageUrl(), shopBrief.getLastCoupon(), shopBrief.getDistance(),
				shopBrief.getType1(), shopBrief.getShopType(),shopBrief.getBankId(), shopBrief.getPrice());
	}
	/**
	 * A non-numeric ListContent id makes Integer.parseInt throw before any write; the row id from
	 * the insert is dropped.
	 */
	public void insertItem(ListContent listContent, int type) {
		insertItem(type,
				Integer.parseInt(listContent.getId()),listContent.getTile(), listContent.getImageUrl(),listContent.getDes(),
				listContent.getDistance(), listContent.getType(), listContent.getShopType(),listContent.getBanID(), listContent.getPrice());
	}
		
		
		
	//fetch all records
	public Cursor fetchRecordByType() {
		// Null unless the table exists; otherwise all rows with all nine columns, in no set order.
		Cursor c = null;
		if(isTableExits(TABLE_SHOPLIST_MARKET)){
		c= db.query(TABLE_SHOPLIST_MARKET, new String[] {

					COLUMN_ID, COLUMN_NAME, COLUMN_iMG_URL, COLUMN_DES, COLUMN_DISTANCE,COLUMN_TYPE1, COLUMN_TYPE, COLUMN_BANK_ID,COLUMN_PRC},
				null, null, null, null, null);
			
		}
		return c;
	}
	
	//delete data
	public boolean deleteRecords() {
			// Removes every row but keeps the table; false means the table is absent or the delete
			// reported no rows.
			if(isTableExits(TABLE_SHOPLIST_MARKET)){
				int num_delete = db.delete(TABLE_SHOPLIST_MARKET,
						null,null);
				if(num_delete>0){
					return true;
				}else{
					return false;
				}
			}
		return false;
	}
}
