package com.taltato.background;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.taltato.AppHost;
import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.StartActivity;
import com.taltato.activity.guide.AccountSet;
import com.taltato.activity.guide.CardSet;
import com.taltato.activity.guide.Guide;
import com.taltato.activity.guide.PhoneSet;
import com.taltato.activity.shop.THLShopActivity;
import com.taltato.activity.tabs.channel.THLShopListActivity;
import com.taltato.activity.tabs.AroundActivity;
import com.taltato.activity.view.WebViews;
import com.taltato.context.ContextApplication;
import com.taltato.database.DBHandler;
import com.taltato.service.PositionService;
import com.taltato.service.PushService;
import com.taltato.stub.StubServer;
import com.taltato.utils.DataStore;
import com.taltato.widget.thlWidgetProvider;
import com.taltato.widget.widgetProvider;

/**
 * The jobs that run without a screen of their own, the self-update, the deep links from a
 * widget or a notification and the first-run guide, against the stand-in server. Robolectric's
 * AppWidgetManager (with HomeScreen) is the home screen that hosts the widgets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class BackgroundJobsTest {

	/** A first start opens the guide; phone number (checked), account (skipped), cards, then MainActivity. */
	@Test
	public void firstRunGuideSetsPhoneAndCardsThenOpensMain() throws Exception {
		freshInstall();
		AppHost.locate(116.4, 39.92);
		Intent next = AppHost.startUntilNext();
		assertEquals(Guide.class.getName(), next.getComponent().getClassName());
		Guide guide = Robolectric.buildActivity(Guide.class, next).setup().get();
		for (int i = 0; i < 10 && shadowOf(guide).peekNextStartedActivity() == null; i++) {
			guide.findViewById(R.id.next).performClick();
		}
		assertEquals("开始设置", ((TextView) guide.findViewById(R.id.next)).getText().toString());

		PhoneSet phoneSet = AppHost.follow(guide, PhoneSet.class).get();
		EditText phone = (EditText) phoneSet.findViewById(R.id.phone);
		phone.setText("12345");
		phoneSet.findViewById(R.id.next).performClick();
		assertEquals("请输入正确的电话号码。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(phoneSet).peekNextStartedActivity());
		phone.setText("13800138000");
		phoneSet.findViewById(R.id.next).performClick();
		assertEquals("13800138000", ContextApplication.PHONE);
		assertEquals("13800138000", first(phoneSet, "select phone from yueleaccount where id=0"));

		AccountSet accountSet = AppHost.follow(phoneSet, AccountSet.class).get();
		accountSet.findViewById(R.id.skip).performClick();

		CardSet cardSet = AppHost.follow(accountSet, CardSet.class).get();
		ExpandableListView cards = (ExpandableListView) cardSet.findViewById(R.id.card_list);
		assertTrue(cards.getExpandableListAdapter().getChildrenCount(0) > 0);
		String card = cards.getExpandableListAdapter().getChild(0, 0) + "";
		View row = cards.getExpandableListAdapter().getChildView(0, 0, false, null, cards);
		cards.performItemClick(row, 1, 0);
		String picked = first(cardSet, "select id from bankcard where selected=1");
		assertNotNull("a ticked card is saved: " + card, picked);
		assertTrue(first(cardSet, "select bank_ids from requestset").contains(picked));
		cardSet.findViewById(R.id.finish).performClick();

		MainActivity main = AppHost.follow(cardSet, MainActivity.class).get();
		assertEquals(5, ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getTabCount());
	}

	/** The push server's latest push becomes a notification whose tap opens its target. */
	@Test
	public void pushBecomesANotificationThatOpensItsTarget() throws Exception {
		StubServer server = AppHost.server();
		AppHost.locate(116.4, 39.92);
		AppHost.startUntilNext();
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(1101, DataStore.fetchCityID(app));
		Intent started = startedService(app, PushService.class);
		int before = server.requests.size();

		Notification n;
		setInterval(PushService.class, 200);
		try {
			Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(waitFor(10000, () -> shadowOf(nm).getAllNotifications().size() > 0));
			n = shadowOf(nm).getAllNotifications().get(0);
		} finally {
			setInterval(PushService.class, 10800000);
		}
		Map<String, Object> ask = find(server, before, "get_latest_push");
		assertEquals("1101", ask.get("cid") + "");
		assertEquals("3", find(server, before, "get_push_detail").get("id") + "");
		assertEquals("夏日优惠活动", shadowOf(n).getContentTitle().toString());
		assertEquals("点击查看活动详情", shadowOf(n).getContentText().toString());
		assertEquals(3, DataStore.fetchPsuhID(app));

		// Tapping it: StartActivity with type/typeid, then MainActivity, whose Around tab opens the page.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(13, tap.getIntExtra("type", 0));
		Intent toMain = startWith(tap);
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, toMain).setup();
		Intent page = nextStarted(app, WebViews.class, 5000);
		assertEquals("http://portal.example/event/summer.html", page.getStringExtra("URL"));
	}

	/** The home-screen widget shows nearby offers, pages, refreshes, reports ads and opens tabs. */
	@Test
	public void widgetShowsNearbyOffersPagesRefreshesAndOpensTabs() throws Exception {
		StubServer server = AppHost.server();
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		int before = server.requests.size();
		int id = place(home, widgetProvider.class);

		assertTrue(waitFor(15000, () -> text(home.getViewFor(id), R.id.windex).startsWith("1/")));
		View w = home.getViewFor(id);
		int n = Integer.parseInt(text(w, R.id.windex).substring(2));
		assertTrue(n > 1);
		assertEquals(View.VISIBLE, w.findViewById(R.id.wcontent).getVisibility());
		String firstTitle = text(w, R.id.title);
		assertTrue(firstTitle.length() > 0 && text(w, R.id.dis).endsWith(" 米"));
		assertEquals(1, count(server, before, "getnearshop") - countThl(server, before));
		// The first offer is an ad: its view is reported.
		assertTrue(waitFor(5000, () -> find(server, before, "adaction") != null));
		assertEquals("0", find(server, before, "adaction").get("act") + "");

		// Arrows page and wrap around.
		w.findViewById(R.id.wright).performClick();
		assertTrue(waitFor(3000, () -> text(home.getViewFor(id), R.id.windex).equals("2/" + n)));
		assertNotEquals(firstTitle, text(home.getViewFor(id), R.id.title));
		home.getViewFor(id).findViewById(R.id.wleft).performClick();
		AppHost.settle(300);
		home.getViewFor(id).findViewById(R.id.wleft).performClick();
		assertTrue(waitFor(3000, () -> text(home.getViewFor(id), R.id.windex).equals(n + "/" + n)));

		// Refresh reloads from the server and starts again at the first offer.
		home.getViewFor(id).findViewById(R.id.wrefresh).performClick();
		assertTrue(waitFor(15000, () -> count(server, before, "getnearshop") - countThl(server, before) == 2
				&& text(home.getViewFor(id), R.id.windex).equals("1/" + n)));

		// The ad opens StartActivity as a widget click; the shortcuts open the app on their tab.
		home.getViewFor(id).findViewById(R.id.wcontent).performClick();
		Intent ad = nextStarted(app, StartActivity.class, 1000);
		assertTrue(ad.getBooleanExtra("widget", false));
		assertEquals(2, ad.getIntExtra("type", 0));
		int[] tabs = { R.id.wdis, R.id.wfast, R.id.wsousuo };
		for (int t = 0; t < tabs.length; t++) {
			home.getViewFor(id).findViewById(tabs[t]).performClick();
			assertEquals(t + 1, nextStarted(app, StartActivity.class, 1000).getIntExtra("tab", 0));
		}
	}

	/** The THL widget shows the THL offers (ty 90), pages, and opens a THL shop and the THL list. */
	@Test
	public void thlWidgetShowsThlOffersAndOpensThlScreens() throws Exception {
		StubServer server = AppHost.server();
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		// a launcher redraws the whole widget from each update
		home.setAlwaysRecreateViewsDuringUpdate(true);
		int before = server.requests.size();
		int id = place(home, thlWidgetProvider.class);

		assertTrue(waitFor(15000, () -> text(home.getViewFor(id), R.id.windex).startsWith("1/")));
		Map<String, Object> ask = null;
		for (int i = before; i < server.requests.size(); i++) {
			if ("getnearshop".equals(server.requests.get(i).get("op")) && "90".equals(server.requests.get(i).get("ty") + "")) {
				ask = server.requests.get(i);
			}
		}
		assertNotNull(ask);
		// the city the widget located, kept for the app (which has not been opened)
		assertEquals(1101, DataStore.fetchCityID(app));
		View w = home.getViewFor(id);
		int n = Integer.parseInt(text(w, R.id.windex).substring(2));
		String firstTitle = text(w, R.id.title);
		// the offer's picture comes after its text and keeps it
		assertTrue(waitFor(5000, () -> thlWidgetProvider.d != null));
		AppHost.settle(300);
		assertEquals(firstTitle, text(home.getViewFor(id), R.id.title));
		if (n > 1) {
			w.findViewById(R.id.wright).performClick();
			assertTrue(waitFor(3000, () -> text(home.getViewFor(id), R.id.windex).equals("2/" + n)));
			home.getViewFor(id).findViewById(R.id.wleft).performClick();
			assertTrue(waitFor(3000, () -> text(home.getViewFor(id), R.id.windex).equals("1/" + n)));
		}
		assertEquals(firstTitle, text(home.getViewFor(id), R.id.title));

		home.getViewFor(id).findViewById(R.id.wcontent).performClick();
		Intent shop = nextStarted(app, THLShopActivity.class, 1000);
		assertEquals(90, shop.getIntExtra("type", 0));
		assertTrue(shop.getIntExtra("typeid", 0) > 0);
		home.getViewFor(id).findViewById(R.id.wthl).performClick();
		assertEquals(4, nextStarted(app, THLShopListActivity.class, 1000).getIntExtra("tab", 0));
	}

	/** PositionService's tick reaches the Around tab, which then locates again and reloads. */
	@Test
	public void positionTickMakesAroundLocateAgain() throws Exception {
		StubServer server = AppHost.server();
		Application app = RuntimeEnvironment.getApplication();
		AppHost.locate(116.4, 39.92);
		MainActivity main = AppHost.startToMain();
		AppHost.settle(2000);
		AroundActivity around = (AroundActivity) main.getLocalActivityManager().getCurrentActivity();
		Intent started = startedService(app, PositionService.class);

		setInterval(PositionService.class, 300);
		try {
			Robolectric.buildService(PositionService.class, started).create().startCommand(0, 1);
			((ContextApplication) app).isTimeOut = false;
			assertTrue(waitFor(5000, () -> ((ContextApplication) app).isTimeOut));
		} finally {
			setInterval(PositionService.class, 60000);
		}
		int after = server.requests.size();
		around.onClick(main.findViewById(R.id.mycoupon_deleall));
		assertTrue(waitFor(10000, () -> count(server, after, "getallshops") >= 1));
	}

	/** A newer version on the server shows the dialog; the download stores App.apk and opens the installer. */
	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		StubServer server = AppHost.server();
		@SuppressWarnings("unchecked")
		Map<String, Object> client = (Map<String, Object>) server.data.get("client");
		Object version = client.get("version");
		client.put("version", "102");
		try {
			freshInstall();
			AppHost.locate(116.4, 39.92);
			StartActivity start = AppHost.launch().get();
			assertTrue(waitFor(15000, () -> dialog("程序有新的版本可用,现在就升级吗？") != null));
			dialog("程序有新的版本可用,现在就升级吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(waitFor(15000, () -> shadowOf(start).peekNextStartedActivityForResult() != null));
			Intent install = shadowOf(start).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// the installer's file holds the downloaded APK
			assertTrue(new File(install.getData().getPath()).length() > 4096);

			// Leaving the installer without installing goes on with the start.
			shadowOf(start).receiveResult(install, Activity.RESULT_CANCELED, null);
			assertEquals(Guide.class.getName(), nextStarted(start, Guide.class, 20000).getComponent().getClassName());
		} finally {
			client.put("version", version);
		}
	}

	/**
	 * Rules and error paths: a widget whose load failed and that has no cached list keeps its failure text
	 * when an arrow is pressed; no push with push off (the widgets' refresh is sent anyway).
	 */
	@Test
	public void arrowsWithoutAListKeepTheFailureAndPushNeedsPushOn() throws Exception {
		StubServer server = AppHost.server();
		Application app = RuntimeEnvironment.getApplication();
		// The widget's load fails (no server), no list was ever cached: the arrows keep the failure text.
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		String port = System.getProperty("http.proxyPort");
		ServerSocket dead = new ServerSocket(0);
		System.setProperty("http.proxyPort", "" + dead.getLocalPort());
		dead.close();
		int id;
		try {
			new File(Environment.getExternalStorageDirectory(), "taltato/widget.txt").delete();
			id = place(home, widgetProvider.class);
			assertTrue(waitFor(30000, () -> text(home.getViewFor(id), R.id.loadt).startsWith("对不起，数据加载失败")));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		home.getViewFor(id).findViewById(R.id.wright).performClick();
		AppHost.settle(300);
		home.getViewFor(id).findViewById(R.id.wleft).performClick();
		AppHost.settle(300);
		assertTrue(text(home.getViewFor(id), R.id.loadt).startsWith("对不起，数据加载失败"));
		assertEquals(View.VISIBLE, home.getViewFor(id).findViewById(R.id.loadt).getVisibility());

		List<Intent> refreshes = new ArrayList<Intent>();
		app.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				refreshes.add(i);
			}
		}, new android.content.IntentFilter(widgetProvider.FRESH));
		int before = server.requests.size();
		// Push turned off (as the settings screen stores it): the push server is not asked, the refresh still goes out.
		DataStore.storeIsPush(app, false);
		setInterval(PushService.class, 200);
		try {
			Robolectric.buildService(PushService.class, new Intent(app, PushService.class)).create().startCommand(0, 1);
			assertTrue(waitFor(5000, () -> refreshes.size() >= 2));
			assertNull(find(server, before, "get_latest_push"));
			// Push on again: asked (the widget located the city on the refresh), and the notification comes.
			DataStore.storeIsPush(app, true);
			assertTrue(waitFor(5000, () -> find(server, before, "get_push_detail") != null));
		} finally {
			setInterval(PushService.class, 10800000);
		}
	}

	// ------------------------------------------------------------------ helpers

	/** A newly installed app: no database yet, so the start is a first start. */
	private static void freshInstall() {
		try {
			AppHost.linkDataDir();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		new File("/data/data/com.taltato.activity/databases/Taltato").delete();
	}

	/** Places a widget on the home screen and sends it APPWIDGET_UPDATE, as the launcher does. */
	private static int place(ShadowAppWidgetManager home, Class<?> provider) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName cn = new ComponentName(app, provider);
		int id = provider == widgetProvider.class ? 11 : 12;
		home.bindAppWidgetId(id, cn);
		Intent up = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		up.setComponent(cn);
		up.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id });
		app.sendBroadcast(up);
		return id;
	}

	/** Starts StartActivity with an intent as the system would and returns what it opens next. */
	private static Intent startWith(Intent intent) throws Exception {
		AppHost.linkDataDir();
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class, intent).setup();
		return nextStarted(c.get(), MainActivity.class, 20000);
	}

	private static Intent nextStarted(Object from, Class<?> type, long ms) {
		List<Intent> seen = new ArrayList<Intent>();
		long end = System.currentTimeMillis() + ms;
		do {
			Intent i;
			while ((i = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
					: shadowOf((Application) from).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					return i;
				}
				seen.add(i);
			}
			AppHost.settle(100);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("expected " + type.getName() + " but started " + seen);
	}

	private static Intent startedService(Application app, Class<?> type) {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(type.getName())) {
				return i;
			}
		}
		throw new AssertionError(type.getName() + " was not started");
	}

	/** The services wait hours (push) or a minute (position) between rounds; the tests wait less. */
	private static void setInterval(Class<?> service, int millis) throws Exception {
		Field f = service.getDeclaredField("C_FRAME_INTERVAL");
		f.setAccessible(true);
		f.setInt(null, millis);
	}

	private static boolean waitFor(long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			AppHost.settle(100);
		}
		return done.getAsBoolean();
	}

	private static Map<String, Object> find(StubServer server, int from, String op) {
		synchronized (server.requests) {
			for (int i = from; i < server.requests.size(); i++) {
				if (op.equals(server.requests.get(i).get("op"))) {
					return server.requests.get(i);
				}
			}
		}
		return null;
	}

	private static int count(StubServer server, int from, String op) {
		int n = 0;
		synchronized (server.requests) {
			for (int i = from; i < server.requests.size(); i++) {
				if (op.equals(server.requests.get(i).get("op"))) {
					n++;
				}
			}
		}
		return n;
	}

	private static int countThl(StubServer server, int from) {
		int n = 0;
		synchronized (server.requests) {
			for (int i = from; i < server.requests.size(); i++) {
				if ("90".equals(server.requests.get(i).get("ty") + "") && "getnearshop".equals(server.requests.get(i).get("op"))) {
					n++;
				}
			}
		}
		return n;
	}

	private static String text(View root, int id) {
		if (root == null) {
			return "";
		}
		CharSequence t = ((TextView) root.findViewById(id)).getText();
		return t == null ? "" : t.toString();
	}

	private static AlertDialog dialog(String message) {
		for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& message.equals(shadowOf((AlertDialog) d).getMessage() + "")) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static String first(Context c, String sql) {
		DBHandler db = new DBHandler(c, "Taltato", 1).openRead();
		Cursor cur = db.getDB().rawQuery(sql, null);
		String s = cur.moveToFirst() ? cur.getString(0) : null;
		cur.close();
		db.close();
		return s;
	}
}
