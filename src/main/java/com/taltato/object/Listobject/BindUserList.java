/*
 * Collects bound-user records, filled through addItem or from a database cursor, with count
 * tracking how many were added.
 */
package com.taltato.object.Listobject;

import android.database.Cursor;

import com.taltato.object.baseobject.BindUser;

import java.util.ArrayList;
import java.util.List;

public class BindUserList {
	private List<BindUser> list;
	private int count;
	public BindUserList(){
		list = new ArrayList<BindUser>();
		count = 0;
	}

	public int addItem(BindUser bindUser){
		list.add(bindUser);
		count++;
		return count;
	}
	public BindUser getItem(int index){
		return list.get(index);
	}
	public List<BindUser> getAllItems(){
		return list;
	}
	public int getCount(){
		return count;
	}
	
	/**
	 * Appends one user per row and returns this. Columns are read out of order: 4 into euid, 3
	 * into euname and 0 into eutype, so columns 1 and 2 are never read. A null cursor gives null,
	 * and an empty cursor is closed and gives null. A non-empty cursor stays open.
	 */
	public BindUserList getBindUserListFromCursor(Cursor cursor){
		if(cursor==null)
		{
			return null;
		}else{
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					BindUser bindUser = new BindUser();
					bindUser.setEuid(cursor.getString(4));
					bindUser.setEuname(cursor.getString(3));
					bindUser.setEutype(cursor.getInt(0));
					addItem(bindUser);
					cursor.moveToNext();
				}
			}else{
				cursor.close();
				return  null;
			}
		}
		return this;
	}
	/**
	 * Joins each user's toString with nothing between them, so an empty list yields "".
	 */
	@Override
	public String toString() {
		String str = "";
		for(int i=0;i<count;i++){
			str += getItem(i).toString();
		}
		return str;
	}
}
