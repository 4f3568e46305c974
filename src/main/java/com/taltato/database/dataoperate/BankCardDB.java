/*
 * Keeps bank card rows (id, bank name, card name, image URL and a selected flag) in the bankcard
 * table. Rows can be inserted from loose values or from a BankCard object, and fetched all at
 * once, by exact id, by an id range or by selection. The fetch and update methods check that the
 * table exists and return null or false when it does not.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.BankCard;

public class BankCardDB extends DBHandler {
	public static String TABLE_BANK_CARD = "bankcard";
	public static String COLUMN_ID = "id";
	public static String COLUMN_BANK_NAME = "bank_name";
	public static String COLUMN_BANK_CARD_NAME = "bank_card_name";
	public static String COLUMN_IMAGE = "image_url";
	public static String COLUMN_SELECTED = "selected";
	
	public BankCardDB(Context ctx, String DATABASE_NAME, int DATABASE_VERSION) {
		super(ctx, DATABASE_NAME, DATABASE_VERSION);
	}
	
	/**
	 * 创建表格
	 */
	public void createTable() {
		if(!isTableExits(TABLE_BANK_CARD)) {
			// id is a plain INTEGER, not a key, so several rows may share an id and inserts never
			// conflict on it.
			String DATABASE_CREATE = "create table " + TABLE_BANK_CARD
					+ " (" + COLUMN_ID + " INTEGER, " + COLUMN_BANK_NAME + " text, " 
					+ COLUMN_BANK_CARD_NAME + " text, " + COLUMN_IMAGE + " text" + ", " 
					+  COLUMN_SELECTED + " INTEGER);";
			db.execSQL(DATABASE_CREATE);
		}
	}
	/**
	 * 删除表格
	 */
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANK_CARD);
	}
	
	/**
	 * 插入数据
	 * @param id
	 * 				银行卡id
	 * @param bank_name
	 * 				银行名称
	 * @param bank_card_name
	 * 				银行卡名称
	 * @param image_url
	 * 				图片地址
	 * @param selected
	 * 				是否选中
	 */
	public long insertItem(int id, String bank_name, String bank_card_name, String image_url, int selected) {
		// No table check here; the BankCard overload below adds one before delegating to this
		// method.
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_ID, id); 
		initialValues.put(COLUMN_BANK_NAME, bank_name);
		initialValues.put(COLUMN_BANK_CARD_NAME, bank_card_name);
		initialValues.put(COLUMN_IMAGE, image_url);
		initialValues.put(COLUMN_SELECTED, selected);
		return db.insert(TABLE_BANK_CARD, null, initialValues);
	}
	
	/**
	 * 插入数据
	 * @param bankCard
	 * 				BankCard类型的数据
	 */
	public long insertItem(BankCard bankCard) {
		// A missing table gives -1, the same value SQLiteDatabase.insert returns for a failed
		// insert, so -1 covers both cases.
		if(isTableExits(TABLE_BANK_CARD)) {
			return insertItem(bankCard.getId(), bankCard.getBankName(), bankCard.getCardName(), bankCard.getImageUrl(), bankCard.getSelected());
		} else {
			return -1;
		}
	}
	
	
	/**
	 * 得到所有数据
	 */
	public Cursor fetchAllRecords() {
		if(isTableExits(TABLE_BANK_CARD)) {
			return db.query(TABLE_BANK_CARD,
					new String[] {COLUMN_ID,
							COLUMN_BANK_NAME, COLUMN_BANK_CARD_NAME, COLUMN_IMAGE, COLUMN_SELECTED},
					null,
					null, null, null, null);
		} else {
			return null;
		}
	}
	
	/**得到系统绑定的银行卡*/
	public Cursor fetchRecord(int id) {
		// Both bounds are exclusive: id 20000 matches stored ids 20001 through 29999, but neither
		// 20000 nor 30000. An id within 10000 of Integer.MAX_VALUE makes mid wrap to a negative
		// number, and then no row matches.
		int mid = id + 10000;
		String where = COLUMN_ID + ">" + id + " and " + COLUMN_ID + "<" + mid;
		if(isTableExits(TABLE_BANK_CARD)) {
			return db.query(TABLE_BANK_CARD,
					new String[] {COLUMN_ID,
							COLUMN_BANK_NAME, COLUMN_BANK_CARD_NAME, COLUMN_IMAGE, COLUMN_SELECTED},
					where,
					null, null, null, null);
		} else {
			return null;
		}
	}
	
	public Cursor fetchRecordN(int id) {
		// Exact match on id. Because id is not unique, this can return several rows.
		String where = COLUMN_ID + "=" + id;
		if(isTableExits(TABLE_BANK_CARD)) {
			return db.query(TABLE_BANK_CARD,
					new String[] {COLUMN_ID,
							COLUMN_BANK_NAME, COLUMN_BANK_CARD_NAME, COLUMN_IMAGE, COLUMN_SELECTED},
					where,
					null, null, null, null);
		} else {
			return null;
		}
	}
	
	/**
	 * 查找选中的银行卡
	 */
	public Cursor fetchSelectedRecords() {
		// Only rows whose selected value is exactly 1 count as selected.
		String where = COLUMN_SELECTED + "=" + 1;
		if(isTableExits(TABLE_BANK_CARD)) {
			return db.query(TABLE_BANK_CARD,
					new String[] {COLUMN_ID,
							COLUMN_BANK_NAME, COLUMN_BANK_CARD_NAME, COLUMN_IMAGE, COLUMN_SELECTED},
					where,
					null, null, null, null);
		} else {
			return null;
		}
	}
	
	/**
	 * 删除所有数据
	 */
	public boolean deleteAllRecords() {
		if(isTableExits(TABLE_BANK_CARD)) {
			return db.delete(TABLE_BANK_CARD,
					null,
					null) > 0;
		} else {
			return false;
		}
		
	}
	
	/**
	 * 更新选中状态
	 * @param bankCard
	 * 				BankCard类型的数据
	 */
	public boolean updateRecord(BankCard bankCard) {
		// Writes only the selected column. Every row sharing bankCard's id gets the new value, and
		// true means at least one row changed.
		ContentValues args = new ContentValues();
		args.put(COLUMN_SELECTED, bankCard.getSelected());
		String where = COLUMN_ID + "=" + bankCard.getId();
		if (isTableExits(TABLE_BANK_CARD)) {
			return db.update(TABLE_BANK_CARD, args, where, null) > 0;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the inherited handle, which is null until an open method has run.
	 */
	public SQLiteDatabase getDB() {
		return db;
	}
	
	
}
