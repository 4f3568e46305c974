/*
 * Holds the reply to an order payment-status query: the call state, the order status and the
 * coupon codes bought.
 */
package com.taltato.object.requestobject;

import java.util.List;

/**
 * <br>功能：查询订单支付状态
 *
 */
public class RequestQueryOrderData {
	/**
	 * 状态码
	 */
	private int state;
	
	//订单状态
	private int order_status;
	
	//优惠券编号列表
	private List<String> codes;

	public void setState(int state) {
		this.state = state;
	}
	public int getState() {
		return state;
	}
	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}
	public int getOrder_status() {
		return order_status;
	}
	public void setCodes(List<String> codes) {
		this.codes = codes;
	}
	/**
	 * The codes list starts null, not empty, so check for null before iterating when no list was
	 * set.
	 */
	public List<String> getCodes() {
		return codes;
	}
}
