/*
 * Holds short shop summaries with a count, fillable through addItem or from a cursor of summary
 * rows, and prints them with their indexes.
 */
package com.taltato.object.Listobject;

import android.database.Cursor;

import com.taltato.object.baseobject.ShopBrief;

import java.util.ArrayList;
import java.util.List;

public class ShopBriefList {
	private List<ShopBrief> shopBriefList ;
	private int count;
	public ShopBriefList(){
		shopBriefList = new ArrayList<ShopBrief>();
		count = 0;
	}
	public void clear(){
		shopBriefList.clear();
		count = 0;
	}
	public int addItem(ShopBrief shop){
		shopBriefList.add(shop);
		count++;
		return count;
	}
	public ShopBrief getItem(int index){
		return shopBriefList.get(index);
	}
	public List<ShopBrief> getAllItems(){
		return shopBriefList;
	}
	public int getCount(){
		return count;
	}
	
	/**
	 * Appends one summary per row and returns this. Column 0 is the int id, and columns 1 to 5 are
	 * the name, image URL, last coupon, coupon count and distance as strings. A null cursor gives
	 * null, and an empty cursor is closed and gives null. A non-empty cursor is left open.
	 */
	public ShopBriefList getShopBriefListFromCursor(Cursor cursor){
		if(cursor==null)
		{
			return null;
		}else{
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					ShopBrief shopBrief = new ShopBrief();
					shopBrief.setId(cursor.getInt(0));
					shopBrief.setName(cursor.getString(1));
					shopBrief.setImageUrl(cursor.getString(2));
					shopBrief.setLastCoupon(cursor.getString(3));
					shopBrief.setCouponNum(cursor.getString(4));
					shopBrief.setDistance(cursor.getString(5));
					addItem(shopBrief);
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
	 * Begins with a newline, then writes each summary as its index, ": " and its toString, with no
	 * separator after each entry, as in "\n0: <first>1: <second>".
	 */
	@Override
	public String toString() {
		String str = "\n";
		for(int i=0;i<count;i++){
			str=str+i+": "+getItem(i).toString();
			
		}
		return str;
	}
}
