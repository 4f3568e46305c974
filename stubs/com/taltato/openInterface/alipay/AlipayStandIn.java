/*
 * Stand-in for Alipay's mobile payment service (支付宝): not the vendor's SDK, and no money moves.
 * pay() answers through the caller's Handler, as a payment would once the user left the payment
 * page: the answer is "unpaid" unless a test has called setPaid(true). Nothing in the app calls
 * setPaid.
 */
package com.taltato.openInterface.alipay;

import android.os.Handler;
import android.os.Message;

public class AlipayStandIn {
	public static final String RESULT_PAID = "paid";
	public static final String RESULT_UNPAID = "unpaid";

	private static boolean paid = false;

	/**
	 * For tests only: whether the next payments are answered as paid.
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Starts a payment of the given order text. Returns false (and sends nothing) when the order
	 * text is empty; otherwise posts msg.what=what, msg.obj=RESULT_PAID or RESULT_UNPAID to handler.
	 */
	public static boolean pay(String orderInfo, Handler handler, int what) {
		if (orderInfo == null || orderInfo.length() == 0)
			return false;
		Message msg = Message.obtain(handler, what, paid ? RESULT_PAID : RESULT_UNPAID);
		handler.sendMessage(msg);
		return true;
	}
}
