/*
 * Shows brand names using the cqditem layout, reusing rows and keeping each row's NaviViewCache in
 * its view tag. The constructor also stores the given list in the static field list. That field
 * can therefore be read without an adapter instance, and it holds whichever list was passed to the
 * most recently constructed cqdAdapter.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.adapter.viewcache.NaviViewCache;
import com.taltato.context.ContextApplication;
import com.taltato.object.baseobject.Brand;

import java.util.List;

public class cqdAdapter extends ArrayAdapter<Brand> {

	/**
	 * Static, so it is shared across all instances, and each constructor call replaces it. getView
	 * itself reads items through getItem rather than this field.
	 */
	public static List<Brand> list;

	public ContextApplication app;

	/**
	 * 构造方法
	 * @param activity
	 * @param newsList
	 */
	public cqdAdapter(Activity activity, List<Brand> newsList) {
		super(activity, 0, newsList);
		app = (ContextApplication) activity.getApplication();
		this.list = newsList;
	}

	boolean isFirst = false;

	/**
	 * 每一项的显示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Exceptions while binding are swallowed, and convertView is returned as it stands.
		try {
			NaviViewCache viewCache;
			if (convertView == null) {
				convertView = ((Activity) getContext()).getLayoutInflater()
						.inflate(R.layout.cqditem, null);
				viewCache = new NaviViewCache(convertView);
				convertView.setTag(viewCache);
			} else {

				viewCache = (NaviViewCache) convertView.getTag();
			}
			TextView name = viewCache.getName();
			name.setText(this.getItem(position).getName());


		} catch (Exception e) {
		}
		return convertView;
	}

}
