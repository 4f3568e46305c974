/*
 * Binds FFSListContent items to ffslistitem rows that show the name, an underlined address and an
 * underlined phone number. Tapping the phone row opens a tel: URI with ACTION_VIEW. Tapping the
 * address row hands the name and getLl value to Commen.map. Listeners are attached again on every
 * bind, so a recycled row acts on the item it currently shows.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.adapter.contentadapter.FFSListContent;
import com.taltato.adapter.viewcache.FFSViewCache;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;

import java.util.List;

public class FastShopAdapter extends ArrayAdapter<FFSListContent> {

	public ContextApplication app;
	/**
	 * The activity is kept for startActivity and Commen.map in the click handlers.
	 */
	Activity activity;

	public FastShopAdapter(Activity activity, List<FFSListContent> newsList,
			ListView listViews) {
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
				convertView = lif.inflate(R.layout.ffslistitem, null);
				viewCache = new FFSViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (FFSViewCache) convertView.getTag();
			}
			// The position is captured as final so the click handlers can read the item later.
			final int id = position;
			TextView nameView = viewCache.getName();
			nameView.setText(getItem(position).getName());

			TextView addView = viewCache.getAdd();
			// The text is wrapped in <u> and parsed as HTML, so any markup inside the address or
			// phone text is interpreted as well.
			addView.setText(Html.fromHtml("<u>"+getItem(position).getAdd()+"</u>"));

			TextView telView = viewCache.getTel();
			telView.setText(Html.fromHtml("<u>"+getItem(position).getTel()+"</u>"));
			TableRow telr = viewCache.getTelr();
			// setOnClickListener replaces the previous listener, so a reused row never keeps a
			// handler for an old position.
			telr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A phone value of "12345" becomes "tel:12345". A failure, such as no
						// activity handling the intent, is swallowed.
						Uri uri = Uri.parse("tel:"
								+ getItem(id).getTel());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(it);
					} catch (Exception e) {
					}
				}
			});
			TableRow addr = viewCache.getAddr();
			addr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Commen.map(activity,
							getItem(id).getName(), getItem(id).getLl());
				}
			});
		} catch (Exception e) {

		}
		return convertView;
	}
};
