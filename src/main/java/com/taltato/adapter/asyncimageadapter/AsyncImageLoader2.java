package com.taltato.adapter.asyncimageadapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The one network loader of the recommended banners (ChannelBjActivity): loadPortrait puts the
 * picture of a url into an ImageView, now when it is loaded already, else when it arrives.
 */
public class AsyncImageLoader2 extends AsyncImageLoader {

	private static AsyncImageLoader2 instance;

	public static synchronized AsyncImageLoader2 getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader2();
		}
		return instance;
	}

	public void loadPortrait(final String url, final ImageView imageView) {
		// the view shows the url asked last, also when an earlier picture arrives later
		imageView.setTag(url);
		Drawable drawable = loadDrawable(url, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageUrl.equals(imageView.getTag())) {
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		}
	}
}
