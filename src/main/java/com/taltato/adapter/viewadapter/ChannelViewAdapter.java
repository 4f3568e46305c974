/*
 * Feeds a grid with Brand cells, holding a BrandViewCache in each cell's tag. Each brand's
 * image_url is not fetched. It is used as the name of a drawable resource, found by reflection on
 * R.drawable and set as the cell's background. Lookup failures are printed and the cell is
 * returned unchanged.
 */
package com.taltato.adapter.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.taltato.activity.R;
import com.taltato.adapter.viewcache.BrandViewCache;
import com.taltato.object.baseobject.Brand;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ChannelViewAdapter extends BaseAdapter {
	private LayoutInflater lif;
	public List<Brand> list = new ArrayList<Brand>();

	public ChannelViewAdapter(Context c, GridView girdView, List<Brand> lists) {
		lif = LayoutInflater.from(c);
		// The caller's list reference is kept, so later changes to that list show up in getCount
		// and getItem.
		list = lists;
	}

	// 该Adapter中items的总数
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are not stable if the list is reordered.
		return position;
	}

	// Adapter中的核心方法，作用是根据position返回对应的Widget View对象

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandViewCache viewCache;
		if (convertView == null) {
			convertView = lif.inflate(R.layout.channelgridviewcell, null);
			viewCache = new BrandViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (BrandViewCache) convertView.getTag();
		}
		try {

			final ImageView logoView = viewCache.getLogoView();
			logoView.setTag(list.get(position).getImage_url());

			// 按名称在本地资源中查找图标
			Field f = R.drawable.class.getDeclaredField(list.get(position).getImage_url());
			int i = f.getInt(R.drawable.class);
			logoView.setBackgroundResource(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
