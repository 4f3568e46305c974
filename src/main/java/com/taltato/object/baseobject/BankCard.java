package com.taltato.object.baseobject;

/**
 * A bank (id%10000==0) or one of its cards, as stored in the bank and bankcard tables.
 */
public class BankCard {
	private int id;
//	银行或银行卡ID
	private String bankName = "";
//	银行名称
	private String cardName = "";
//	卡名称
	private String imageUrl = "";
//	图片
	private int selected = 0;
//	是否选中：1选中，0未选中

	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBankName() {
		return bankName;
	}
	public void setCardName(String cardName) {
		this.cardName = cardName;
	}
	public String getCardName() {
		return cardName;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setSelected(int selected) {
		this.selected = selected;
	}
	public int getSelected() {
		return selected;
	}
}
