/*
 * Shows Brand items as grid_item cells, each with a logo loaded by AsyncImageLoader1 and the brand
 * name. Before loading starts, the logo view is tagged with its image URL. The loader callback
 * then uses girdView.findViewWithTag to draw the rounded image only into a cell that still carries
 * that URL. A synchronous cached result is drawn at once. Otherwise a loading placeholder is shown
 * until the callback arrives.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.adapter.asyncimageadapter.AsyncImageLoader1;
import com.taltato.adapter.viewcache.BrandViewCache;
import com.taltato.object.baseobject.Brand;
import com.taltato.utils.GraphicUtils;

import java.util.List;

public class DragViewAdapter extends ArrayAdapter<Brand> {
	private GridView girdView;

	/**
	 * One loader is created per adapter and shared by every cell it binds.
	 */
	private AsyncImageLoader1 asyncImageLoader;

	public DragViewAdapter(Activity c, GridView girdViews, List<Brand> lists) {
		super(c, 0, lists);
		girdView = girdViews;
		asyncImageLoader = new AsyncImageLoader1();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandViewCache viewCache;
		if (convertView == null) {
			LayoutInflater lif = ((Activity) getContext()).getLayoutInflater();
			convertView = lif.inflate(R.layout.grid_item, null);
			viewCache = new BrandViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (BrandViewCache) convertView.getTag();
		}
		try {
			ImageView logoView = viewCache.getLogoView();
			// 网络图片加载
			logoView.setTag(getItem(position).getImage_url());
			Drawable cachedImage = asyncImageLoader.loadDrawable(
					getItem(position).getImage_url(),
					new AsyncImageLoader1.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) girdView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(GraphicUtils
										.getRoundedCornerBitmap(imageDrawable,
												10));
							}

						}
					});
			// Null means no image is ready yet, so the placeholder holds the spot. Images are
			// drawn with the corner radius of 10 used in the callback.
			if (cachedImage == null) {
				logoView.setImageResource(R.drawable.loading);
			} else {
				logoView.setImageDrawable(GraphicUtils.getRoundedCornerBitmap(
						cachedImage, 10));
			}
			TextView name = viewCache.getName();
			name.setText(getItem(position).getName());

		} catch (Exception e) {
			// After an exception the cell is returned partly bound.
			e.printStackTrace();
		}
		return convertView;
	}

}
