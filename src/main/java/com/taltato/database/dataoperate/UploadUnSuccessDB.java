/*
 * Keeps one row in the "un_success" table, keyed at id 0, holding two groups of values: three
 * coupon-change fields, and five bind-user fields that include two name strings. insertItem
 * creates the row with both groups filled. After that, updateChange and updateBind each rewrite
 * only their own group and leave the other group as it was. Both updates return false until that
 * row exists.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltato.database.DBHandler;

public class UploadUnSuccessDB extends DBHandler{

	public static String	TABLE_UN_SUCCESS		= "un_success";
	public static String	COLUMN_ID				= "id";
	public static String	COLUMN_COUPON_CHANGE 	= "couponchange";
	public static String	COLUMN_COUPON_CHANGE_ID = "couponchange_id";
	public static String	COLUMN_COUPON_CHANGE_type = "couponchange_type";
	public static String	COLUMN_BIND_USER 		= "binduser";
	public static String	COLUMN_BIND_USER_ID 	= "binduser_id";
	public static String	COLUMN_BIND_USER_type 	= "binduser_type";
	public static String	COLUMN_BIND_USER_LNAME 	= "binduser_lname";
	public static String	COLUMN_BIND_USER_SNAME 	= "binduser_sname";
	
	public UploadUnSuccessDB(Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	@Override
	public void createTable() {
		if(!isTableExits(TABLE_UN_SUCCESS))
		{
			String sql = "create table " + TABLE_UN_SUCCESS + " ("
			+COLUMN_ID+" INTEGER PRIMARY KEY,"
			+COLUMN_COUPON_CHANGE+" INTEGER,"
			+COLUMN_COUPON_CHANGE_ID+" text ,"
			+COLUMN_COUPON_CHANGE_type+" INTEGER,"
			+COLUMN_BIND_USER+" INTEGER,"
			+COLUMN_BIND_USER_ID+" text ,"
			+COLUMN_BIND_USER_type+" INTEGER,"
			+COLUMN_BIND_USER_LNAME+" text,"
			+COLUMN_BIND_USER_SNAME+" text);";
			db.execSQL(sql);
		}
	}

	@Override
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_UN_SUCCESS);
	}

	public long insertItem(int couponchange,String couponchangeid,int couponchangetype,
			int binduser,String binduserid,int binduserType,String bindlname,String bindsname)
	{
		ContentValues initialValues = new ContentValues();
		// Fixed key 0 keeps the table to one row. A repeat insert collides at the primary key and
		// returns -1, so later changes belong in updateChange or updateBind.
		initialValues.put(COLUMN_ID, 0);
		initialValues.put(COLUMN_COUPON_CHANGE, couponchange);
		initialValues.put(COLUMN_COUPON_CHANGE_ID, couponchangeid);
		initialValues.put(COLUMN_COUPON_CHANGE_type, couponchangetype);
		initialValues.put(COLUMN_BIND_USER, binduser);
		initialValues.put(COLUMN_BIND_USER_ID, binduserid);
		initialValues.put(COLUMN_BIND_USER_type, binduserType);
		initialValues.put(COLUMN_BIND_USER_LNAME, bindlname);
		initialValues.put(COLUMN_BIND_USER_SNAME, bindsname);
		return db.insert(TABLE_UN_SUCCESS, null, initialValues);
	}
	
	public boolean updateChange(int couponchange,String couponchangeid,int couponchangetype)
	{
		ContentValues newValue = new ContentValues();
		newValue.put(COLUMN_COUPON_CHANGE, couponchange);
		newValue.put(COLUMN_COUPON_CHANGE_ID, couponchangeid);
		newValue.put(COLUMN_COUPON_CHANGE_type, couponchangetype);
		
		if(isTableExits(TABLE_UN_SUCCESS))
			return db.update(TABLE_UN_SUCCESS, newValue, COLUMN_ID + "=" + 0, null)>0;
		return false;
	}
	
	public boolean updateBind(int binduser,String binduserid,int binduserType,String bindlname,String bindsname)
	{
		ContentValues newValue = new ContentValues();

		newValue.put(COLUMN_BIND_USER, binduser);
		newValue.put(COLUMN_BIND_USER_ID, binduserid);
		newValue.put(COLUMN_BIND_USER_type, binduserType);
		newValue.put(COLUMN_BIND_USER_LNAME, bindlname);
		newValue.put(COLUMN_BIND_USER_SNAME, bindsname);
		
		if(isTableExits(TABLE_UN_SUCCESS))
			return db.update(TABLE_UN_SUCCESS, newValue, COLUMN_ID + "=" + 0, null)>0;
		return false;
	}
	
	
	public Cursor fetchAllRecords()
	{
		if(isTableExits(TABLE_UN_SUCCESS))
		{
			// Column order fixes cursor indexes 0 to 7: the three coupon-change values first, then
			// the five bind-user values; the id is not returned.
			return db.query(TABLE_UN_SUCCESS, new String[]{ COLUMN_COUPON_CHANGE, COLUMN_COUPON_CHANGE_ID, COLUMN_COUPON_CHANGE_type,
					COLUMN_BIND_USER,COLUMN_BIND_USER_ID,COLUMN_BIND_USER_type,COLUMN_BIND_USER_LNAME,COLUMN_BIND_USER_SNAME }, 
					null, null, null, null, null);
		}
		return null;
	}
	public boolean deleteAllRecords()
	{
		if(isTableExits(TABLE_UN_SUCCESS))
			return db.delete(TABLE_UN_SUCCESS, null, null) > 0;
		return false;
	}
	
}
