package com.taltato.around;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TabHost;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.taltato.AppHost;
import com.taltato.activity.MainActivity;
import com.taltato.activity.R;

/** What the Around and Search tab tests read from the screen and from the stand-in's record of requests. */
class AroundTestSupport {

	/** The requests with the given op the app made from the given index of the server's record on. */
	static List<Map<String, Object>> ops(int from, String op) throws Exception {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> all = AppHost.server().requests;
		synchronized (all) {
			for (int i = from; i < all.size(); i++) {
				if (op.equals(String.valueOf(all.get(i).get("op")))) {
					r.add(all.get(i));
				}
			}
		}
		return r;
	}

	static Map<String, Object> lastOp(int from, String op) throws Exception {
		List<Map<String, Object>> r = ops(from, op);
		if (r.isEmpty()) {
			throw new AssertionError("the app sent no " + op);
		}
		return r.get(r.size() - 1);
	}

	static int mark() throws Exception {
		return AppHost.server().requests.size();
	}

	/** The texts of each row the list's adapter shows. */
	static List<String> rows(AdapterView<?> list) {
		List<String> r = new ArrayList<String>();
		ListAdapter a = (ListAdapter) list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			r.add(AppHost.texts(a.getView(i, null, (ViewGroup) list)));
		}
		return r;
	}

	/** Taps row i of a list or grid as the user does. */
	static void tap(AdapterView<?> list, int i) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		View row = a.getView(i, null, (ViewGroup) list);
		list.performItemClick(row, i, a.getItemId(i));
	}

	/** Taps a tab of the main screen. */
	static Activity tab(MainActivity main, int index) {
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		AppHost.settle(500);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		AppHost.settle(300);
	}

	/** Runs the looper and background tasks until the condition holds (at most ms). */
	static boolean until(java.util.function.BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			AppHost.settle(100);
		}
		return done.getAsBoolean();
	}

	static final int OK = DialogInterface.BUTTON_POSITIVE;
}
