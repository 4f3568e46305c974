/*
 * Holds an id and name, defaulting to 0 and the empty string, that can be filled from a cursor's
 * first row.
 */
package com.taltato.object.baseobject;

import android.database.Cursor;

public class Sort {
	private int id = 0;
	private String name = "";
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	/**
	 * Reads column 0 as id and column 1 as name; null or empty cursors give null, and only an
	 * empty one is closed here.
	 */
	public Sort getSortFromCursor(Cursor cur){
		Sort ret = this;
		if(cur == null){
			ret = null;
		}else{
			if(cur.getCount()>0){
				cur.moveToFirst();
				this.setId(cur.getInt(0));
				this.setName(cur.getString(1));
			}else{
				cur.close();
				ret = null;
			}
		}
		return ret;
	} 
	 public String toString() {  
	        return "id:" + this.id + ",name=" + this.name + "\n" ;  
	    }
}
