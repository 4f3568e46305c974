/*
 * Serializable list of WidgetCoupon items whose count is kept in step with each add and remove.
 */
package com.taltato.object.Listobject;

import com.taltato.object.baseobject.WidgetCoupon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WidgetList implements Serializable{
    /**
     * Fixed, so serialized forms keep matching while the class changes.
     */
    private static final long serialVersionUID=3567337129830058134L;
	
	
	public WidgetList() {
		list = new ArrayList<WidgetCoupon>();
	}
	
	public int addItem(WidgetCoupon item) {
		list.add(item);
		count++;
		return count;
	}
	
	/**
	 * An out-of-range index throws from list.remove before count is decremented, so the count
	 * stays unchanged.
	 */
	public int RemoveItem(int i){
		list.remove(i);
		count--;
		return count;
	}

	public WidgetCoupon getItem(int index) {
		return list.get(index);
	}
	
	public List<WidgetCoupon> getAllItems() {
		return list;
	}

	public int getCount() {
		return count;
	}


	private List<WidgetCoupon> list;
	private int count = 0;

}
