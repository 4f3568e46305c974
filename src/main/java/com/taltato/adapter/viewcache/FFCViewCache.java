/*
 * Holds one list row view and returns its name, image and time children; each is found again by id
 * inside baseView whenever its getter is called.
 */
package com.taltato.adapter.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltato.activity.R;

/**
 * the FFC(find friend favorite) listView adapter cache.
 *
 */
public class FFCViewCache {
	private TextView name;//优惠券名字
	private TextView time;//优惠券过期时间
	private ImageView imageView;//带下拉更新的imageview
	
	public View baseView;

	public FFCViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getName() {
		name = (TextView) baseView.findViewById(R.id.name);
		return name;
	}

	public ImageView getImageView() {
		imageView = (ImageView) baseView.findViewById(R.id.image);
		return imageView;
	}

	/**
	 * The view stored here is replaced on the next getTime call, which looks the view up again
	 * from baseView.
	 */
	public void setTime(TextView time) {
		this.time = time;
	}

	public TextView getTime() {
		time = (TextView) baseView.findViewById(R.id.time);
		return time;
	}

}
