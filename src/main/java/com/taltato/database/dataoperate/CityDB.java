/*
 * Holds city ids and names in a local SQLite table through the db handle and the table check
 * inherited from DBHandler. Reads go through fetchAllRecords or a lookup by id. Like the City
 * insert, they return null or -1 until createTable has made the table.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.City;

public class CityDB extends DBHandler {

    public static String TABLE_CITY = "city";
    public static String COLUMN_ID = "id";
    public static String COLUMN_NAME = "name";

    public CityDB(Context ctx, String base_name, int version) {
        super(ctx, base_name, version);
    }

    @Override
    public void createTable() {
        if (!this.isTableExits(TABLE_CITY)) {
            String sql = "create table " + TABLE_CITY + " (id INTEGER, name text);";
            db.execSQL(sql);
        }
    }

    public Cursor fetchCityRecord(int cityID) {
        Cursor cursor = null;
        if (isTableExits(TABLE_CITY)) {
            // The int id is joined into the clause, so cityID 12 gives "id=12"; fetchRecord below
            // builds the same query.
            String where = COLUMN_ID + "=" + cityID;
            cursor = db.query(TABLE_CITY, new String[]{COLUMN_ID
                    , COLUMN_NAME}, where, null, null, null, null);
        }
        return cursor;
    }

    @Override
    public void deleteTable() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY);
    }

    public long insertItem(int id, String name) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_ID, id);
        initialValues.put(COLUMN_NAME, name);
        // Unlike the City overload, this writes without a table check, so a missing table surfaces
        // as the -1 failure value of SQLiteDatabase.insert.
        return db.insert(TABLE_CITY, null, initialValues);
    }

    public long insertItem(City city) {
        long value = -1;
        if (isTableExits(TABLE_CITY)) {
            value = insertItem(city.getId(), city.getName());
        }
        return value;
    }

    public Cursor fetchAllRecords() {
        Cursor cursor = null;
        if (isTableExits(TABLE_CITY)) {
            // The SQL names the table and both columns literally instead of using TABLE_CITY and
            // the column constants, so renaming those constants leaves this query unchanged.
            cursor = db.rawQuery("SELECT id,name FROM city;", null);
        }
        return cursor;
    }

    public Cursor fetchRecord(int id) {
        Cursor cursor = null;
        if (isTableExits(TABLE_CITY)) {
            String where = COLUMN_ID + "=" + id;
            cursor = db.query(TABLE_CITY, new String[]{COLUMN_ID
                    , COLUMN_NAME}, where, null, null, null, null);
        }
        return cursor;
    }

    public boolean deleteAllRecords() {
        boolean value = false;
        if (isTableExits(TABLE_CITY))
            value = db.delete(TABLE_CITY, null, null) > 0;
        return value;
    }

    @Override
    public SQLiteDatabase getDB() {
        return this.db;
    }

}
