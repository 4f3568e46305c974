/*
 * Holds one brand's details: id, name, image, description, unread message count, followers,
 * privilege text, message list and an attention flag.
 */
package com.taltato.object.baseobject;

import com.taltato.object.Listobject.MessageList;

public class BrandDetail {


	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getImage_url() {
		return image_url;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	public int getUnreadCount() {
		return unreadCount;
	}
	
	/**
	 * Text fields start as empty strings except vipService, which stays null until it is set.
	 */
	private int id;
//品牌ID
	private String name ="";
//	名称
	private String image_url = "";
//	图片
	private String description = "";
//	描述
	private int unreadCount;
//	资讯新消息数量
	private int followers;
//	关注人数
	private String vipService;
//	特权
	private MessageList messageList;
//	 资讯消息列表
	private int isAttention;

	public void setFollowers(int followers) {
		this.followers = followers;
	}
	public int getFollowers() {
		return followers;
	}
	public void setVipService(String vipService) {
		this.vipService = vipService;
	}
	public String getVipService() {
		return vipService;
	}
	public void setMessageList(MessageList messageList) {
		this.messageList = messageList;
	}
	public MessageList getMessageList() {
		return messageList;
	}
	public int getIsAttention() {
		return isAttention;
	}
	public void setIsAttention(int isAttention) {
		this.isAttention = isAttention;
	}

}
