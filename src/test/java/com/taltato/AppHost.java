package com.taltato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.view.ViewGroup;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.StartActivity;
import com.taltato.activity.tabs.my.MyActivity;
import com.taltato.activity.tabs.my.MyCouponActivity;
import com.taltato.stub.StubServer;

/**
 * The Android system's part for tests and the start command: the stand-in server on loopback with the
 * setting that points the app at it, the app's data folder at the path the app writes to, a device
 * position, and StartActivity opened with the launcher's intent.
 */
public class AppHost {

	public static StubServer server;

	/** Starts the stand-in server once per JVM and points the app at it. */
	public static StubServer server() throws Exception {
		if (server == null) {
			server = new StubServer(StubServer.loadData("stubs/taltato-data.json"));
			server.start("127.0.0.1", 0, 0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + server.httpPort());
			System.setProperty("taltato.push", "127.0.0.1:" + server.pushPort());
			// On Android, URLConnection.getContent() gives an image's stream; the JVM gives an AWT image source.
			try {
				URLConnection.setContentHandlerFactory(type -> type.startsWith("image/") ? new ContentHandler() {
					public Object getContent(URLConnection c) throws IOException {
						return c.getInputStream();
					}
				} : null);
			} catch (Error alreadySet) {
			}
		}
		mountSdcard();
		return server;
	}

	private static Application mounted;

	/** The SD card as a 2.x device has it: mounted, with /sdcard its directory. */
	private static void mountSdcard() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (mounted == app) {
			return;
		}
		mounted = app;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		Path link = Paths.get("/sdcard");
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, dir.toPath());
	}

	/** Links /data/data/com.taltato.activity, where the app copies its database, to the app's data folder. */
	public static void linkDataDir() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Path link = Paths.get("/data/data/" + app.getPackageName());
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		File dataDir = new File(app.getApplicationInfo().dataDir);
		new File(dataDir, "databases").mkdirs();
		Files.createSymbolicLink(link, dataDir.toPath());
	}

	/** Gives the device a GPS position. */
	public static void locate(double lng, double lat) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lng);
		l.setLatitude(lat);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		shareFix(l);
	}

	private static Location fix;
	private static Boolean gpsOn;
	private static Application watched;
	private static final List<LocationManager> managers = new ArrayList<LocationManager>();

	/** Turns the device's GPS on or off (in the location settings). */
	public static void gps(boolean on) {
		watch();
		gpsOn = on;
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		for (LocationManager m : managers) {
			shadowOf(m).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		}
	}

	/**
	 * The device has one location service, while Robolectric keeps the GPS state and last fix in each
	 * LocationManager (one a context): every activity's LocationManager knows them before the activity is
	 * created, and the listeners already registered get a new fix as a location update.
	 */
	private static void shareFix(Location l) {
		watch();
		fix = l;
		gpsOn = true;
		for (LocationManager lm : managers) {
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			shadowOf(lm).simulateLocation(l);
		}
	}

	private static void watch() {
		Application app = RuntimeEnvironment.getApplication();
		if (watched == app) {
			return;
		}
		watched = app;
		managers.clear();
		fix = null;
		gpsOn = null;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity a, Bundle state) {
				LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
				managers.add(lm);
				if (gpsOn != null) {
					shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
				}
				if (fix != null) {
					shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
				}
			}

			public void onActivityCreated(Activity a, Bundle state) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle state) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
	}

	/**
	 * Hands the result of a finished activity back to the activity that started it for a result, as
	 * ActivityThread does. When that one is a tab content, the result goes to its parent under the
	 * child's id (the parent started it on the child's behalf), and ActivityGroup passes it on to the child.
	 */
	public static void returnResult(Activity starter, Activity finished) throws Exception {
		returnResult(starter, finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The same for a started intent that no activity of the app handles (a system screen). */
	public static void returnResult(Activity starter, Intent started, int resultCode, Intent data) throws Exception {
		Object instrumentation = org.robolectric.shadow.api.Shadow.extract(
				((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
		java.lang.reflect.Method find = org.robolectric.shadows.ShadowInstrumentation.class
				.getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
		find.setAccessible(true);
		Object record = find.invoke(instrumentation, started);
		java.lang.reflect.Field code = record.getClass().getDeclaredField("requestCode");
		code.setAccessible(true);
		Activity to = starter;
		String who = null;
		if (starter.getParent() != null) {
			java.lang.reflect.Field id = Activity.class.getDeclaredField("mEmbeddedID");
			id.setAccessible(true);
			who = (String) id.get(starter);
			to = starter.getParent();
		}
		java.lang.reflect.Method m = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class,
				int.class, Intent.class, android.app.ComponentCaller.class, String.class);
		m.setAccessible(true);
		m.invoke(to, who, code.getInt(record), resultCode, data, null, "ACTIVITY_RESULT");
		settle(300);
	}

	/** Runs the main looper and background tasks until nothing is left or the time is up. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens StartActivity as the launcher does. */
	public static ActivityController<StartActivity> launch() throws Exception {
		server();
		// StartActivity copies the seed database through the fixed path /data/data/<package>, one link
		// for every test JVM of this machine: hold it while the start runs, or another JVM re-links it
		// and the copy lands in that JVM's folder (the app then opens an empty database).
		try (java.nio.channels.FileChannel ch = java.nio.channels.FileChannel.open(Paths.get("/tmp/taltato-data-link.lock"),
				java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE);
				java.nio.channels.FileLock lock = ch.lock()) {
			linkDataDir();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return Robolectric.buildActivity(StartActivity.class, intent).setup();
		}
	}

	/** Opens the activity the given one started last, as the system would. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getName() + " but started " + next);
		}
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Starts the app until the activity it opens next (Guide on the first start, MainActivity after). */
	public static Intent startUntilNext() throws Exception {
		StartActivity start = launch().get();
		long end = System.currentTimeMillis() + 20000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			settle(100);
			next = shadowOf(start).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("StartActivity opened nothing");
		}
		return next;
	}

	/** A first start (it opens the guide), then the start a returning user makes: MainActivity with its tabs. */
	public static MainActivity startToMain() throws Exception {
		// a fresh install: no database left by an earlier test
		new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "databases/Taltato").delete();
		startUntilNext();
		Intent next = startUntilNext();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		settle(500);
		return main;
	}

	/** The text a TextView of the activity shows. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts a view shows (its visible, non-empty TextViews), in order, each followed by a space. */
	public static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + " " : "";
		}
		String s = "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s += texts(((ViewGroup) v).getChildAt(i));
			}
		}
		return s;
	}

	/** What each row of a list or grid shows. */
	public static List<String> rows(AdapterView<?> list) {
		List<String> r = new ArrayList<String>();
		ListAdapter a = (ListAdapter) list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			r.add(texts(a.getView(i, null, (ViewGroup) list)).trim());
		}
		return r;
	}

	/** Taps row i of a list or grid as the user does. */
	public static void tap(AdapterView<?> list, int i) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		list.performItemClick(a.getView(i, null, (ViewGroup) list), i, a.getItemId(i));
	}

	/** A finger's tap: down and up, which reaches the click listener only if the view is clickable. */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		touch(v, t, t, MotionEvent.ACTION_DOWN, 100);
		touch(v, t, t + 50, MotionEvent.ACTION_UP, 100);
		settle(500);
	}

	public static void touch(View v, long down, long at, int action, float x) {
		MotionEvent e = MotionEvent.obtain(down, at, action, x, 50, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The last request with this op that the stand-in received from the given index of its record on, or null. */
	public static Map<String, Object> lastOp(int from, String op) {
		List<Map<String, Object>> all = server.requests;
		synchronized (all) {
			for (int i = all.size() - 1; i >= from; i--) {
				if (op.equals(String.valueOf(all.get(i).get("op")))) {
					return all.get(i);
				}
			}
		}
		return null;
	}

	/** Presses the positive button of the dialog shown last. */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(1500);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity the app started next. */
	public static Intent next() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null) {
			throw new AssertionError("nothing started");
		}
		return i;
	}

	/** The My tab's coupon list (sub-tab 0), through the title bar's 我的优惠券 button. */
	public static MyCouponActivity openMyCoupons(MainActivity main) {
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		settle(1000);
		main.findViewById(R.id.coupon).performClick();
		settle(1500);
		return (MyCouponActivity) MyActivity.myActivity.getLocalActivityManager().getActivity("0");
	}

	/** Settings' 新浪微博 row: the sign-in dialog, a name and a password, 登录. */
	public static void bindSina(Activity set, String name) {
		set.findViewById(R.id.sina).performClick();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录新浪微博", shadowOf(login).getTitle().toString());
		((EditText) login.findViewById(R.id.name)).setText(name);
		((EditText) login.findViewById(R.id.pwd)).setText("secret");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(1500);
		assertEquals("新浪微博绑定成功", toast());
	}
}
