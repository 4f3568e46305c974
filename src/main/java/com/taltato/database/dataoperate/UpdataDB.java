/*
 * Holds one row of version strings plus a client code in the "updatainfo" table, keyed at id 1.
 * insertItem creates that row and updateRecord rewrites all six values in place, so the row must
 * be inserted once before any update succeeds. The UpdataInfo overloads only unpack the object
 * into the string-argument forms. Reads and writes touch the six value columns that createTable
 * defines.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.UpdataInfo;

public class UpdataDB extends DBHandler{

	public static String TABLE_UPDATA = "updatainfo";
	
	public static String COLUMN_ID = "id";
	public static String COLUMN_CLIENT_VERSION = "client_version";
	public static String COLUMN_CITY_VERSION = "city_version";
	public static String COLUMN_AREA_VERSION = "area_version";
	public static String COLUMN_CARD_VERSION = "card_version";
	public static String COLUMN_TYPE_VERSION = "type_version";
	public static String COLUMN_CLIENT_CODE = "client_code";
	public static String COLUMN_TALTATO_ID = "taltato_id";
	
	public UpdataDB(Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	@Override
	public void createTable() {
		if(!isTableExits(TABLE_UPDATA))
		{
			String sql = "create table " + TABLE_UPDATA + " (id INTEGER PRIMARY KEY, "
			+"client_version text, city_version text, area_version text, card_version text, type_version text, client_code text);";
			db.execSQL(sql);
		}
	}
	

	@Override
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPDATA);
	}
	
	public long insertItem(String client_version, String city_version, String area_version,
			String card_version, String type_version,String client_code)
	{
		ContentValues initialValues = new ContentValues();
		// Every insert uses key 1, so a second call fails with -1 instead of adding a duplicate;
		// later changes must go through updateRecord.
		initialValues.put(COLUMN_ID, 1);
		initialValues.put(COLUMN_CLIENT_VERSION, client_version);
		initialValues.put(COLUMN_CITY_VERSION, city_version);
		initialValues.put(COLUMN_AREA_VERSION, area_version);
		initialValues.put(COLUMN_CARD_VERSION, card_version);
		initialValues.put(COLUMN_TYPE_VERSION, type_version);
		initialValues.put(COLUMN_CLIENT_CODE, client_code);
		return db.insert(TABLE_UPDATA, null, initialValues);
	}
	
	public long insertItem(UpdataInfo updataInfo)
	{
		if(isTableExits(TABLE_UPDATA))
		{
			// The table check happens here and returns -1 when it fails; the string overload
			// inserts without checking.
			return insertItem(updataInfo.getClientVersion(),updataInfo.getCityVersion(),updataInfo.getAreaVersion(),updataInfo.getCardVersion(),
					updataInfo.getTypeVersion(),updataInfo.getClientCode());
		}
		return -1;
	}
	public Cursor fetchAllRecords()
	{
		if(isTableExits(TABLE_UPDATA))
		{
			// The id column is left out, so the cursor holds just the six values, in this order,
			// for index-based reads.
			return db.query(TABLE_UPDATA, new String[]{ COLUMN_CLIENT_VERSION, COLUMN_CITY_VERSION, 
					COLUMN_AREA_VERSION, COLUMN_CARD_VERSION, COLUMN_TYPE_VERSION, COLUMN_CLIENT_CODE }, 
					null, null, null, null, null);
		}
		return null;
	}
	public boolean deleteAllRecords()
	{
		if(isTableExits(TABLE_UPDATA))
			return db.delete(TABLE_UPDATA, null, null) > 0;
		return false;
	}
	
	public boolean updateRecord(UpdataInfo updataInfo)
	{
		if(isTableExits(TABLE_UPDATA))
		{
			// The table is checked here and then again inside the string overload before the
			// update runs.
			return updateRecord(updataInfo.getClientVersion(),updataInfo.getCityVersion(),updataInfo.getAreaVersion(),updataInfo.getCardVersion(),
					updataInfo.getTypeVersion(),updataInfo.getClientCode());
		}
		return false;
	}
	public boolean updateRecord(String client_version, String city_version, String area_version,
			String card_version, String type_version,String client_code){

		ContentValues newValue = new ContentValues();
		newValue.put(COLUMN_CLIENT_VERSION, client_version);
		newValue.put(COLUMN_CITY_VERSION, city_version);
		newValue.put(COLUMN_AREA_VERSION, area_version);
		newValue.put(COLUMN_CARD_VERSION, card_version);
		newValue.put(COLUMN_TYPE_VERSION, type_version);
		newValue.put(COLUMN_CLIENT_CODE, client_code);
		if(isTableExits(TABLE_UPDATA))
			return db.update(TABLE_UPDATA, newValue, COLUMN_ID + "=1", null)>0;
		return false;
		
	}
	
	public SQLiteDatabase getDB() {
		return db;
	}
}
