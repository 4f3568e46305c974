/*
 * Holds six version and client-code strings with fixed defaults, and can replace them all from the
 * first row of a cursor, returning itself on success.
 */
package com.taltato.object.baseobject;

import android.database.Cursor;

public class UpdataInfo {
	private String clientVersion;
	private String cityVersion;
	private String areaVersion;
	private String cardVersion;
	private String typeVersion;
	private String clientCode;
	/**
	 * These defaults stay in place whenever the cursor is null or empty, because the reader then
	 * leaves the fields alone and returns null.
	 */
	public UpdataInfo(){
		this.clientVersion = "1";
		this.cityVersion = "1.0";
		this.areaVersion = "1.0";
		this.cardVersion = "1.0";
		this.typeVersion = "1.0";
		this.clientCode = "0_0_0";
	}
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	public String getClientVersion() {
		return clientVersion;
	}
	public void setCityVersion(String cityVersion) {
		this.cityVersion = cityVersion;
	}
	public String getCityVersion() {
		return cityVersion;
	}
	public void setCardVersion(String cardVersion) {
		this.cardVersion = cardVersion;
	}
	public String getCardVersion() {
		return cardVersion;
	}
	public void setAreaVersion(String areaVersion) {
		this.areaVersion = areaVersion;
	}
	public String getAreaVersion() {
		return areaVersion;
	}
	public void setTypeVersion(String typeVersion) {
		this.typeVersion = typeVersion;
	}
	public String getTypeVersion() {
		return typeVersion;
	}
	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}
	public String getClientCode() {
		return clientCode;
	}
	
	/**
	 * Maps columns 0 to 5 of the first row, in order, to the client, city, area, card and type
	 * versions and then the client code; a null or empty cursor returns null, an empty one is
	 * closed here, and a cursor with rows stays open for the caller to close.
	 */
	public UpdataInfo getUpdataInfoFromCursor(Cursor cur){
		UpdataInfo ret = this;
		if(cur == null){
			ret = null;
		}else{
			if(cur.getCount()>0){
				cur.moveToFirst();
				this.setClientVersion(cur.getString(0));
				this.setCityVersion(cur.getString(1));
				this.setAreaVersion(cur.getString(2));
				this.setCardVersion(cur.getString(3));
				this.setTypeVersion(cur.getString(4));
				this.setClientCode(cur.getString(5));
			}else{
				cur.close();
				ret = null;
			}
		}
		return ret;
	} 
	
	public String toString(){
		return "clientVersion:"+this.clientVersion+ ",cityVersion:"+this.cityVersion+ ",areaVersion:"+this.areaVersion+ ",cardVersion:"+this.cardVersion+ ",typeVersion:"+this.typeVersion+ ",clientCode"+this.clientCode;
	}
}
