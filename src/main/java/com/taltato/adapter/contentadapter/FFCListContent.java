/*
 * Carries one list entry's image address, title, id, time text and shop id through plain getters
 * and setters, with strings starting empty and ints at zero.
 */
package com.taltato.adapter.contentadapter;

public class FFCListContent {
	
	private String imageUrl = "";
 	private String tile="";
 	private static int isImageLoaded = 0; // 标底图片是否加载完成
 	private int id;
 	private String time = "";
 	private int shopId;
 	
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
		

		/**
		 * Writes the static field, so the new value replaces the one seen by every FFCListContent
		 * instance.
		 */
		public void setIsImageLoaded(int isImageLoaded) {
			FFCListContent.isImageLoaded = isImageLoaded;
		}

		public int getIsImageLoaded() {
			return isImageLoaded;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getTime() {
			return time;
		}

		public void setShopId(int shopId) {
			this.shopId = shopId;
		}

		public int getShopId() {
			return shopId;
		}
		

}
