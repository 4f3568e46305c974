/*
 * Lists brands using the flitem layout, showing each name beside an icon whose drawable depends
 * only on the row's position. A new row is inflated on every call and wrapped in a
 * BrandListViewCache, which supplies both the name view and the icon view.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.adapter.viewcache.BrandListViewCache;
import com.taltato.context.ContextApplication;
import com.taltato.object.baseobject.Brand;

import java.util.List;

/**
 * 品牌列表
 */
public class flgAdapter extends ArrayAdapter<Brand> {

	public ContextApplication app;

	/**
	 * 构造方法
	 * @param activity
	 * @param newsList
	 * @param viewType
	 */
	public flgAdapter(Activity activity, List<Brand> newsList,
			int viewType) {
		super(activity, 0, newsList);
		app = (ContextApplication) activity.getApplication();
	}
	/**
	 * 每一项的显示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandListViewCache viewCache;
	
		// Any exception is swallowed, and the method then returns whatever convertView holds at
		// that point.
		try {
		convertView = ((Activity) getContext()).getLayoutInflater()
				.inflate(R.layout.flitem, null);
	   viewCache = new BrandListViewCache(convertView);
	 
		TextView name = viewCache.getName();
		name.setText(this.getItem(position).getName());
		name.setSelected(true);
		
		ImageView check = viewCache.getCheck();
		
		// Positions 0 to 4 each get a fixed drawable, in the order sl10, sl11, sl13, sl12, sl14.
		// From position 5 on, the icon keeps the background of the freshly inflated layout.
		if(position == 0){
			check.setBackgroundResource(R.drawable.sl10);
		}
		else if(position == 1){
			check.setBackgroundResource(R.drawable.sl11);
		}
		else if(position == 2){
			check.setBackgroundResource(R.drawable.sl13);
		}
		else if(position == 3){
			check.setBackgroundResource(R.drawable.sl12);
		}else if(position == 4){
			check.setBackgroundResource(R.drawable.sl14);
		}

	} catch (Exception e) {
	}
	return convertView;
	}

}
