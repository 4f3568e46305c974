package com.taltato.object.baseobject;

/**
 * A share target row (a share table row): id 1 新浪微博, 2 开心网, 3 短信; check says whether
 * it is ticked.
 */
public class ShareItem {
	private int id;
	private String name = "";
	private boolean check = false;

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
	public void setCheck(boolean check) {
		this.check = check;
	}
	public boolean isCheck() {
		return check;
	}
}
