/*
 * Ordered holder for messages, with a count kept in step by addItem and clear.
 */
package com.taltato.object.Listobject;

import com.taltato.object.baseobject.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageList {
	private List<Message> list;
	private int count;

	public MessageList() {
		list = new ArrayList<Message>();
		count = 0;
	}

	/**
	 * Zeroes count with the list so that getCount matches the empty list.
	 */
	public void clear() {
		count = 0;
		list.clear();
	}

	public int addItem(Message message) {
		list.add(message);
		count++;
		return count;
	}

	public Message getItem(int index) {
		return list.get(index);
	}

	public List<Message> getAllItems() {
		return list;
	}

	public int getCount() {
		return count;
	}

}
