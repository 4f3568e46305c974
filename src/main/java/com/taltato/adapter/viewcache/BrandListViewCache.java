/*
 * Wraps one brand list row view and returns its check icon, name and time children; each getter
 * looks the child up again by id in baseView on every call.
 */
package com.taltato.adapter.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltato.activity.R;

/**
 * ListView of Brand adapter cache
 *
 */
public class BrandListViewCache {
	private ImageView check;//若被关注ViewVisibility为Visible
	private TextView name;//名字
	private TextView time;//更新时间
	/**
	 * Public, so callers can reach the row view directly; every getter searches inside it.
	 */
	public View baseView;

	public BrandListViewCache(View baseView) {
		this.baseView = baseView;
	}
	public ImageView getCheck(){
		check = (ImageView)baseView.findViewById(R.id.check);
		return check;
	}
	public TextView getName() {
		name = (TextView) baseView.findViewById(R.id.name);
		return name;
	}
	public TextView getTime() {
		time = (TextView) baseView.findViewById(R.id.time);
		return time;
	}
}
