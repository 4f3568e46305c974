/*
 * Ordered holder for brands, with a count that addItem raises and clear resets to zero.
 */
package com.taltato.object.Listobject;

import com.taltato.object.baseobject.Brand;

import java.util.ArrayList;
import java.util.List;

public class BrandList {
	private List<Brand> list;
	private int count;

	public BrandList() {
		list = new ArrayList<Brand>();
		count = 0;
	}
	/**
	 * Resets count along with the list so that getCount stays equal to the size.
	 */
	public void clear(){
		count = 0;
		list.clear();
	}
	public int addItem(Brand brand) {
		list.add(brand);
		count++;
		return count;
	}

	public Brand getItem(int index) {
		return list.get(index);
	}

	public List<Brand> getAllItems() {
		return list;
	}

	public int getCount() {
		return count;
	}
}
