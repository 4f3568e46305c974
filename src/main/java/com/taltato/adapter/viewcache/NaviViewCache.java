/*
 * Holds one navigation item view and returns its name text and background layout; each is found by
 * id inside baseView whenever it is requested.
 */
package com.taltato.adapter.viewcache;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltato.activity.R;

/**
 * the NaviViewAdapter cache.
 *
 */
public class NaviViewCache{
	private TextView name;//选择项名称
	private LinearLayout back;//选择项背景
	
	public View baseView;

	public NaviViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getName() {
		name = (TextView) baseView.findViewById(R.id.name);
		return name;
	}

	/**
	 * Returns the background LinearLayout found under R.id.tabb.
	 */
	public LinearLayout getImage() {
		back = (LinearLayout) baseView.findViewById(R.id.tabb);
		return back;
	}
}
