/*
 * Keeps pairs of text id and code in a local SQLite table through the db handle and the table
 * check from DBHandler. fetchAllRecords and deleteAllRecords return null or false when the table
 * is missing. insertItem writes without checking and relies on createTable having run.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltato.database.DBHandler;

public class CouponChangeOwnerDB extends DBHandler {

    public static String TABLE_MYCOUPON = "coupon_change";
    public static String COLUMN_ID = "id";
    public static String COLUMN_CODE = "code";

    public CouponChangeOwnerDB(Context ctx, String base_name, int version) {
        super(ctx, base_name, version);
    }

    @Override
    public void createTable() {
        if (!this.isTableExits(TABLE_MYCOUPON)) {
            // Both columns are text with no key, so a repeated id and code pair is stored as a row
            // of its own.
            String sql = "create table " + TABLE_MYCOUPON
                    + " (id text ,code text);";
            db.execSQL(sql);
        }
    }

    @Override
    public void deleteTable() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYCOUPON);
    }

    public long insertItem(String id, String code) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_ID, id);
        initialValues.put(COLUMN_CODE, code);
        return db.insert(TABLE_MYCOUPON, null, initialValues);
    }

    public Cursor fetchAllRecords() {
        Cursor cursor = null;
        if (isTableExits(TABLE_MYCOUPON)) {
            cursor = db.query(TABLE_MYCOUPON, new String[]{COLUMN_ID,
                    COLUMN_CODE, }, null, null, null, null, null);
        }
        return cursor;
    }

    public boolean deleteAllRecords() {
        boolean value = false;
        // The result is true only when delete returns a positive count; a missing table gives
        // false without touching the database.
        if (isTableExits(TABLE_MYCOUPON))
            value = db.delete(TABLE_MYCOUPON, null, null) > 0;
        return value;
    }

}
