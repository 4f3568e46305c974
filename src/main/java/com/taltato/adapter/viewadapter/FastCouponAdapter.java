/*
 * Binds FFCListContent items to fastfoodlistitem rows, showing a title, a time and a logo loaded
 * from the network. The logo view is tagged with its URL, so the AsyncImageLoader callback can
 * find it through listView.findViewWithTag and draw the rounded image. When an image lands, the
 * callback marks the row's position in app.ImageLoadedFlag, the same array AroundlistAdapter
 * writes in viewType 0. Any binding exception is swallowed and the row is returned as far as it
 * got.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.adapter.asyncimageadapter.AsyncImageLoader;
import com.taltato.adapter.contentadapter.FFCListContent;
import com.taltato.adapter.viewcache.FFCViewCache;
import com.taltato.context.ContextApplication;
import com.taltato.utils.GraphicUtils;

import java.util.List;

public class FastCouponAdapter extends ArrayAdapter<FFCListContent> {

	/**
	 * 优惠券模式
	 */
	public static int MY_COUPON_ADAPTER=2;

	
	private ListView listView;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	public ContextApplication app;
	public FastCouponAdapter(Activity activity, List<FFCListContent> newsList,
			ListView listViews) {
		// Resource id 0 is passed because getView inflates fastfoodlistitem itself. The list view
		// is kept so callbacks can search it by tag.
		super(activity, 0, newsList);
		this.listView = listViews;
		app = (ContextApplication) activity.getApplication();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// The position is copied to a final local so the callback can write the flag for the
			// row it was started from.
			final int id = position;
			FFCViewCache viewCache;
			if (convertView == null) {
				LayoutInflater lif = ((Activity) getContext())
						.getLayoutInflater();
						convertView = lif.inflate(R.layout.fastfoodlistitem, null);
						viewCache = new FFCViewCache(convertView);
						convertView.setTag(viewCache);
			} else {
				viewCache = (FFCViewCache) convertView.getTag();
			}
			final ImageView logoView = viewCache.getImageView();
			String imageUrl = getItem(position).getImageUrl();
			// The tag is set before loading so the callback can match this view by URL.
			logoView.setTag(imageUrl);
			Drawable cachedImage = null;
			{
				// 网络图片加载
			cachedImage = asyncImageLoader.loadDrawable(imageUrl,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag
											.setImageDrawable(GraphicUtils
													.getRoundedCornerBitmap(
															imageDrawable, 10));

									try {
										// A null array is skipped, and an out-of-range position is
										// absorbed by the empty catch.
										if (app.ImageLoadedFlag != null) {
											app.ImageLoadedFlag[id] = 1;
										}
									} catch (Exception e) {
									}

								}

							}
						});
			}

			// The loading placeholder is shown until the callback supplies the image. A cached
			// image is drawn at once with radius 10.
			if (cachedImage == null) {
				logoView.setImageResource(R.drawable.loading);
			} else {
				logoView.setImageDrawable(GraphicUtils.getRoundedCornerBitmap(
						cachedImage, 10));
			}

				// 优惠券标题

				TextView textViewTitle = viewCache.getName();
				textViewTitle.setText(getItem(position).getTile());

				// The item's time text goes into the view the cache returns from getTime.
				TextView textViewDes = viewCache.getTime();

				textViewDes.setText(getItem(position).getTime());

		} catch (Exception e) {

		}
		return convertView;
	}
};
