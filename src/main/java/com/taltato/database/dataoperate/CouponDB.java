/*
 * Stores coupons in one SQLite table, mycoupontable, using the db handle and the isTableExits
 * check inherited from DBHandler. createTable builds the table only when it is absent. The insert,
 * fetch and delete methods each test for the table first and fall back to null, -1 or false; the
 * long-form insertItem is the exception and writes directly. A coupon row is identified by its id
 * together with its code: updateItem deletes by that pair and then reinserts from a Coupon object,
 * and isPaySaveRecord reads state by the same pair. Cursors returned by the fetch methods stay
 * open, so the caller must close them.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.Coupon;

public class CouponDB extends DBHandler{
	public static String TABLE_MYCOUPON = "mycoupontable";
	
	public static String COLUMN_ID = "id";
	public static String COLUMN_NAME = "name";
	public static String COLUMN_iMG_URL = "image_url";
	public static String COLUMN_DES = "des";
	public static String COLUMN_DETAIL = "detail";
	public static String COLUMN_TOTAL_NUM = "total_num";
	public static String COLUMN_REMAIN_NUM = "remain_num";
	public static String COLUMN_ACTIVITY_START_TIME = "activity_start_time";
	public static String COLUMN_ACTIVITY_END_TIME = "activity_end_time";
	public static String COLUMN_GET_START_TIME = "get_start_time";
	public static String COLUMN_GET_END_TIME = "get_end_time";
	public static String COLUMN_USE_START_TIME = "use_start_time";
	public static String COLUMN_USE_END_TIME = "use_end_time";
	public static String COLUMN_SHOP_ID = "shop_id";
	public static String COLUMN_WEB = "website";
	public static String COLUMN_TEL = "tel";
	public static String COLUMN_DIS = "dis";
	public static String COLUMN_SHOP_NAME = "shop_name";
	public static String COLUMN_SHOP_ADD = "shop_add";
	public static String COLUMN_SHOP_IMA = "shop_ima";
	public static String COLUMN_CODE = "code";
	public static String COLUMN_LL = "ll";
	public static String COLUMN_USER_TYPE = "usertype";
	public static String COLUMN_USER_ID = "userid";
	public static String COLUMN_STATE = "state";
	public static String COLUMN_URL = "urls";
	public static String COLUMN_PRICE = "price";

	public static String COLUMN_FD = "fd";

	public static String COLUMN_FROM = "froms";

	public static String COLUMN_BID = "bid";

	public static String COLUMN_TY = "ty";

	public static String COLUMN_TYPE = "types";
	
	
	public CouponDB(Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	@Override
	public void createTable() {
		// The guard lets createTable be called repeatedly; a table that already exists keeps its
		// old column set even if this statement changes.
		if (!isTableExits(TABLE_MYCOUPON)) {
			// id is a plain INTEGER, not a primary key, so several rows may share one id. name is
			// the only NOT NULL column, and id, state, fd, bid and ty are the only INTEGER
			// columns; every other column is text.
			String sql = "create table "
					+ TABLE_MYCOUPON
					+ " (" 
					+ COLUMN_ID + " INTEGER " + " , "
					+ COLUMN_NAME + " text not null" + ", " 
					+ COLUMN_iMG_URL + " text" + ", " 
					+ COLUMN_DES + " text" + ", " 
					+ COLUMN_DETAIL + " text" + ", " 
					+ COLUMN_TOTAL_NUM + " text" + ", " 
					+ COLUMN_REMAIN_NUM + " text" + ","
					+ COLUMN_ACTIVITY_START_TIME + " text" + ", " 
					+ COLUMN_ACTIVITY_END_TIME + " text" + ", " 
					+ COLUMN_GET_START_TIME + " text" + ", " 
					+ COLUMN_GET_END_TIME + " text" + "," 
					+ COLUMN_USE_START_TIME + " text"+ ", " 
					+ COLUMN_USE_END_TIME + " text" +", "  
					+ COLUMN_SHOP_ID + " text" + ", " 
					+ COLUMN_WEB + " text" + ", " 
					+ COLUMN_TEL + " text" + ", " 
					+ COLUMN_DIS + " text" + ", " 
					+ COLUMN_SHOP_NAME + " text" + ","
					+ COLUMN_SHOP_ADD + " text" + ", " 
					+ COLUMN_SHOP_IMA + " text" + ", " 
					+ COLUMN_CODE + " text" + ", " 
					+ COLUMN_LL + " text" + "," 
					+ COLUMN_USER_TYPE + " text"+ ", " 
					+ COLUMN_USER_ID + " text" + ", " 
					+ COLUMN_STATE + " INTEGER" + ","
					+ COLUMN_PRICE + " text" + ", " 
					+ COLUMN_URL + " text" + ", " 
					+ COLUMN_FD + " INTEGER" + "," 
					+ COLUMN_FROM + " text"+ ", " 
					+ COLUMN_BID + " INTEGER" + ", " 
					+ COLUMN_TY + " INTEGER" + ","
					+ COLUMN_TYPE + " text" +
					");";
			db.execSQL(sql);
		}
	}

	@Override
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYCOUPON);
		
	}

	/**
	 * Writes one row from raw values and returns the new row id, or -1 if SQLite rejects the row,
	 * for example when name is null and breaks its NOT NULL constraint. Unlike the Coupon
	 * overload, it does not check that the table exists first. shopid is put as an integer into a
	 * text column.
	 */
	public long insertItem(int id,String name, String img,String des,String detail,String total_num,String remain_num,
			String activity_start_time,String activity_end_time,String get_start_time,String get_end_time,String use_start_time,String use_end_time,
			int shopid,String web,String tel,String dis,String shopname,String shopadd,String shopimage,String code, String ll,String usertype,String userid,
			int state,String price, String url,int fd,String from,int bid,int ty,String type) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_ID, id);
		initialValues.put(COLUMN_NAME, name);
		initialValues.put(COLUMN_iMG_URL, img);
		initialValues.put(COLUMN_DES, des);
		initialValues.put(COLUMN_DETAIL, detail);
		initialValues.put(COLUMN_TOTAL_NUM, total_num);
		initialValues.put(COLUMN_REMAIN_NUM, remain_num);
		initialValues.put(COLUMN_ACTIVITY_START_TIME, activity_start_time);
		initialValues.put(COLUMN_ACTIVITY_END_TIME, activity_end_time);
		initialValues.put(COLUMN_GET_START_TIME, get_start_time);
		initialValues.put(COLUMN_GET_END_TIME, get_end_time);
		initialValues.put(COLUMN_USE_START_TIME, use_start_time);
		initialValues.put(COLUMN_USE_END_TIME, use_end_time);
		initialValues.put(COLUMN_SHOP_ID, shopid);
		initialValues.put(COLUMN_WEB, web);
		initialValues.put(COLUMN_TEL, tel);
		initialValues.put(COLUMN_DIS, dis);
		initialValues.put(COLUMN_SHOP_NAME, shopname);
		initialValues.put(COLUMN_SHOP_ADD, shopadd);
		initialValues.put(COLUMN_SHOP_IMA, shopimage);
		initialValues.put(COLUMN_CODE, code);
		initialValues.put(COLUMN_LL, ll);
		initialValues.put(COLUMN_USER_TYPE, usertype);
		initialValues.put(COLUMN_USER_ID, userid);
		initialValues.put(COLUMN_STATE, state);
		initialValues.put(COLUMN_PRICE, price);
		initialValues.put(COLUMN_URL, url);
		initialValues.put(COLUMN_FD, fd);
		initialValues.put(COLUMN_FROM, from);
		initialValues.put(COLUMN_BID, bid);
		initialValues.put(COLUMN_TY, ty);
		initialValues.put(COLUMN_TYPE, type);

		return db.insert(TABLE_MYCOUPON, null, initialValues);
	}

	
	public long insertItem(Coupon coupon) {
		
		// Returns -1 without touching the database when coupon is null or the table is absent.
		if(isTableExits(TABLE_MYCOUPON)&&coupon!=null){
			// The price is turned into a string by concatenation so that it fits the text price
			// column; all other values pass through unchanged to the long-form insertItem.
			return insertItem(coupon.getId(),coupon.getName(), coupon.getImage_url(), coupon.getDescription(), 
					coupon.getDetail(),coupon.getTotal_num(), coupon.getRemaindNum(),
					coupon.getStartTime(),coupon.getActivityEndTime(),coupon.getGetStartTime(),coupon.getGetEndTime(),
					coupon.getUseStartTime(),coupon.getUseEndTime(), coupon.getShopId(),
					coupon.getWebsite(),coupon.getTelephone(), coupon.getDistance(),
					coupon.getShopName(),coupon.getShopAdress(),coupon.getShopIma(),coupon.getUniqueCode(),coupon.getLl(),
					coupon.getUserType(),coupon.getUserID(),coupon.getUseState(),coupon.getPrice()+"",coupon.getUrl(),coupon.getTy(),
					coupon.getFrom(),coupon.getBid(),coupon.getTy(),coupon.getType());
		}else{
			return -1;
		}
	}

	
	/**
	 * Replaces a coupon by deleting rows that match its id and code and then inserting it again,
	 * so it acts as a plain insert if nothing matched. The insert result is discarded, so if the
	 * insert fails after the delete, the coupon stays removed.
	 */
	public void updateItem(Coupon coupon) {
		deleteRecords(coupon.getId(),coupon.getUniqueCode());
		insertItem(coupon);
	}
	
	/**
	 * Returns every row with all 32 columns in the order listed, or null when the table is absent;
	 * callers that read columns by index depend on this order.
	 */
	public Cursor fetchAllRecords() {
		if(isTableExits(TABLE_MYCOUPON))
			return db.query(
					TABLE_MYCOUPON,
					new String[] { COLUMN_ID,COLUMN_NAME, COLUMN_iMG_URL,COLUMN_DES,COLUMN_DETAIL,
							COLUMN_TOTAL_NUM,COLUMN_REMAIN_NUM, 
							COLUMN_ACTIVITY_START_TIME,COLUMN_ACTIVITY_END_TIME,
							COLUMN_GET_START_TIME,COLUMN_GET_END_TIME,
							COLUMN_USE_START_TIME,COLUMN_USE_END_TIME,
							COLUMN_SHOP_ID,COLUMN_WEB,
							COLUMN_TEL,COLUMN_DIS,
							COLUMN_SHOP_NAME,COLUMN_SHOP_ADD,
							COLUMN_SHOP_IMA,COLUMN_CODE,
							
							COLUMN_LL,COLUMN_USER_TYPE,
							COLUMN_USER_ID,COLUMN_STATE,
							COLUMN_PRICE,COLUMN_URL,
							COLUMN_FD,COLUMN_FROM,
							COLUMN_BID,COLUMN_TY,COLUMN_TYPE
							}, null, null, null,
					null, null);
		else
			return null;
	}
	/**
	 * Returns only id, code and state for every row, or null when the table is absent.
	 */
	public Cursor fetchCouponIDList() {
		if(isTableExits(TABLE_MYCOUPON))
			return db.query(
					TABLE_MYCOUPON,
					new String[] { COLUMN_ID,COLUMN_CODE,COLUMN_STATE }, null, null, null,
					null, null);
		else
			return null;
	}
	/**
	 * Selects the rows whose id equals the given value; because id is not unique, the cursor can
	 * hold several rows. The int is concatenated straight into the where clause, which needs no
	 * quoting for an integer.
	 */
	public Cursor fetchRecord(int id) {
		if(isTableExits(TABLE_MYCOUPON))
			return db.query(
					TABLE_MYCOUPON,
					new String[] { COLUMN_ID,COLUMN_NAME, COLUMN_iMG_URL,COLUMN_DES,COLUMN_DETAIL,
							COLUMN_TOTAL_NUM,COLUMN_REMAIN_NUM, 
							COLUMN_ACTIVITY_START_TIME,COLUMN_ACTIVITY_END_TIME,
							COLUMN_GET_START_TIME,COLUMN_GET_END_TIME,
							COLUMN_USE_START_TIME,COLUMN_USE_END_TIME,
							COLUMN_SHOP_ID,COLUMN_WEB,
							COLUMN_TEL,COLUMN_DIS,
							COLUMN_SHOP_NAME,COLUMN_SHOP_ADD,
							COLUMN_SHOP_IMA,COLUMN_CODE,
							
							COLUMN_LL,COLUMN_USER_TYPE,
							COLUMN_USER_ID,COLUMN_STATE,
							COLUMN_PRICE,COLUMN_URL,
							COLUMN_FD,COLUMN_FROM,
							COLUMN_BID,COLUMN_TY,COLUMN_TYPE
							}, COLUMN_ID + "=" + id, null, null,null, null);
		else
			return null;

	}
	/**
	 * Reports whether any row has this id. Only the row count is used, so the column list has no
	 * effect on the result, and the cursor is closed before returning.
	 */
	public boolean isSaveRecord(int id){
		if (isTableExits(TABLE_MYCOUPON)) {
			Cursor c= db.query(
					TABLE_MYCOUPON,
					new String[] { COLUMN_ID,COLUMN_NAME, COLUMN_iMG_URL,COLUMN_DES,COLUMN_DETAIL,
							COLUMN_TOTAL_NUM,COLUMN_REMAIN_NUM, 
							COLUMN_ACTIVITY_START_TIME,COLUMN_ACTIVITY_END_TIME,
							COLUMN_GET_START_TIME,COLUMN_GET_END_TIME,
							COLUMN_USE_START_TIME,COLUMN_USE_END_TIME,
							COLUMN_SHOP_ID,COLUMN_WEB,
							COLUMN_TEL,COLUMN_DIS,
							COLUMN_CODE,
							
							COLUMN_LL,COLUMN_USER_TYPE,
							COLUMN_USER_ID,COLUMN_STATE,COLUMN_PRICE,COLUMN_URL,COLUMN_FD,COLUMN_FROM,COLUMN_BID,COLUMN_TY,COLUMN_TYPE
							}, COLUMN_ID + "=" + id, null, null,null, null);
			if (c != null) {
				int count = c.getCount();
				c.close();
				if (count > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	/**
	 * Returns the integer state of the first row that matches both id and code, or -1 when no row
	 * matches or the table is absent, so a stored state of -1 cannot be told apart from not found.
	 * code is bound as a selection argument rather than spliced into the SQL.
	 */
	public int isPaySaveRecord(int id,String code){
		if (isTableExits(TABLE_MYCOUPON)) {
			Cursor c= db.query(
					TABLE_MYCOUPON,
					new String[] {COLUMN_STATE}, COLUMN_ID + "=" + id + " and "+COLUMN_CODE + "=?",
					new String[] {String.valueOf(code)}, null,null, null);
			if (c != null) {
				int count = c.getCount();
				if (count > 0) {
					c.moveToFirst();
					int state = c.getInt(0);
					c.close();
					return state;
				} else {
					c.close();
					return -1;
				}
			}
			c.close();
		}
		return -1;
	}
	/**
	 * Same lookup as isPaySaveRecord but by id alone, so when several rows share the id, the state
	 * comes from whichever row the cursor returns first.
	 */
	public int isPSaveRecord(int id){
		if (isTableExits(TABLE_MYCOUPON)) {
			Cursor c= db.query(
					TABLE_MYCOUPON,
					new String[] {COLUMN_STATE}, COLUMN_ID + "=" + id , null, null,null, null);
			if (c != null) {
				int count = c.getCount();
				if (count > 0) {
					c.moveToFirst();
					int state = c.getInt(0);
					c.close();
					return state;
				} else {
					c.close();
					return -1;
				}
			}
			c.close();
		}
		return -1;
	}
	/**
	 * Builds an OR chain of id comparisons, for example {3, 7} gives id=3 or id=7, and runs it as
	 * a raw select of the same columns, in the same order, as fetchAllRecords.
	 */
	public Cursor fetchRecord(int id[]) {
		if(isTableExits(TABLE_MYCOUPON)){
			
			String s = "";
			// An empty array leaves s empty, so the statement ends in a bare where and rawQuery
			// throws.
			for(int i=0;i<id.length;i++){
				if(i==0){
					s += COLUMN_ID + "=" + id[i];
				}else{
					s += " or " + COLUMN_ID + "=" + id[i];
				}
			}
			String query = "select "
					+ COLUMN_ID + "," 
					+ COLUMN_NAME + "," 
					+ COLUMN_iMG_URL + "," 
					+ COLUMN_DES + "," 
					+ COLUMN_DETAIL + "," 
					+ COLUMN_TOTAL_NUM + "," 
					+ COLUMN_REMAIN_NUM + ","
					+ COLUMN_ACTIVITY_START_TIME + "," 
					+ COLUMN_ACTIVITY_END_TIME + "," 
					+ COLUMN_GET_START_TIME + "," 
					+ COLUMN_GET_END_TIME + "," 
					+ COLUMN_USE_START_TIME + ","
					+ COLUMN_USE_END_TIME + "," 
					+ COLUMN_SHOP_ID + ","
					+ COLUMN_WEB + "," 
					+ COLUMN_TEL + "," 
					+ COLUMN_DIS + "," 
					+ COLUMN_SHOP_NAME + ","
					+ COLUMN_SHOP_ADD + "," 
					+ COLUMN_SHOP_IMA + "," 
					+ COLUMN_CODE + "," 
					+ COLUMN_LL + "," 
					+ COLUMN_USER_TYPE + ","
					+ COLUMN_USER_ID + "," 
					+ COLUMN_STATE + ","
					+ COLUMN_PRICE + "," 
					+ COLUMN_URL + "," 
					+ COLUMN_FD + "," 
					+ COLUMN_FROM + ","
					+ COLUMN_BID + "," 
					+ COLUMN_TY + ","
					+ COLUMN_TYPE + " "
					+ "FROM " 
					+ TABLE_MYCOUPON 
					+ " where "
					+ s;

			Cursor c = null;
			c = db.rawQuery(query, null);
			return c;

		}
		else
			return null;

	}

	/**
	 * Deletes the rows that match both id and code and returns true only if at least one was
	 * removed; false also covers an absent table.
	 */
	public boolean deleteRecords(int id,String code) {
		return isTableExits(TABLE_MYCOUPON)
				&& db.delete(TABLE_MYCOUPON, COLUMN_ID + "=" + id + " and "+COLUMN_CODE + "=?",
						new String[] {String.valueOf(code)}) > 0;
	}

	/**
	 * Removes rows whose use_end_time compares below System.currentTimeMillis() multiplied by
	 * 1000; for example, a clock of 1000 ms gives the bound 1000000. Returns true only if some row
	 * was deleted.
	 */
	public boolean deleteOverTimeRecords() {
		return isTableExits(TABLE_MYCOUPON)
				&& db.delete(TABLE_MYCOUPON, COLUMN_USE_END_TIME + "<" + System.currentTimeMillis()*1000, null) > 0;
	}
	
	/**
	 * Empties the table but keeps it. Returns false both when the table is absent and when it was
	 * already empty.
	 */
	public boolean deleteAllRecords() {
		return isTableExits(TABLE_MYCOUPON)
				&& db.delete(TABLE_MYCOUPON, null, null) > 0;
	}
}
