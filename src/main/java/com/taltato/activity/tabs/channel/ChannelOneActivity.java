/*
 * Shows a grid of four fixed channel tiles and opens a channel screen for the tapped one. onCreate
 * finds the GridView and attaches the click listener, then requestChannelData builds the tile list
 * and adapter and sets it on the grid. A tap stores a channel number in the static
 * ContextApplication.channelType and sets app.prePage to 3 before starting the next activity.
 */
package com.taltato.activity.tabs.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.taltato.activity.R;
import com.taltato.adapter.viewadapter.ChannelViewAdapter;
import com.taltato.context.ContextApplication;
import com.taltato.object.Listobject.BrandList;
import com.taltato.object.baseobject.Brand;
import com.taltato.object.baseobject.Coupon;

import java.util.ArrayList;
import java.util.List;

public class ChannelOneActivity extends Activity implements View.OnClickListener 
	{
	boolean isFirstStart = true;
	int brandID;
	ContextApplication app;
	private GridView brandGridView;
	private List<Brand> list =new ArrayList<Brand>();
	
	ChannelViewAdapter dragViewAdapter;
	public ArrayList<Coupon> myCouponList;
	
	
	int index;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channelone);
		app = (ContextApplication) this.getApplication();
		index = 0;
		initGridView();
		requestChannelData();
		
	}
	public void initGridView() 
	{
		
		brandGridView = (GridView) findViewById(R.id.brandlist);
		brandGridView.setOnItemClickListener(fileViewClickListener);
		
	}
	/**
	 * Sets the grid height for s rows from fixed per-density row heights; any exception leaves the
	 * height unchanged.
	 */
	public void setListViewHeightBasedOnChildren(GridView listView, int s) {
		try{
	        int totalHeight = 0;
	        DisplayMetrics dm = new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics(dm);  
	  
	       
	        // 按屏幕密度计算s行的总高度
	        if(dm.densityDpi==120){
	        	// Row height per density, minus 2. For example, 3 rows at 160 dpi give 3*128-2 =
	        	// 382 px. Any other density scales the 160 dpi height.
	        	totalHeight=(s)*103-2;
	        }else if(dm.densityDpi==240){
	        	totalHeight=(s)*208-2;
	        }else if(dm.densityDpi==160){
	        	totalHeight=(s)*128-2;
	        }else{
	        	// Example: density 2.0 and 3 rows give (int)(3*128*2.0)-2 = 766 px.
	        	totalHeight=(int)((s)*128*dm.density)-2;
	        }
	        // 获取listview的布局参数
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        // 设置高度
	        params.height = totalHeight;
	        // 设置参数
	        listView.setLayoutParams(params);
		}catch (Exception e) {
		}
       
    }
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Hides the shared delete control whenever this screen comes forward; a failure, such
			// as a null view, is ignored.
			app.delete.setVisibility(View.INVISIBLE);
			isFirstStart = false;
		} catch (Exception e) {
		}
		
	}
	@Override
	public void onClick(View v) 
	{
		
	}
	//GridView的点击事件
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			try {
				// Positions 0, 1, 2 and 3 become types 1, 5, 3 and 4, since position 1 (type 2) is
				// remapped to 5.
				ContextApplication.channelType = position+1;
				if(ContextApplication.channelType==2){
					ContextApplication.channelType=5;
				}
				app.prePage=3;
				if(ContextApplication.channelType==5){
					// Type 5 needs a login: logged-in users go straight to the fast channel,
					// others first see GongKaActivity.
					if(ContextApplication.isGongKaLogin){
						Intent it = new Intent();
						it.setClass(ChannelOneActivity.this,ChannelFastActivity.class);
						startActivity(it);
					}else{
						ContextApplication.ff=0;
						Intent it = new Intent();
						it.setClass(ChannelOneActivity.this,GongKaActivity.class);
						// Request code 1 is the code ChannelActivity's onActivityResult checks
						// for.
						startActivityForResult(it, 1);
					}
				}else{
					Intent it = new Intent();
					it.setClass(ChannelOneActivity.this,ChannelFastActivity.class);
					startActivity(it);
				}
				
			} catch (Exception e) {
			}
			
		}
	};
	
	public void requestChannelData() 
	{
		getAdapter();
		brandGridView.setAdapter(dragViewAdapter);
	}
	BrandList brandList = new BrandList();
	
	private void getAdapter() {
		// Clearing first means a repeat call rebuilds the same four tiles instead of adding more.
		list.clear();
		try {	
				// Builds tiles with ids 0 to 3 and image names "channel0" to "channel3".
				for(int i=0;i<4;i++){
					@SuppressWarnings("unused")
					Brand con = new Brand();
					Brand con1 = new Brand();
					con1.setId(i);
					con1.setImage_url("channel"+i);
					list.add(con1);
				}
				dragViewAdapter = new ChannelViewAdapter(this,brandGridView,list);
				
			
		} catch (Exception e) {
		}
	}
}
