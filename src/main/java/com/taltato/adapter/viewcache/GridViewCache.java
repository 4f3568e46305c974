/*
 * Holds one grid cell view and returns its single picture, looked up by R.id.image on each call.
 */
package com.taltato.adapter.viewcache;

import android.view.View;
import android.widget.ImageView;

import com.taltato.activity.R;

public class GridViewCache {
	private ImageView picture;
	public View baseView;

	public GridViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getPictureView() {
		picture = (ImageView) baseView.findViewById(R.id.image);
		return picture;
	}

}
