/*
 * Shows Message items as brandlistitem rows, keeping a BrandListViewCache in each row's tag for
 * reuse. Each row shows the message content, coloured by its status, and a "valid until" time
 * line. Any binding exception is swallowed and the row is returned as it stands.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.adapter.viewcache.BrandListViewCache;
import com.taltato.context.ContextApplication;
import com.taltato.object.baseobject.Message;
import com.taltato.utils.Utility;

import java.util.List;

public class BrandListItemAdapter extends ArrayAdapter<Message>{

	public ContextApplication app;
	public BrandListItemAdapter(Activity activity, List<Message> newsList,
			int viewType) {
		super(activity, 0, newsList);
		// The cast throws unless the activity's application is a ContextApplication.
		app=(ContextApplication)activity.getApplication();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			BrandListViewCache viewCache;
			if (convertView == null) {

				LayoutInflater lif = ((Activity) getContext())
						.getLayoutInflater();
						convertView = lif.inflate(R.layout.brandlistitem, null);
						viewCache = new BrandListViewCache(convertView);
						convertView.setTag(viewCache);
			} else {
				viewCache = (BrandListViewCache) convertView.getTag();
			}
			TextView textViewTitlet = viewCache.getName();
			textViewTitlet.setText(getItem(position).getContent());
			textViewTitlet.setSelected(true);
			// Status 1 shows the content in orange, and every other status in grey.
			if(getItem(position).getStatus()==1){
				textViewTitlet.setTextColor(0xfff35f00);
			}else{
				textViewTitlet.setTextColor(0xff999999);
			}
			TextView textViewTime = viewCache.getTime();
			// The time value is turned into a string, formatted by Utility.getTimeShow, and
			// prefixed with "有效期至：" (valid until).
			textViewTime.setText("有效期至："+Utility.getTimeShow(getItem(position).getTime()+""));
		} catch (Exception e) {

		}
		return convertView;
	}
};
