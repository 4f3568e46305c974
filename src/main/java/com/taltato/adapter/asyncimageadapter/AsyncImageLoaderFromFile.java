package com.taltato.adapter.asyncimageadapter;

import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.taltato.utils.GraphicUtils;

import java.io.File;

/**
 * 我的优惠券的图片: loads a coupon image from taltato/ on the sd card, where
 * DabaseOperateUtils.saveCouponImage put it when the coupon was collected (named by the url without its first
 * 7 and last 4 characters). A coupon whose image was never saved is fetched from its url. An
 * expired coupon (date, the days left, 0 or less) shows its image in grey.
 */
public class AsyncImageLoaderFromFile extends AsyncImageLoader {

	public Drawable loadDrawable(String imageUrl,
			final ImageCallbackFromFile imageCallback, final int date) {
		Drawable drawable = loadDrawable(imageUrl, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				imageCallback.imageLoaded(show(imageDrawable, date), imageUrl);
			}
		});
		if (drawable != null) {
			drawable = show(drawable, date);
		}
		return drawable;
	}

	private Drawable show(Drawable drawable, int date) {
		if (date <= 0) {
			return GraphicUtils.getGrayDraw(drawable);
		}
		return drawable;
	}

	@Override
	protected Drawable loadImage(String imageUrl) throws Exception {
		if (imageUrl.length() > 12
				&& Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory(), "taltato/"
					+ imageUrl.substring(7, imageUrl.length() - 4));
			if (file.exists()) {
				Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
				if (drawable != null) {
					return drawable;
				}
			}
		}
		return loadImageFromUrl(imageUrl);
	}

	public interface ImageCallbackFromFile extends ImageCallback {
	}
}
