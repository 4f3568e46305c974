/*
 * Keeps a list of WiFi entries keyed by MAC address. It fills the list from a cursor, tests
 * whether another list holds the same entries, copies another list's entries in, and prints the
 * entries joined by semicolons.
 */
package com.taltato.object.Listobject;

import android.database.Cursor;

import com.taltato.object.baseobject.MacInfo;

import java.util.ArrayList;
import java.util.List;

public class MacList {
	private List<MacInfo> list;
	private int count;
	public MacList(){
		list = new ArrayList<MacInfo>();
		count = 0;
	}
	public void clear(){
		list.clear();
		count = 0;
	}
	/*
	 * 两WIFI列表是否相等
	 */
	public boolean isSame(MacList macList){
		
		// True when both counts are equal and every entry of macList matches some entry here by
		// MacInfo.isSame, so two empty lists are equal. Entries are not paired off: this = [A, B]
		// with argument [A, A] returns true, while the reverse call returns false.
		boolean ans=false;
		if(count==macList.count){
			ans = true;
			for(int i=0;i<count;i++){
				boolean same=false;
				for(int j=0;j<count;j++){
					if(macList.getItem(i).isSame(this.getItem(j))){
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
	 * Clears this list, then adds macList's MacInfo references in order. Passing this list itself
	 * therefore empties it, and a null argument leaves it cleared with the exception swallowed.
	 */
	public void setSame(MacList macList){
		try {
			this.clear();
			for(int i=0;i<macList.count;i++){
				MacInfo mac = macList.getItem(i);
				this.addItem(mac);
			}
		} catch (Exception e) {
		}
	}
	public int addItem(MacInfo mac){
		list.add(mac);
		count++;
		return count;
	}
	public MacInfo getItem(int index){
		return list.get(index);
	}
	public List<MacInfo> getAllItems(){
		return list;
	}
	public int getCount(){
		return count;
	}
	
	/**
	 * Appends one entry per row and returns this, reading column 0 as the MAC address and columns
	 * 1 and 2 as latitude and longitude strings. A null cursor gives null, and an empty cursor is
	 * closed and gives null. A non-empty cursor stays open.
	 */
	public MacList getMacListFromCursor(Cursor cursor){
		if(cursor==null)
		{
			return null;
		}else{
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					MacInfo macInfo = new MacInfo();
					macInfo.setMacAddress(cursor.getString(0));
					macInfo.setLat(cursor.getString(1));
					macInfo.setLng(cursor.getString(2));
					addItem(macInfo);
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
	 * Separates entries with ";" and adds none after the last one: two entries give "a;b", and an
	 * empty list gives "".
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
