/*
 * Keeps sort entries, each an integer id and a name, in the "sort" table via the db handle
 * inherited from DBHandler. createTable overrides the DBHandler hook and must run first.
 * insertItem(Sort) guards on table existence, and getDB hands out the same handle for queries this
 * class does not offer.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.Sort;

public class SortDB extends DBHandler{
	public static String TABLE_SORT = "sort"; 
	
	public static String COLUMN_ID = "id";
	
	public static String COLUMN_NAME = "name";
	
	public SortDB( Context ctx, String base_name, int version) {
		super(ctx, base_name, version);
	}

	@Override
	public void createTable() {
		if( ! isTableExits(TABLE_SORT) ){
			// Because id is the primary key, inserting an id that is already present makes
			// db.insert return -1 and leaves the old row in place.
			String sql = "create table " + TABLE_SORT + " (" + 
						 COLUMN_ID + " INTEGER PRIMARY KEY, " +
						 COLUMN_NAME + " text" +	
						 ");";
			db.execSQL(sql);
		}
	}

	public void deleteTable() {
		db.execSQL( "DROP TABLE IF EXISTS " + TABLE_SORT );
	}
	
	public long insertItem( int id,String name){
		ContentValues initialValues = new ContentValues();
		initialValues.put( COLUMN_ID, id );
		initialValues.put( COLUMN_NAME, name );
		return db.insert( TABLE_SORT, null, initialValues );
	}
	
	public long insertItem( Sort sort ){
		return isTableExits(TABLE_SORT) ? insertItem(sort.getId(),sort.getName()) : -1;
	}
	
	
	public Cursor fetchAllRecords(){
		return isTableExits(TABLE_SORT) ? db.query( TABLE_SORT, 
				new String[]{
				COLUMN_ID, COLUMN_NAME }, null, null, 
				  null, null, null ) : null;
	}

	/**
	 * Returns false when the table is missing or already empty.
	 */
	public boolean deleteAllRecords(){
		return isTableExits(TABLE_SORT) && db.delete( TABLE_SORT, null, null) > 0;
	}
	
	public SQLiteDatabase getDB(){
		return db;
	}
}
