package com.taltato.object.requestobject;

import com.taltato.object.Listobject.BindUserList;

/**
 * <br>处理 Taltato_ActivityAPI_leoscene
 * <br>
 * <br>功能：客户端向服务器请求最新天天有惊喜
 *
 */
public class RequestActivityData {
	/**
	 * 状态码
	 * “1”表示更新成功
	 * “2”表示同时绑定新浪微薄和人人网用户
	 * “3”表示同时绑定新浪微薄和腾讯微薄用户
	 * “4”表示同时绑定人人网和腾讯微薄用户
	 * “5”表示与先前绑定的乐库ID不符
	 * “6”表示拍拍接口出错
	 * “7”表示拍拍用户未绑定
	 * “8”表示绑定成功，生成新乐库账户
	 */
	private String state = "";

	/**
	 * client_code starts empty, but taltato_id starts null, so test taltato_id for null before using
	 * it.
	 */
	private String client_code = "";

	/*
	 * 乐库id，用于用户的唯一识别
	 */
	private String taltato_id;

	/**
	 * 绑定用户列表，保存绑定的第三方平台
	 */
	private BindUserList bindUserList;


	public void setState(String state) {
		this.state = state;
	}
	public String getState() {
		return state;
	}

	public void setClient_code(String client_code) {
		this.client_code = client_code;
	}
	public String getClient_code() {
		return client_code;
	}

	public void setTaltato_id(String taltato_id) {
		this.taltato_id = taltato_id;
	}
	public String getTaltato_id() {
		return taltato_id;
	}

	public void setBindUserList(BindUserList bindUserList) {
		this.bindUserList = bindUserList;
	}
	/**
	 * Null until setBindUserList is called. The state default "" matches none of the listed codes,
	 * which marks a reply that has not been filled in.
	 */
	public BindUserList getBindUserList() {
		return bindUserList;
	}


}
