/*
 * Exercises the app's table classes directly on its SQLite database in Robolectric's application
 * context, reading rows back through the same list and settings classes the screens use. Each test
 * opens a table class for writing, creates its table, inserts rows built by small factories,
 * queries them, and closes. Bank and card tests check grouping by bank id and the selected flag;
 * coupon tests check lookup by id and code, use state and clearing expired rows; the settings test
 * checks there is one settings row that updates replace.
 */
package com.taltato.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.Cursor;

import com.taltato.database.dataoperate.BankCardDB;
import com.taltato.database.dataoperate.BankDB;
import com.taltato.database.dataoperate.CouponDB;
import com.taltato.database.dataoperate.RequestDB;
import com.taltato.object.Listobject.BankList;
import com.taltato.object.Listobject.CouponIDList;
import com.taltato.object.Listobject.CouponList;
import com.taltato.object.baseobject.BankCard;
import com.taltato.object.baseobject.Coupon;
import com.taltato.object.baseobject.SetInfo;

/**
 * The table classes' queries on the app's SQLite database ("Taltato", version 1, opened through
 * DatabaseHelper as every screen opens it), read back with the list classes the screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static int[] ids(BankList list) {
		// getBankListFromCursor gives null when a query finds no rows, so null is read as no ids.
		int[] ids = new int[list == null ? 0 : list.getCount()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = list.getItem(i).getId();
		}
		// Sorted so comparisons do not depend on the order a query returns rows in.
		Arrays.sort(ids);
		return ids;
	}

	private static BankCard card(int id, String bank, String name) {
		BankCard card = new BankCard();
		card.setId(id);
		card.setBankName(bank);
		card.setCardName(name);
		// The image URL is derived from the id: 20001 gives "card20001.png", checked below.
		card.setImageUrl("card" + id + ".png");
		return card;
	}

	@Test
	public void cardsOfABankAndTheSelectedCards() {
		BankDB banks = new BankDB(context, "Taltato", 1);
		banks.openWrite();
		banks.createTable();
		banks.insertItem(card(10000, "招商银行", ""));
		banks.insertItem(card(20000, "工商银行", ""));
		BankCardDB cards = new BankCardDB(context, "Taltato", 1);
		cards.openWrite();
		cards.createTable();
		cards.insertItem(card(10001, "招商银行", "金卡"));
		cards.insertItem(card(10002, "招商银行", "白金卡"));
		cards.insertItem(card(20001, "工商银行", "牡丹卡"));

		// CardActivity: one group per bank, holding the cards whose ids follow the bank's
		assertArrayEquals(new int[] { 10000, 20000 }, ids(new BankList().getBankListFromCursor(banks.fetchAllRecords())));
		// Bank 10000 yields its cards 10001 and 10002 but not 20001, which belongs to bank 20000.
		assertArrayEquals(new int[] { 10001, 10002 }, ids(new BankList().getBankListFromCursor(cards.fetchRecord(10000))));
		assertArrayEquals(new int[] { 20001 }, ids(new BankList().getBankListFromCursor(cards.fetchRecord(20000))));

		// Ticking a card stores it as selected; StartActivity sends the selected ones
		assertNull(new BankList().getBankListFromCursor(cards.fetchSelectedRecords()));
		BankCard ticked = card(10002, "招商银行", "白金卡");
		ticked.setSelected(1);
		assertTrue(cards.updateRecord(ticked));
		BankCard other = card(20001, "工商银行", "牡丹卡");
		other.setSelected(1);
		cards.updateRecord(other);
		assertArrayEquals(new int[] { 10002, 20001 }, ids(new BankList().getBankListFromCursor(cards.fetchSelectedRecords())));
		other.setSelected(0);
		// Writing selected 0 back takes the card off the selected set again.
		cards.updateRecord(other);
		assertArrayEquals(new int[] { 10002 }, ids(new BankList().getBankListFromCursor(cards.fetchSelectedRecords())));

		// A bank-card shop finds its card's row (and logo) by the exact id
		BankList one = new BankList().getBankListFromCursor(cards.fetchRecordN(20001));
		assertEquals(1, one.getCount());
		assertEquals("card20001.png", one.getItem(0).getImageUrl());
		assertEquals("牡丹卡", one.getItem(0).getCardName());
		cards.close();
		banks.close();
	}

	private static Coupon coupon(int id, String code, int state, long useEndSeconds) {
		Coupon c = new Coupon();
		c.setId(id);
		c.setName("优惠券" + id);
		c.setUniqueCode(code);
		c.setUseState(state);
		// The use end is stored as a string of seconds since the epoch.
		c.setUseEndTime("" + useEndSeconds);
		c.setShopId(7);
		c.setTy(1);
		return c;
	}

	@Test
	public void savedCouponsByIdAndCodeAndClearingExpiredOnes() {
		// Seconds, to match the use ends: 501 ends in ten days, 502 in two, 503 ended a day ago.
		long now = System.currentTimeMillis() / 1000;
		CouponDB db = new CouponDB(context, "Taltato", 1);
		db.openWrite();
		db.createTable();
		db.insertItem(coupon(501, "A501", 0, now + 10 * 86400));
		db.insertItem(coupon(502, "A502", 0, now + 2 * 86400));
		db.insertItem(coupon(503, "A503", 0, now - 86400));

		assertTrue(db.isSaveRecord(501));
		assertFalse(db.isSaveRecord(599));
		// isPaySaveRecord gives the use state for a matching id and code, or -1 when the code
		// differs.
		assertEquals(0, db.isPaySaveRecord(502, "A502"));
		assertEquals(-1, db.isPaySaveRecord(502, "B502"));

		// Using a coupon rewrites its row in place: one row, the new state
		db.updateItem(coupon(502, "A502", 1, now + 2 * 86400));
		assertEquals(1, db.isPaySaveRecord(502, "A502"));
		// isPSaveRecord looks the state up by id alone.
		assertEquals(1, db.isPSaveRecord(502));
		CouponList two = new CouponList().getCouponListFromCursor(db.fetchRecord(new int[] { 501, 502 }));
		assertEquals(2, two.getCount());

		// My coupons syncs by (id, code, state)
		CouponIDList idList = new CouponIDList().getCouponIDListFromCursor(db.fetchCouponIDList());
		assertEquals(3, idList.getCount());
		for (int i = 0; i < idList.getCount(); i++) {
			// Ids come back as strings, so 502 is compared as "502".
			if (idList.getItem(i).getId().equals("502")) {
				assertEquals("A502", idList.getItem(i).getCode());
				assertEquals(1, idList.getItem(i).getStatus());
			}
		}

		// Deleting takes the coupon with that code only
		assertFalse(db.deleteRecords(501, "B501"));
		assertTrue(db.isSaveRecord(501));

		// 清除过期优惠券: only the one past its use end goes
		assertTrue(db.deleteOverTimeRecords());
		assertFalse(db.isSaveRecord(503));
		assertTrue(db.isSaveRecord(501));
		assertTrue(db.isSaveRecord(502));
		assertTrue(db.deleteRecords(501, "A501"));
		assertFalse(db.isSaveRecord(501));
		db.close();
	}

	@Test
	public void settingsRowAndTheChosenCardsItCarries() {
		RequestDB db = new RequestDB(context, "Taltato", 1);
		db.openWrite();
		// Before the table is created, fetchAllRecords gives null.
		assertNull(db.fetchAllRecords());
		db.createTable();
		SetInfo set = new SetInfo();
		set.setRadius("2000");
		set.setSort("3");
		set.setBank_ids("10002,20001");
		// The first insert returns 1 and a second is refused with -1.
		assertEquals(1, db.insertItem(set));
		// One settings row: a second insert of it is refused, an update replaces it
		assertEquals(-1, db.insertItem(new SetInfo()));
		assertTrue(db.updateRecord(1, "3000", "1000", "0", "2", "10002"));
		// No row 2 exists, so that update returns false.
		assertFalse(db.updateRecord(2, "500", "0", "0", "0", ""));

		Cursor cursor = db.fetchAllRecords();
		SetInfo read = new SetInfo().getSetInfoFromCursor(cursor);
		cursor.close();
		assertEquals("3000", read.getRadius());
		// The stored bank ids "10002" are parsed into the int array {10002}.
		assertArrayEquals(new int[] { 10002 }, read.getBankIDList());
		db.close();
	}
}
