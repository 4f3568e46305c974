/*
 * Stores full shop records in the SQLite table shopdetail, keyed by shop id, through the db handle
 * and isTableExits from DBHandler. createTable must run before writes. The ShopDetail overload of
 * insertItem checks for the table and then calls the field-by-field insertItem. Reads return a
 * Cursor over every row or over one id, and deletes remove one id or every row.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.ShopDetail;

public class ShopDetailDB extends DBHandler{
	public static String TABLE_SHOPDETAIL = "shopdetail";
    public static String COLUMN_ID = "id";
    public static String COLUMN_NAME = "name";
    public static String COLUMN_iMG_URL = "image_url";
    public static String COLUMN_DES = "des";
    public static String COLUMN_ADD = "address";
    /**
     * The stored column name is the string value, so SQL and Cursor lookups must use this constant
     * rather than a typed name.
     */
    public static String COLUMN_TEL = "telepnone";
    public static String COLUMN_WEB= "website";
	public static String COLUMN_COUPON_LIST= "coupon_list";
	public static String COLUMN_BANK_CARD_DES= "bank_card_description";
	public static String COLUMN_BANK_ID = "bank_id";
    
    public ShopDetailDB(Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

    public void createTable() {
   	 if(!this.isTableExits(TABLE_SHOPDETAIL)){
   		// Unlike the list tables, id is the INTEGER PRIMARY KEY here, so each shop id can appear
   		// at most once.
   		String sql = "create table " + TABLE_SHOPDETAIL + " ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY, " + COLUMN_NAME + " text not null, "
			+ COLUMN_iMG_URL + " text, " + COLUMN_DES + " text, "
			+ COLUMN_ADD + " text, " + COLUMN_TEL + " text, "
			+ COLUMN_WEB + " text, " + COLUMN_COUPON_LIST + " text, " 
			+ COLUMN_BANK_CARD_DES + " text," + COLUMN_BANK_ID + " INTEGER);";
   		
   		db.execSQL(sql);
   	 }
   }
   public void deleteTable() {
       db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPDETAIL);
   }
   
   /**
    * This overload does not check for the table. Called directly before createTable, the insert
    * goes to SQLiteDatabase.insert against a missing table and comes back as -1.
    */
   public long insertItem(int id, String name, String img, String des, 
		   						String add, String tel, String web,String coupon_list,
		   						String bank_des, int bank_id){
   	ContentValues initialValues = new ContentValues();
       initialValues.put(COLUMN_ID, id);
       initialValues.put(COLUMN_NAME, name);
       initialValues.put(COLUMN_iMG_URL, img);
       initialValues.put(COLUMN_DES, des);
       initialValues.put(COLUMN_ADD, add);
       initialValues.put(COLUMN_TEL, tel);
       initialValues.put(COLUMN_WEB, web);
       initialValues.put(COLUMN_COUPON_LIST, coupon_list);
       initialValues.put(COLUMN_BANK_CARD_DES, bank_des);
       initialValues.put(COLUMN_BANK_ID, bank_id);
       
       // This returns -1 when the id already exists, because of the primary key, or when name is
       // null. Otherwise it returns the new row ID.
       return db.insert(TABLE_SHOPDETAIL, null, initialValues);
   }
   
   public long insertItem(ShopDetail shopdetail) {
	   // The table check happens here, before the ShopDetail getters are read, so a missing table
	   // returns -1 without any insert.
	   if(isTableExits(TABLE_SHOPDETAIL))
	       return insertItem(shopdetail.getId(), shopdetail.getName(), shopdetail.getImage_url(), shopdetail.getDescription(),
	    		   				shopdetail.getAddress(), shopdetail.getTelephone(), shopdetail.getWebsite(),
	    		   				shopdetail.getCoupon_list(), shopdetail.getBankcard_description(), shopdetail.getBank_id());
	   
	   return -1;
   }
   
   public Cursor fetchAllRecords() {
	   if(isTableExits(TABLE_SHOPDETAIL))
           return db.query(TABLE_SHOPDETAIL, new String[]{COLUMN_ID,COLUMN_NAME, COLUMN_iMG_URL, 
        		   COLUMN_DES, COLUMN_ADD, COLUMN_TEL, COLUMN_WEB,
        		   COLUMN_COUPON_LIST,COLUMN_BANK_CARD_DES,COLUMN_BANK_ID},
	        		   		null, null, null, null, null);
	   
	       return null;
   }
   
   public Cursor fetchRecord(int id) {
	   // The selection is built from the int, so id 42 becomes "id=42". Because of the primary key
	   // the Cursor has zero or one row.
	   if(isTableExits(TABLE_SHOPDETAIL))
		   return db.query(TABLE_SHOPDETAIL, new String[]{COLUMN_ID,COLUMN_NAME, COLUMN_iMG_URL, 
				   COLUMN_DES, COLUMN_ADD, COLUMN_TEL, COLUMN_WEB,
				   COLUMN_COUPON_LIST,COLUMN_BANK_CARD_DES,COLUMN_BANK_ID},
				   COLUMN_ID + "=" + id,null, null, null, null);
	   
	   return null;
   }
   
   public boolean deleteRecords(long id) {
	   // A long id is compared against the integer key. The result is true only when delete
	   // reports a removed row, so an unknown id gives false.
	   if(isTableExits(TABLE_SHOPDETAIL))
	       return db.delete(TABLE_SHOPDETAIL, COLUMN_ID + "=" + id, null) > 0;
	   
	   return false;
   }
   
   public boolean deleteAllRecords() {
	   // This empties the table but keeps it. deleteTable removes the table itself.
	   if(isTableExits(TABLE_SHOPDETAIL))
		   return db.delete(TABLE_SHOPDETAIL, null, null) > 0;
	   
	   return false;
   }

}
