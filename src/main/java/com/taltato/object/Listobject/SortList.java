/*
 * Holds Sort entries with a running count and fills itself from a cursor, turning each row's
 * column 0 (id) and column 1 (name) into one Sort.
 */
package com.taltato.object.Listobject;

import android.database.Cursor;

import com.taltato.object.baseobject.Sort;

import java.util.ArrayList;
import java.util.List;

public class SortList {
	public SortList() {
		list = new ArrayList<Sort>();
	}

	/**
	 * Returns the count after adding, so the first add returns 1.
	 */
	public int addItem(Sort item) {
		list.add(item);
		count ++;
		return count;
	}

	public Sort getItem(int index) {
		return list.get(index);
	}

	public List<Sort> getAllItems() {
		return list;
	}

	public int getCount() {
		return count;
	}
	
	/**
	 * A null cursor gives null, and an empty one is closed and gives null; otherwise the rows are
	 * appended to this list, this is returned, and the cursor stays open.
	 */
	public SortList getSortListFromCursor(Cursor c){
		if (c == null)
			return null;
		
		if(c.getCount()>0){

			//移动到第一个
			c.moveToFirst();
			while(!c.isAfterLast()){
				Sort tempb=new Sort();
				tempb.setId(c.getInt(0));
				tempb.setName(c.getString(1));
				addItem(tempb);
				c.moveToNext();
			}
		}else
		{
			c.close();
			return null;
		}
		return this;
	}

	@Override
	public String toString() {
		String all = "";
		for (int i = 0; i < count; i++) {
			all += getItem(i).toString();
		}
		return all;
	}

	private List<Sort> list;
	private int count = 0;
}
