/*
 * Keeps business areas, each tied to a city id, in a local SQLite table reached through the db
 * handle and the table check from DBHandler. Areas can be read all at once, by their own id
 * through fetchAreaRecord, or by city through fetchRecord. Every read and the BizArea insert
 * return null or -1 when the table has not been created, so createTable must run first.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.BizArea;

public class BizAreaDB extends DBHandler {

    public static String TABLE_BIZ = "biz";
    public static String COLUMN_ID = "id";
    public static String COLUMN_CITY_ID = "city_id";
    public static String COLUMN_NAME = "name";


    public BizAreaDB(Context ctx, String base_name, int version) {
        super(ctx, base_name, version);
    }

    @Override
    public void createTable() {
        if (!this.isTableExits(TABLE_BIZ)) {
            String sql = "create table " + TABLE_BIZ + " (id INTEGER, city_id INTEGER, name text);";
            db.execSQL(sql);
        }
    }


    public Cursor fetchAreaRecord(int areaID) {

        Cursor cursor = null;
        if (isTableExits(TABLE_BIZ)) {
            // The int is joined straight into the clause, so areaID 7 gives the filter "id=7".
            // Once the table exists, the returned Cursor may be empty, and the caller owns it and
            // must close it.
            String where = COLUMN_ID + "=" + areaID;
            cursor = db.query(TABLE_BIZ, new String[]{COLUMN_ID
                    , COLUMN_CITY_ID, COLUMN_NAME}, where, null, null, null, null);
        }
        return cursor;
    }

    @Override
    public void deleteTable() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BIZ);
    }

    public long insertItem(int id, int cityId, String name) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_ID, id);
        initialValues.put(COLUMN_CITY_ID, cityId);
        initialValues.put(COLUMN_NAME, name);
        // This overload skips the table check that the BizArea overload makes, so on a missing
        // table the result is the -1 that SQLiteDatabase.insert gives on failure.
        return db.insert(TABLE_BIZ, null, initialValues);
    }

    public long insertItem(BizArea bizArea) {
        long value = -1;

        if (isTableExits(TABLE_BIZ)) {
            value = insertItem(bizArea.getId(), bizArea.getCityId(),
                    bizArea.getName());
        }
        return value;
    }

    public Cursor fetchAllRecords() {
        Cursor cursor = null;
        if (isTableExits(TABLE_BIZ)) {
            cursor = db.query(TABLE_BIZ, new String[]{COLUMN_ID
                    , COLUMN_CITY_ID, COLUMN_NAME}, null, null, null, null, null);
        }
        return cursor;
    }

    public Cursor fetchRecord(int cityID) {
        Cursor cursor = null;
        if (isTableExits(TABLE_BIZ)) {
            // The filter is on city_id, not id. fetchRecord(3) yields every area whose city is 3,
            // while fetchAreaRecord(3) looks up the area whose own id is 3.
            String where = COLUMN_CITY_ID + "=" + cityID;
            cursor = db.query(TABLE_BIZ, new String[]{COLUMN_ID
                    , COLUMN_CITY_ID, COLUMN_NAME}, where, null, null, null, null);

        }
        return cursor;
    }


    public boolean deleteAllRecords() {
        boolean value = false;
        if (isTableExits(TABLE_BIZ))
            value = db.delete(TABLE_BIZ, null, null) > 0;
        return value;
    }

    @Override
    public SQLiteDatabase getDB() {
        return this.db;
    }

}
