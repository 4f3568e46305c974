/*
 * Keeps advertisement pictures in insertion order with a running count, and can regroup them by
 * type so that type 0 pictures come before type 1 pictures.
 */
package com.taltato.object.Listobject;

import com.taltato.object.baseobject.AdvertPic;

import java.util.ArrayList;
import java.util.List;

public class AdverPicList {
	private List<AdvertPic> list;
	private int count;
	public AdverPicList(){
		list = new ArrayList<AdvertPic>();
		count = 0;
	}
	public int addItem(AdvertPic shop){
		list.add(shop);
		count++;
		return count;
	}
	/**
	 * Uses only the first three items. They are copied out, the list is cleared and refilled with
	 * type 0 items and then type 1 items, so any later items and any other types drop out, and
	 * count becomes the new size. With fewer than three items, get throws before clear runs, the
	 * exception is swallowed and the list stays untouched.
	 */
	public void sort()
	{
		try
		{
			List<AdvertPic> temp = new ArrayList<AdvertPic>();
			for(int i=0;i<3 ;i++)
			{
				temp.add(list.get(i));
			}
			list.clear();
			for(int i=0;i<3 ;i++)
			{
				if(temp.get(i).getType()==0)
					list.add(temp.get(i));
			}
			for(int i=0;i<3 ;i++)
			{
				if(temp.get(i).getType()==1)
					list.add(temp.get(i));
			}
			count = list.size();
		}
		catch (Exception e) {
		}
		
	}
	public AdvertPic getItem(int index){
		return list.get(index);
	}
	public List<AdvertPic> getAllItems(){
		return list;
	}
	public int getCount(){
		return count;
	}
	
}
