package com.taltato.object.baseobject;

/**
 * One brand row in a list: the BrandDetail fields (id, name, image_url, description,
 * unreadCount) plus the number of coupons and whether the row is ticked. Some screens also
 * use it as a plain id/name/image row.
 */
public class Brand extends BrandDetail {
	private int total;
//	优惠券数量
	private boolean selected = false;
//	是否选中

	public void setTotal(int total) {
		this.total = total;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isSelected() {
		return selected;
	}
}
