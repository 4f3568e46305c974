/*
 * Holds one list row view and returns its name, address and phone text views plus the two table
 * rows around them; every getter repeats findViewById on baseView and stores the result in its
 * field.
 */
package com.taltato.adapter.viewcache;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.taltato.activity.R;

/**
 * the FFS(find friend registed) listView adapter cache.
 *
 */
public class FFSViewCache {
	private TextView name;//名字
	private TextView add;//地址
	private TextView tel;//电话
	private TableRow addr;//若有地址TableRowVisibility为Visible
	private TableRow tellr;//若有电话TableRowVisibility为Visible
	
	public View baseView;

	public FFSViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getName() {
		name = (TextView) baseView.findViewById(R.id.name);
		return name;
	}

	public TextView getAdd() {
		add = (TextView) baseView.findViewById(R.id.add);
		return add;
	}

	public TextView getTel() {
		tel = (TextView) baseView.findViewById(R.id.tel);
		return tel;
	}
	public TableRow getAddr() {
		addr = (TableRow) baseView.findViewById(R.id.addr);
		return addr;
	}
	/**
	 * Searches for R.id.telr, while the text view inside that row comes from R.id.tel in getTel.
	 */
	public TableRow getTelr() {
		tellr = (TableRow) baseView.findViewById(R.id.telr);
		return tellr;
	}
}
