/*
 * Holds search settings with fixed defaults (radius "1000", type and sort "0", no bank ids) and
 * can overwrite them from the first row of a database cursor; getBankIDList turns the stored comma
 * list into ints.
 */
package com.taltato.object.baseobject;

import android.database.Cursor;

public class SetInfo {
	private int id;
	private String radius;
	private String type1;
	private String type2;
	private String sort;
	private String bank_ids;
	
	public SetInfo(){
		this.id = 1;
		this.setRadius("1000");
		this.setType1("0");
		this.setType2("0");
		this.setSort("0");
		this.setBank_ids("");
	}
	public void setRadius(String radius){
		this.radius = radius;
	}
	public String getRadius(){
		return this.radius;
	}
	public void setBank_ids(String bank_ids){
		this.bank_ids = bank_ids;
	}
	public String getBank_ids(){
		return this.bank_ids;
	}
	/**
	 * Returns null, not an empty array, when bank_ids is empty; "2,5" gives {2, 5}.
	 */
	public int[] getBankIDList(){
		int[] idList = null;
		if(!bank_ids.equals("")){
			String[] temp = this.bank_ids.split(",");
			int len = temp.length;
			idList = new int[len];
			for(int i=0; i<len; i++){
				idList[i] = Integer.parseInt(temp[i]);
			}
		}
		return idList;
		
	}
	
	/**
	 * Fills this object from columns 1 to 5 of the first row, leaving id untouched, and returns
	 * it; a null or empty cursor gives null, and only the empty one is closed here, so the caller
	 * closes a cursor that had rows.
	 */
	public SetInfo getSetInfoFromCursor(Cursor cur){
		SetInfo ret = this;
		if(cur == null){
			ret = null;
		}else{
			if(cur.getCount()>0){
				cur.moveToFirst();
				this.setRadius(cur.getString(1));
				this.setType1(cur.getString(2));
				this.setType2(cur.getString(3));
				this.setSort(cur.getString(4));
				this.setBank_ids(cur.getString(5));
			}else{
				cur.close();
				ret = null;
			}
		}
		return ret;
		
	} 
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setType1(String type1) {
		this.type1 = type1;
	}
	public String getType1() {
		return type1;
	}
	public void setType2(String type2) {
		this.type2 = type2;
	}
	public String getType2() {
		return type2;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public String getSort() {
		return sort;
	}
	
	 public String toString() {  
	        return "radius:" + this.radius +",type1:"+this.type1+",type2："+this.type2+",sort:"+this.sort+"bank_ids:"+this.bank_ids; 
	}
	
	
}
