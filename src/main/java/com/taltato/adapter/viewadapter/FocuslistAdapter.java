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
import com.taltato.adapter.viewcache.BrandViewCache;
import com.taltato.object.baseobject.Brand;
import com.taltato.utils.GraphicUtils;

import java.util.List;

/**
 * 我关注的品牌: one row per followed brand (layout focuslist) with its logo from the network, its
 * name and its unread message count (num, hidden when there is none). list is the adapter's own
 * list, so removing from it and calling notifyDataSetChanged drops a row. The ListView twin of
 * DragViewAdapter, which shows brands in a GridView without counts.
 */
public class FocuslistAdapter extends ArrayAdapter<Brand> {

	public List<Brand> list;
	private ListView listView;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public FocuslistAdapter(Activity activity, List<Brand> list, ListView listView) {
		super(activity, 0, list);
		this.list = list;
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandViewCache viewCache;
		if (convertView == null) {
			LayoutInflater lif = ((Activity) getContext()).getLayoutInflater();
			convertView = lif.inflate(R.layout.focuslist, null);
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
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(GraphicUtils
										.getRoundedCornerBitmap(imageDrawable,
												10));
							}
						}
					});
			if (cachedImage == null) {
				logoView.setImageResource(R.drawable.loading);
			} else {
				logoView.setImageDrawable(GraphicUtils.getRoundedCornerBitmap(
						cachedImage, 10));
			}
			viewCache.getName().setText(getItem(position).getName());
			TextView count = viewCache.getCount();
			if (getItem(position).getUnreadCount() > 0) {
				count.setVisibility(View.VISIBLE);
				count.setText(getItem(position).getUnreadCount() + "");
			} else {
				count.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
