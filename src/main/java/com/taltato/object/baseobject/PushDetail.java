package com.taltato.object.baseobject;

/**
 * A pushed notice: title and des are shown, type and typeID say what it opens.
 */
public class PushDetail {
	private int type;
//	类型
	private String typeID = "";
//	类型ID
	private String des = "";
//	描述
	private String title = "";
//	标题

	public void setType(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}
	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}
	public String getTypeID() {
		return typeID;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public String getDes() {
		return des;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
}
