/*
 * Fixed integer codes that tell a payment request apart from a plugin install check.
 */
package com.taltato.openInterface.alipay;

public final class AlixId {
	public final static int BASE_ID = 0;
	public final static int RQF_PAY = 1;		// 支付
	public final static int RQF_INSTALL_CHECK = 2;		// 查询插件是否安装

}
