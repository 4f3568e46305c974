/*
 * Base class for the table classes. It owns one DatabaseHelper and the SQLiteDatabase handle that
 * subclasses query directly, and it checks for tables through sqlite_master.
 */
package com.taltato.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DBHandler {
	
	public DatabaseHelper DBHelper;
	
	public SQLiteDatabase db;
	
	public DBHandler(Context ctx, String DATABASE_NAME, int DATABASE_VERSION) {
		DBHelper = new DatabaseHelper(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * db stays null until openWrite or openRead runs. isTableExits, queryTable and every subclass
	 * query dereference it, so one of them must be called first.
	 */
	public DBHandler openWrite() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}
	
	public DBHandler openRead() throws SQLException {
		db = DBHelper.getReadableDatabase();
		return this;
	}
	
	public void close() {
		DBHelper.close();
	}
	
	/**
	 * Each table class creates its own table here.
	 */
	public void createTable() {
	}
	
	/**
	 * Each table class drops its own table here.
	 */
	public void deleteTable() {
	}
	
	public SQLiteDatabase getDB() {
		return db;
	}
	
	/**
	 * Matches any sqlite_master entry with this name, including an index or view, because type is
	 * not filtered. The cursor is closed before returning.
	 */
	public boolean isTableExits(String tablename) {
		String where = "name=?";
		Cursor c = db.query("sqlite_master", new String[]{"type"},
				where, new String[]{tablename}, null, null, null);
		int xcount = c.getCount();
		c.close();
		if(xcount > 0) {
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryTable() {
		return db.query("sqlite_master", new String[]{"name"},
				null,
				null, null, null, null);
	}
}
