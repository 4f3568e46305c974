package com.taltato.object.baseobject;

/**
 * One coupon the user owns, as the server lists it: id, code and status (0 = not used).
 */
public class CouponID {
	private String id = "";
//	优惠券ID
	private String code = "";
//	优惠券编号
	private String shopName = "";
//	商家名称
	private String add = "";
//	商家地址
	private String userType = "";
//	用户类型
	private String userID = "";
//	用户ID
	private int status;
//	状态

	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCode() {
		return code;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public void setAdd(String add) {
		this.add = add;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getUserID() {
		return userID;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
}
