/*
 * Ordered holder for groupon deals, with grouponNum counting additions and a setter that swaps in
 * a whole list.
 */
package com.taltato.object.Listobject;

import com.taltato.object.baseobject.Groupon;

import java.util.ArrayList;
import java.util.List;

public class GrouponList {
	private List<Groupon> grouponList;
	private int grouponNum;

	public GrouponList() {
		grouponList = new ArrayList<Groupon>();
		grouponNum = 0;
	}

	public void clear() {
		grouponList.clear();
		grouponNum = 0;
	}

	public int addItem(Groupon groupon) {
		grouponList.add(groupon);
		grouponNum++;
		return grouponNum;
	}

	public Groupon getItem(int index) {
		return grouponList.get(index);
	}

	public List<Groupon> getAllItems() {
		return grouponList;
	}

	public int getCount() {
		return grouponNum;
	}

	/**
	 * Swaps the backing list but leaves grouponNum as it was, so getCount no longer follows the
	 * new list's size until clear resets it.
	 */
	public void setGrouponList(List<Groupon> grouponList) {
		this.grouponList = grouponList;
	}

	public List<Groupon> getGrouponList() {
		return grouponList;
	}
}
