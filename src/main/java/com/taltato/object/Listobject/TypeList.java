/*
 * Holds Type entries with a running count and fills itself from a cursor, turning each row's
 * column 0 (id) and column 1 (name) into one Type.
 */
package com.taltato.object.Listobject;

import android.database.Cursor;

import com.taltato.object.baseobject.Type;

import java.util.ArrayList;
import java.util.List;

public class TypeList {
	public TypeList() {
		list = new ArrayList<Type>();
	}

	public int addItem(Type item) {
		list.add(item);
		count ++;
		return count;
	}

	public Type getItem(int index) {
		return list.get(index);
	}

	public List<Type> getAllItems() {
		return list;
	}

	public int getCount() {
		return count;
	}
	
	/**
	 * Rows are appended to whatever this list already holds. An empty cursor is closed and gives
	 * null, and a non-empty one is left open.
	 */
	public TypeList getTypeListFromCursor(Cursor c){
		if (c == null)
			return null;
		
		if(c.getCount()>0){

			//移动到第一个
			c.moveToFirst();
			while(!c.isAfterLast()){
				Type temp=new Type();
				temp.setId(c.getInt(0));
				temp.setName(c.getString(1));
				addItem(temp);
				c.moveToNext();
			}
		}else
		{
			c.close();
			return null;
		}
		return this;
	}

	/**
	 * Joins each item's toString with no separator.
	 */
	@Override
	public String toString() {
		String all = "";
		for (int i = 0; i < count; i++) {
			all += getItem(i).toString();
		}
		return all;
	}

	private List<Type> list;
	private int count = 0;
}
