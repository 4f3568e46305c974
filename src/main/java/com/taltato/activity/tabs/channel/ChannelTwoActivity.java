/*
 * Shows a grid with a single channel tile that opens the fast channel screen. onCreate finds the
 * GridView and attaches the click listener, then requestChannelData builds the one-tile list and
 * adapter and sets it on the grid. Any tap stores channel type 2 in the static
 * ContextApplication.channelType and sets app.prePage to 3 before starting ChannelFastActivity.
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

public class ChannelTwoActivity extends Activity implements View.OnClickListener 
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
		// Reuses ChannelOneActivity's layout, so the grid is found under the same brandlist id.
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
	public void setListViewHeightBasedOnChildren(GridView listView, int s) {
		try{
	        int totalHeight = 0;
	        DisplayMetrics dm = new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics(dm);  
	  
	       
	        // 按屏幕密度计算s行的总高度
	        if(dm.densityDpi==120){
	        	// Example: at 120 dpi, 3 rows give 3*103-2 = 307 px.
	        	totalHeight=(s)*103-2;
	        }else if(dm.densityDpi==240){
	        	// For example, 2 rows at 240 dpi give 2*208-2 = 414 px. Densities other than 120,
	        	// 160 and 240 scale the 160 dpi height.
	        	totalHeight=(s)*208-2;
	        }else if(dm.densityDpi==160){
	        	totalHeight=(s)*128-2;
	        }else{
	        	// The cast truncates, so a fractional height such as 1.5*128 = 192.0 per row
	        	// rounds down before the 2 px is subtracted.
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
			// Hides the shared delete control on each resume; exceptions are ignored.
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
				// The position is ignored because the grid holds only one tile.
				ContextApplication.channelType = 2;
				app.prePage=3;
				Intent it = new Intent();
				it.setClass(ChannelTwoActivity.this,ChannelFastActivity.class);
				startActivity(it);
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
		list.clear();
		try {	
				// Runs once with i = 4, so the tile's id and image name ("channel4") continue
				// after ChannelOneActivity's 0 to 3.
				for(int i=4;i<5;i++){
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
