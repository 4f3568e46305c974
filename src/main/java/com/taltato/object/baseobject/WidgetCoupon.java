/*
 * Carries one widget row as plain bean data: setters store values unchanged and getters return
 * them. String fields start empty rather than null, so an unset one reads as empty.
 */
package com.taltato.object.baseobject;

import java.io.Serializable;

/**
 * An ad (type 20) or shop row of the home-screen widgets. Serializable because WidgetList is
 * written to a file with ObjectOutputStream.
 */
public class WidgetCoupon implements Serializable {
	/**
	 * The fixed serialVersionUID lets a WidgetList file written before a recompile still read
	 * back; changing it or the field types can make reading the saved file fail.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
//	ID
	private int adv_id;
//	广告（优惠券）ID
	private int dstype;
//	角标类型
	private String title = "";
//	名称
	private String describe = "";
//	描述
	private String img_url = "";
//	图片
	private String dis = "";
//	距离
	private int type;
//	类型
	private int mid;
//	商户ID
	private boolean widget = false;
//	是否来自桌面插件

	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setAdv_id(int adv_id) {
		this.adv_id = adv_id;
	}
	public int getAdv_id() {
		return adv_id;
	}
	public void setDstype(int dstype) {
		this.dstype = dstype;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getDescribe() {
		return describe;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getImg_url() {
		return img_url;
	}
	/**
	 * The distance is kept as text, so it is shown as received, with no unit conversion here.
	 */
	public void setDis(String dis) {
		this.dis = dis;
	}
	public String getDis() {
		return dis;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}
	public void setMid(int mid) {
		this.mid = mid;
	}
	public int getMid() {
		return mid;
	}
	public void setWidget(boolean widget) {
		this.widget = widget;
	}
	public boolean isWidget() {
		return widget;
	}
}
