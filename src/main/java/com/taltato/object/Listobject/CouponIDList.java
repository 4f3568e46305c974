/*
 * Holds coupon ID records with a count, fillable through addItem or from a cursor of id, code and
 * status rows.
 */
package com.taltato.object.Listobject;

import android.database.Cursor;

import com.taltato.object.baseobject.CouponID;

import java.util.ArrayList;
import java.util.List;

public class CouponIDList {
	private List<CouponID> list;
	private int count;

	public CouponIDList() {
		list = new ArrayList<CouponID>();
		count = 0;
	}

	public int addItem(CouponID couponID) {
		list.add(couponID);
		count++;
		return count;
	}

	public CouponID getItem(int index) {
		return list.get(index);
	}

	public List<CouponID> getAllItems() {
		return list;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Appends one record per row and returns this. Column 0 is read as a string id, column 1 as
	 * the code and column 2 as an int status. A null cursor gives null, and an empty cursor is
	 * closed and gives null. A non-empty cursor is left open.
	 */
	public CouponIDList getCouponIDListFromCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		} else {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CouponID couponID = new CouponID();
					couponID.setId(cursor.getString(0));
					couponID.setCode(cursor.getString(1));
					couponID.setStatus(cursor.getInt(2));
					addItem(couponID);
					cursor.moveToNext();
				}
			} else {
				cursor.close();
				return null;
			}
		}
		return this;
	}

	/**
	 * Concatenates each record's toString with nothing in between.
	 */
	@Override
	public String toString() {
		String str = "";
		for (int i = 0; i < count; i++) {
			str += getItem(i).toString();
		}
		return str;
	}
}
