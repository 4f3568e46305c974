/*
 * Plain holder for one shop location's name, ll, phone, image, address and shop id, with a getter
 * and setter per field and no derived values; unset strings are null and shopID is 0.
 */
package com.taltato.object.baseobject;

public class ShopLocation {
	private String name;
	private String ll;
	private String tel;
	private String img;
	private String shopAddress;
	private int shopID;
	public void setShopID(int shopID) {
		this.shopID = shopID;
	}
	public int getShopID() {
		return shopID;
	}
	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}
	public String getShopAddress() {
		return shopAddress;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getTel() {
		return tel;
	}
	public void setLl(String ll) {
		this.ll = ll;
	}
	public String getLl() {
		return ll;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	
	
}
