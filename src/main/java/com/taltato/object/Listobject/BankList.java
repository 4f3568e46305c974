/*
 * Collects bank cards, added one by one or read row by row from a database cursor, with count
 * rising on each addItem.
 */
package com.taltato.object.Listobject;

import android.database.Cursor;

import com.taltato.object.baseobject.BankCard;

import java.util.ArrayList;
import java.util.List;

public class BankList {
	private List<BankCard> list;
	/**
	 * Matches the list size only while items go through addItem; getAllItems hands out the live
	 * backing list, so changes made through it leave count stale.
	 */
	private int count;
	public BankList(){
		list = new ArrayList<BankCard>();
		count = 0;
	}
	public int addItem(BankCard shop){
		list.add(shop);
		count++;
		return count;
	}
	public BankCard getItem(int index){
		return list.get(index);
	}
	public List<BankCard> getAllItems(){
		return list;
	}
	public int getCount(){
		return count;
	}
	
	/**
	 * Appends one card per row to this list and returns this. Columns are read by position: 0 id,
	 * 1 bank name, 2 card name, 3 image URL, 4 selected flag. A null cursor gives null, and an
	 * empty cursor is closed and gives null. A non-empty cursor is left open for the caller to
	 * close.
	 */
	public BankList getBankListFromCursor(Cursor cursor){
		if(cursor==null)
		{
			return null;
		}else{
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					BankCard bank = new BankCard();
					bank.setId(cursor.getInt(0));
					bank.setBankName(cursor.getString(1));
					bank.setCardName(cursor.getString(2));
					bank.setImageUrl(cursor.getString(3));	
					bank.setSelected(cursor.getInt(4));	
					addItem(bank);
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
	 * Concatenates each card's toString over the first count items, with no separator between
	 * them.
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
