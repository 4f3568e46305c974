/*
 * Carries a shop list entry's summary fields; the constructor sets the ids to 0 and the text
 * fields to empty strings so their getters do not return null before data arrives. Its location
 * list is copied item by item on set, and the three constants are plain int codes that the class
 * itself never reads.
 */
package com.taltato.object.baseobject;

import com.taltato.object.Listobject.ShopLocationList;

public class ShopBrief {
	public static final int COUPON_SHOP = 0x01;
	public static final int BANK_SHOP = 0x02;
	public static final int GROUPON_SHOP = 0x03;
	private int type1;
	private int type2;
	private String name;
	private int id;
	/**
	 * Not set by the constructor, so it stays 0 until setShopType is called.
	 */
	private int shopType;
	private String distance;
	private int bankId = 0;
	private String imageUrl;
	private String lastCoupon;
	private String couponNum;
	/**
	 * Starts empty; the constructor leaves it at this default.
	 */
	private String price = "";
	/**
	 * Null until setShopLocationLsit is called.
	 */
	private ShopLocationList shopLocationLsit;
	
	private int merchantID;
	private int imgType;
	private int sid;
	public ShopBrief(){
		setType1(0);
		setType2(0);
		setBankId(0);
		setId(0);
		setName("");
		setImageUrl("");
		setLastCoupon("");
		setCouponNum("");
		setDistance("");
		
	}
	public void setType1(int type1) {
		this.type1 = type1;
	}
	public int getType1() {
		return type1;
	}
	public void setType2(int type2) {
		this.type2 = type2;
	}
	public int getType2() {
		return type2;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getDistance() {
		return distance;
	}
	public void setBankId(int bankId) {
		this.bankId = bankId;
	}
	public int getBankId() {
		return bankId;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setLastCoupon(String lastCoupon) {
		this.lastCoupon = lastCoupon;
	}
	public String getLastCoupon() {
		return lastCoupon;
	}
	public void setCouponNum(String couponNum) {
		this.couponNum = couponNum;
	}
	public String getCouponNum() {
		return couponNum;
	}
	
	/**
	 * Includes only name, coupon fields and distance.
	 */
	public String toString(){
		
		return "name:"+name+",lastCoupon: "+lastCoupon+",couponNum:"+couponNum+",distance:"+distance+"! \n   ";
	}
	public void setShopType(int shopType) {
		this.shopType = shopType;
	}
	public int getShopType() {
		return shopType;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getPrice() {
		return price; 
	}
	/**
	 * Builds a fresh list and copies each item across; if the argument is null or a read throws,
	 * the exception is swallowed and copying stops, leaving an empty or partial list.
	 */
	public void setShopLocationLsit(ShopLocationList shopLocationLsit) {
		this.shopLocationLsit = new ShopLocationList();
		try {
			for (int i = 0; i < shopLocationLsit.getCount(); i++) {
				this.shopLocationLsit.addItem(shopLocationLsit.getItem(i));
			}
		} catch (Exception e) {
			 
		}
		 
	}
	/**
	 * Returns the internal copy itself, so changes made through it show up in this object.
	 */
	public ShopLocationList getShopLocationLsit() {
		return this.shopLocationLsit;
	}
	public int getMerchantID() {
		return merchantID;
	}
	public void setMerchantID(int merchantID) {
		this.merchantID = merchantID;
	}
	public int getImgType() {
		return imgType;
	}
	public void setImgType(int imgType) {
		this.imgType = imgType;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}

	
	
}
