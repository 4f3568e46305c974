package com.taltato.my;

import static com.taltato.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.taltato.AppHost;
import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.activity.tabs.my.BrandActivity;
import com.taltato.activity.tabs.my.BrandDetailActivity;
import com.taltato.activity.tabs.more.MoreActivity;
import com.taltato.activity.tabs.more.SetActivity;
import com.taltato.activity.tabs.my.MyActivity;
import com.taltato.context.ContextApplication;

/** What the My and More tab tests share: a fresh stand-in server, the ways into the screens, reading them. */
public abstract class TabFlow {

	MainActivity main;

	@Before
	public void freshServer() throws Exception {
		// each test starts with the stand-in server's own data (follows, coupon codes and accounts live in it)
		if (AppHost.server != null) {
			AppHost.server.stop();
			AppHost.server = null;
		}
		AppHost.locate(116.4, 39.92);
		AppHost.server();
	}

	// ------------------------------------------------------------------ helpers

	/** The More tab. */
	MoreActivity openMore() {
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		tabs.setCurrentTab(4);
		AppHost.settle(1000);
		return (MoreActivity) main.getLocalActivityManager().getActivity("set");
	}

	/** More → 设置. */
	SetActivity openSettings() {
		openMore().findViewById(R.id.set).performClick();
		SetActivity set = AppHost.follow(main, SetActivity.class).get();
		AppHost.settle(500);
		return set;
	}

	/** Collects the coupon of a followed brand's first message: brand row → message → 领取. */
	void collect(BrandActivity brands, int brandRow) {
		ListView list = (ListView) brands.findViewById(R.id.brandlist);
		tap(list, brandRow);
		AppHost.settle(1500);
		BrandDetailActivity detail = AppHost.follow(main, BrandDetailActivity.class).get();
		AppHost.settle(500);
		ListView msgs = (ListView) detail.findViewById(R.id.brandlist);
		tap(msgs, 0);
		AppHost.settle(1500);
		FastCouponActivity coupon = AppHost.follow(detail, FastCouponActivity.class).get();
		AppHost.settle(500);
		coupon.findViewById(R.id.fast_get).performClick();
		AppHost.settle(1500);
		assertTrue(dialogMessage().contains("\u5df2\u4fdd\u5b58\u5230\u201c\u6211\u7684\u201d\u91cc\u9762"));
		coupon.finish();
		detail.finish();
		back(main);
	}

	static String dialogMessage() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Brands this device's user followed earlier (from a shop page, say): the server's record of them. */
	static void followOnServer(int... bids) {
		for (int bid : bids) {
			Map<String, Object> q = new HashMap<String, Object>();
			q.put("op", "add_attention");
			q.put("bid", String.valueOf(bid));
			q.put("uid", ContextApplication.TALTATO_ID);
			q.put("tg", "0");
			assertEquals("1", String.valueOf(AppHost.server.answer(q).get("state")));
		}
	}

	/** A long press on a row, then the context menu's first item, as the system delivers them. */
	static void longPress(Activity a, ListView list, int i) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, list.getAdapter().getItemId(i));
		a.onContextItemSelected(new RoboMenuItem(0));
	}

	BrandActivity openFollows() {
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		tabs.setCurrentTab(1);
		AppHost.settle(1000);
		main.findViewById(R.id.focus).performClick();
		AppHost.settle(1500);
		return (BrandActivity) MyActivity.myActivity.getLocalActivityManager().getActivity("1");
	}

	/** The user comes back to MainActivity from a screen it opened: the system pauses and resumes it. */
	static void back(Activity main) {
		Instrumentation in = new Instrumentation();
		in.callActivityOnPause(main);
		in.callActivityOnResume(main);
		AppHost.settle(1500);
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}
}
