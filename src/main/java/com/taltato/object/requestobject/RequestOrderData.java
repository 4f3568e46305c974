/*
 * Holds the order-creation reply; both ints default to 0, so an unset state never reads as
 * success.
 */
package com.taltato.object.requestobject;

/**
 * <br>功能：创建订单
 *
 */
public class RequestOrderData {
	/**
	 * 状态码
	 * 1表示成功
	 */
	private int state;
	
	//订单ID
	private int orderID;

	public void setState(int state) {
		this.state = state;
	}
	public int getState() {
		return state;
	}
	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}
	public int getOrderID() {
		return orderID;
	}
}
