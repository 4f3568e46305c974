/*
 * Turns a list of BizArea objects into cells built from the alitem layout, each showing the area's
 * name. areaAdapter uses it to fill the grid nested inside each of its rows. A fresh view is
 * inflated on every call and read through a BrandListViewCache.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.adapter.viewcache.BrandListViewCache;
import com.taltato.context.ContextApplication;
import com.taltato.object.baseobject.BizArea;

import java.util.List;

public class aeralistAdapter extends ArrayAdapter<BizArea> {

	public ContextApplication app;


	public aeralistAdapter(Activity activity, List<BizArea> newsList
			) {
		super(activity, 0, newsList);
		app = (ContextApplication) activity.getApplication();
	}

	/**
	 * 每一项的显示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Exceptions are swallowed, and the method then returns whatever convertView held at that
		// moment.
		try{
			BrandListViewCache viewCache;

				convertView = ((Activity) getContext()).getLayoutInflater()
					.inflate(R.layout.alitem, null);
				viewCache = new BrandListViewCache(convertView);

		TextView name = viewCache.getName();
		name.setText(this.getItem(position).getName());
		name.setSelected(true);
	} catch (Exception e) {
	}
	return convertView;
	}

}
