package com.taltato.object.baseobject;

import java.util.ArrayList;

import com.taltato.adapter.contentadapter.ListContent;

/**
 * A recommended banner: type 0 or 1, its image, link (to, adv_url) and the coupon rows it
 * carries.
 */
public class AdvertPic {
	private int id;
//	广告ID
	private int type;
//	类型
	private String img_url = "";
//	图片
	private String adv_url = "";
//	链接
	private String title = "";
//	标题
	private int to;
//	跳转类型
	private ArrayList<ListContent> contentList;
//	优惠券列表

	public void setId(int id) {
		this.id = id;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setAdv_url(String adv_url) {
		this.adv_url = adv_url;
	}
	public String getAdv_url() {
		return adv_url;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setTo(int to) {
		this.to = to;
	}
	public int getTo() {
		return to;
	}
	public void setContentList(ArrayList<ListContent> contentList) {
		this.contentList = contentList;
	}
	public ArrayList<ListContent> getContentList() {
		return contentList;
	}
}
