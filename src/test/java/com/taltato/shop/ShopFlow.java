package com.taltato.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.taltato.AppHost;
import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.StartActivity;
import com.taltato.activity.coupon.PayCouponActivity;
import com.taltato.adapter.contentadapter.ListContent;

/** Steps the shop, brand and coupon tests share: the app's start, the Around list, rows, dialogs. */
class ShopFlow {

	/** A first start (the guide), then a start from a push notification's intent (type, typeid). */
	static MainActivity startFromPush(int type, String typeid) throws Exception {
		AppHost.locate(ShopJobsTest.LNG, ShopJobsTest.LAT);
		AppHost.startUntilNext();
		AppHost.server();
		AppHost.linkDataDir();
		Intent intent = new Intent();
		intent.setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
		intent.putExtra("type", type);
		intent.putExtra("typeid", typeid);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		long end = System.currentTimeMillis() + 20000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			AppHost.settle(100);
			next = shadowOf(start).getNextStartedActivity();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		AppHost.settle(2000);
		return main;
	}

	/** The start a returning user makes, with the device at 王府井. */
	static MainActivity startToMain() throws Exception {
		AppHost.locate(ShopJobsTest.LNG, ShopJobsTest.LAT);
		return AppHost.startToMain();
	}

	/** The Around tab after the device has a GPS fix at (lng, lat) and the user taps refresh. */
	static Activity aroundAt(MainActivity main, double lng, double lat) {
		Activity around = main.getLocalActivityManager().getCurrentActivity();
		AppHost.locate(lng, lat);
		main.findViewById(R.id.mycoupon_deleall).performClick();
		AppHost.settle(3000);
		return around;
	}

	/** Taps the first row (not an ad) of the list whose title or name contains the text. */
	static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof ListContent) {
				ListContent c = (ListContent) item;
				if (c.getShopType() == 20)
					continue; // an ad row of the same shop opens its coupon, not the shop
				if (contains(c.getShopName(), text) || contains(c.getTile(), text)) {
					list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
					AppHost.settle(1500);
					return;
				}
			}
		}
		throw new AssertionError("no row with " + text + " among " + list.getCount());
	}

	private static boolean contains(String s, String text) {
		return s != null && s.contains(text);
	}

	static <T extends Activity> T follow(Activity from, Class<T> type) {
		T next = AppHost.follow(from, type).get();
		AppHost.settle(1500);
		return next;
	}

	static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> type) {
		ActivityController<T> next = AppHost.follow(from, type);
		AppHost.settle(1500);
		return next;
	}

	/** Hands the result the child finished with to the parent that started it for a result. */
	static void passBack(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppHost.settle(300);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppHost.settle(1500);
	}

	/** The message of the dialog shown last, or "" if none. */
	static String lastDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null)
			return "";
		CharSequence m = shadowOf(d).getMessage();
		return m == null ? "" : m.toString();
	}

	/** Taps the My coupons row whose coupon name starts with the text; a bought one opens on PayCouponActivity. */
	static PayCouponActivity openRow(MainActivity main, ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.name)).getText().toString().startsWith(name)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return follow(main, PayCouponActivity.class);
			}
		}
		throw new AssertionError("no row " + name);
	}
}
