/*
 * Shows a strip of tab labels from a string list using tabitem views. While isFirst is false,
 * position 0 is drawn as selected, with the tabb_p background and green text. Every other position
 * gets the plain tabb background and dark grey text.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.adapter.viewcache.NaviViewCache;
import com.taltato.context.ContextApplication;

import java.util.List;

public class NaviViewAdapter extends ArrayAdapter<String> {

	public ContextApplication app;

	/**
	 * Set to true, no tab is highlighted, because only position 0 while this is false gets the
	 * selected style.
	 */
	boolean isFirst=false;
	public NaviViewAdapter(Activity activity, List<String> list) {

		super(activity, 0, list);
		app = (ContextApplication) activity.getApplication();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			NaviViewCache viewCache;
			if (convertView == null) {
				LayoutInflater lif = ((Activity) getContext())
						.getLayoutInflater();
						convertView = lif.inflate(R.layout.tabitem, null);
						viewCache = new NaviViewCache(convertView);
						convertView.setTag(viewCache);
			} else {
				viewCache = (NaviViewCache) convertView.getTag();
			}
			LinearLayout tabb= viewCache.getImage();
			TextView textViewTitlet = viewCache.getName();
			textViewTitlet.setText(getItem(position));
			// Both branches set the background and the colour, so a recycled view never keeps the
			// selected look from an earlier position.
			if(!isFirst&&position==0){
				tabb.setBackgroundResource(R.drawable.tabb_p);
				textViewTitlet.setTextColor(0xff367300);
			}else{
				tabb.setBackgroundResource(R.drawable.tabb);
				textViewTitlet.setTextColor(0xff313131);
			}
		} catch (Exception e) {
		}
		return convertView;
	}
	
	
	
	
};
