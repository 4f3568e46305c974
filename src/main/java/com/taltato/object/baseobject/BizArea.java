package com.taltato.object.baseobject;

/**
 * A business area of a city.
 */
public class BizArea {
	private int id;
//	商圈ID
	private int cityId;
//	所属城市ID
	private String name = "";
//	商圈名称

	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public int getCityId() {
		return cityId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
}
