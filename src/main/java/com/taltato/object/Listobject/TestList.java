/*
 * Holds TestData items in an ArrayList; addItem returns the running count after the add.
 */
package com.taltato.object.Listobject;

import com.taltato.object.TestData;

import java.util.ArrayList;
import java.util.List;

public class TestList {
	public TestList() {
		testList = new ArrayList<TestData>();
	}
	
	public int addItem(TestData item) {
		testList.add(item);
		num++;
		return num;
	}

	public TestData getItem(int index) {
		return testList.get(index);
	}
	
	/**
	 * Returns the backing list itself, not a copy.
	 */
	public List<TestData> getAllItems() {
		return testList;
	}

	public int getCount() {
		return num;
	}


	private List<TestData> testList;
	private int num = 0;

}
