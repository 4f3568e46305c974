/*
 * Renders brand search results as single-line rows: getView inflates the brandsearchitem layout,
 * wraps it in a BrandListViewCache, shows the brand's name and shades alternate rows. The
 * Application is cast to ContextApplication in the constructor, so the host activity must run
 * under that application class or construction throws ClassCastException.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.adapter.viewcache.BrandListViewCache;
import com.taltato.context.ContextApplication;
import com.taltato.object.baseobject.Brand;

import java.util.List;

/**
 * 搜索专用的品牌列表
 */
public class SearchBrandListAdapter extends ArrayAdapter<Brand> {

	public ContextApplication app;


	public SearchBrandListAdapter(Activity activity, List<Brand> newsList,
			int viewType) {
		super(activity, 0, newsList);
		app = (ContextApplication) activity.getApplication();
	}

	/**
	 * 每一项的显示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Any exception while building the row is swallowed, and whatever convertView holds at
		// that point is returned.
		try{
			BrandListViewCache viewCache;

			convertView = ((Activity) getContext()).getLayoutInflater()
			.inflate(R.layout.brandsearchitem, null);
			viewCache = new BrandListViewCache(convertView);

		// 奇偶行交替背景色
		if(position % 2 ==0){
			viewCache.baseView.setBackgroundColor(Color.WHITE);
		}else{
			viewCache.baseView.setBackgroundColor(0xfff3fbda);	
		}

		TextView name = viewCache.getName();
		name.setText(this.getItem(position).getName());
		name.setSelected(true);
	} catch (Exception e) {
	}
	return convertView;
	}

}
