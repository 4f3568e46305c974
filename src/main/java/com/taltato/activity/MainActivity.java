/*
 * Hosts five tab screens in a TabHost inside an activity group and keeps the shared custom title
 * bar in step with the tab that is shown. onCreate copies launch extras into static fields on
 * ContextApplication, builds the tabs, and sizes their indicators from the screen height. It then
 * picks the starting tab from the extras and calls onTabChanged directly so the title bar matches
 * that tab. The title-bar buttons are looked up once and stored on the application object, and
 * onTabChanged shows, hides and relabels them. Settings are written to the local database when
 * exit is confirmed and in onDestroy.
 */
package com.taltato.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TableLayout;
import android.widget.TextView;

import com.taltato.activity.tabs.AroundActivity;
import com.taltato.activity.tabs.SearchActivity;
import com.taltato.activity.tabs.channel.ChannelActivity;
import com.taltato.activity.tabs.more.MoreActivity;
import com.taltato.activity.tabs.my.MyActivity;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.RequestDB;
import com.taltato.utils.DataStore;

@SuppressWarnings("deprecation")
public class MainActivity extends ActivityGroup implements OnTabChangeListener {

	/**
	 * Static, so the host and its tab specs can be reached without an instance; each onCreate
	 * assigns them again.
	 */
	public static TabHost tabhost;
	public static TabHost.TabSpec tabOne, tabTwo, tabThr, tabFour, tabFive;

	/**
	 * Holds the most recently created instance; it is assigned in onCreate.
	 */
	public static MainActivity group;

	private ContextApplication app;

	/**
	 * Layout whose measured size viewInited reads two seconds after creation.
	 */
	LinearLayout ll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		group = this;
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		app = (ContextApplication) getApplication();

		// Receive type =0 不是点击通知栏的
		try {
			// A launch counts as a push only when type is positive and typeid is non-empty. A
			// missing typeid makes length() throw, and the catch swallows it, so is_Push keeps its
			// earlier value and the widget step below is skipped.
			ContextApplication.psuh_type = this.getIntent().getIntExtra("type",
					0);
			ContextApplication.psuh_typeid = this.getIntent().getStringExtra(
					"typeid");

			if (ContextApplication.psuh_type > 0
					&& ContextApplication.psuh_typeid.length() > 0) {
				ContextApplication.is_Push = true;
			}

			if (ContextApplication.is_widget) {
				ContextApplication.widgetCoupon = Commen.getWidgetCoupon();
				ContextApplication.widgetCoupon.setWidget(true);
				Commen.adv_action(this, ContextApplication.widgetCoupon, 1);
			}

		} catch (Exception e) {
		}

		// The tab extra defaults to 0, which selects the first tab below.
		try {
			ContextApplication.widget_type = this.getIntent().getIntExtra(
					"tab", 0);
		} catch (Exception e) {
		}

		// is Receive_Push
		ContextApplication.is_Receive_Push = DataStore.fetchIsPush(this);
		// Stored on the application object so onTabChanged can toggle these title-bar views
		// through app.
		app.delete = (Button) findViewById(R.id.mycoupon_deleall);
		app.typeSelect = (Button) findViewById(R.id.types);
		app.typeSelect.setVisibility(View.VISIBLE);
		app.my = (TableLayout) findViewById(R.id.my);
		app.my.setVisibility(View.INVISIBLE);

		tabhost = (TabHost) findViewById(R.id.tabhost);
		tabhost.setup(this.getLocalActivityManager());
		tabhost.setBackgroundColor(Color.argb(150, 22, 70, 150));

		tabOne = tabhost
				.newTabSpec("around")
				.setIndicator("")
				.setContent(
						new Intent(MainActivity.this, AroundActivity.class));
		tabTwo = tabhost
				.newTabSpec("mycoupon")
				.setIndicator("")
				.setContent(new Intent(MainActivity.this, MyActivity.class));
		tabThr = tabhost
				.newTabSpec("card")
				.setIndicator("")
				.setContent(
						new Intent(MainActivity.this, ChannelActivity.class));
		tabFour = tabhost.newTabSpec("other").setIndicator("")
				.setContent(new Intent(MainActivity.this, SearchActivity.class));
		tabFive = tabhost
				.newTabSpec("set")
				.setIndicator("")
				.setContent(new Intent(MainActivity.this, MoreActivity.class));

		// The add order fixes indexes 0 to 4, used below for backgrounds and setCurrentTab, as
		// around, mycoupon, card, other and set.
		tabhost.addTab(tabOne);
		tabhost.addTab(tabTwo);
		tabhost.addTab(tabThr);
		tabhost.addTab(tabFour);
		tabhost.addTab(tabFive);

		// -------------背景图片------------
		for (int i = 0; i < 5; i++) {

			// Each indicator view gets its selector background by position in the add order.
			tabhost.getTabWidget().getChildAt(0)
					.setBackgroundResource(R.drawable.tab_around_selector);
			tabhost.getTabWidget().getChildAt(1)
					.setBackgroundResource(R.drawable.tab_mycoupon_selector);
			tabhost.getTabWidget().getChildAt(2)
					.setBackgroundResource(R.drawable.tab_card_selector);
			tabhost.getTabWidget().getChildAt(3)
					.setBackgroundResource(R.drawable.tab_other_selector);
			tabhost.getTabWidget().getChildAt(4)
					.setBackgroundResource(R.drawable.tab_set_selector);

		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int tH = 1;
		// At 120 dpi the tab height is a ninth of the screen height, for example 320 px gives 35,
		// and the bottom padding shrinks by 3. Any other density uses a twelfth, so 800 px gives
		// 66.
		if (dm.densityDpi == 120) {
			tH = (dm.heightPixels / 9);
			tabhost.setPadding(0, 0, 0, tabhost.getPaddingBottom() - 3);
		} else {
			tabhost.setPadding(0, 0, 0, tabhost.getPaddingBottom() + 0);
			tH = (dm.heightPixels / 12);
		}

		// Published globally so the computed tab height is available outside this class.
		ContextApplication.tH = tH;
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			LayoutParams lp = tabhost.getTabWidget()
					.getChildAt(i).getLayoutParams();
			// Changes the layout params object in place; this runs before the first layout pass,
			// so the tabs are first laid out at this height, for example 35 + 10 = 45 px.
			lp.height = tH + 10;
		}

		// Widget extra 2 opens the card tab and sets is_fast, 3 opens the other tab, and any other
		// value opens around.
		if (ContextApplication.widget_type == 2) {
			ContextApplication.is_fast = true;
			tabhost.setCurrentTab(2);
		} else if (ContextApplication.widget_type == 3) {
			tabhost.setCurrentTab(3);
		} else {
			tabhost.setCurrentTab(0);
		}

		tabhost.setOnTabChangedListener(this);
		// setCurrentTab ran before the listener was registered, so the handler is called by hand
		// to set up the title bar for the starting tab.
		onTabChanged(tabhost.getCurrentTabTag());

		ll = (LinearLayout) findViewById(R.id.dd);
		// Measured sizes stay zero until a layout pass has run, so they are read after a fixed
		// 2000 ms delay instead of here.
		ll.postDelayed(new Runnable() {

			@Override
			public void run() {
				viewInited();
			}
		}, 2000);
		// A process-wide flag limits account-table creation to the first creation of this activity
		// in the process.
		if (!ContextApplication.isStarted) {
			Commen.createTaltatoAccountTable(MainActivity.this);
			ContextApplication.isStarted = true;
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Sizes the bitmap from the intrinsic dimensions, which must be positive for createBitmap.
		// It uses ARGB_8888 when the drawable is not opaque and RGB_565 otherwise.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	private void viewInited() {
		ContextApplication.vH = ll.getMeasuredHeight();
		ContextApplication.vW = ll.getMeasuredWidth();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is always consumed and opens a confirm dialog; the negative button only dismisses
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定退出？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Settings are saved first because killing the process ends it
									// without onDestroy running.
									saveSetInfo();
									Process.killProcess(Process.myPid());
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
			result = true;
		} else {
			// Every other key goes to the default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onTabChanged(String tabId) {
		TextView title = (TextView) findViewById(R.id.title);
		// Same id as app.delete, so both names refer to one button. In the other tab it is hidden
		// and then shown again, ending visible, and in the set tab it ends hidden.
		Button tb = (Button) findViewById(R.id.mycoupon_deleall);
		if (tabId.equals("around")) {
			// prePage records the tab as 1 to 5 in tab order.
			app.prePage = 1;
			title.setText("周边优惠");
			app.my.setVisibility(View.INVISIBLE);
			app.delete.setVisibility(View.VISIBLE);
			app.delete.setBackgroundResource(R.drawable.title_re_selector);
			app.delete.setText("");
		}
		// This tab leaves the delete button's visibility as the previous tab left it.
		if (tabId.equals("mycoupon")) {
			app.prePage = 2;
			title.setText("");
			app.delete.setText("");
			app.typeSelect.setVisibility(View.INVISIBLE);
			app.my.setVisibility(View.VISIBLE);
		}
		if (tabId.equals("card")) {
			app.prePage = 3;
			title.setText("推荐");
			app.delete.setVisibility(View.VISIBLE);
			app.delete.setText("");
			app.typeSelect.setVisibility(View.INVISIBLE);
				app.my.setVisibility(View.INVISIBLE);
		}
		if (tabId.equals("other")) {
			app.prePage = 4;
			tb.setVisibility(View.INVISIBLE);
			app.delete.setVisibility(View.VISIBLE);
			app.delete.setBackgroundResource(R.drawable.type0);
			app.delete.setText("切换城市");
			app.typeSelect.setVisibility(View.INVISIBLE);
			app.my.setVisibility(View.INVISIBLE);
		}
		if (tabId.equals("set")) {
			app.prePage = 5;
			tb.setVisibility(View.INVISIBLE);
			title.setText("更多");
			app.typeSelect.setVisibility(View.INVISIBLE);
			app.my.setVisibility(View.INVISIBLE);

		}

		// getCurrentFocus returns null when no view has focus; the resulting exception is
		// swallowed so that hiding the keyboard cannot break a tab switch.
		try {
			((InputMethodManager) getApplicationContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		// Saves settings on every destruction, not only when the user exits through the Back
		// dialog.
		saveSetInfo();
		super.onDestroy();
	}

	public void saveSetInfo() {
		// Creates the request table if it does not exist, then deletes every record and inserts
		// app.setInfo, so the table ends up holding just that one snapshot.
		RequestDB dh = new RequestDB(this, "Taltato", 1);
		dh.openWrite();
		if (!dh.isTableExits(RequestDB.TABLE_REQUEST))
			dh.createTable();
		dh.close();
		dh.openRead();
		dh.deleteAllRecords();
		dh.insertItem(app.setInfo);
		dh.close();
	}

}
