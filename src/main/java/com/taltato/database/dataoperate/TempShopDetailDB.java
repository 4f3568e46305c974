/*
 * Caches one row per shop detail, with address, contact fields, a coupon list string and bank card
 * data, in the "tempshopdetail" table via the db handle inherited from DBHandler. createTable must
 * run first. insertItem(ShopDetail) checks the table and forwards to the ten-argument insert. Rows
 * are read back all at once or by id, and deleted by id or all together. A missing table yields
 * -1, null or false from every method except the ten-argument insert, which calls db.insert
 * unguarded.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.ShopDetail;

public class TempShopDetailDB extends DBHandler {
	
	public static String TABLE_TEMPSHOPDETAIL = "tempshopdetail"; 
	
	public static String COLUMN_ID = "id";
	
	public static String COLUMN_NAME = "name";
	
	public static String COLUMN_iMG_URL = "image_url";
	
	public static String COLUMN_DES = "des";
	
	public static String COLUMN_ADD = "address";
	
	public static String COLUMN_TEL = "telepnone";
	
	public static String COLUMN_WEB = "website";
	
	public static String COLUMN_COUPON_LIST = "coupon_list";
	
	public static String COLUMN_BANK_CARD_DES = "bank_card_description";
	
	public static String COLUMN_BANK_ID = "bank_id";
	
	public TempShopDetailDB( Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	public void createTable() {
		if( ! isTableExits(TABLE_TEMPSHOPDETAIL) ){
			// The primary key on id means db.insert rejects a repeated shop id with -1 rather than
			// updating the row, so replacing a cached shop means removing it first with
			// deleteRecords(id).
			String sql = "create table " + TABLE_TEMPSHOPDETAIL + " (" +
					COLUMN_ID + " INTEGER PRIMARY KEY, " +
					COLUMN_NAME + " text not null, " +
					COLUMN_iMG_URL + " text, " +
					COLUMN_DES + " text, " +
					COLUMN_ADD + " text, " +
					COLUMN_TEL + " text, " +
					COLUMN_WEB + " text, " +
					COLUMN_COUPON_LIST + " text, " +
					COLUMN_BANK_CARD_DES + " text," +
					COLUMN_BANK_ID + " INTEGER" +
					");";
				db.execSQL(sql);
		}
	}

	public void deleteTable() {
		db.execSQL( "DROP TABLE IF EXISTS " + TABLE_TEMPSHOPDETAIL );
	}

	public long insertItem(int id,
						   String name,
						   String img,
						   String des,
						   String add,
						   String tel,
						   String web,
						   String couponList,
						   String bank_des,
						   int bank_id
						   ){
		ContentValues initialValues = new ContentValues();
		initialValues.put( COLUMN_ID, id );
		initialValues.put( COLUMN_NAME, name );
		initialValues.put( COLUMN_iMG_URL, img );
		initialValues.put( COLUMN_DES, des );
		initialValues.put( COLUMN_ADD, add );
		initialValues.put( COLUMN_TEL, tel );
		initialValues.put( COLUMN_WEB, web );
		// The coupon list arrives already as one string and is stored unchanged in a text column.
		initialValues.put( COLUMN_COUPON_LIST, couponList );
		initialValues.put( COLUMN_BANK_CARD_DES, bank_des );
		initialValues.put( COLUMN_BANK_ID, bank_id );
		
		return  db.insert( TABLE_TEMPSHOPDETAIL, null, initialValues );
	}
	
	
	public long insertItem(ShopDetail shopdetail){
		return isTableExits(TABLE_TEMPSHOPDETAIL) ? insertItem(shopdetail.getId(),
															shopdetail.getName(),
															shopdetail.getImage_url(),
															shopdetail.getDescription(),
															shopdetail.getAddress(),
															shopdetail.getTelephone(),
															shopdetail.getWebsite(),
															shopdetail.getCoupon_list(),
															shopdetail.getBankcard_description(),
															shopdetail.getBank_id())
															: -1;
	}
	
	
	public Cursor fetchAllRecords(){
		// The caller owns and closes the returned cursor; its column order matches
		// fetchRecord(int).
		return isTableExits(TABLE_TEMPSHOPDETAIL) ? db.query( TABLE_TEMPSHOPDETAIL, 
				new String[]{
				COLUMN_ID, COLUMN_NAME, COLUMN_iMG_URL,
				COLUMN_DES
				,COLUMN_ADD
				,COLUMN_TEL
				,COLUMN_WEB
				,COLUMN_COUPON_LIST
				,COLUMN_BANK_CARD_DES
				,COLUMN_BANK_ID
				}, null, null, 
				  null, null, null ) : null;
	}
	
	public Cursor fetchRecord(int id){
		// The selection is built by concatenating the int, so id 42 gives "id=42"; the primary key
		// limits the result to zero or one row.
		return isTableExits(TABLE_TEMPSHOPDETAIL) ? db.query( TABLE_TEMPSHOPDETAIL, 
				new String[]{
				COLUMN_ID, COLUMN_NAME, COLUMN_iMG_URL,
				COLUMN_DES
				,COLUMN_ADD
				,COLUMN_TEL
				,COLUMN_WEB
				,COLUMN_COUPON_LIST
				,COLUMN_BANK_CARD_DES
				,COLUMN_BANK_ID
				}, COLUMN_ID+ "="+ id, null, 
				  null, null, null ) : null;
	}
	
	public boolean deleteRecords(long id){
		// Returns false when no row has this id, as well as when the table is missing.
		return isTableExits(TABLE_TEMPSHOPDETAIL) && db.delete( TABLE_TEMPSHOPDETAIL, COLUMN_ID+ "="+ id, null) > 0;
	}
	
	public boolean deleteAllRecords(){
		return isTableExits(TABLE_TEMPSHOPDETAIL) && db.delete( TABLE_TEMPSHOPDETAIL, null, null) > 0;
	}

}
