/*
 * Holds the reply to a coupon claim; state defaults to "0", which is neither success nor sold out,
 * and code starts empty.
 */
package com.taltato.object.requestobject;

/**
 * <br>功能：领取优惠券
 *
 */
public class RequestGetCouponData {
	/**
	 * 状态码
	 * “1”表示成功，“-1”表示已领完
	 */
	private String state = "0";
	
	//优惠券编号
	private String code = "";

	public void setState(String state) {
		this.state = state;
	}
	public String getState() {
		return state;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCode() {
		return code;
	}
}
