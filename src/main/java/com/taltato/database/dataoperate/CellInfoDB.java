/*
 * Caches latitude and longitude strings keyed by a combined cell identifier in a local SQLite
 * table, using the db handle and the table check from DBHandler. Both insert overloads and both
 * reads check for the table and return -1 or null without it, so createTable runs first.
 * fetchRecord returns at most one row, because the identifier is the primary key.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.CellInfo;

public class CellInfoDB extends DBHandler {

    public static String TABLE_CELL = "cellinfo";
    public static String COLUMN_LAC_CELL_ID = "lac_cellid";
    public static String COLUMN_LAT = "lat";
    public static String COLUMN_LNG = "lng";

    public CellInfoDB(Context ctx, String base_name, int version) {
        super(ctx, base_name, version);
    }

    @Override
    public void createTable() {
        if (!this.isTableExits(TABLE_CELL)) {
            // The primary key on lac_cellid makes a second insert with the same identifier fail.
            // SQLiteDatabase.insert then returns -1, and the coordinates already stored stay as
            // they were.
            String sql = "create table " + TABLE_CELL
                    + " (lac_cellid text PRIMARY KEY, lat text, lng text);";
            db.execSQL(sql);
        }
    }

    @Override
    public void deleteTable() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CELL);
    }

    public long insertItem(String id, String lat, String lng) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_LAC_CELL_ID, id);
        initialValues.put(COLUMN_LAT, lat);
        initialValues.put(COLUMN_LNG, lng);
        long value = -1;
        if (isTableExits(TABLE_CELL)) {
            value = db.insert(TABLE_CELL, null, initialValues);
        }
        return value;
    }

    /**
     * Builds the same three values as the string overload, but from the CellInfo getters, so both
     * overloads must change together if a column is added.
     */
    public long insertItem(CellInfo cellInfo) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_LAC_CELL_ID, cellInfo.getLac_cellid());
        initialValues.put(COLUMN_LAT, cellInfo.getLat());
        initialValues.put(COLUMN_LNG, cellInfo.getLng());
        long value = -1;
        if (isTableExits(TABLE_CELL)) {
            value = db.insert(TABLE_CELL, null, initialValues);
        }
        return value;
    }

    public Cursor fetchAllRecords() {
        Cursor cursor = null;
        if (isTableExits(TABLE_CELL)) {
            cursor = db.query(TABLE_CELL, new String[]{COLUMN_LAC_CELL_ID,
                            COLUMN_LAT, COLUMN_LNG, }, null, null, null, null,
                    null);
        }
        return cursor;
    }

    public Cursor fetchRecord(String id) {
        Cursor cursor = null;
        if (isTableExits(TABLE_CELL)) {
            // bound as an argument so quotes in the id cannot alter the query
            String where = COLUMN_LAC_CELL_ID + "=?";
            cursor = db.query(TABLE_CELL, new String[]{COLUMN_LAC_CELL_ID,
                            COLUMN_LAT, COLUMN_LNG, }, where,
                    new String[]{String.valueOf(id)}, null, null, null);
        }
        return cursor;
    }

    public boolean deleteAllRecords() {
        boolean value = false;
        if (isTableExits(TABLE_CELL))
            value = db.delete(TABLE_CELL, null, null) > 0;
        return value;
    }

    @Override
    public SQLiteDatabase getDB() {
        return this.db;
    }

}
