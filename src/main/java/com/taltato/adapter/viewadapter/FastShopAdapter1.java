/*
 * Binds FFSListContent items to ffslistitem1 rows, reusing an FFSViewCache kept in the row tag.
 * The name, address and phone are shown as plain text, with no underline and no click handling.
 * Binding exceptions are swallowed.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.adapter.contentadapter.FFSListContent;
import com.taltato.adapter.viewcache.FFSViewCache;
import com.taltato.context.ContextApplication;

import java.util.List;

public class FastShopAdapter1 extends ArrayAdapter<FFSListContent> {

	public ContextApplication app;
	Activity activity;

	public FastShopAdapter1(Activity activity, List<FFSListContent> newsList,
			ListView listViews) {
		// The cast throws unless the activity's application is a ContextApplication.
		super(activity, 0, newsList);
		app = (ContextApplication) activity.getApplication();
		this.activity = activity;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			FFSViewCache viewCache;
			if (convertView == null) {
				LayoutInflater lif = ((Activity) getContext())
						.getLayoutInflater();
				convertView = lif.inflate(R.layout.ffslistitem1, null);
				viewCache = new FFSViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (FFSViewCache) convertView.getTag();
			}
			TextView nameView = viewCache.getName();
			nameView.setText(getItem(position).getName());

			TextView addView = viewCache.getAdd();
			// Address and phone are set as plain strings and not parsed as HTML.
			addView.setText(getItem(position).getAdd());

			TextView telView = viewCache.getTel();
			telView.setText(getItem(position).getTel());
			viewCache.getTelr();
			viewCache.getAddr();
		} catch (Exception e) {

		}
		return convertView;
	}
};
