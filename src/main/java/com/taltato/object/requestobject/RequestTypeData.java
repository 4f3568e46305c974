/*
 * Holds the reply to a type list request: a state code, a version and the type list. Every field
 * here starts null, unlike the version defaults in the other reply classes, so callers must test
 * for null before comparing state or version.
 */
package com.taltato.object.requestobject;

import com.taltato.object.Listobject.TypeList;

/**
 * <br>处理 Taltato_VersionAPI_leoscene
 * <br>
 * <br>功能：客户端向服务器请求分类列表
 *
 */
public class RequestTypeData {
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
	private String version;
	
	//分类信息列表
	private TypeList typeList;
	
	public void setState(String state)
	{
		this.state = state;
	}
	public String getState()
	{
		return state;
	}
	
	public void setTypeList(TypeList typeList)
	{
		this.typeList = typeList;
	}
	public TypeList getTypeList()
	{
		return typeList;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersion() {
		return version;
	}
	
}
