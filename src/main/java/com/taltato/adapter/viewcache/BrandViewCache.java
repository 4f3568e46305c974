/*
 * Holds one brand grid cell view and returns its name, logo and count children; each getter runs
 * findViewById on baseView again and overwrites the matching field before returning it.
 */
package com.taltato.adapter.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltato.activity.R;

/**
 * brand grid adapter cache
 *
 */
public class BrandViewCache {
	private TextView count;//数量
	private TextView name;//名字
	private ImageView logo;//带下拉更新的imageview
	
	public View baseView;

	public BrandViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getName() {
		name = (TextView) baseView.findViewById(R.id.name);
		return name;
	}

	/**
	 * Looks up R.id.image, the same id the other caches use for their picture.
	 */
	public ImageView getLogoView() {
		logo = (ImageView) baseView.findViewById(R.id.image);
		return logo;
	}

	public TextView getCount() {
		count = (TextView) baseView.findViewById(R.id.num);
		return count;
	}
}
