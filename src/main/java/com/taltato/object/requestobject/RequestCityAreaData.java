/*
 * Holds the server's reply to a city and business-area lookup; state starts as "0", so a reply
 * that never sets it does not read as success.
 */
package com.taltato.object.requestobject;

/**
 * <br>功能：根据位置向服务器请求所在城市和商圈
 *
 */
public class RequestCityAreaData {
	/**
	 * 状态码
	 * “1”表示成功
	 */
	private String state = "0";
	
	//城市ID
	private int cityId;
	
	//商圈ID
	private int areaId;

	public void setState(String state) {
		this.state = state;
	}
	public String getState() {
		return state;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public int getCityId() {
		return cityId;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public int getAreaId() {
		return areaId;
	}
}
