/*
 * Stores id and name pairs in the "type1" table through the db handle inherited from DBHandler,
 * using the same create, insert, fetch and clear steps as the sort table. insertItem(Type) checks
 * that the table exists before calling the two-argument insert, which does not check. getDB
 * exposes the shared handle for direct queries.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.Type;

public class Type1DB extends DBHandler{

	public static String TABLE_TYPE1 = "type1"; 
	
	public static String COLUMN_ID = "id";
	
	public static String COLUMN_NAME = "name";
	
	public Type1DB( Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	public void createTable() {
		if( ! isTableExits(TABLE_TYPE1) ){
			// Because id is the primary key, re-inserting an existing type id makes db.insert
			// return -1 without changing the row.
			String sql = "create table " + TABLE_TYPE1 + " (" + 
						 COLUMN_ID + " INTEGER PRIMARY KEY, " +
						 COLUMN_NAME + " text" +	
						 ");";
			db.execSQL(sql);
		}
	}

	public void deleteTable() {
		db.execSQL( "DROP TABLE IF EXISTS " + TABLE_TYPE1 );
	}
	
	public long insertItem( int id,String name){
		ContentValues initialValues = new ContentValues();
		initialValues.put( COLUMN_ID, id );
		initialValues.put( COLUMN_NAME, name );
		return db.insert( TABLE_TYPE1, null, initialValues );
	}
	
	public long insertItem( Type type ){
		return isTableExits(TABLE_TYPE1) ? insertItem(type.getId(),type.getName()) : -1;
	}
	
	
	public Cursor fetchAllRecords(){
		return isTableExits(TABLE_TYPE1) ? db.query( TABLE_TYPE1, 
				new String[]{
				COLUMN_ID, COLUMN_NAME }, null, null, 
				  null, null, null ) : null;
	}
	
	public Cursor fetchRecord(int id){
		// Returns a cursor of zero or one row for the given id, or null if the table is missing.
		return isTableExits(TABLE_TYPE1) ? db.query( TABLE_TYPE1, 
				new String[]{
				COLUMN_ID, COLUMN_NAME }, COLUMN_ID+ "="+ id, null, 
				  null, null, null ) : null;
	}
	
	public boolean deleteAllRecords(){
		return isTableExits(TABLE_TYPE1) && db.delete( TABLE_TYPE1, null, null) > 0;
	}
	
	public SQLiteDatabase getDB(){
		return db;
	}
}
