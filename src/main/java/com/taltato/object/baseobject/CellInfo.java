/*
 * Describes one cell tower (cell id, area code, country and network codes, signal, type) and keeps
 * a combined area-code-plus-cell-id key, which the setters derive or a cursor row loads together
 * with a latitude and longitude.
 */
package com.taltato.object.baseobject;

import android.database.Cursor;

public class CellInfo {

	/**
	 * Matches on area code and cell id only; the other fields are not compared.
	 */
	public boolean isSame(CellInfo cellInfo){
		if(this.lac.equals(cellInfo.lac)&&this.cellID.equals(cellInfo.cellID))
			return true;
		else
			return false;
	}

	public void setCellID(String cellID) {
		// Prefixes the current lac, so setLac("12") then setCellID("34") gives "1234", and the
		// reverse order gives the same key.
		this.lac_cellid=lac+cellID;
		this.cellID = cellID;
	}
	public String getCellID() {
		return cellID;
	}
	private String cellID = "";
//	基站ID

	public void setLac(String lac) {
		this.lac_cellid=lac+cellID;
		this.lac = lac;
	}
	public String getLac() {
		return lac;
	}
	private String lac = "";
//	位置区域码

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}
	public String getMcc() {
		return mcc;
	}
	private String mcc = "";
//	移动国家代码

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}
	public String getMnc() {
		return mnc;
	}
	private String mnc = "";
//	移动网络代码

	public void setSsi(String ssi) {
		this.ssi = ssi;
	}
	public String getSsi() {
		return ssi;
	}
	private String ssi = "";
//	信号强度


	private String type = "0";

	public String toString(){
		return cellID+","+lac+","+mcc+","+mnc+","+ssi+","+type;
	}

	/**
	 * Reads only the first row: column 0 is the combined key and columns 1 and 2 are latitude and
	 * longitude. An empty cursor is closed and gives null.
	 */
	public CellInfo getCellFromCursor(Cursor c){
		if (c == null)
			return null;

		if(c.getCount()>0){
			//移动到第一个
			c.moveToFirst();
			setLac_cellid(c.getString(0));
			setLat(c.getString(1));
			setLng(c.getString(2));
		}else
		{
			c.close();
			return null;
		}
		return this;
	}

	private String lat = "";
	public void setLat(String lat){
		this.lat = lat;
	}
	public String getLat(){
		return lat;
	}
	//纬度

	private String lng = "";
	public void setLng(String lng){
		this.lng = lng;
	}
	public String getLng(){
		return lng;
	}
	//经度

	private String lac_cellid = "";
	public void setLac_cellid(String lac_cellid){
		this.lac_cellid = lac_cellid;
	}
	public String getLac_cellid(){
		return lac_cellid;
	}
	
	public void setType(String type){
		this.type = type;
	}
	public String getType(){
		return type;
	}

}
