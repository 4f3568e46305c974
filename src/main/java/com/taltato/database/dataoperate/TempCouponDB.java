/*
 * Holds coupon details, including the owning shop's name, address and contact data, in the
 * "tempcoupon" table through the db handle inherited from DBHandler. After createTable,
 * insertItem(Coupon) maps a Coupon onto the fifteen-column insert. Rows come back through
 * fetchAllRecords, through fetchRecord by one id or by an id array, and are removed one at a time
 * or all together. Every method checks isTableExits first and returns -1, null or false when the
 * table is missing.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.Coupon;

public class TempCouponDB extends DBHandler {
	
	public static String TABLE_TEMPCOUPON = "tempcoupon"; 
	
	public static String COLUMN_ID = "id";
	
	public static String COLUMN_NAME = "name";
	
	public static String COLUMN_iMG_URL = "image_url";
	
	public static String COLUMN_DES = "des";
	
	public static String COLUMN_DETAIL = "detail";
	
	public static String COLUMN_TOTAL_NUM = "total_num";
	
	public static String COLUMN_REMAIN_NUM = "remain_num";
	
	public static String COLUMN_START_TIME = "start_time";
	
	public static String COLUMN_END_TIME = "end_time";
	
	public static String COLUMN_SHOP_ID = "shop_id";
	
	public static String COLUMN_WEB = "website";
	
	public static String COLUMN_TEL = "tel";
	
	public static String COLUMN_DIS = "dis";
	
	public static String COLUMN_SHOP_NAME = "shop_name";
	
	public static String COLUMN_SHOP_ADD = "shop_add";
	
	
	public TempCouponDB( Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	public void createTable() {
		if( ! isTableExits(TABLE_TEMPCOUPON) ){
			// Because id is the primary key, a second insert with the same id fails with -1 and
			// the stored coupon is not replaced. Counts, times and shop_id are text columns, so
			// the int shopId is kept as text.
			String sql = "create table " + TABLE_TEMPCOUPON + " (" +
					COLUMN_ID + " INTEGER PRIMARY KEY, " +
					COLUMN_NAME + " text not null, " +
					COLUMN_iMG_URL + " text, " +
					COLUMN_DES + " text, " +
					COLUMN_DETAIL + " text, " +
					COLUMN_TOTAL_NUM + " text, " +
					COLUMN_REMAIN_NUM + " text, " +
					COLUMN_START_TIME + " text, " +
					COLUMN_END_TIME + " text, " +
					COLUMN_SHOP_ID + " text, " +
					COLUMN_WEB + " text, " +
					COLUMN_TEL + " text, " +
					COLUMN_DIS + " text, " +
					COLUMN_SHOP_NAME + " text, " +
					COLUMN_SHOP_ADD + " text" +
			");";
				db.execSQL(sql);
		}
	}

	public void deleteTable() {
		db.execSQL( "DROP TABLE IF EXISTS " + TABLE_TEMPCOUPON );
	}

	public long insertItem(int id,
						   String name,
						   String img,
						   String des,
						   String detail,
						   String totalNum,
						   String remainNum,
						   String startTime,
						   String endTime,
						   int shopId,
						   String web,
						   String tel,
						   String dis,
						   String sn,
						   String sadd
			){
		ContentValues initialValues = new ContentValues();
		initialValues.put( COLUMN_ID, id );
		initialValues.put( COLUMN_NAME, name );
		initialValues.put( COLUMN_iMG_URL, img );
		initialValues.put( COLUMN_DES, des );
		initialValues.put( COLUMN_DETAIL, detail );
		initialValues.put( COLUMN_TOTAL_NUM, totalNum );
		initialValues.put( COLUMN_REMAIN_NUM, remainNum );
		initialValues.put( COLUMN_START_TIME, startTime );
		initialValues.put( COLUMN_END_TIME, endTime );
		initialValues.put( COLUMN_SHOP_ID, shopId );
		initialValues.put( COLUMN_WEB, web );
		initialValues.put( COLUMN_TEL, tel );
		initialValues.put( COLUMN_DIS, dis );
		initialValues.put( COLUMN_SHOP_NAME, sn );
		initialValues.put( COLUMN_SHOP_ADD, sadd );
		return isTableExits(TABLE_TEMPCOUPON) ? db.insert( TABLE_TEMPCOUPON, null, initialValues ) : -1;
	}
	
	
	public long insertItem(Coupon coupon){
		// Watch these getter-to-column pairs: getRemaindNum fills remain_num, getUseEndTime fills
		// end_time and getDistance fills dis.
		return isTableExits(TABLE_TEMPCOUPON) ? insertItem(coupon.getId(),
													 coupon.getName(),
													 coupon.getImage_url(),
													 coupon.getDescription(),
													 coupon.getDetail(),
													 coupon.getTotal_num(),
													 coupon.getRemaindNum(),
													 coupon.getStartTime(),
													 coupon.getUseEndTime(),
													 coupon.getShopId(),
													 coupon.getWebsite(),
													 coupon.getTelephone(),
													 coupon.getDistance(),
													 coupon.getShopName(),
													 coupon.getShopAdress()): -1;
	}
	
	
	public Cursor fetchAllRecords(){
		return isTableExits(TABLE_TEMPCOUPON) ? db.query( TABLE_TEMPCOUPON, 
				new String[]{
				COLUMN_ID, COLUMN_NAME, COLUMN_iMG_URL,
				COLUMN_DES,COLUMN_DETAIL,COLUMN_TOTAL_NUM,COLUMN_REMAIN_NUM,
				COLUMN_START_TIME,COLUMN_END_TIME,COLUMN_SHOP_ID,COLUMN_WEB
				,COLUMN_TEL,COLUMN_DIS,COLUMN_SHOP_NAME,COLUMN_SHOP_ADD
				}, null, null, 
				  null, null, null ) : null;
	}
	
	public Cursor fetchRecord(int[] id){
		if(isTableExits(TABLE_TEMPCOUPON)){
			// Builds an OR chain of equality tests, so {3, 7} gives "id=3 or id=7". The ints are
			// concatenated directly, so only digits and a minus sign reach the SQL.
			String select = "";
			// Requires at least one id: an empty array leaves nothing after "where", and SQLite
			// cannot compile the statement.
			for(int i = 0; i < id.length; i++){
				if(i == 0){
					select += COLUMN_ID+"="+id[i];
				}else{
					select += " or " + COLUMN_ID+"="+id[i];
				}
			}
			// The column list repeats the projection used by fetchAllRecords and fetchRecord(int),
			// so the same column indexes work on every cursor this class returns.
			String sql = "select id,name,image_url,des,detail,total_num,remain_num,start_time,end_time,shop_id,website,tel,dis,shop_name,shop_add"
						+" FROM "+TABLE_TEMPCOUPON+" where "+ select ;
			Cursor c = db.rawQuery(sql, null);
			return c;
		}else{
			return null;
		}
		
	}
	
	public Cursor fetchRecord(int id){
		// Because id is the primary key, the cursor holds at most one row.
		return isTableExits(TABLE_TEMPCOUPON) ? db.query( TABLE_TEMPCOUPON, 
				new String[]{
				COLUMN_ID, COLUMN_NAME, COLUMN_iMG_URL,
				COLUMN_DES,COLUMN_DETAIL,COLUMN_TOTAL_NUM,COLUMN_REMAIN_NUM,
				COLUMN_START_TIME,COLUMN_END_TIME,COLUMN_SHOP_ID,COLUMN_WEB
				,COLUMN_TEL,COLUMN_DIS,COLUMN_SHOP_NAME,COLUMN_SHOP_ADD
				}, COLUMN_ID+ "="+ id, null, 
				  null, null, null ) : null;
	}
	
	public boolean deleteRecords(long id){
		// Returns true only when a row with this id existed and was removed.
		return isTableExits(TABLE_TEMPCOUPON) && db.delete( TABLE_TEMPCOUPON, COLUMN_ID+ "="+ id, null) > 0;
	}
	
	public boolean deleteAllRecords(){
		return isTableExits(TABLE_TEMPCOUPON) && db.delete( TABLE_TEMPCOUPON, null, null) > 0;
	}
}
