/*
 * Holds the reply to a city list request. State and version both start as "0", and the city list
 * starts null. By the field notes, a server version of "0" means the client already has the latest
 * list, so the city list may stay unset.
 */
package com.taltato.object.requestobject;

import com.taltato.object.Listobject.CityList;

/**
 * <br>处理 Taltato_ConstantAPI_leoscene
 * <br>
 * <br>功能：客户端向服务器请求城市列表
 *
 */
public class RequestCityData {
	/**
	 * 状态码
	 * “1”表示更新成功
	 */
	private String state = "0";
	/**
	 * <br>
	 * <br>当前版本号和服务器的版本号相同（服务器传0），说明已经是最新版本号。
	 */
	private String version = "0";
	
	//城市信息列表
	private CityList cityList;

	public void setState(String state) {
		this.state = state;
	}
	public String getState() {
		return state;
	}
	public void setCityList(CityList cityList) {
		this.cityList = cityList;
	}
	public CityList getCityList() {
		return cityList;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersion() {
		return version;
	}

	

	
}
