/*
 * Hosts a two-tab screen for one shop: tab 0 runs FastFoodCoupon and tab 1 runs FastFoodShop as
 * child activities started from intents. Two header buttons switch between those tabs, while a
 * bottom bar of image buttons jumps to a tab of MainActivity's tab host and finishes this screen
 * with an "exit" result. The instance publishes itself through the static activity field and
 * ContextApplication.branddetail so child screens can start activities for result through it, and
 * onActivityResult passes an "exit" result further up. The title comes from
 * ContextApplication.shopDetail, and a background task downloads the brand image.
 */
package com.taltato.activity.fastfood;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.adapter.view.AnimationTabHost;
import com.taltato.context.ContextApplication;

import java.io.InputStream;
import java.net.URL;

public class FastFoodActivity extends TabActivity implements
		TabHost.OnTabChangeListener, View.OnClickListener {
	private AnimationTabHost mTabHost;
	/**
	 * Set to the running instance at the end of onCreate; FastFoodCoupon starts its coupon screens
	 * through it, so their results come back to this activity.
	 */
	public static Activity activity;
	private ImageButton tabAround;
	private ImageButton tabMycoupon;
	private ImageButton tabCard;
	private ImageButton tabOther;
	private ImageButton tabSet;
	private Button back;
	private ContextApplication app;
	/**
	 * Target tab of the last fling computed in TabHostTouch.
	 */
	private int currentTabID = 0;
	private TabWidget mTabWidget;
	private FrameLayout frameLayout;
	private Button coupon;
	private Button shop;
	boolean isFast = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title must be requested before setContentView and its layout set after it, so
		// these three calls must keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fastfood_tab_host);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		try {
			// Read before init, which decides from it what to pass to the coupon tab; a missing
			// extra counts as true.
			isFast = getIntent().getBooleanExtra("isFast", true);
		} catch (Exception e) {
		}
		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);

		mTabHost.setOnTabChangedListener(this);
		ContextApplication.branddetail = this;
		app = (ContextApplication) getApplication();
		init();
		initView();
		activity = this;
		frameLayout = mTabHost.getTabContentView();
	}

	/**
	 * Written on the background thread by getShopImage; stays null when the download or decoding
	 * fails.
	 */
	Drawable d = null;

	private void init() {
		Intent i = new Intent();
		i.setClass(this, FastFoodCoupon.class);
		// FastFoodCoupon also defaults the extra to true, so adding it only in the false case
		// gives the same result as always adding it.
		if (!isFast) {
			i.putExtra("isFast", false);
		}
		setIndicator("", 0, i);
		setIndicator("", 1, new Intent(this, FastFoodShop.class));

		mTabHost.setOpenAnimation(true);
		mTabHost.setCurrentTab(0);

		this.coupon = ((Button) findViewById(R.id.tab_coupon));
		this.coupon.setBackgroundResource(R.drawable.my_sle);
		this.coupon.setTextColor(Color.BLACK);
		this.shop = ((Button) findViewById(R.id.shop));
		this.shop.setTextColor(Color.BLACK);
		this.coupon.setOnClickListener(this);
		this.shop.setOnClickListener(this);
		// Coming from page 1 shows the nearby label unless ContextApplication.Pushing is set,
		// which forces the all-stores label once and is then cleared; any other page shows the
		// all-stores label.
		if (this.app.prePage == 1) {

			if (ContextApplication.Pushing) {
				shop.setText("全部门店");
				ContextApplication.Pushing = false;
			} else {
				shop.setText("附近门店");
			}

		} else {
			shop.setText("全部门店");
		}
		this.tabAround = ((ImageButton) findViewById(R.id.coupon_around));
		this.tabMycoupon = ((ImageButton) findViewById(R.id.coupon_mycoupon));
		this.tabCard = ((ImageButton) findViewById(R.id.coupon_card));
		this.tabOther = ((ImageButton) findViewById(R.id.coupon_other));
		this.tabSet = ((ImageButton) findViewById(R.id.coupon_set));

		this.tabAround.setOnClickListener(this);
		this.tabMycoupon.setOnClickListener(this);
		this.tabCard.setOnClickListener(this);
		this.tabOther.setOnClickListener(this);
		this.tabSet.setOnClickListener(this);

		// Marks the bottom button of the page the user came from: prePage 1 to 4 select around, my
		// coupon, card and other, and any other value selects none.
		switch (this.app.prePage) {
		case 1:
			this.tabAround.setSelected(true);

			break;
		case 2:
			this.tabMycoupon.setSelected(true);

			break;
		case 3:
			this.tabCard.setSelected(true);

			break;
		case 4:
			this.tabOther.setSelected(true);

			break;
		}

		this.back = ((Button) findViewById(R.id.back));
		this.back.setVisibility(View.VISIBLE);
		this.back.setOnClickListener(this);
	}

	public void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("");
		new Task().execute(new String[] { "image" });
		app.shopImage = null;

		if (ContextApplication.shopDetail != null) {
			title.setText(ContextApplication.shopDetail.getName());
		}
	}

	/**
	 * The tab tag is the id as text, "0" or "1"; tab 0 gets the fl0 background and every other id
	 * gets fr1.
	 */
	private void setIndicator(String text, int tabId, Intent intent) {
		View localView = LayoutInflater.from(this.mTabHost.getContext())
				.inflate(R.layout.brand_tab_widget, null);
		((TextView) localView.findViewById(R.id.tabname)).setText(text);
		if (tabId == 0) {
			((LinearLayout) localView.findViewById(R.id.tabsLayout))
					.setBackgroundResource(R.drawable.fl0);
		} else {
			((LinearLayout) localView.findViewById(R.id.tabsLayout))
					.setBackgroundResource(R.drawable.fr1);
		}

		String str = String.valueOf(tabId);
		TabHost.TabSpec localTabSpec = this.mTabHost.newTabSpec(str)
				.setIndicator(localView).setContent(intent);
		this.mTabHost.addTab(localTabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Fling handler that cycles tabs: a drag of at least 80 pixels rightward selects the previous
	 * tab and one of at least 80 leftward selects the next, wrapping at both ends.
	 */
	private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {
		private static final int ON_TOUCH_DISTANCE = 80;

		private TabHostTouch() {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// With two tabs, a rightward fling on tab 0 gives -1, which wraps to 1; a leftward
			// fling on tab 1 gives 2, which wraps to 0.
			if (e1.getX() - e2.getX() <= -80.0F) {
				FastFoodActivity.this.currentTabID = (FastFoodActivity.this.mTabHost
						.getCurrentTab() - 1);
				if (FastFoodActivity.this.currentTabID < 0) {
					FastFoodActivity.this.currentTabID = (FastFoodActivity.this.mTabHost
							.getTabCount() - 1);
				}
			} else if (e1.getX() - e2.getX() >= 80.0F) {
				FastFoodActivity.this.currentTabID = (FastFoodActivity.this.mTabHost
						.getCurrentTab() + 1);
				if (FastFoodActivity.this.currentTabID >= FastFoodActivity.this.mTabHost
						.getTabCount()) {
					FastFoodActivity.this.currentTabID = 0;
				}
			}

			// A fling shorter than 80 pixels leaves currentTabID as it was, so the tab of the last
			// recognised fling is selected again.
			FastFoodActivity.this.mTabHost
					.setCurrentTab(FastFoodActivity.this.currentTabID);
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bd = new Bundle();
		bd.putString("state", "exit");
		Intent it = new Intent();
		it.putExtras(bd);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.coupon_around:
			// Each bottom button does nothing when it names the page the user came from; otherwise
			// it selects MainActivity tab prePage minus one and finishes with the exit result.
			if (this.app.prePage != 1) {
				MainActivity.tabhost.setCurrentTab(0);
				this.setResult(RESULT_OK, it);
				finish();
			}
			break;
		case R.id.coupon_mycoupon:
			if (this.app.prePage != 2) {
				MainActivity.tabhost.setCurrentTab(1);
				this.setResult(RESULT_OK, it);
				finish();
			}
			break;
		case R.id.coupon_card:
			if (this.app.prePage != 3) {
				MainActivity.tabhost.setCurrentTab(2);
				this.setResult(RESULT_OK, it);
				finish();
			}
			break;
		case R.id.coupon_other:
			if (this.app.prePage != 4) {
				MainActivity.tabhost.setCurrentTab(3);
				this.setResult(RESULT_OK, it);
				finish();
			}
			break;
		case R.id.coupon_set:
			MainActivity.tabhost.setCurrentTab(4);
			this.setResult(RESULT_OK, it);
			finish();
			break;
		case R.id.tab_coupon:
			// 0x00FFFFFF has zero alpha, so the button losing the highlight gets a fully
			// transparent background.
			this.mTabHost.setCurrentTab(0);
			coupon.setBackgroundResource(R.drawable.my_sle);
			shop.setBackgroundColor(0x00FFFFFF);
			break;
		case R.id.shop:
			this.mTabHost.setCurrentTab(1);
			shop.setBackgroundResource(R.drawable.my_sle);
			coupon.setBackgroundColor(0x00FFFFFF);
			break;

		default:
			break;
		}

	}

	/**
	 * 接收启动的页面传回的结果，收到退出状态时一并退出
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Request code 1 is the one FastFoodCoupon uses when opening coupon screens through
			// this activity; a missing "state" extra throws and is swallowed, so nothing happens.
			if (requestCode == 1 && resultCode == RESULT_OK) {
				if (data.getStringExtra("state").equals("exit")) {
					Bundle bd = new Bundle();
					bd.putString("state", "exit");
					Intent it = new Intent();
					it.putExtras(bd);
					this.setResult(RESULT_OK, it);
					finish();
				}
			}
		} catch (Exception e) {
		}
	}

	private class Task extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("image_ok")) {
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			if (params[0].equals("image")) {
				result = getShopImage();
			}
			return result;
		}
	}

	/**
	 * Returns "image_ok" only when a drawable was decoded into d; an image name shorter than three
	 * characters, a null brandDetail or a failed download yields "image_fail".
	 */
	public String getShopImage() {
		String result = "image_fail";
		try {
			if (ContextApplication.brandDetail.getImage_url().length() >= 3) {
				// 1,获取链接地址
				String imageUrl = "http://img1.coupon-cdn.example/upload/image/shop/mobile/"
						+ ContextApplication.brandDetail.getImage_url();
				// 2,获取输入流并生成drawable
				InputStream i = null;
				try {
					URL m = new URL(imageUrl);
					i = (InputStream) m.getContent();
					d = Drawable.createFromStream(i, "src");
				} catch (Exception e) {
				}
				// 3,根据drawable判断结果
				if (d == null) {
					// The stream is null when the URL could not be opened, so it is closed only if
					// it was obtained.
					if (i != null) {
						i.close();
					}
					result = "image_fail";
				} else {
					i.close();
					result = "image_ok";
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

}
