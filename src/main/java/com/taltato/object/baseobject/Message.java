/*
 * Holds one message or coupon row as plain data: each setter stores its value as given and each
 * getter returns it unchanged, with no checks or conversions.
 */
package com.taltato.object.baseobject;

/**
 * A brand message or brand coupon row. status 1 = unread; time is in epoch seconds.
 */
public class Message {
	/**
	 * couponID is an int here, while CouponID keeps its coupon id as a String, so callers moving
	 * between the two must convert.
	 */
	private int couponID;
//	优惠券ID
	private int status;
//	状态
	private int price;
//	价格
	private String content = "";
//	内容
	private int time;
//	时间
	private int shopID;
//	商家ID
	private String name = "";
//	名称
	private String url = "";
//	图片

	public void setCouponID(int couponID) {
		this.couponID = couponID;
	}
	public int getCouponID() {
		return couponID;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public int getTime() {
		return time;
	}
	public void setShopID(int shopID) {
		this.shopID = shopID;
	}
	public int getShopID() {
		return shopID;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
}
