/*
 * Static string settings for the payment plugin: partner and seller ids, a private key, the
 * service's public key and the plugin file name. All are compile-time constants, so other classes
 * read them without creating an instance.
 */
package com.taltato.openInterface.alipay;

/**
 * 商户PID
 */
public class PartnerConfig {

	//合作者身份ID
	
	public static final String PARTNER = "YOUR_PARTNER_ID";
	
	//商家的支付宝帐号
	public static final String SELLER = "YOUR_SELLER_ID";
	
	//商户（RSA）私钥
	 public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDB0+Q7bzsqHsB4LDMrBtnOQ8g+YlBLtxZLWgw0 V9mc1JmJNWe6Vyg74q1fuvK81TYBO+XR5S7KeGy+28gPJSzMAXErDtGJwsoHZs7yVR3xpVmkNWMZ lEX6HpQi46yWuhfE7/kaMCpPXb0UtjjbCET5wUbtCl9TsW1xVS3bg2BeTwIDAQAB";

	
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin223_0309.apk";
}
