/*
 * Holds the reply to a sort list request: a state code, a version that starts as an empty string,
 * and the sort list. The sort list is written and read only through setBankList and getBankList,
 * and both state and the list start null.
 */
package com.taltato.object.requestobject;

import com.taltato.object.Listobject.SortList;

/**
 * <br>处理 Taltato_SortAPI_leoscene Taltato_BranchSortAPI
 * <br>
 * <br>功能：客户端向服务器请求分类列表
 *
 */
public class RequestSortData {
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
	 * 分类列表版本号
	 */
	private String version = "";
	
	//分类信息列表
	private SortList sortList;
	
	public void setState(String state)
	{
		this.state = state;
	}
	public String getState()
	{
		return state;
	}
	
	public void setBankList(SortList sortList)
	{
		this.sortList = sortList;
	}
	public SortList getBankList()
	{
		return sortList;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersion() {
		return version;
	}
	
}
