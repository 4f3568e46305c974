/*
 * Keeps integer IDs in insertion order with no duplicates added through addItem, and supports
 * removal and export to an int array.
 */
package com.taltato.object.Listobject;

import java.util.ArrayList;
import java.util.List;

public class FocusList {
	private List<Integer> list;
	private int count;
	public FocusList(){
		list = new ArrayList<Integer>();
		count = 0;
	}
	public void clear(){
		list.clear();
		count = 0;
	};
	/**
	 * Scans every entry for id and appends it only if absent. The count is returned either way, so
	 * adding 5 twice returns the same number both times.
	 */
	public int addItem(int id){
		boolean isHad = false;
		for(int i=0;i<count;i++)
		{
			// Comparing an Integer with an int unboxes it, so this compares values rather than
			// references.
			if(list.get(i) == id){
				isHad = true;
			}
		}
		if(!isHad)
		{
			list.add(id);
			count++;
		}
		return count;
	}
	/**
	 * Removes entries equal to id and returns the new count. An id that is not present leaves the
	 * list and count unchanged.
	 */
	public int removeItem(int id){
		for(int i=0;i<count;i++)
		{
			if(list.get(i) == id){
				list.remove(i);
				count--;
			}
		}
		return count;
	}
	/**
	 * Copies the first count entries into a new array, unboxing each one.
	 */
	public int[] toIntArray() {
		int[] temp = new int[count];
		for(int i=0;i<count;i++)
		{
			temp[i] = list.get(i);
		}
		return temp;
	}
	public Integer getItem(int index){
		return list.get(index);
	}
	public List<Integer> getAllItems(){
		return list;
	}
	public int getCount(){
		return count;
	}
}
