/*
 * Caches shop summary rows in the "shoplisty" table, using the db handle and the isTableExits
 * check inherited from DBHandler. Callers run createTable first. The insert, fetch and delete
 * methods return -1, null or false without touching the table when it is missing. Two overloads
 * copy fields from a ShopBrief or a ListContent into the column-by-column insertItem, and
 * fetchRecordByType reads every stored row back with the columns in declaration order.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.ShopBrief;

public class ShopTaltatoListDB extends DBHandler {
	
	public static String TABLE_SHOPLIST_TALTATO = "shoplisty"; 
	
	public static String COLUMN_ID = "id";
	
	public static String COLUMN_NAME = "name";
	
	public static String COLUMN_iMG_URL = "image_url";
	
	public static String COLUMN_DES = "des";
	
	public static String COLUMN_DISTANCE = "distance";
	
	public static String COLUMN_TYPE1 = "type1";
	
	public static String COLUMN_TYPE = "type";
	
	public static String COLUMN_BANK_ID = "bank_id";
	
	public static String COLUMN_PRC = "prc";
	
	
	public ShopTaltatoListDB( Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	public void createTable() {
		// Creating the table only when it is absent lets createTable run on every start without
		// failing on an existing table.
		if( ! isTableExits(TABLE_SHOPLIST_TALTATO) ){
			// The id column has no primary key or unique constraint, so inserting the same shop
			// twice stores two rows.
			String sql = "create table " + TABLE_SHOPLIST_TALTATO + " (" +
					COLUMN_ID + " INTEGER  , " +
					COLUMN_NAME + " text not null, " +
					COLUMN_iMG_URL + " text, " +
					COLUMN_DES + " text, " +
					COLUMN_DISTANCE + " text, " +
					COLUMN_TYPE1 + " INTEGER, " +
					COLUMN_TYPE + " INTEGER, " +
					COLUMN_BANK_ID + " INTEGER," +
					COLUMN_PRC + " text" +
					");";
				db.execSQL(sql);
		}
	}

	public void deleteTable() {
		db.execSQL( "DROP TABLE IF EXISTS " + TABLE_SHOPLIST_TALTATO );
	}

	public long insertItem(int types,int id,
						   String name,
						   String img,
						   String des,
						   String distance,
						   int type1,
						   int type,
						   int bank_id,
						   String prc
			){
		ContentValues initialValues = new ContentValues();
		initialValues.put( COLUMN_ID, id );
		initialValues.put( COLUMN_NAME, name );
		initialValues.put( COLUMN_iMG_URL, img );
		initialValues.put( COLUMN_DES, des );
		initialValues.put( COLUMN_DISTANCE, distance );
		initialValues.put( COLUMN_TYPE1, type1 );
		initialValues.put( COLUMN_TYPE, type );
		initialValues.put( COLUMN_BANK_ID, bank_id );
		initialValues.put( COLUMN_PRC, prc );
		// db.insert returns the new row id, or -1 on an insert error, so -1 here covers both a
		// missing table and a failed insert.
		return isTableExits(TABLE_SHOPLIST_TALTATO) ? db.insert( TABLE_SHOPLIST_TALTATO, null, initialValues ) : -1;
	}
	
	public long insertItem(ShopBrief shopBrief,int type){
		// The ShopBrief's last coupon text goes into the des column, and its shop type goes into
		// the type column.
		return insertItem(type,shopBrief.getId(),shopBrief.getName(),shopBrief.getImageUrl(),shopBrief.getLastCoupon()
				,shopBrief.getDistance(),shopBrief.getType1(),shopBrief.getShopType(),shopBrief.getBankId(),shopBrief.getPrice());
	}
	
	public void insertItem(ListContent listContent, int type) {
		// Integer.parseInt throws NumberFormatException for an id such as "" or "12a". The title
		// fills name and getType fills type1. The result of the insert is dropped.
		insertItem(type, Integer.parseInt(listContent.getId()),listContent.getTile()
				,listContent.getImageUrl(), listContent.getDes(), listContent.getDistance(), listContent.getType(), listContent.getShopType(),
				listContent.getBanID(),listContent.getPrice());
	}

	public Cursor fetchRecordByType(){
		// No selection is passed, so the cursor holds all rows; the caller closes it.
		return isTableExits(TABLE_SHOPLIST_TALTATO) ? db.query( TABLE_SHOPLIST_TALTATO, 
				new String[]{
				COLUMN_ID, COLUMN_NAME, COLUMN_iMG_URL,
				COLUMN_DES,COLUMN_DISTANCE,COLUMN_TYPE1,COLUMN_TYPE,COLUMN_BANK_ID,COLUMN_PRC}, null, null, 
				  null, null, null ) : null;
	}
	
	public boolean deleteRecords(){
		// Returns true only if at least one row was removed, so clearing an empty table returns
		// false.
		return isTableExits(TABLE_SHOPLIST_TALTATO) && db.delete( TABLE_SHOPLIST_TALTATO, null, null) > 0;
	}

}
