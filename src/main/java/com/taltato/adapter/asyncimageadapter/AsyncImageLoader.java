package com.taltato.adapter.asyncimageadapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 异步加载网络图片. loadDrawable answers at once with the image already loaded for that url, or
 * null: the image is then fetched on a worker thread and handed to the callback on the main
 * thread (the callbacks find their ImageView by the url set as its tag). A failed fetch calls
 * nobody back, so the row keeps its placeholder. The other loaders of this package reuse this one
 * and only change where an image comes from (loadImage).
 */
public class AsyncImageLoader {

	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/** Callbacks waiting for an image already being fetched, by key. */
	private HashMap<String, ArrayList<ImageCallback>> waiting = new HashMap<String, ArrayList<ImageCallback>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		if (imageUrl == null) {
			return null;
		}
		synchronized (this) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference != null) {
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
			ArrayList<ImageCallback> callbacks = waiting.get(imageUrl);
			if (callbacks != null) {
				// already being fetched: this callback is told too
				callbacks.add(imageCallback);
				return null;
			}
			callbacks = new ArrayList<ImageCallback>();
			callbacks.add(imageCallback);
			waiting.put(imageUrl, callbacks);
		}
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					drawable = loadImage(imageUrl);
				} catch (Exception e) {
				}
				final Drawable loaded = drawable;
				final ArrayList<ImageCallback> callbacks;
				synchronized (AsyncImageLoader.this) {
					if (loaded != null) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(loaded));
					}
					callbacks = waiting.remove(imageUrl);
				}
				if (loaded != null && callbacks != null) {
					handler.post(new Runnable() {
						public void run() {
							for (int i = 0; i < callbacks.size(); i++) {
								callbacks.get(i).imageLoaded(loaded, imageUrl);
							}
						}
					});
				}
			}
		}.start();
		return null;
	}

	/**
	 * Fetches the image for a key on the worker thread; here the key is its url. Null or an
	 * exception when there is none.
	 */
	protected Drawable loadImage(String imageUrl) throws Exception {
		return loadImageFromUrl(imageUrl);
	}

	public static Drawable loadImageFromUrl(String url) throws Exception {
		InputStream i = (InputStream) new URL(url).getContent();
		try {
			return Drawable.createFromStream(i, "src");
		} finally {
			i.close();
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
