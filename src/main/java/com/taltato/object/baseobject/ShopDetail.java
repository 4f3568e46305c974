/*
 * Holds a shop's full detail: contact fields, a comma list of coupon ids, and coupon, deal and
 * location lists. Most text fields default to empty strings, and the constructor supplies an empty
 * CouponList and isMoreShop "0", while grouponList, shopLocationList, coupon_list, distance and
 * bankcard_description start null. The list setters keep the caller's object rather than a copy.
 */
package com.taltato.object.baseobject;

import com.taltato.object.Listobject.CouponList;
import com.taltato.object.Listobject.GrouponList;
import com.taltato.object.Listobject.ShopLocationList;

public class ShopDetail {
	private String distance;
	private int id;
	private String ll="";
	private int brandID=0;
	private int focusState=0;
	private CouponList couponList;
	private GrouponList grouponList;
	private String state="";
	private String name="";
	private String image_url="";
	private String description="";
	private String address="";
	private String telephone="";
	private String website="";
	/**
	 * Comma-separated coupon ids read by getCouponIDList; null until set.
	 */
	private String coupon_list;
	private String bankcard_description;
	private int bank_id;
	private String isMoreShop ;
	private ShopLocationList shopLocationList;
	public ShopDetail(){
		couponList = new CouponList();
		setIsMoreShop("0");
	}
	/**
	 * Splits coupon_list and parses each piece, so "4,9" gives {4, 9}; coupon_list must already
	 * hold integers, since a null value or any non-numeric piece, including the single piece from
	 * an empty string, makes this throw.
	 */
	public int[] getCouponIDList(){
		String[] temp =this.coupon_list.split(",");
		int len = temp.length;
		int[] idList = new int[len];
		for(int i=0; i<len; i++){
			idList[i] = Integer.parseInt(temp[i]);
		}
		return idList;
	}
	 
	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddress() {
		return address;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getWebsite() {
		return website;
	}
	public void setCoupon_list(String coupon_list) {
		this.coupon_list = coupon_list;
	}
	public String getCoupon_list() {
		return coupon_list;
	}
	public void setBankcard_description(String bankcard_description) {
		this.bankcard_description = bankcard_description;
	}
	public String getBankcard_description() {
		return bankcard_description;
	}
	public void setBank_id(int bank_id) {
		this.bank_id = bank_id;
	}
	public int getBank_id() {
		return bank_id;
	}
	/**
	 * Always returns null; no bank list is built here.
	 */
	public int[] getBankList(){
		int[] banks =  null;
		return banks;
	}
	/**
	 * The fresh CouponList is replaced at once by the argument, so this object shares the caller's
	 * list, and a null argument is stored as null.
	 */
	public void setCouponList(CouponList couponList) {
		this.couponList = new CouponList();
		this.couponList = couponList;
	}
	public CouponList getCouponList() {
		return this.couponList;
	}
	/**
	 * Same sharing as setCouponList: the caller's GrouponList is what gets stored.
	 */
	public void setGrouponList(GrouponList grouponList){
		this.grouponList = new GrouponList();
		this.grouponList = grouponList;
	}
	public GrouponList getGrouponList() {
		return this.grouponList;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getState() {
		return state;
	}
	
	/**
	 * Calls couponList.toString(), so couponList must not have been set to null; grouponList and
	 * the location fields are not included.
	 */
	public String toString(){
		return "id:"+this.id
	           +"state:"+this.state
	    	   +"name:"+this.name
	    	   +"image:"+this.image_url
	    	   +"des:"+this.description
	    	   +"adr:"+this.address
	    	   +"tel:"+this.telephone
	    	   +"web"+this.website
	    	   +"coupon:"+this.couponList.toString()
	    	   +"bankcard_description:"+this.bankcard_description
	    	   +"bank_id:"+this.bank_id;    	  
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getDistance() {
		return distance;
	}
	public void setIsMoreShop(String isMoreShop) {
		this.isMoreShop = isMoreShop;
	}
	public String getIsMoreShop() {
		return isMoreShop;
	}
	public void setLl(String ll) {
		this.ll = ll;
	}
	public String getLl() {
		return this.ll;
	}
	public void setBrandID(int brandID) {
		this.brandID = brandID;
	}
	public int getBrandID() {
		return this.brandID;
	}
	public void setFocusState(int focusState) {
		this.focusState = focusState;
	}
	public int getFocusState() {
		return focusState;
	}
	/**
	 * Stores the caller's list, as the other list setters do.
	 */
	public void setShopLocationList(ShopLocationList shopLocationList) {
		this.shopLocationList = new ShopLocationList();
		this.shopLocationList = shopLocationList;
	}
	public ShopLocationList getShopLocationList() {
		return shopLocationList;
	}
}
