package com.taltato.around;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TabHost;

import org.robolectric.shadows.ShadowAlertDialog;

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

	static int mark() throws Exception {
		return AppHost.server().requests.size();
	}

	/** Taps a tab of the main screen. */
	static Activity tab(MainActivity main, int index) {
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		AppHost.settle(500);
		return main.getLocalActivityManager().getCurrentActivity();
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
