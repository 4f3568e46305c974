/*
 * Hosts the channel screen as a TabActivity whose tabs are embedded activities started by Intent,
 * and switches them from custom buttons instead of the TabWidget indicators. onCreate wires the
 * tab host, then initView finds the buttons and init adds the tabs and picks the first one shown.
 * initView must run before init, because init restyles the buttons. Each button click changes the
 * tab and repaints every button so only the chosen one has the tabb_p background and green text.
 * The third tab and its button are used only when ContextApplication.cityId is 1101.
 */
package com.taltato.activity.tabs.channel;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.adapter.view.AnimationTabHost;
import com.taltato.context.ContextApplication;

public class ChannelActivity extends TabActivity implements
		TabHost.OnTabChangeListener, View.OnClickListener {
	public Button tuijian, fast,yuangong;
	private TabWidget mTabWidget;
	/**
	 * Set in onCreate to the most recently created instance, so static callers reach the live
	 * activity.
	 */
	public static ChannelActivity myActivity;
	private ContextApplication app;
	private FrameLayout frameLayout;
	/**
	 * Target index written by the fling handler just before it switches tabs.
	 */
	private int currentTabID = 0;
	// 存放tabHost对象的变量
	private AnimationTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_tab_host);
		myActivity = this;
		app = (ContextApplication) getApplication();

		// 找到tabHost对象
		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mTabHost.setOnTabChangedListener(this);
		app = (ContextApplication) getApplication();
		// Buttons must exist before init runs, because the is_fast branch of init restyles them.
		initView();

		init();

		// The title view belongs to MainActivity.group's layout, not this activity's, so that
		// group must already be set.
		TextView title = (TextView) MainActivity.group.findViewById(R.id.title);

		title.setText("推荐");
		app.typeSelect.setVisibility(View.INVISIBLE);
		frameLayout = mTabHost.getTabContentView();
		// Alpha 150 of 255 makes the blue background partly see-through.
		mTabHost.setBackgroundColor(Color.argb(150, 22, 70, 150));
	}

	private void init() {
		setIndicator("编辑推荐", 0, new Intent(this, ChannelBjActivity.class));
		setIndicator("快餐", 1, new Intent(this, ChannelFastActivity.class));
		// Tab index 2 exists only for city 1101, the same condition initView uses to make the
		// yuangong button clickable.
		if(ContextApplication.cityId == 1101){
			setIndicator("员工特惠", 2, new Intent(this, ChannelFast1Activity.class));
		}
		mTabHost.setOpenAnimation(true);
		// With is_fast, tab 1 opens and its button is highlighted; otherwise tab 0 keeps the
		// highlight initView gave tuijian.
		if (ContextApplication.is_fast) {
			mTabHost.setCurrentTab(1);
			fast.setBackgroundResource(R.drawable.tabb_p);
			fast.setTextColor(0xff367300);
			tuijian.setBackgroundResource(R.drawable.tabb);
			tuijian.setTextColor(0xff313131);
			yuangong.setBackgroundResource(R.drawable.tabb);
			yuangong.setTextColor(0xff313131);
		} else {
			mTabHost.setCurrentTab(0);
		}
		
	}

	public void initView() {
		tuijian = (Button) findViewById(R.id.tuijian);
		// Starts highlighted to match tab 0, the default tab.
		tuijian.setBackgroundResource(R.drawable.tabb_p);
		tuijian.setTextColor(0xff367300);
		fast = (Button) findViewById(R.id.fast);
		fast.setTextColor(0xff313131);
		fast.setOnClickListener(this);
		tuijian.setOnClickListener(this);
		
		
		// In other cities the button is hidden and gets no listener, so tab 2 cannot be reached by
		// click.
		if(ContextApplication.cityId==1101){
			 yuangong=(Button)findViewById(R.id.yuangong);
			 yuangong.setTextColor(0xff313131);
			 yuangong.setOnClickListener(this);
			 yuangong.setOnClickListener(this);
		}else{
			yuangong=(Button)findViewById(R.id.yuangong);
			yuangong.setVisibility(View.GONE);
		}
	}

	private void setIndicator(String strIndicator, int id, Intent intent) {
		// The tag is the tab's index as text ("0", "1", "2"); onTabChanged parses it back with
		// Integer.valueOf, so tags must stay numeric.
		String tabTag = String.valueOf(id);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabTag).setIndicator(
				strIndicator);
		tabSpec.setContent(intent);

		mTabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {
		int currentId = Integer.valueOf(tabId).intValue();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Swipe listener: a horizontal fling of at least 200 px moves one tab, wrapping at both ends.
	 */
	private class TabHostTouch extends
			GestureDetector.SimpleOnGestureListener {
		// 最小移动距离
		private static final int ON_TOUCH_DISTANCE = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// 向右滑动，切换到上一个
			if ((e1.getX() - e2.getX()) <= -ON_TOUCH_DISTANCE) {
				// Example: on tab 0 of 3 tabs, a right swipe gives -1, which wraps to the last
				// tab, 2.
				currentTabID = mTabHost.getCurrentTab() - 1;
				if (currentTabID < 0) {
					currentTabID = mTabHost.getTabCount() - 1;
				}
				// 向左滑动，切换到下一个
			} else if ((e1.getX() - e2.getX()) >= ON_TOUCH_DISTANCE) {
				currentTabID = mTabHost.getCurrentTab() + 1;
				if (currentTabID >= mTabHost.getTabCount()) {
					currentTabID = 0;
				}
			}

			mTabHost.setCurrentTab(currentTabID);
			// Returning false leaves the fling unconsumed for other handlers.
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		
		// Button ids map to tab indexes 0, 1 and 2, the order init adds the tabs in.
		switch (v.getId()) {
		case R.id.tuijian:
			mTabHost.setCurrentTab(0);
			tuijian.setBackgroundResource(R.drawable.tabb_p);
			tuijian.setTextColor(0xff367300);
			fast.setBackgroundResource(R.drawable.tabb);
			fast.setTextColor(0xff313131);
			yuangong.setBackgroundResource(R.drawable.tabb);
			yuangong.setTextColor(0xff313131);
			break;
		case R.id.fast:
			mTabHost.setCurrentTab(1);
			fast.setBackgroundResource(R.drawable.tabb_p);
			fast.setTextColor(0xff367300);
			tuijian.setBackgroundResource(R.drawable.tabb);
			tuijian.setTextColor(0xff313131);
			yuangong.setBackgroundResource(R.drawable.tabb);
			yuangong.setTextColor(0xff313131);
			break;
		case R.id.yuangong:
			mTabHost.setCurrentTab(2);
			yuangong.setBackgroundResource(R.drawable.tabb_p);
			yuangong.setTextColor(0xff367300);
			tuijian.setBackgroundResource(R.drawable.tabb);
			tuijian.setTextColor(0xff313131);
			fast.setBackgroundResource(R.drawable.tabb);
			fast.setTextColor(0xff313131);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Only request code 1 with RESULT_OK is handled; an "exit" state is passed up to this
			// activity's own caller before finishing, so the exit travels up the activity stack.
			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					// Null data or a missing "state" extra throws here; the empty catch swallows
					// it and the activity stays open.
					if(data.getStringExtra("state").equals("exit")){
						Bundle bd = new Bundle();
						bd.putString("state", "exit");
						Intent it = new Intent();
						it.putExtras(bd);
						setResult(RESULT_OK, it);
						this.finish();
					}
				}
			}
		} catch (Exception e) {

		}
	}

}
