/*
 * Lists share targets from ShareItem objects, each row showing a logo, a name and a checked or
 * unchecked marker. Rows are reused whenever the ListView supplies a convertView. Because of that,
 * the logo, name and marker are all set again on every call, so nothing from the item a reused row
 * showed before is left behind.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.object.baseobject.ShareItem;

import java.util.List;

public class ShareListAdapter extends ArrayAdapter<ShareItem> {
   
  RadioGroup rg;
  public ShareListAdapter(Activity activity, List<ShareItem> newsList){
	  super(activity,0,newsList);
  }
  public View getView(int position, View convertView, ViewGroup parent) {
	  if (convertView==null) {
		  
		convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.sharelist_item, null);
	  }
		ShareItem item = this.getItem(position);
		ImageView imageView =(ImageView)convertView.findViewById(R.id.logo);
		// Item ids 1, 2 and 3 each pick a fixed logo drawable. Any other id clears the background
		// with resource 0, so a reused row does not keep an earlier logo.
		switch (item.getId()) {
		case 1:
			imageView.setBackgroundResource(R.drawable.sina);
			break;
        case 2:
        	imageView.setBackgroundResource(R.drawable.kaixin);
			break;
        case 3:
        	imageView.setBackgroundResource(R.drawable.message);
			break;
		default:
			imageView.setBackgroundResource(0);
			break;
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv);
		name.setText(item.getName());
		ImageView tplle= (ImageView) convertView.findViewById(R.id.radio);
		// isCheck decides which of the two marker drawables the radio image gets, again set on
		// every call so recycled rows stay consistent.
		if(item.isCheck())
			tplle.setBackgroundResource(R.drawable.r_y);
		else tplle.setBackgroundResource(R.drawable.r_n);
		
	return convertView;
  }
}
