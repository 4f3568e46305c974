/*
 * Holds coupons, with couponNum as the count, and rebuilds them from a 32-column cursor row
 * layout. Its cursor reader closes the cursor itself whenever it runs without an exception.
 */
package com.taltato.object.Listobject;

import android.database.Cursor;

import com.taltato.object.baseobject.Coupon;

import java.util.ArrayList;
import java.util.List;

public class CouponList {
	private List<Coupon> couponList;
	private int couponNum;

	public CouponList() {
		couponList = new ArrayList<Coupon>();
		couponNum = 0;
	}

	public void clear() {
		couponList.clear();
		couponNum = 0;
	}

	public int addItem(Coupon shop) {
		couponList.add(shop);
		couponNum++;
		return couponNum;
	}

	public Coupon getItem(int index) {
		return couponList.get(index);
	}

	public List<Coupon> getAllItems() {
		return couponList;
	}

	public int getCount() {
		return couponNum;
	}

	/**
	 * Starts with a newline, then writes each coupon as its index, ": " and its toString. For
	 * example, two coupons give "\n0: <first>1: <second>".
	 */
	@Override
	public String toString() {
		String str = "\n";
		for (int i = 0; i < couponNum; i++) {
			str = str + i + ": " + getItem(i).toString();

		}
		return str;
	}

	/**
	 * Appends one coupon per row, reading columns 0 to 31 by position, and returns this. A cursor
	 * with no rows is closed, and this is returned unchanged. A null cursor gives null. Any
	 * exception returns null; coupons already appended before it stay in this list, and on that
	 * path the cursor is not closed.
	 */
	public CouponList getCouponListFromCursor(Cursor cursor) {
		try {
			if (cursor == null) {
				return null;
			} else {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						Coupon coupon = new Coupon();
						coupon.setId(cursor.getInt(0));
						coupon.setName(cursor.getString(1));
						coupon.setImageUrl(cursor.getString(2));
						coupon.setDescription(cursor.getString(3));
						coupon.setDetail(cursor.getString(4));
						coupon.setTotalNum(cursor.getString(5));
						coupon.setRemaind_num(cursor.getString(6));
						coupon.setStartTime(cursor.getString(7));
						coupon.setActivityEndTime(cursor.getString(8));
						coupon.setGetStartTime(cursor.getString(9));
						coupon.setGetEndTime(cursor.getString(10));
						coupon.setUseStartTime(cursor.getString(11));
						coupon.setUseEndTime(cursor.getString(12));
						coupon.setShopId(cursor.getInt(13));
						coupon.setWebsite(cursor.getString(14));
						coupon.setTelephone(cursor.getString(15));
						coupon.setDistance(cursor.getString(16));
						coupon.setShopName(cursor.getString(17));
						coupon.setShopAdress(cursor.getString(18));
						coupon.setShopIma(cursor.getString(19));
						coupon.setUniqueCode(cursor.getString(20));
						coupon.setLl(cursor.getString(21));
						coupon.setUserType(cursor.getString(22));
						coupon.setUserID(cursor.getString(23));
						coupon.setUseState(cursor.getInt(24));
						// Column 25 is read as text and parsed to a double. A null or non-numeric
						// value throws, which makes the whole call return null.
						coupon.setPrice(Double.parseDouble(cursor.getString(25)));
						coupon.setUrl(cursor.getString(26));
						coupon.setTy(cursor.getInt(27));
						coupon.setFrom(cursor.getString(28));
						coupon.setBid(cursor.getInt(29));
						// setTy was already given column 27, so this second call leaves column
						// 30's value as the one kept.
						coupon.setTy(cursor.getInt(30));
						coupon.setType(cursor.getString(31));
						addItem(coupon);
						cursor.moveToNext();
					}
					// Closed once every row is read, so callers get back a list but no usable
					// cursor.
					cursor.close();
				} else {
					cursor.close();
				}
			}
		} catch (Exception e) {
			return null;
		}

		return this;
	}
}
