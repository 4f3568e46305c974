package com.taltato.object.baseobject;

/**
 * One WiFi access point, the WiFi twin of CellInfo. toString gives "mac,level", the form
 * MacList joins with ";" into wifi_info.
 */
public class MacInfo {
	private String macAddress = "";
//	MAC地址
	private String level = "";
//	信号强度
	private String lat = "";
//	纬度
	private String lng = "";
//	经度

	/**
	 * Matches on the MAC address only.
	 */
	public boolean isSame(MacInfo macInfo){
		return this.macAddress.equals(macInfo.macAddress);
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLat() {
		return lat;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getLng() {
		return lng;
	}

	public String toString(){
		return macAddress+","+level;
	}
}
