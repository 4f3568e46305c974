/*
 * Holds a shop brief list and a coupon list together with a state code and the ll string. No field
 * has an initial value, so every getter returns null until its setter runs. The couponList field
 * is declared below its accessors, which Java allows.
 */
package com.taltato.object.requestobject;

import com.taltato.object.Listobject.CouponList;
import com.taltato.object.Listobject.ShopBriefList;

public class RequestAroundData {
	private String state;
	private ShopBriefList shoplist;
	public void setShoplist(ShopBriefList shoplist) {
		this.shoplist = shoplist;
	}
	public ShopBriefList getShoplist() {
		return shoplist;
	}
	public void setCouponList(CouponList couponList) {
		this.couponList = couponList;
	}
	public CouponList getCouponList() {
		return couponList;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getState() {
		return state;
	}
	private String ll;
	public void setLl(String ll)
	{
		this.ll=ll;
	}
	public String getLl()
	{
		return ll;
	}

	private CouponList couponList;
	
	
	
	
}
