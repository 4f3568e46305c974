/*
 * Builds an index of areas grouped by letter. Each row shows an AreaList's letter and, under it, a
 * GridView filled by aeralistAdapter with that AreaList's BizArea entries. Tapping an area stores
 * its id in the static ContextApplication.areaId and starts SearchResultActivity from the activity
 * kept in activitys. getView also counts the grid's rows, and setListViewHeightBasedOnChildren
 * turns that count and the screen density into an explicit grid height.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.activity.tabs.SearchResultActivity;
import com.taltato.adapter.viewcache.BrandListViewCache;
import com.taltato.context.ContextApplication;
import com.taltato.object.baseobject.AreaList;
import com.taltato.object.baseobject.BizArea;

import java.util.List;

public class areaAdapter extends ArrayAdapter<AreaList> {
	
	/**
	 * Used both to start SearchResultActivity and to read the display metrics for the grid height.
	 */
	Activity activitys;
	public  ContextApplication app;


	public areaAdapter(Activity activity, List<AreaList> newsList,
			int viewType) {
		super(activity, 0, newsList);
		app = (ContextApplication) activity.getApplication();
		activitys=activity;
	}

	/**
	 * 每一项的显示
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			BrandListViewCache viewCache;

			
			convertView = ((Activity) getContext())
					.getLayoutInflater().inflate(R.layout.areaitem, null);
			viewCache = new BrandListViewCache(convertView);

			TextView name = viewCache.getName();
			name.setText(this.getItem(position).getLetter());
        	name.setSelected(true);
        	GridView.OnItemClickListener fileViewClickListener=new GridView.OnItemClickListener()

    		{

    		          // Here parent is the nested GridView, so getItemAtPosition returns a BizArea
    		          // from aeralistAdapter. The cast and the launch are wrapped so that a
    		          // failure simply ignores the tap.
    		          public void onItemClick(AdapterView<?> parent, View view, int position, long id)

    		          {
    		        	try{
    		        	  // The id reaches SearchResultActivity only through this static field,
    		        	  // because the Intent below carries no extras.
    		        	  ContextApplication.areaId=((BizArea) parent.getItemAtPosition(position)).getId();
    		        	  Intent i=new Intent();
     	        		  i.setClass(activitys, SearchResultActivity.class);
     	        		  activitys.startActivity(i);
    		        	}catch(Exception e) {}
    		        }
    		  };//end of fileViewClickListener

		  		GridView list = (GridView) convertView
		  		.findViewById(R.id.list);
		  		list.setOnItemClickListener(fileViewClickListener);
		  		aeralistAdapter aeralistAdapters = new aeralistAdapter(activitys,((AreaList)this.getItem(position)).getAreas());
		        list.setAdapter(aeralistAdapters); 
		        // 每行两项，计算行数
		        int c=((AreaList)this.getItem(position)).getAreas().size()/2;
		        if(((AreaList)this.getItem(position)).getAreas().size()%2==1){
		        	c=c+1;
		        }
		        setListViewHeightBasedOnChildren(list,c);
			
			

		} catch (Exception e) {
		}
		return convertView;
	}
	
	
	/**
	 * Height is s rows times a fixed per-row step for 120, 160, 240 and 320 dpi, minus 2; e.g. 3
	 * rows at 240 dpi give 3*70-2 = 208. Any other density scales the 160 dpi step by the display density.
	 */
	public void setListViewHeightBasedOnChildren(GridView listView,int s) {  
		try{
		        DisplayMetrics dm = new DisplayMetrics();
		
		        activitys.getWindowManager().getDefaultDisplay().getMetrics(dm);
		        
		        // 按屏幕密度估算每行高度
		        int totalHeight=0;
		        // For example, at 160 dpi, 3 rows give 3*40-2 = 118.
		        if(dm.densityDpi==120)
		        {
		        	totalHeight=s*30-2;
		        	
		        }
		        else if(dm.densityDpi==240)
		        {
		        	totalHeight=s*70-2;

		        }
		        else if(dm.densityDpi==160)
		        {
		        	totalHeight=s*40-2;

		        }
		        else if(dm.densityDpi==320)
		        {
		        	totalHeight=s*100-2;
		        }
		        else
		        {
		        	// For densities not listed above, the 160 dpi step is scaled by density. For
		        	// example, density 2.0 and 3 rows give (int)(3*40*2.0)-2 = 238.
		        	totalHeight=(int)(s*40*dm.density)-2;
		        }
	    // 获取ListView的布局参数  
	    ViewGroup.LayoutParams params = listView.getLayoutParams();   
	    // If the grid has no layout params yet, this line throws, and the catch leaves its height
	    // unchanged.
	    params.height = totalHeight;  
	    // 设置ListView的布局参数  
	    listView.setLayoutParams(params);
		}catch(Exception e) {}
	}  

}
