/*
 * Holds cities with a running count and can append them from a cursor of id and name rows.
 */
package com.taltato.object.Listobject;

import android.database.Cursor;

import com.taltato.object.baseobject.City;

import java.util.ArrayList;
import java.util.List;

public class CityList {
	private List<City> list;
	private int count;

	public CityList() {
		list = new ArrayList<City>();
		count = 0;
	}

	public int addItem(City city) {
		list.add(city);
		count++;
		return count;
	}

	public City getItem(int index) {
		return list.get(index);
	}

	public List<City> getAllItems() {
		return list;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Appends one City per row and returns this, with column 0 as the int id and column 1 as the
	 * name. A null cursor gives null, and an empty cursor is closed and gives null. A non-empty
	 * cursor stays open for the caller.
	 */
	public CityList getCityListFromCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		} else {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					City city = new City();
					city.setId(cursor.getInt(0));
					city.setName(cursor.getString(1));
					addItem(city);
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
	 * Concatenates each city's toString with no separator.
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
