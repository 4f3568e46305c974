/*
 * Keeps the payment service address as one shared compile-time constant.
 */
package com.taltato.openInterface.alipay;

public class Constant {

	/**
	 * 支付宝服务地址
	 */
	public static final String server_url = "https://msp.alipay.com/x.htm";

}
