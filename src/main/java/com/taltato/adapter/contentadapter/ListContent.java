/*
 * Bundles one list entry's display text, ids, flags, price and shop details behind getters and
 * setters, and implements Serializable so an entry can go through Java serialization. Strings
 * start empty, isFast starts false and the ints start at zero, except date, which starts at -1.
 */
package com.taltato.adapter.contentadapter;

import java.io.Serializable;

public class ListContent implements Serializable{
	
	/**
	 * A fixed version id keeps serialized entries readable across builds as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 69331035982808219L;

	
	private String imageUrl = "";
 	private String tile="";
 	private String des="";
 	/**
 	 * Unlike BrandListContent and FFCListContent, id here is a String, defaulting to empty.
 	 */
 	private String id="";
 	private String distance = "";
 	/**
 	 * Static, so it is never written by serialization; it is one value shared by all instances,
 	 * and a deserialized entry sees whatever the class currently holds.
 	 */
 	private static int isImageLoaded = 0; // 标底图片是否加载完成
 	private int isBank=0;
 	private int isHot=0;//是合作伙伴
 	private int banID=0;
 	/**
 	 * Starting at -1 rather than 0 lets an entry whose date was never set be told apart from one
 	 * set to 0.
 	 */
 	private int date = -1;
 	private int type = 0;
 	private int shopType = 0;
 	private int imtype = 0; //区分是口味还是特色
 	private int merchantId = 0 ;
 	private int sid = 0;
 	private String price = "";
 	private String formName = "";
 	private String shopName = "";
 	private boolean isFast = false;
 	
	 	public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	 	 
	 	public void setTile(String tile) {
			this.tile = tile;
		}

		public String getTile() {
			return tile;
		}
		
		public void setDes(String des) {
			this.des = des;
		}
		
		public String getDes() {
			return des;
		}
		
		public void setDistance(String distance) {
			this.distance = distance;
		}
		
		public String getDistance() {
			return distance;
		}
		
		public void setId(String id) {
			this.id = id;
		}
		
		public String getId() {
			return id;
		}
		
		public void setIsImageLoaded(int isImageLoaded) {
			ListContent.isImageLoaded = isImageLoaded;
		}

		public int getIsImageLoaded() {
			return isImageLoaded;
		}

		public void setIsBank(int isBank) {
			this.isBank = isBank;
		}

		public int getIsBank() {
			return isBank;
		}
		
		public void setIsHot(int isHot) {
			this.isHot = isHot;
		}

		public int getIsHot() {
			return isHot;
		}


		public void setBanID(int banID) {
			this.banID = banID;
		}

		public int getBanID() {
			return banID;
		}

		public void setDate(int date) {
			this.date = date;
		}

		public int getDate() {
			return date;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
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

		public String getFormName() {
			return formName;
		}

		public void setFormName(String formName) {
			this.formName = formName;
		}

		public int getMerchantId() {
			return merchantId;
		}

		public void setMerchantId(int merchantId) {
			this.merchantId = merchantId;
		}

		/**
		 * The boolean accessors follow the bean style isFast and setFast rather than getIsFast.
		 */
		public boolean isFast() {
			return isFast;
		}

		public void setFast(boolean isFast) {
			this.isFast = isFast;
		}

		public String getShopName() {
			return shopName;
		}

		public void setShopName(String shopName) {
			this.shopName = shopName;
		}

		public int getImtype() {
			return imtype;
		}

		public void setImtype(int imtype) {
			this.imtype = imtype;
		}

		public int getSid() {
			return sid;
		}

		public void setSid(int sid) {
			this.sid = sid;
		}
}
