/*
 * Models one coupon with its shop, timing and ownership data. It can be built empty, copied from
 * another coupon, or loaded from the first row of a database cursor. Times are kept as strings of
 * epoch seconds, which the Show methods format as dates in GMT+8 and getState compares with the
 * current time. Setting the use end time also derives dueData through Utility.getDaysBetween.
 */
package com.taltato.object.baseobject;

import android.database.Cursor;

import com.taltato.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class Coupon {

	public Coupon(){
	}
	/**
	 * Copies each field it names through its setter, so setUseEndTime recomputes dueData. The
	 * fields it does not name (url, ty, from, bid, type, shopdes, locations, isFromWidget, mid)
	 * keep their defaults.
	 */
	public Coupon(Coupon coupon){
		setId(coupon.getId());
		setName(coupon.getName());
		setImageUrl(coupon.getImage_url());
		setDescription(coupon.getDescription());
		setDetail(coupon.getDetail());
		setTotalNum(coupon.getTotal_num());
		setRemaind_num(coupon.getRemaindNum());
		setStartTime(coupon.getStartTime());
		setActivityEndTime(coupon.getActivityEndTime());
		setGetStartTime(coupon.getGetStartTime());
		setGetEndTime(coupon.getGetEndTime());
		setUseStartTime(coupon.getUseStartTime());
		setUseEndTime(coupon.getUseEndTime());
		setShopId(coupon.getShopId());
		setWebsite(coupon.getWebsite());
		setTelephone(coupon.getTelephone());
		setDistance(coupon.getDistance());
		setShopName(coupon.getShopName());
		setShopAdress(coupon.getShopAdress());
		setShopIma(coupon.getShopIma());
		setUniqueCode(coupon.getUniqueCode());
		setLl(coupon.getLl());
		setUserType(coupon.getUserType());
		setUserID(coupon.getUserID());
		setUseState(coupon.getUseState());
		setPrice(coupon.getPrice());
	}
	
	public void setId(int id){
		this.id=id;
	}
	public int getId(){
		return this.id;
	}
	private int id;
//	电子优惠券ID

	public void setName(String name){
		this.name=name;
	}
	public String getName(){
		return this.name;
	}
	private String name="";
//	优惠券名称

	public void setImageUrl(String image_url){
		this.imageUrl=image_url;
	}
	public String getImage_url(){
		return this.imageUrl;
	}
	private String imageUrl = "";
//	优惠券图片

	public void setDescription(String description){
		this.description=description;
	}
	public String getDescription(){
		return this.description;
	}
	private String description = "";
//	优惠券描述

	public void setTelephone(String telephone){
		this.telephone=telephone;
	}
	public String getTelephone(){
		return this.telephone;
	}
	private String telephone = "";
//	优惠券商铺电话

	public void setWebsite(String website){
		this.website=website;
	}
	public String getWebsite(){
		return this.website;
	}
	private String website = "";
//	优惠券商铺网址

	public void setDetail(String detail){
		this.detail=detail;
	}
	public String getDetail(){
		return this.detail;
	}
	private String detail = "";
//	优惠券详细内容

	public void setTotalNum(String total_num){
		this.totalNum=total_num;
	}
	public String getTotal_num(){
		return this.totalNum;
	}
	private String totalNum;
//	优惠券发布数量

	public void setRemaind_num(String remaind_num){
		this.remaindNum=remaind_num;
	}
	public String getRemaindNum(){
		return this.remaindNum;
	}
	private String remaindNum;
//	优惠券剩余量

	public void setShopId(int shop_id){
		this.shopId=shop_id;
	}
	public int getShopId(){
		return this.shopId;
	}
	private int shopId;
//	所属商铺id

	private double price;
	
	public void setPrice(double price){
		this.price=price;
	}
	public double getPrice(){
		return this.price;
	}
	
//	活动开始时间
	public void setStartTime(String startTime){
		this.startTime = startTime;
	}
	public String getStartTime() {
		return startTime;
	}
	private String startTime;

	/**
	 * Treats startTime as epoch seconds, so "1" gives the instant 1000 ms after the epoch; a null
	 * or non-numeric value throws NumberFormatException.
	 */
	public Date getStartTimeDate() {
		return new Date(Long.parseLong(startTime)*1000L);
	}
	
	/**
	 * Prints the descriptive and count fields; shop, user and time fields other than startTime are
	 * left out.
	 */
	public String toString(){
		return "id: "+id+",name:"+name+",description: "+description+", telephone:"+telephone+",website: "+website+", detail:"+detail+", totalNum:"+totalNum+",remaindNum:"+remaindNum+",starTime:"+startTime+"  \n";
	}

	/**
	 * Fills this coupon from the cursor's first row and returns it. Columns 0 to 31 follow the
	 * order in the column comment below and go on past it. Any exception while reading, such as a
	 * cursor with too few columns, returns null, and the fields set before the failure keep their
	 * new values. An empty cursor is closed and gives null.
	 */
	public Coupon getCouponFromCursor(Cursor c){
		if (c == null)
			return null;

		try {
			if(c.getCount()>0){

				//移动到第一个
				c.moveToFirst();
//				ID, name, image_url,description,detail,total_num,remaind_num,
//				start_time,activityendtime,getstarttime,getendtime,usestarttime,useendtime,
//				shop_id,website,telephone,distance,shopname,shopadress,shopima,uniquecode,ll,usertype,userid,usestate
				setId(c.getInt(0));
				// Each read is routed through its setter, so setUseEndTime in this sequence also
				// updates dueData.
				setName(c.getString(1));
				setImageUrl(c.getString(2));
				setDescription(c.getString(3));
				setDetail(c.getString(4));

				setTotalNum(c.getString(5));
				setRemaind_num(c.getString(6));
				setStartTime(c.getString(7));
				setActivityEndTime(c.getString(8));
				setGetStartTime(c.getString(9));
				setGetEndTime(c.getString(10));
				setUseStartTime(c.getString(11));
				setUseEndTime(c.getString(12));

				setShopId(c.getInt(13));
				setWebsite(c.getString(14));
				setTelephone(c.getString(15));
				setDistance(c.getString(16));
				setShopName(c.getString(17));
				setShopAdress(c.getString(18));
				setShopIma(c.getString(19));
				setUniqueCode(c.getString(20));
				setLl(c.getString(21));
				setUserType(c.getString(22));
				setUserID(c.getString(23));
				setUseState(c.getInt(24));
				setPrice(c.getDouble(25));
				setUrl(c.getString(26));
				setTy(c.getInt(27));
				setFrom(c.getString(28));
				setBid(c.getInt(29));
				setTy(c.getInt(30));
				setType(c.getString(31));
			}else
			{
				c.close();
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		return this;
	}

	private String distance = "";
	
	public void setDistance(String distance){
		this.distance = distance;
	}
	public String getDistance(){
		return distance;
	}
	//距离
	
	private String shopName = "";
	
	public void setShopName(String shopName){
		this.shopName = shopName;
	}
	public String getShopName(){
		return shopName;
	}
	//商店名字	
	
	private String shopAdress = "";
	
	public void setShopAdress(String shopAdress){
		this.shopAdress = shopAdress;
	}
	public String getShopAdress(){
		return shopAdress;
	}
	//商店地址	
	
	private String shopIma = "";
	
	public void setShopIma(String shopIma){
		this.shopIma = shopIma;
	}
	public String getShopIma(){
		return shopIma;
	}
	//商店图片	

	private String shopdes = "";
	//商店介绍
	public String getShopdes() {
		return shopdes;
	}
	public void setShopdes(String shopdes) {
		this.shopdes = shopdes;
	}


	private String type = "0";
	
	// 优惠券类型

	public void setType(String type){
		this.type = type;
	}
	public String getType(){
		return type;
	}
	
	private String uniqueCode = "0";
	
	public void setUniqueCode(String uniqueCode){
		this.uniqueCode = uniqueCode;
	}
	public String getUniqueCode(){
		return uniqueCode;
	}
	
	private String ll = "";
	public void setLl(String ll){
		this.ll = ll;
	}
	public String getLl(){
		return ll;
	}
	
	/**
	 * Filled only through setUseEndTime or setDueData, and holds 0 until one of them succeeds.
	 */
	private int dueData;

	public void setDueData(int dueData) {
		this.dueData = dueData;
	}

	public int getDueData() {
		return dueData;
	}
	// 到期日期（天数）

	private String activityEndTime;
	public void setActivityEndTime(String activityEndTime) {
		this.activityEndTime = activityEndTime;
	}
	public String getActivityEndTime() {
		return activityEndTime;
	}
	/**
	 * The get window (getStartTime to getEndTime) is separate from the activity window (startTime
	 * to activityEndTime); getState checks both.
	 */
	private String getStartTime;
	public void setGetStartTime(String getStartTime) {
		this.getStartTime = getStartTime;
	}
	public String getGetStartTime() {
		return getStartTime;
	}
	private String getEndTime;
	public void setGetEndTime(String getEndTime) {
		this.getEndTime = getEndTime;
	}
	public String getGetEndTime() {
		return getEndTime;
	}
	private String useStartTime;
	public void setUseStartTime(String useStartTime) {
		this.useStartTime = useStartTime;
	}
	public String getUseStartTime() {
		return useStartTime;
	}
	private String useEndTime;
	/**
	 * dueData comes from Utility.getDaysBetween between the current millisecond clock and
	 * useEndTime parsed as a long. If parsing or that call throws, dueData keeps its previous
	 * value, but useEndTime is still stored.
	 */
	public void setUseEndTime(String useEndTime)  {
		try {
			setDueData(Utility.getDaysBetween(System.currentTimeMillis(), Long.parseLong(useEndTime)));
		} catch (Exception e) {
		}
		this.useEndTime = useEndTime;
	}
	public String getUseEndTime() {
		return useEndTime;
	}

	/**
	 * Treats the value as epoch seconds and formats it as yyyy-MM-dd in GMT+8, so "0" gives
	 * "1970-01-01". A null or non-numeric value gives "" instead of throwing.
	 */
	public String getUseStartTimeShow() {
		String date = "";
		try {
			Long timestamp = Long.parseLong(useStartTime) * 1000;
			// A new formatter is built on each call, so no formatter state is shared between calls
			// or threads.
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");		
			sd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			date = sd.format(new Date(timestamp));

		} catch (Exception e) {
			return "";
		}
		return date;
	}

	public String getUseEndTimeShow() {
		String date = "";
		try {
			Long timestamp = Long.parseLong(useEndTime) * 1000;
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");		
			sd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			date = sd.format(new Date(timestamp));

		} catch (Exception e) {
			return "";
		}
		return date;
	}

	/**
	 * Works like getUseStartTimeShow, applied to activityEndTime.
	 */
	public String getactivityEndTimeShow() {
		String date = "";
		try {
			Long timestamp = Long.parseLong(activityEndTime) * 1000;
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");	
			sd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			date = sd.format(new Date(timestamp));

		} catch (Exception e) {
			return "";
		}
		return date;
	}

	/**
	 * Works like getUseStartTimeShow, applied to startTime, the activity start.
	 */
	public String getactivityStartTimeShow() {
		String date = "";
		try {
			Long timestamp = Long.parseLong(startTime) * 1000;
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");	
			sd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			date = sd.format(new Date(timestamp));

		} catch (Exception e) {
			return "";
		}
		return date;
	}

	/**
	 * Formats only month and day, so "0" gives "01-01"; like the other Show methods it returns ""
	 * when parsing fails.
	 */
	public String getGetStartTimeShow() {
		String date = "";
		try {
			Long timestamp = Long.parseLong(getStartTime) * 1000;
			SimpleDateFormat sd = new SimpleDateFormat("MM-dd");	
			sd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			date = sd.format(new Date(timestamp));

		} catch (Exception e) {
			return "";
		}
		return date;
	}

	/**
	 * Returns 1 only when the activity-window test fails and both get-window tests pass. Each test
	 * uses Utility.getDaysBetween(now, t) and needs the start value at most 0 and the end value at
	 * least 0. In every other case, including a parse failure on any time, it returns 0.
	 */
	public int getState(){
		int date = 0;;
		try {
			if (Utility.getDaysBetween(System.currentTimeMillis(), Long.parseLong(startTime)) <= 0 &&
					Utility.getDaysBetween(System.currentTimeMillis(), Long.parseLong(activityEndTime)) >= 0){
				date = 0;
			}else{
				if (Utility.getDaysBetween(System.currentTimeMillis(), Long.parseLong(getStartTime)) <= 0 &&
						Utility.getDaysBetween(System.currentTimeMillis(), Long.parseLong(getEndTime)) >= 0){
					date = 1;
				}
			}
		} catch (Exception e) {
		}
		return date;
	}

	private String userType = "";
	public void setUserType(String userType){
		this.userType=userType;
	}
	public String getUserType(){
		return this.userType;
	}
	
	private String userID = "";
	public void setUserID(String userID){
		this.userID=userID;
	}
	public String getUserID(){
		return this.userID;
	}
	
	private int useState = 0;
	public void setUseState(int useState){
		this.useState=useState;
	}
	public int getUseState(){
		return this.useState;
	}
	
	private String url = "";
	public void setUrl(String url){
		this.url=url;
	}
	public String getUrl(){
		return this.url;
	}
	//商家url
	
	private String from = "";
	public void setFrom(String from){
		this.from=from;
	}
	public String getFrom(){
		return this.from;
	}
	//订单来源设备
	
	private int ty = 0;
	public void setTy(int ty){
		this.ty=ty;
	}
	public int getTy(){
		return this.ty;
	}
	//订单来源

	private int bid = 0;
	public void setBid(int bid){
		this.bid=bid;
	}
	public int getBid(){
		return this.bid;
	}
	//发行方ID

	private ArrayList<ShopLocation> locations;
	public ArrayList<ShopLocation> getLocations() {
		return locations;
	}
	public void setLocations(ArrayList<ShopLocation> locations) {
		this.locations = locations;
	}

    /**
     * Only the accessors set or read this flag.
     */
    private boolean isFromWidget = false;

	public boolean isFromWidget() {
		return isFromWidget;
	}
	public void setFromWidget(boolean isFromWidget) {
		this.isFromWidget = isFromWidget;
	}
	private int mid = 0;
	public void setMid(int mid) {
		this.mid = mid;
	}
	public int getMid() {
		return mid;
	}
}
