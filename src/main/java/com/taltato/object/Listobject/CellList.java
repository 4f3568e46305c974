/*
 * Keeps a list of cell-tower entries. It fills the list from a cursor, tests whether another list
 * holds the same cells, copies another list's entries in, and prints the entries joined by
 * semicolons.
 */
package com.taltato.object.Listobject;

import android.database.Cursor;

import com.taltato.object.baseobject.CellInfo;

import java.util.ArrayList;
import java.util.List;

public class CellList {
	private List<CellInfo> list;
	private int count;
	public CellList(){
		list = new ArrayList<CellInfo>();
		count = 0;
	}
	/*
	 * 两基站列表是否相等
	 */
	public boolean isSame(CellList cellList){
		// True when both counts are equal and every entry of cellList matches at least one entry
		// here by CellInfo.isSame, so two empty lists compare equal. Matching does not pair
		// entries off. With this holding [A, B] and the argument holding [A, A], the result is
		// true, while the reverse call returns false because B finds no match in [A, A].
		boolean ans=false;
		if(count==cellList.count){
			ans = true;
			for(int i=0;i<count;i++){
				boolean same=false;
				for(int j=0;j<count;j++){
					if(cellList.getItem(i).isSame(this.getItem(j))){
						same=true;
					}
				}
				if(same){
					ans = true;
				}else{
					ans=false;
					break;
				}
			}
		}
		return ans;
	}
	/**
	 * Replaces this list's contents with the same CellInfo references from cellList, in order.
	 * Because clear runs first, passing this list itself leaves it empty, and a null argument
	 * leaves it cleared with the exception swallowed.
	 */
	public void setSame(CellList cellList){
		try {
			this.clear();
			for(int i=0;i<cellList.count;i++){
				CellInfo cell = cellList.getItem(i);
				this.addItem(cell);
			}
		} catch (Exception e) {
		}
	}
	public void clear(){
		list.clear();
		count = 0;
	}
	public int addItem(CellInfo cell){
		list.add(cell);
		count++;
		return count;
	}
	public CellInfo getItem(int index){
		return list.get(index);
	}
	public List<CellInfo> getAllItems(){
		return list;
	}
	public int getCount(){
		return count;
	}
	/**
	 * Appends one entry per row and returns this, reading column 0 as the cell ID and columns 1
	 * and 2 as latitude and longitude, all as strings. A null cursor gives null, and an empty
	 * cursor is closed and gives null. A non-empty cursor is left open.
	 */
	public CellList getCellListFromCursor(Cursor cursor){
		if(cursor==null)
		{
			return null;
		}else{
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					CellInfo cellInfo = new CellInfo();
					cellInfo.setCellID(cursor.getString(0));
					cellInfo.setLat(cursor.getString(1));
					cellInfo.setLng(cursor.getString(2));
					addItem(cellInfo);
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
	 * Places ";" between entries but not after the last: three entries give "a;b;c", and none give
	 * "".
	 */
	@Override
	public String toString() {
		String str = "";
		for(int i=0;i<count-1;i++){
			str += getItem(i).toString()+";";
		}
		if(count > 0){
			str += getItem(count-1).toString();
		}
		return str;
	}
}
