/*
 * Holds the server's reply to a request for usable coupon IDs. It carries a state code, which
 * reads "0" until a setter changes it, and the list of coupons that may apply, which stays null
 * until setCouponIDList runs.
 */
package com.taltato.object.requestobject;

import com.taltato.object.Listobject.CouponIDList;

/**
 * <br>处理 Taltato_CouponAPI_leoscene
 * <br>
 * <br>功能：客户端向服务器请求可使用的优惠券ID
 *
 */
public class CouponIDData {

	/**
	 * 状态码
	 * “1”表示请求成功
	 * “2”表示第三方平台连接异常
	 * “3”表示第三方平台未返回信息
     * “4”表示第三方平台返回信息不合法
     * “5”表示用户信息不存在
     * “6”表示用户信息连接异常
	 * “7”表示优惠券信息不存在
	 */
	private String state = "0";
	//可能使用的优惠券列表
	private CouponIDList couponIDList;


	public void setState(String state) {
		this.state = state;
	}
	public String getState() {
		return state;
	}

	public void setCouponIDList(CouponIDList couponIDList) {
		this.couponIDList = couponIDList;
	}
	public CouponIDList getCouponIDList() {
		return couponIDList;
	}

}
