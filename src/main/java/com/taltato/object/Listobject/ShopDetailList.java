/*
 * Holds full shop records with a count and can append them from cursor rows of ten shop columns.
 */
package com.taltato.object.Listobject;

import android.database.Cursor;

import com.taltato.object.baseobject.ShopDetail;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailList {
	private List<ShopDetail> list;
	private int count;
	public ShopDetailList(){
		list = new ArrayList<ShopDetail>();
		count = 0;
	}
	public int addItem(ShopDetail shop){
		list.add(shop);
		count++;
		return count;
	}
	public ShopDetail getItem(int index){
		return list.get(index);
	}
	public List<ShopDetail> getAllItems(){
		return list;
	}
	public int getCount(){
		return count;
	}
	
	/**
	 * Appends one ShopDetail per row and returns this. Columns 0 and 9 are ints (id and bank id);
	 * columns 1 to 8 are strings for the name, image URL, description, address, telephone,
	 * website, coupon list and bank card description. A null cursor gives null, and an empty
	 * cursor is closed and gives null. A non-empty cursor is not closed.
	 */
	public ShopDetailList getShopDetailListFromCursor(Cursor cursor){
		if(cursor==null)
		{
			return null;
		}else{
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					ShopDetail coupon = new ShopDetail();
					coupon.setId(cursor.getInt(0));
					coupon.setName(cursor.getString(1));
					coupon.setImage_url(cursor.getString(2));
					coupon.setDescription(cursor.getString(3));
					coupon.setAddress(cursor.getString(4));
					coupon.setTelephone(cursor.getString(5));
					coupon.setWebsite(cursor.getString(6));
					coupon.setCoupon_list(cursor.getString(7));
					coupon.setBankcard_description(cursor.getString(8));
					coupon.setBank_id(cursor.getInt(9));
					addItem(coupon);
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
	 * Ends every record with a newline, so two records give "<first>\n<second>\n".
	 */
	@Override
	public String toString() {
		String str ="";
		for(int i=0;i<count;i++){
			str += getItem(i).toString()+"\n";
		}
		return str;
	}
}
