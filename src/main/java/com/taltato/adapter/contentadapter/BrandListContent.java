/*
 * Holds the image address, title, description, id, ranking number and unread count for one brand
 * list entry through plain getters and setters; every string starts empty and every int at zero.
 */
package com.taltato.adapter.contentadapter;

public class BrandListContent {
	
		private String imageUrl = "";
	 	 private String tile="";
	 	 private String des="";
	 	 /**
	 	  * Static, so one value is shared by every BrandListContent; a change made through any
	 	  * instance shows in all of them.
	 	  */
	 	 private static int isImageLoaded = 0; // 标底图片是否加载完成
	 	 private int id;
	 	 private int total = 0; //排名数字
	 	 private int unreadCount = 0;
	 	 public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	 	 
	 	public void setTile(String tile) {
			this.tile = tile;
		}

		public String getTile() {
			return tile;
		}
		
		public void setDes(String des) {
			this.des = des;
		}
		
		public String getDes() {
			return des;
		}

		public void setIsImageLoaded(int isImageLoaded) {
			BrandListContent.isImageLoaded = isImageLoaded;
		}

		public int getIsImageLoaded() {
			return isImageLoaded;
		}

		

		public void setTotal(int total) {
			this.total = total;
		}

		public int getTotal() {
			return total;
		}

		public void setUnreadCount(int unreadCount) {
			this.unreadCount = unreadCount;
		}

		public int getUnreadCount() {
			return unreadCount;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
}
