/*
 * Ordered holder for shop locations, with a count kept by addItem and clear, and an indexed text
 * dump.
 */
package com.taltato.object.Listobject;

import com.taltato.object.baseobject.ShopLocation;

import java.util.ArrayList;
import java.util.List;

public class ShopLocationList {
	private List<ShopLocation> shopLocationList;
	private int count;
	public ShopLocationList(){
		shopLocationList = new ArrayList<ShopLocation>();
		count = 0;
	}
	public void clear(){
		shopLocationList.clear();
		count = 0;
	}
	public int addItem(ShopLocation shop){
		shopLocationList.add(shop);
		count++;
		return count;
	}
	public ShopLocation getItem(int index){
		return shopLocationList.get(index);
	}
	public List<ShopLocation> getAllItems(){
		return shopLocationList;
	}
	public int getCount(){
		return count;
	}
	/**
	 * Begins with a newline, then writes each location as its index, ": " and its toString.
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
