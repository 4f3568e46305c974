/*
 * Stores bank card rows in a local SQLite table, using the db handle and the table check inherited
 * from DBHandler. createTable has to run first, because the BankCard insert, fetchAllRecords and
 * deleteAllRecords each test for the table and return -1, null or false when it is missing. Rows
 * are written one field at a time from a BankCard getter and read back as a Cursor over all five
 * columns.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.BankCard;

public class BankDB extends DBHandler {

    public static String TABLE_BANK = "bank";
    public static String COLUMN_ID = "id";
    public static String COLUMN_BANK_NAME = "bank_name";
    public static String COLUMN_BANK_CARD_NAME = "bank_card_name";
    public static String COLUMN_IMAGE = "image_url";
    public static String COLUMN_SELECTED = "selected";

    public BankDB(Context ctx, String base_name, int version) {
        super(ctx, base_name, version);
    }

    @Override
    public void createTable() {
        // Creation is skipped when the table already exists, so calling this on every start leaves
        // the stored rows in place.
        if (!this.isTableExits(TABLE_BANK)) {
            String sql = "create table " + TABLE_BANK
                    + " (id INTEGER, bank_name text, bank_card_name text, image_url text, selected INTEGER);";
            db.execSQL(sql);
        }
    }

    @Override
    public void deleteTable() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANK);
    }

    public long insertItem(int id, String bank_name, String bank_card_name,
                           String image_url, int selected) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_ID, id);
        initialValues.put(COLUMN_BANK_NAME, bank_name);
        initialValues.put(COLUMN_BANK_CARD_NAME, bank_card_name);
        initialValues.put(COLUMN_IMAGE, image_url);
        initialValues.put(COLUMN_SELECTED, selected);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; this overload
        // has no table check, so a missing table shows up as that -1.
        return db.insert(TABLE_BANK, null, initialValues);
    }

    public long insertItem(BankCard bankCard) {
        long value = -1;

        if (isTableExits(TABLE_BANK)) {
            value = insertItem(bankCard.getId(), bankCard.getBankName(),
                    bankCard.getCardName(), bankCard.getImageUrl(),
                    bankCard.getSelected());
        }
        return value;
    }

    public Cursor fetchAllRecords() {
        Cursor cursor = null;
        if (isTableExits(TABLE_BANK)) {
            cursor = db.query(TABLE_BANK, new String[]{COLUMN_ID,
                    COLUMN_BANK_NAME, COLUMN_BANK_CARD_NAME, COLUMN_IMAGE,
                    COLUMN_SELECTED}, null, null, null, null, null);
        }
        return cursor;
    }

    public boolean deleteAllRecords() {
        boolean value = false;
        if (isTableExits(TABLE_BANK))
            value = db.delete(TABLE_BANK, null, null) > 0;
        return value;
    }

    @Override
    public SQLiteDatabase getDB() {
        return this.db;
    }

}
