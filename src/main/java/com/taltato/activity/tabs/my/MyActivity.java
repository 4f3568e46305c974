/*
 * Hosts two tabs, MyCouponActivity under tab id "0" and BrandActivity under tab id "1", switched
 * by the coupon and focus buttons that live in the layout of MainActivity.group. onClick selects a
 * tab and restyles the two buttons; onTabChanged recolors their text and each tab widget child.
 * The static myActivity holds the live instance, and onDestroy clears it and detaches the
 * listeners from the external buttons.
 */
package com.taltato.activity.tabs.my;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.adapter.view.AnimationTabHost;
import com.taltato.context.ContextApplication;

public class MyActivity extends TabActivity  implements TabHost.OnTabChangeListener,View.OnClickListener {
	
	public Button coupon;
	public Button focus;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to the instance being
	 * destroyed.
	 */
	public static MyActivity myActivity;
	
	private FrameLayout frameLayout;
	private ContextApplication app;
	private AnimationTabHost   mTabHost;
	private TabWidget          mTabWidget;
	private int                currentTabID = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_tab_host);
		myActivity =this;
		app = (ContextApplication) getApplication();
		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mTabHost.setOnTabChangedListener(this);
		app = (ContextApplication) getApplication();
		// initView must run before init: adding the first tab makes TabHost select it, which can
		// fire onTabChanged, and that uses coupon and focus.
		initView();
		init();
		frameLayout = mTabHost.getTabContentView();
	}
	
	@Override
	protected void onDestroy() {
		// The check keeps a newer instance that has already replaced myActivity from being
		// cleared, and from having its button listeners removed.
		if (myActivity == this) {
			myActivity = null;
			if (coupon != null) coupon.setOnClickListener(null);
			if (focus != null) focus.setOnClickListener(null);
		}
		super.onDestroy();
	}
	
	private void init(){
		setIndicator("", 0, new Intent(this,MyCouponActivity.class));
		setIndicator("", 1, new Intent(this,BrandActivity.class));
		mTabHost.setOpenAnimation(true);
		mTabHost.setCurrentTab(0); //显示默认标签
	}
	
	
	public void initView(){
		// These buttons belong to MainActivity.group rather than this layout, so their listeners
		// are removed in onDestroy.
		coupon      = (Button)MainActivity.group.findViewById(R.id.coupon);
		coupon.setBackgroundResource(R.drawable.my_sle);
		coupon.setTextColor(0xffe45904);
		focus     = (Button)MainActivity.group.findViewById(R.id.focus);
		focus.setTextColor(0xffaee98d);
		coupon.setOnClickListener(this);
		focus.setOnClickListener(this);
	}
	
	/**
	 * The label argument is not used; the tab id is the decimal index, for example 1 becomes "1",
	 * which onTabChanged parses back.
	 */
	private void setIndicator(String s, int id, Intent intent) {
		final Intent i = intent;
		String tabId = String.valueOf(id);
		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(tabId).setIndicator("").setContent(i);
		mTabHost.addTab(localTabSpec); //新增标签
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Assumes a numeric tag as produced by setIndicator; a non-numeric one would throw
		// NumberFormatException.
		int id = Integer.valueOf(tabId);
		if(id==0){
			coupon.setTextColor(0xffe45904);
			focus.setTextColor(0xffaee98d);
		}else{
			coupon.setTextColor(0xffaee98d);
			focus.setTextColor(0xffe45904);
		}

		// Relies on tab ids matching widget child positions: the child at the current index gets a
		// plain color and every other child gets the drawable.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			if (i == id) {
				mTabWidget.getChildAt(Integer.valueOf(i)).setBackgroundColor(0xffffff);
			} else {
				mTabWidget.getChildAt(Integer.valueOf(i)).setBackgroundResource(R.drawable.ss);
			}
		}
	}
	
	
	 private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {
			private static final int ON_TOUCH_DISTANCE = 80;
			public boolean onFling(final MotionEvent e1, final MotionEvent e2,float velocityX, float velocityY) {
				if (e1.getX() - e2.getX() <= -ON_TOUCH_DISTANCE) {
					currentTabID = mTabHost.getCurrentTab() - 1;
					if (currentTabID < 0) currentTabID = mTabHost.getTabCount() - 1;
				} else if (e1.getX() - e2.getX() >= ON_TOUCH_DISTANCE) {
					currentTabID = mTabHost.getCurrentTab() + 1;
					if (currentTabID >= mTabHost.getTabCount()) currentTabID = 0;
				}
				mTabHost.setCurrentTab(currentTabID);
			return false;
		 }
	}
	 
	 public boolean dispatchTouchEvent(MotionEvent ev) {
		 return super.dispatchTouchEvent(ev);
	 }
	 
	 
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.coupon:
				mTabHost.setCurrentTab(0);
				coupon.setBackgroundResource(R.drawable.my_sle);
				focus.setBackgroundColor(0xffffff);
			break;
		case R.id.focus:
			mTabHost.setCurrentTab(1);
			focus.setBackgroundResource(R.drawable.my_sle);
			coupon.setBackgroundColor(0xffffff);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Passes an "exit" result from request code 1 up to this activity's caller and then
			// finishes; null data or a missing extra throws, and the exception is swallowed.
			if (requestCode == 1 && resultCode == RESULT_OK&&data.getStringExtra("state").equals("exit")) {
				Bundle bd = new Bundle();  	
				bd.putString("state","exit");
				Intent it = new Intent();  	
				it.putExtras(bd);
				setResult(RESULT_OK, it);  
				finish();
			} 
		}catch(Exception e){}
	}
}
