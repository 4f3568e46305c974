/*
 * Holds the reply to a bank list request: a state code, the bank list and the list's version. The
 * version starts as "0", while state and bankList start null, so a version check made before any
 * reply is applied compares against "0".
 */
package com.taltato.object.requestobject;

import com.taltato.object.Listobject.BankList;

/**
 * <br>处理 Taltato_BankAPI_leoscene
 * <br>
 * <br>功能：客户端向服务器请求银行列表
 *
 */
public class RequestBankData {
	/**
	 * 状态码
	 * “1”表示更新成功
	 * “2”表示已经是最新版本
	 * “3”表示第三方平台未返回信息
	 * “4”表示第三方平台返回信息不合法
	 * “5”表示第三方平台连接异常
	 */
	private String state;
	
	/**
	 * 银行列表版本号
	 */
	private String version = "0";
	
	//银行信息列表
	private BankList bankList;
	
	public void setState(String state)
	{
		this.state = state;
	}
	public String getState()
	{
		return state;
	}
	
	public void setBankList(BankList bankList)
	{
		this.bankList = bankList;
	}
	public BankList getBankList()
	{
		return bankList;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersion() {
		return version;
	}
	
}
