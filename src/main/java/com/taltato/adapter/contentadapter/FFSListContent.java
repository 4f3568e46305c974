package com.taltato.adapter.contentadapter;

import com.taltato.object.baseobject.ShopLocation;

/**
 * A store row of the fast-food and branch lists: a ShopLocation under the names the list
 * adapters use (id is shopID, add is shopAddress).
 */
public class FFSListContent extends ShopLocation {

	public void setId(int id) {
		setShopID(id);
	}

	public void setAdd(String add) {
		setShopAddress(add);
	}

	public String getAdd() {
		return getShopAddress();
	}
}
