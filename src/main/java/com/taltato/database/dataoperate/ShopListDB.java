/*
 * Stores brief shop records in several SQLite tables that share one nine-column layout, using the
 * db handle and the isTableExits check inherited from DBHandler. createTable has to run before the
 * other methods do anything useful, because every insert, query and delete first asks isTableExits
 * and backs off when the table is absent. Rows come in through insertItem, either as raw values or
 * copied from a ShopBrief or a ListContent. The same int code picks the table in insertItem,
 * fetchRecord, fetchRecordByType and deleteRecords. Queries hand back Cursors, and closing them is
 * left to the caller.
 */
package com.taltato.database.dataoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.database.DBHandler;
import com.taltato.object.baseobject.ShopBrief;

/**
 * Keeps several shop lists with one shared nine-column schema, one table per list. Callers choose
 * a table by an int code: 0 TABLE_SHOPLIST_ALL, 3 TABLE_SHOPLIST_GROUPON, 4 TABLE_SHOPLIST_CREITE,
 * 5 TABLE_SHOPLIST_FAST, 7 TABLE_SHOPLIST_MARKET, 9 TABLE_SHOPLIST_TALTATO. Any other code gives -1,
 * null or false.
 */
public class ShopListDB extends DBHandler {
	/**
	 * The list names are public and not final. ShopMarketListDB and ShopShopListDB declare the
	 * same strings "shoplistm" and "shoplists", so when opened with the same database name they
	 * work on the same tables as this class.
	 */
	public static String TABLE_SHOPLIST_ALL = "shoplistall";

	public static String TABLE_SHOPLIST_FAST = "shoplistf";
	public static String TABLE_SHOPLIST_TALTATO = "shoplisty";
	public static String TABLE_SHOPLIST_SHOP = "shoplists";
	public static String TABLE_SHOPLIST_MARKET = "shoplistm";
	public static String TABLE_SHOPLIST_CREITE = "shoplistcr";
	public static String TABLE_SHOPLIST_GROUPON = "shoplistg";

	/**
	 * Every table below uses these column names. Since the fields are not final, changing one at
	 * run time changes the SQL of all later creates, inserts and queries.
	 */
	public static String COLUMN_ID = "id";
	public static String COLUMN_NAME = "name";
	public static String COLUMN_iMG_URL = "image_url";
	public static String COLUMN_DES = "des";
	public static String COLUMN_DISTANCE = "distance";
	public static String COLUMN_TYPE1 = "type1";
	public static String COLUMN_TYPE = "type";
	public static String COLUMN_BANK_ID = "bank_id";
	public static String COLUMN_PRC = "prc";

	/**
	 * Passes the context, database name and schema version straight to DBHandler; no table is
	 * touched here.
	 */
	public ShopListDB(Context con, String name, int version) {
		super(con, name, version);
	}

	/**
	 * Creates each missing table with the same columns. A table that already exists is left as it
	 * is, rows and columns alike, so a second call adds nothing and a table with an older layout
	 * keeps that layout.
	 */
	@Override
	public void createTable() {
		if (!isTableExits(TABLE_SHOPLIST_ALL)) {
			// id is a plain INTEGER with no primary key or unique rule, so inserting id 12 twice
			// leaves two rows; only name is not null.
			String createTable = "create table " + TABLE_SHOPLIST_ALL
					+ " (" + COLUMN_ID + " INTEGER  ," +

					COLUMN_NAME + " text not null, " +

					COLUMN_iMG_URL + " text, " +

					COLUMN_DES + " text, " +

					COLUMN_DISTANCE + " text, " +

					COLUMN_TYPE1 + " INTEGER, " +

					COLUMN_TYPE + " INTEGER, " +

					COLUMN_BANK_ID + " INTEGER," +

					COLUMN_PRC + " text" +

					");";
			db.execSQL(createTable);

		}
		if (!isTableExits(TABLE_SHOPLIST_TALTATO)) {
			String createTable = "create table " + TABLE_SHOPLIST_TALTATO
					+ " (" + COLUMN_ID + " INTEGER  ," +

					COLUMN_NAME + " text not null, " +

					COLUMN_iMG_URL + " text, " +

					COLUMN_DES + " text, " +

					COLUMN_DISTANCE + " text, " +

					COLUMN_TYPE1 + " INTEGER, " +

					COLUMN_TYPE + " INTEGER, " +

					COLUMN_BANK_ID + " INTEGER," +

					COLUMN_PRC + " text" +

					");";
			db.execSQL(createTable);

		}

		if (!isTableExits(TABLE_SHOPLIST_GROUPON)) {
			String createTable = "create table " + TABLE_SHOPLIST_GROUPON
					+ " (" + COLUMN_ID + " INTEGER  ," +

					COLUMN_NAME + " text not null, " +

					COLUMN_iMG_URL + " text, " +

					COLUMN_DES + " text, " +

					COLUMN_DISTANCE + " text, " +

					COLUMN_TYPE1 + " INTEGER, " +

					COLUMN_TYPE + " INTEGER, " +

					COLUMN_BANK_ID + " INTEGER," +

					COLUMN_PRC + " text" +

					");";
			db.execSQL(createTable);

		}

		if (!isTableExits(TABLE_SHOPLIST_CREITE)) {
			String createTable = "create table " + TABLE_SHOPLIST_CREITE
					+ " (" + COLUMN_ID + " INTEGER  ," +

					COLUMN_NAME + " text not null, " +

					COLUMN_iMG_URL + " text, " +

					COLUMN_DES + " text, " +

					COLUMN_DISTANCE + " text, " +

					COLUMN_TYPE1 + " INTEGER, " +

					COLUMN_TYPE + " INTEGER, " +

					COLUMN_BANK_ID + " INTEGER," +

					COLUMN_PRC + " text"

					+ ");";
			db.execSQL(createTable);

		}
		if (!isTableExits(TABLE_SHOPLIST_FAST)) {
			String createTable = "create table " + TABLE_SHOPLIST_FAST
					+ " (" + COLUMN_ID + " INTEGER  ," +

					COLUMN_NAME + " text not null, " +

					COLUMN_iMG_URL + " text, " +

					COLUMN_DES + " text, " +

					COLUMN_DISTANCE + " text, " +

					COLUMN_TYPE1 + " INTEGER, " +

					COLUMN_TYPE + " INTEGER, " +

					COLUMN_BANK_ID + " INTEGER," +

					COLUMN_PRC + " text"

					+ ");";
			db.execSQL(createTable);

		}
		if (!isTableExits(TABLE_SHOPLIST_SHOP)) {
			String createTable = "create table " + TABLE_SHOPLIST_SHOP
					+ " (" + COLUMN_ID + " INTEGER  ," +

					COLUMN_NAME + " text not null, " +

					COLUMN_iMG_URL + " text, " +

					COLUMN_DES + " text, " +

					COLUMN_DISTANCE + " text, " +

					COLUMN_TYPE1 + " INTEGER, " +

					COLUMN_TYPE + " INTEGER, " +

					COLUMN_BANK_ID + " INTEGER," +

					COLUMN_PRC + " text"

					+ ");";
			db.execSQL(createTable);

		}
		if (!isTableExits(TABLE_SHOPLIST_MARKET)) {
			String createTable = "create table " + TABLE_SHOPLIST_MARKET
					+ " (" + COLUMN_ID + " INTEGER  ," +
					COLUMN_NAME + " text not null, " +
					COLUMN_iMG_URL + " text, " +
					COLUMN_DES + " text, " +
					COLUMN_DISTANCE + " text, " +
					COLUMN_TYPE1 + " INTEGER, " +
					COLUMN_TYPE + " INTEGER, " +
					COLUMN_BANK_ID + " INTEGER," +
					COLUMN_PRC + " text" +
					");";
			db.execSQL(createTable);

		}
	}

	/**
	 * Drops only shoplistall, if present, and the other lists keep their rows; a later createTable
	 * call brings shoplistall back empty.
	 */
	@Override
	public void deleteTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPLIST_ALL);
	}

	// insert into table
	public long insertItem(int types, int id, String name, String img,
			String des, String distance, int type1, int type, int bank_id,
			String prc) {
		// The row is built once, before the table is chosen, so the same nine values go to
		// whichever table types picks; id, type1, type and bank_id are stored as integers and the
		// rest as text.
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_ID, id);
		initialValues.put(COLUMN_NAME, name);
		initialValues.put(COLUMN_iMG_URL, img);
		initialValues.put(COLUMN_DES, des);
		initialValues.put(COLUMN_DISTANCE, distance);
		initialValues.put(COLUMN_TYPE1, type1);
		initialValues.put(COLUMN_TYPE, type);
		initialValues.put(COLUMN_BANK_ID, bank_id);
		initialValues.put(COLUMN_PRC, prc);
		long num_insert = 0;
		// Each case inserts only when its table exists. A return of -1 covers both an absent table
		// and a failed insert, because SQLiteDatabase.insert reports errors the same way, for
		// example a null name against the not null column. Example: types 5 with id 12 puts the
		// row into shoplistf and returns its new row id.
		switch (types) {
		case 0:
			if (isTableExits(TABLE_SHOPLIST_ALL)) {
				num_insert = db.insert(TABLE_SHOPLIST_ALL, null, initialValues);
				return num_insert;
			} else {
				return -1;
			}
		case 3:

			if (isTableExits(TABLE_SHOPLIST_GROUPON)) {
				num_insert = db.insert(TABLE_SHOPLIST_GROUPON, null,
						initialValues);
				return num_insert;
			} else {
				return -1;
			}
		case 4:
			if (isTableExits(TABLE_SHOPLIST_CREITE)) {
				num_insert = db.insert(TABLE_SHOPLIST_CREITE, null,
						initialValues);
				return num_insert;
			} else {
				return -1;
			}
		case 5:
			if (isTableExits(TABLE_SHOPLIST_FAST)) {
				num_insert = db.insert(TABLE_SHOPLIST_FAST, null, initialValues);
				return num_insert;
			} else {
				return -1;
			}
		case 7:

			if (isTableExits(TABLE_SHOPLIST_MARKET)) {
				num_insert = db.insert(TABLE_SHOPLIST_MARKET, null,
						initialValues);
				return num_insert;
			} else {
				return -1;
			}
		case 9:

			if (isTableExits(TABLE_SHOPLIST_TALTATO)) {
				num_insert = db.insert(TABLE_SHOPLIST_TALTATO, null,
						initialValues);
				return num_insert;
			} else {
				return -1;
			}
		default:
			return -1;
		}

	}

	/**
	 * Copies a ShopBrief into a row: its last coupon fills des, its shop type fills type and
	 * getType1 fills type1, while the second argument only picks the table.
	 */
	public long insertItem(ShopBrief shopBrief, int type) {
		return insertItem(type, shopBrief.getId(), shopBrief.getName(),
				shopBrief.getImageUrl(), shopBrief.getLastCoupon(),
				shopBrief.getDistance(), shopBrief.getType1(),
				shopBrief.getShopType(), shopBrief.getBankId(),
				shopBrief.getPrice());

	}

	/**
	 * Integer.parseInt runs before anything is written, so a non-numeric id such as "12a" throws
	 * NumberFormatException and no row is added. The title fills name, getType fills type1 and
	 * getShopType fills type. The row id or -1 from the insert is dropped.
	 */
	public void insertItem(ListContent listContent, int type) {

		insertItem(type, Integer.parseInt(listContent.getId()),
				listContent.getTile(), listContent.getImageUrl(),
				listContent.getDes(), listContent.getDistance(),
				listContent.getType(), listContent.getShopType(),
				listContent.getBanID(), listContent.getPrice());
	}

	// fetch based on type1 and type
	public Cursor fetchRecord(int type1, int type) {
		// Stays null when the code matches no case or the chosen table is absent, so callers must
		// check for null before reading.
		Cursor c = null;
		// type does two jobs here: it picks the table, and it is the value matched in the type
		// column. Example: fetchRecord(2, 3) reads shoplistg rows whose type1 is 2 and whose type
		// is 3.
		switch (type) {
		case 0:
			if (isTableExits(TABLE_SHOPLIST_ALL)) {

				// Both ints are turned into strings and bound to the two ? marks, so the selection
				// text itself never holds caller data.
				c = db.query(TABLE_SHOPLIST_ALL, new String[] { COLUMN_ID,
						COLUMN_NAME, COLUMN_iMG_URL, COLUMN_DES,
						COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE,
						COLUMN_BANK_ID, COLUMN_PRC }, COLUMN_TYPE1
						+ "=? and " + COLUMN_TYPE + "=?", new String[] { type1
						+ "", type + "" }, null, null, null);
			}
			break;
		case 3:
			if (isTableExits(TABLE_SHOPLIST_GROUPON)) {
				c = db.query(TABLE_SHOPLIST_GROUPON, new String[] { COLUMN_ID,
						COLUMN_NAME, COLUMN_iMG_URL, COLUMN_DES,
						COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE,
						COLUMN_BANK_ID, COLUMN_PRC }, COLUMN_TYPE1
						+ "=? and " + COLUMN_TYPE + "=?", new String[] { type1
						+ "", type + "" }, null, null, null);
			}
			break;
		case 4:
			if (isTableExits(TABLE_SHOPLIST_CREITE)) {

				c = db.query(TABLE_SHOPLIST_CREITE, new String[] { COLUMN_ID,
						COLUMN_NAME, COLUMN_iMG_URL, COLUMN_DES,
						COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE,
						COLUMN_BANK_ID, COLUMN_PRC }, COLUMN_TYPE1
						+ "=? and " + COLUMN_TYPE + "=?", new String[] { type1
						+ "", type + "" }, null, null, null);
			}
			break;
		case 5:
			if (isTableExits(TABLE_SHOPLIST_FAST)) {
				c = db.query(TABLE_SHOPLIST_FAST, new String[] { COLUMN_ID,
						COLUMN_NAME, COLUMN_iMG_URL, COLUMN_DES,
						COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE,
						COLUMN_BANK_ID, COLUMN_PRC }, COLUMN_TYPE1
						+ "=? and " + COLUMN_TYPE + "=?", new String[] { type1
						+ "", type + "" }, null, null, null);
			}
			break;
		case 7:

			if (isTableExits(TABLE_SHOPLIST_MARKET)) {
				c = db.query(TABLE_SHOPLIST_MARKET, new String[] { COLUMN_ID,
						COLUMN_NAME, COLUMN_iMG_URL, COLUMN_DES,
						COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE,
						COLUMN_BANK_ID, COLUMN_PRC }, COLUMN_TYPE1
						+ "=? and " + COLUMN_TYPE + "=?", new String[] { type1
						+ "", type + "" }, null, null, null);
			}
			break;
		case 9:

			if (isTableExits(TABLE_SHOPLIST_TALTATO)) {
				c = db.query(TABLE_SHOPLIST_TALTATO, new String[] { COLUMN_ID,
						COLUMN_NAME, COLUMN_iMG_URL, COLUMN_DES,
						COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE,
						COLUMN_BANK_ID, COLUMN_PRC }, COLUMN_TYPE1
						+ "=? and " + COLUMN_TYPE + "=?", new String[] { type1
						+ "", type + "" }, null, null, null);
			}
			break;

		}
		return c;
	}

	// fetch all records of the table chosen by type
	public Cursor fetchRecordByType(int type) {
		// Returns every row of the chosen table with all nine columns, with no filter and in no
		// set order; null means the same as in fetchRecord.
		Cursor c = null;
		switch (type) {
		case 0:
			if (isTableExits(TABLE_SHOPLIST_ALL)) {

				c = db.query(TABLE_SHOPLIST_ALL, new String[] { COLUMN_ID,
						COLUMN_NAME, COLUMN_iMG_URL, COLUMN_DES,
						COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE,
						COLUMN_BANK_ID, COLUMN_PRC }, null, null, null, null,
						null);
			}
			break;
		case 3:
			if (isTableExits(TABLE_SHOPLIST_GROUPON)) {
				c = db.query(TABLE_SHOPLIST_GROUPON, new String[] { COLUMN_ID,
						COLUMN_NAME, COLUMN_iMG_URL, COLUMN_DES,
						COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE,
						COLUMN_BANK_ID, COLUMN_PRC }, null, null, null, null,
						null);
			}
			break;
		case 4:
			if (isTableExits(TABLE_SHOPLIST_CREITE)) {

				c = db.query(TABLE_SHOPLIST_CREITE, new String[] { COLUMN_ID,
						COLUMN_NAME, COLUMN_iMG_URL, COLUMN_DES,
						COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE,
						COLUMN_BANK_ID, COLUMN_PRC }, null, null, null, null,
						null);
			}
			break;
		case 5:
			if (isTableExits(TABLE_SHOPLIST_FAST)) {
				c = db.query(TABLE_SHOPLIST_FAST, new String[] { COLUMN_ID,
						COLUMN_NAME, COLUMN_iMG_URL, COLUMN_DES,
						COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE,
						COLUMN_BANK_ID, COLUMN_PRC }, null, null, null, null,
						null);
			}
			break;
		case 7:

			if (isTableExits(TABLE_SHOPLIST_MARKET)) {
				c = db.query(TABLE_SHOPLIST_MARKET, new String[] { COLUMN_ID,
						COLUMN_NAME, COLUMN_iMG_URL, COLUMN_DES,
						COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE,
						COLUMN_BANK_ID, COLUMN_PRC }, null, null, null, null,
						null);
			}
			break;
		case 9:

			if (isTableExits(TABLE_SHOPLIST_TALTATO)) {
				c = db.query(TABLE_SHOPLIST_TALTATO, new String[] { COLUMN_ID,
						COLUMN_NAME, COLUMN_iMG_URL, COLUMN_DES,
						COLUMN_DISTANCE, COLUMN_TYPE1, COLUMN_TYPE,
						COLUMN_BANK_ID, COLUMN_PRC }, null, null, null, null,
						null);
			}
			break;
		}
		return c;
	}

	// delete data
	public boolean deleteRecords(int type) {
		// Empties the chosen table rather than dropping it, so the table can take new inserts at
		// once. true means the delete reported more than zero rows; false also comes back for an
		// absent table or an unknown code.
		switch (type) {
		case 0:
			if (isTableExits(TABLE_SHOPLIST_ALL)) {
				int num_delete = db
						.delete(TABLE_SHOPLIST_ALL, null, null);
				if (num_delete > 0) {
					return true;
				} else {
					return false;
				}
			}
			break;
		case 3:
			if (isTableExits(TABLE_SHOPLIST_GROUPON)) {
				int num_delete = db
						.delete(TABLE_SHOPLIST_GROUPON, null, null);
				if (num_delete > 0) {
					return true;
				} else {
					return false;
				}
			}
			break;
		case 4:
			if (isTableExits(TABLE_SHOPLIST_CREITE)) {
				int num_delete = db
						.delete(TABLE_SHOPLIST_CREITE, null, null);
				if (num_delete > 0) {
					return true;
				} else {
					return false;
				}
			}
			break;
		case 5:
			if (isTableExits(TABLE_SHOPLIST_FAST)) {
				int num_delete = db.delete(TABLE_SHOPLIST_FAST, null, null);
				if (num_delete > 0) {
					return true;
				} else {
					return false;
				}
			}
			break;
		case 7:

			if (isTableExits(TABLE_SHOPLIST_MARKET)) {
				int num_delete = db
						.delete(TABLE_SHOPLIST_MARKET, null, null);
				if (num_delete > 0) {
					return true;
				} else {
					return false;
				}
			}
			break;
		case 9:

			if (isTableExits(TABLE_SHOPLIST_TALTATO)) {
				int num_delete = db
						.delete(TABLE_SHOPLIST_TALTATO, null, null);
				if (num_delete > 0) {
					return true;
				} else {
					return false;
				}
			}
			break;
		default:
			return false;
		}
		// Reached only when a known code's table is absent, because each break leaves the switch
		// without returning.
		return false;

	}
}
