/*
 * Holds business areas with a count. Its cursor reader builds and returns a separate list rather
 * than filling the instance it is called on.
 */
package com.taltato.object.Listobject;

import android.database.Cursor;

import com.taltato.object.baseobject.BizArea;

import java.util.ArrayList;
import java.util.List;

public class BizAreaList {
	private List<BizArea> list;
	private int count;
	public BizAreaList(){
		list = new ArrayList<BizArea>();
		count = 0;
	}

	public int addItem(BizArea biz){
		list.add(biz);
		count++;
		return count;
	}
	public BizArea getItem(int index){
		return list.get(index);
	}
	public List<BizArea> getAllItems(){
		return list;
	}
	public int getCount(){
		return count;
	}
	
	/**
	 * Rows become BizArea items (column 0 id, 1 city id, 2 name) added to a fresh BizAreaList.
	 * This instance is never changed, so the caller must use the returned value. A null cursor
	 * yields null, and an empty cursor is closed and yields null. A non-empty cursor is not closed
	 * here.
	 */
	public BizAreaList getBizFromCursor(Cursor cursor){
		BizAreaList bizAreaList = null;
		if(cursor==null)
		{
			bizAreaList =  null;
		}else{
			bizAreaList = new BizAreaList();
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					BizArea biz = new BizArea();
					biz.setId(cursor.getInt(0));
					biz.setCityId(cursor.getInt(1));
					biz.setName(cursor.getString(2));
					bizAreaList.addItem(biz);
					cursor.moveToNext();
				}
			}else{
				bizAreaList =  null;
				cursor.close();
			}
		}
		return bizAreaList;
	}
	/**
	 * Concatenates the items' toString values without separators.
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
