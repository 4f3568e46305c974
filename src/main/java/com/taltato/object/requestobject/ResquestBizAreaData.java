/*
 * Holds the reply to a business area list request. State and version start as "0", and the area
 * list starts null. When the version is unchanged the server sends no list, so callers check
 * getVersion before reading getBizAreaist, which may otherwise return null.
 */
package com.taltato.object.requestobject;

import com.taltato.object.Listobject.BizAreaList;

/**
 * <br>处理 Taltato_DistrictMgAPI_leoscene
 * <br>
 * <br>功能：客户端向服务器请求商圈列表
 *
 */

public class ResquestBizAreaData {
	/**
	 * “1”表示请求成功
	 * “2”表示“已经是最新的分类列表信息”
	 */
	private String state = "0";
	/**
	 * <br>
	 * <br>当前版本号和服务器的版本号相同（服务器传0），说明已经是最新版本号。
	 */
	private String version = "0";
	
	//商圈信息列表
	private BizAreaList bizAreaist;

	public void setState(String state) {
		this.state = state;
	}
	public String getState() {
		return state;
	}

	public void setBizAreaist(BizAreaList bizAreaist) {
		this.bizAreaist = bizAreaist;
	}
	public BizAreaList getBizAreaist() {
		return bizAreaist;
	}

	/**
	 * 
	 * <br>描述：版本号没变化的时候，城市和商圈列表不在回传，可以用getVersion()获取到的版本号判断
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * 
	 * <br>描述：版本号没变化的时候，城市和商圈列表不在回传，可以用getVersion()获取到的版本号判断
	 */
	public String getVersion() {
		return version;
	}
	
	
}
