/*
 * Holds one deal's shop, timing and price fields, mostly as strings, and derives display values
 * from them. getSave and the price getters turn decimal price strings into whole numbers,
 * getactivityEndTimeShow turns a seconds timestamp into a date, and setUseEndTime keeps dueData in
 * step with the stored end time. Derived getters parse on each call, so the raw strings stay
 * exactly as they were set.
 */
package com.taltato.object.baseobject;

import com.taltato.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Groupon {
	private int id;
	private String imageUrl;
	private String description; 
	private String detail;
	private int shopId;
	private String shopName;
	private String shopAdress;
	/**
	 * Defaults to "0" until setType is called.
	 */
	private String type = "0";
	private int    dueData;
	private String activityEndTime;
	private String useStartTime;
	private String useEndTime;
	private String title;
	private String fromUrl;
	private String fromName;
	private String originalPrice;
	private String currentPrice;
	private String discount;
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setImageUrl(String image_url) {
		this.imageUrl = image_url;
	}
	public String getImage_url() {
		return imageUrl;
	}
	public void setDescription(String description) {
		this.description = description; 
	}
	public String getDescription() {
		return description;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getDetail() {
		return detail;
	}
	public void setShopId(int shop_id) {
		this.shopId = shop_id;
	}
	public int getShopId() {
		return shopId;
	}
	/**
	 * Truncates both prices to whole units before subtracting, e.g. "99.9" and "59.5" give 99 - 59
	 * = "40"; a missing or non-numeric price yields the empty string instead of an exception.
	 */
	public String getSave() {
		String ret = "";
		try {
			int original = (int)Double.parseDouble(originalPrice);
			int current = (int)Double.parseDouble(currentPrice);
			ret = (original - current) + "";
		} catch (Exception e) {
			return ret;
		}
		
		return ret;
	}
	
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopAdress(String shopAdress) {
		this.shopAdress = shopAdress;
	}
	public String getShopAdress() {
		return shopAdress;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}
	public void setDueData(int dueData) {
		this.dueData = dueData;
	}
	public int getDueData() {
		return dueData;
	}
	public void setActivityEndTime(String activityEndTime) {
		this.activityEndTime = activityEndTime;
	}
	public String getActivityEndTime() {
		return activityEndTime;
	}
	public void setUseStartTime(String useStartTime) {
		this.useStartTime = useStartTime;
	}
	public String getUseStartTime() {
		return useStartTime;
	}
	/**
	 * Parses the value as a long and passes it with the current time in milliseconds to
	 * Utility.getDaysBetween to refresh dueData; if parsing or that call throws, dueData keeps its
	 * old value, and the raw string is stored either way.
	 */
	public void setUseEndTime(String useEndTime) {
		try {
			setDueData(Utility.getDaysBetween(System.currentTimeMillis(),Long.parseLong(useEndTime)));
		} catch (Exception e) {
			
		}
		this.useEndTime = useEndTime;
	}
	public String getUseEndTime() {
		return useEndTime;
	}
	public String getactivityEndTimeShow() {
		String ret = "";
		try {
			String endTime = activityEndTime;
			// The stored value is read as seconds, so it is scaled to milliseconds; "0" formats as
			// 1970-01-01 in GMT+8, and any parse failure returns the empty string.
			Long timestamp = Long.parseLong(endTime) * 1000;
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
            sd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            ret = sd.format(new Date(timestamp));
		} catch (Exception e) {
			
		}
		
		return ret;
	}
	
	public void setTitle(String title) {
		this.title = title;
	} 
	public String getTitle() {
		return title;
	}
	public void setFromUrl(String fromUrl) {
		this.fromUrl = fromUrl;
	}
	public String getFromUrl() {
		return fromUrl;
	}
	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
	public String getFromName() {
		return fromName;
	}
	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}
	/**
	 * Drops the fractional part, so "12.8" returns "12"; unlike getSave, a null or non-numeric
	 * price throws here.
	 */
	public String getOriginalPrice() {
		int tempPrice = (int)Double.parseDouble(originalPrice);
		return tempPrice+"";
	}
	public void setCurrentPrice(String currentPrice) {
		this.currentPrice = currentPrice;
	}
	public String getCurrentPrice() {
		int tempPrice = (int)Double.parseDouble(currentPrice);
		return tempPrice+"";
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getDiscount() {
		return discount;
	}
}
