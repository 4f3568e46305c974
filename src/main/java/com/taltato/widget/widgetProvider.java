/*
 * Runs a home-screen widget that fetches a list of nearby coupon entries from a server, caches the
 * list on external storage, and shows one entry at a time with left and right paging. Lifecycle
 * callbacks and refresh broadcasts show a loading view, create a Position and start a background
 * Task with TASK_DATA. Task.doInBackground dispatches to getData, getImage or doAction, and
 * onPostExecute posts a result code to a main-looper handler, which draws the entry, a failure
 * view or the downloaded image. The list, count, index, image and last content view live in static
 * fields shared by the receiver thread, the tasks and the handler, and several of those accesses
 * lock on widgetProvider.class. updateCoupon must run before updateImg, because the image is added
 * to the RemoteViews that updateCoupon stores in couponViews.
 */
package com.taltato.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.taltato.activity.R;
import com.taltato.activity.StartActivity;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.CellList;
import com.taltato.object.Listobject.MacList;
import com.taltato.object.Listobject.WidgetList;
import com.taltato.object.baseobject.CellInfo;
import com.taltato.object.baseobject.MacInfo;
import com.taltato.object.baseobject.WidgetCoupon;
import com.taltato.object.requestobject.RequestCityAreaData;
import com.taltato.position.Position;
import com.taltato.utils.DataStore;
import com.taltato.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Nearly all state is static, so values outlive any one provider instance; only the handler and
 * the request fields belong to an instance.
 */
public class widgetProvider extends AppWidgetProvider {
	/**
	 * Task names passed to Task.execute; doInBackground compares its first argument against these
	 * strings.
	 */
	private static final String TASK_IMAGE = "image";
	private static final String TASK_ACTION = "action";
	private static final String TASK_DATA_L = "datal";
	private static final String TASK_DATA = "data";

	/**
	 * Message codes that Task.onPostExecute posts to handler and that handleMessage switches on.
	 */
	private static final int RESULT_IMG_OK = 3;
	private static final int RESULT_DATAL_FAIL = 4;
	private static final int RESULT_DATA_OK = 1;
	private static final int RESULT_DATA_FAIL = 2;

	/**
	 * Broadcast actions bound to the widget buttons; onReceive treats U_FRESH and FRESH the same
	 * way.
	 */
	public static final String U_FRESH = "com.taltato.action.urefresh";
	public final static String CLICK_NAME_ACTION = "com.taltato.action.widget.click";
	public final static String CLICK_LEFT_ACTION = "com.taltato.action.widget.leftclick";
	public final static String CLICK_RIGHT_ACTION = "com.taltato.action.widget.rightclick";
	public final static String FRESH = "com.taltato.action.refresh";
	public static final int maxTime = 15000;
	public static final String TIMER = "com.taltato.action.timer";

	/**
	 * Last data and image tasks started; each start replaces the reference, and nothing here
	 * cancels the earlier task.
	 */
	public static Task task;
	public static Task taskimg;

	public static int timer = 0;
	/**
	 * Recreated on every refresh before the data task starts; doGetCell creates one if it is still
	 * null.
	 */
	public static Position position;
	static boolean isR = false;
	static boolean isWifiScan = false;

	private static int updateCount = 0;
	/**
	 * Number of entries in widgetList; zero means no list is in memory, which makes the paging
	 * handlers fall back to the disk cache.
	 */
	public static int count = 0;
	/**
	 * Entry currently shown; updateCoupon sets it before starting the image task, and getImage
	 * reads its image URL on the background thread.
	 */
	public static WidgetCoupon widgetCoupon = new WidgetCoupon();
	public static WidgetList widgetList = new WidgetList();
	/**
	 * Image produced by getImage, cleared at its start and read by updateImg as a BitmapDrawable.
	 */
	public static Drawable d;
	/**
	 * Last content view built by updateCoupon, so updateImg can add the picture without rebuilding
	 * the text and intents; the loading and failure views set it to null, so an image arriving
	 * then ends in updateImg's catch and is not drawn.
	 */
	private static RemoteViews couponViews;
	/**
	 * Context of the most recent callback; the background methods use it because they take no
	 * context argument.
	 */
	private static Context mContext = null;
	/**
	 * Zero-based position of the shown entry, kept between 0 and count-1 by the paging code and
	 * mirrored to DataStore.
	 */
	public static int index = 0;

	public static final String SERVER_URL = "http://mapi.couponserver.example/mobile/json_new";
	public static String ll = "";
	int adv_id, cid, mid, sid;
	/**
	 * Log tag for the paging and cache messages.
	 */
	String filter = "widget";
	String name = "";

	/**
	 * Sent as the act field of widget_action requests.
	 */
	int action_type = 0;

	/**
	 * Runs on the main looper, so RemoteViews updates happen on the main thread once background
	 * work ends; it takes the same class lock as onReceive, so a click cannot change widgetList or
	 * index while an entry is being drawn.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			synchronized (widgetProvider.class) {
			switch (msg.what) {
			// Draws the entry at index, which getData has just reset to 0.
			case RESULT_DATA_OK:
				updateCoupon(mContext, index);
				break;
			// Dropping the list and zeroing count makes the next left or right click reload the
			// disk cache instead of paging a stale list.
			case RESULT_DATA_FAIL:
				count = 0;
				widgetList = null;
				index = 0;
				updateLoadFail(mContext);
				break;
			case RESULT_IMG_OK:
				updateImg(mContext);
				break;
			// Shows the loading view again and starts a fresh network fetch.
			case RESULT_DATAL_FAIL:
				if (mContext != null)
					updateLoad(mContext, true);
				if (mContext != null)
					position = new Position(mContext);

				Task task = new Task();
				task.execute(TASK_DATA);

				break;
			default:
				break;

			}
			}
		}

	};

	/**
	 * Called when the first instance is placed: binds the buttons on every existing widget id,
	 * shows the loading view and starts a network fetch.
	 */
	public void onEnabled(Context context) {

		mContext = context;
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		ComponentName THIS_APPWIDGET = new ComponentName(context,
				widgetProvider.class);
		int[] appWidgetIds = gm.getAppWidgetIds(THIS_APPWIDGET);
		final int N = appWidgetIds.length;

		for (int j = 0; j < N; j++) {
			int appWidgetId = appWidgetIds[j];
			updateAppWidget(context, gm, appWidgetId);
		}
		position = new Position(context);
		updateLoad(context, true);

		task = new Task();
		task.execute(TASK_DATA);
		updateCount++;

	}

	/**
	 * Same sequence as onEnabled, but only for the ids the system passes in.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		mContext = context;
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
		position = new Position(context);
		updateLoad(context, true);
		task = new Task();
		task.execute(TASK_DATA);
		updateCount++;

	}

	/**
	 * Handles the widget's own broadcasts under the class lock, then passes every intent on so the
	 * standard widget callbacks still run.
	 */
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		synchronized (widgetProvider.class) {
		if (intent.getAction().equals(CLICK_LEFT_ACTION)) {
			Log.v(filter, "left click：  " + index);
			// With at least two entries, steps back and wraps: index 0 with count 3 becomes 2. A
			// single entry leaves the view unchanged.
			if (count > 1) {

				if (index <= 0) {
					index = count - 1;
				} else {
					index--;
				}

				DataStore.storeIndex(context, index);
				updateCoupon(context, index);
			} else if (count == 0) {
				Log.v(filter, "Load Local 1");
				getShopList();
				if (widgetList == null || widgetList.getCount() == 0)// 没有缓存列表：保留当前显示
					return;
				count = widgetList.getCount();
				index = DataStore.fetchIndex(context);
				Log.v(filter, "pre index:" + index);
				if (index <= 0) {
					index = count - 1;
				} else {
					index--;
				}

				DataStore.storeIndex(context, index);
				Log.v(filter, "final index:" + index);
				updateCoupon(context, index);

			}
		} else if (intent.getAction().equals(CLICK_RIGHT_ACTION)) {
			Log.v(filter, "Right click：  " + index);
			// With at least two entries, steps forward and wraps: index count-1 goes to 0. A
			// negative index is left as it is.
			if (count > 1) {

				if (index == count - 1) {
					index = 0;
					DataStore.storeIndex(context, index);
				} else if (index >= 0) {
					index++;
					DataStore.storeIndex(context, index);
				}
				updateCoupon(context, index);
			} else if (count <= 0) {

				Log.v(filter, "Load Local 1");
				getShopList();
				if (widgetList == null || widgetList.getCount() == 0)// 没有缓存列表：保留当前显示
					return;
				count = widgetList.getCount();
				index = DataStore.fetchIndex(context);
				Log.v(filter, "pre index:" + index);
				if (index == count - 1) {
					index = 0;
				} else {
					index++;
				}

				DataStore.storeIndex(context, index);
				Log.v(filter, "final index:" + index);
				updateCoupon(mContext, index);
			}
		} else if (intent.getAction().equals(U_FRESH)) {
			updateLoad(context, true);
			position = new Position(mContext);
			task = new Task();
			task.execute(TASK_DATA);
		} else if (intent.getAction().equals(FRESH)) {
			updateLoad(context, true);
			position = new Position(context);
			task = new Task();
			task.execute(TASK_DATA);
		} else if (intent.getAction().equals("com.taltato.action.refreshui")) {

			mContext = context;
			AppWidgetManager gm = AppWidgetManager.getInstance(context);
			ComponentName THIS_APPWIDGET = new ComponentName(context,
					widgetProvider.class);
			int[] appWidgetIds = gm.getAppWidgetIds(THIS_APPWIDGET);
			final int N = appWidgetIds.length;

			for (int j = 0; j < N; j++) {
				int appWidgetId = appWidgetIds[j];
				updateAppWidget(context, gm, appWidgetId);
			}
			position = new Position(context);
			updateLoad(context, true);

			task = new Task();
			task.execute(TASK_DATA);
			updateCount++;
		}
		}

		// Runs outside the lock and after the custom actions, so the base class can still dispatch
		// update, enable and delete callbacks.
		super.onReceive(context, intent);

	}

	/*
	 * 获取现金券广告
	 * 
	 * */
	public void getCouponData() {
	}

	/**
	 * Builds the full content view for one entry, starts its image download and pushes the view to
	 * every instance of this provider. If widgetList is null or index is out of range, the first
	 * catch skips the text and image, and the view is still pushed with the buttons bound.
	 */
	private void updateCoupon(Context context, int index) {

		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.widget);

		try {

			rv.setViewVisibility(R.id.load, View.INVISIBLE);
			rv.setViewVisibility(R.id.wcontent, View.VISIBLE);
			rv.setViewVisibility(R.id.loadt, View.GONE);

			// Set before the image task starts, because getImage reads the image URL from this
			// static field.
			widgetCoupon = widgetList.getItem(index);
			// Commen.adv_action receives this trimmed copy, which holds only id, adv_id, mid and
			// the widget flag.
			WidgetCoupon widgetCoupon1 = new WidgetCoupon();
			widgetCoupon1.setId(widgetCoupon.getId());
			widgetCoupon1.setAdv_id(widgetCoupon.getAdv_id());
			widgetCoupon1.setMid(widgetCoupon.getMid());
			widgetCoupon1.setWidget(true);

			rv.setTextViewText(R.id.title, widgetCoupon.getTitle());
			rv.setTextViewText(R.id.des, widgetCoupon.getDescribe());
			rv.setTextViewText(R.id.dis, widgetCoupon.getDis() + " 米");
			// The label is one-based: index 2 of 5 shows 3/5.
			rv.setTextViewText(R.id.windex, (index + 1) + "/" + count);
			// Placeholder that stays until RESULT_IMG_OK arrives and updateImg replaces it.
			rv.setImageViewResource(R.id.image, R.drawable.loading);
			taskimg = new Task();
			taskimg.execute(TASK_IMAGE);
			if (widgetCoupon.getType() == 20) {
				Commen.adv_action(context, widgetCoupon1, 0);
			}

			Commen.saveWidgetCoupon(widgetCoupon);

		} catch (Exception ex) {

		}

		try { // 现金券广告图

			Intent conIntent = new Intent();
			conIntent.setClass(context, StartActivity.class);

			// Chooses what a tap on the content opens: type 20 sends type 2 with adv_id and the
			// widget flag, type 5 sends type 3 with mid, and any other type sends type 2 with
			// adv_id.
			if (widgetCoupon.getType() == 20) {
				conIntent.putExtra("type", 2);
				conIntent.putExtra("widget", true);
				conIntent.putExtra("typeid",
						widgetCoupon.getAdv_id() + "");

			} else if (widgetCoupon.getType() == 5) {

				conIntent.putExtra("type", 3);
				conIntent.putExtra("typeid", widgetCoupon.getMid() + "");

			} else {
				conIntent.putExtra("type", 2);
				conIntent.putExtra("typeid",
						widgetCoupon.getAdv_id() + "");

			}
			conIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Every PendingIntent here has its own request code, 0 to 6, because intents that
			// differ only in extras compare equal, and with a shared code FLAG_UPDATE_CURRENT
			// would overwrite one button's extras with another's.
			PendingIntent couponPendingIntent = PendingIntent.getActivity(
					context, 0, conIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.wcontent, couponPendingIntent);

		} catch (Exception ex) {

		}

		// The bindings from updateAppWidget are set again because pushing a view with
		// AppWidgetManager.updateAppWidget replaces the whole view, so leaving them out would drop
		// the button actions.
		Intent arounIntent = new Intent();
		arounIntent.setClass(context, StartActivity.class);
		arounIntent.putExtra("tab", 1);
		arounIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
				arounIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wdis, pendingIntent);

		// ////////////////////////////////////快速入口。。
		Intent fastIntent = new Intent();
		fastIntent.setClass(context, StartActivity.class);
		fastIntent.putExtra("tab", 2);
		fastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 2,
				fastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wfast, pendingIntent1);

		// ///////////////////////////////////////////////sousuo
		Intent sousuoIntent = new Intent();
		sousuoIntent.setClass(context, StartActivity.class);
		sousuoIntent.putExtra("tab", 3);
		sousuoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 3,
				sousuoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wsousuo, pendingIntent2);

		Intent leftClick = new Intent(CLICK_LEFT_ACTION);
		PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context, 4,
				leftClick, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wleft, pendingIntent4);

		Intent rightClick = new Intent(CLICK_RIGHT_ACTION);
		PendingIntent pendingIntent5 = PendingIntent.getBroadcast(context, 5,
				rightClick, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wright, pendingIntent5);

		Intent rClick = new Intent(U_FRESH);
		PendingIntent pendingIntent6 = PendingIntent.getBroadcast(context, 6,
				rClick, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wrefresh, pendingIntent6);

		ComponentName thisWidget = new ComponentName(context,
				widgetProvider.class);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Stored before pushing, so a later RESULT_IMG_OK can add the image to this same view.
		couponViews = rv;
		manager.updateAppWidget(thisWidget, rv);

	}

	/**
	 * Shows the spinner and loading text and hides the content; clearing couponViews keeps an
	 * image that arrives during loading from being drawn over this view.
	 */
	private void updateLoad(Context context, boolean flag) {

		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.widget);

		rv.setViewVisibility(R.id.load, View.VISIBLE);
		rv.setViewVisibility(R.id.wcontent, View.GONE);
		rv.setViewVisibility(R.id.loadt, View.VISIBLE);
		rv.setTextViewText(R.id.loadt, "正在加载数据...");

		ComponentName thisWidget = new ComponentName(context,
				widgetProvider.class);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		couponViews = null;
		manager.updateAppWidget(thisWidget, rv);

	}

	/**
	 * Hides the spinner and content and shows the failure text in the loadt view.
	 */
	private void updateLoadFail(Context context) {

		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.widget);

		rv.setViewVisibility(R.id.load, View.INVISIBLE);
		rv.setViewVisibility(R.id.wcontent, View.GONE);
		rv.setViewVisibility(R.id.loadt, View.VISIBLE);
		rv.setTextViewText(R.id.loadt, "对不起，数据加载失败，请检查您的网络设置，或者稍后再试。");

		ComponentName thisWidget = new ComponentName(context,
				widgetProvider.class);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		couponViews = null;
		manager.updateAppWidget(thisWidget, rv);

	}

	/**
	 * Sets the downloaded bitmap into the last content view and pushes it again; a null
	 * couponViews or a d that is not a BitmapDrawable ends in the catch with no change.
	 */
	private void updateImg(Context context) {

		try {

			RemoteViews rv = couponViews;

			rv.setImageViewBitmap(R.id.image,
					((BitmapDrawable) d).getBitmap());

			ComponentName thisWidget = new ComponentName(context,
					widgetProvider.class);

			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(thisWidget, rv);

		} catch (Exception ex) {

		}

	}

	/*
	 * 页面初始化
	 * 
	 * */
	public static void updateAppWidget(Context context,
			AppWidgetManager appWidgeManger, int appWidgetId) {

		// Binds only the tab, paging and refresh buttons for one widget id; the content area is
		// filled later by updateCoupon.
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.widget);

		Intent arounIntent = new Intent();
		arounIntent.setClass(context, StartActivity.class);
		arounIntent.putExtra("tab", 1);
		arounIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
				arounIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wdis, pendingIntent);

		// ////////////////////////////////////快速入口。。
		Intent fastIntent = new Intent();
		fastIntent.setClass(context, StartActivity.class);
		fastIntent.putExtra("tab", 2);
		fastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 2,
				fastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wfast, pendingIntent1);

		// ///////////////////////////////////////////////sousuo
		Intent sousuoIntent = new Intent();
		sousuoIntent.setClass(context, StartActivity.class);
		sousuoIntent.putExtra("tab", 3);
		sousuoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 3,
				sousuoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wsousuo, pendingIntent2);

		// ///////////////////////////////////////////////一左移
		Intent leftClick = new Intent(CLICK_LEFT_ACTION);
		PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context, 4,
				leftClick, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wleft, pendingIntent4);

		Intent rightClick = new Intent(CLICK_RIGHT_ACTION);
		PendingIntent pendingIntent5 = PendingIntent.getBroadcast(context, 5,
				rightClick, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wright, pendingIntent5);

		Intent rClick = new Intent(U_FRESH);
		PendingIntent pendingIntent6 = PendingIntent.getBroadcast(context, 6,
				rClick, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wrefresh, pendingIntent6);

		appWidgeManger.updateAppWidget(appWidgetId, rv);

	}

	/*
	 * 定位（基站）-----------------------------------
	 * 
	 * */
	public CellList positionByPhone() {

		// Collects the serving cell and then the neighbouring cells into one CellList; returns
		// null only when the outer block throws, for example when there is no telephony service.
		CellList cellList = new CellList();
		CellInfo cellInfo = new CellInfo();

		String mcc = "";
		String mnc = "";
		TelephonyManager tm = (TelephonyManager) mContext
				.getApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE);

		try {

			// Phone type 2 is TelephonyManager.PHONE_TYPE_CDMA: the base station id is stored as
			// the cell id, the network id as lac, the system id as mnc, and the first three
			// characters of the operator string as mcc.
			if (tm.getPhoneType() == 2) {
				try {

					cellInfo.setType("1");
					CdmaCellLocation ccl = (CdmaCellLocation) tm
							.getCellLocation();
					cellInfo.setCellID(String.valueOf(ccl.getBaseStationId()));
					cellInfo.setLac(String.valueOf(ccl.getNetworkId()));

					mnc = String.valueOf(ccl.getSystemId());
					mcc = tm.getNetworkOperator().substring(0, 3);
					;

					cellInfo.setMnc(String.valueOf(ccl.getSystemId()));
					cellInfo.setMcc(tm.getNetworkOperator().substring(0, 3));

				} catch (Exception ex) {

				}
			} else if (tm.getPhoneType() == 1) {
				// For GSM the operator string is split by position: an operator of 12345 gives mcc
				// 123 and mnc 45.
				try {

					cellInfo.setType("0");
					GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation();
					cellInfo.setCellID(String.valueOf(gcl.getCid()));
					cellInfo.setLac(String.valueOf(gcl.getLac()));

					mcc = tm.getNetworkOperator().substring(0, 3);
					;
					mnc = tm.getNetworkOperator().substring(3, 5);
					;

					cellInfo.setMcc(mcc);
					cellInfo.setMnc(mnc);

				} catch (Exception ex) {

				}
			}

			NeighboringCellInfo nbinfo = new NeighboringCellInfo();

			cellInfo.setSsi(String.valueOf(nbinfo.getRssi()));

			cellList.addItem(cellInfo);

		} catch (Exception ex) {

			return null;

		}

		try {

			// Neighbours reuse the serving cell's mcc and mnc, and entries with cell id 65535 are
			// skipped; an error here still returns the list with the serving cell already added.
			List<NeighboringCellInfo> neiList = tm.getNeighboringCellInfo();

			int count = neiList.size();

			for (int i = 0; i < count; i++) {
				NeighboringCellInfo info = neiList.get(i);
				if (info.getCid() != 65535) {
					CellInfo cellInfo1 = new CellInfo();
					cellInfo1.setCellID(String.valueOf(info.getCid()));
					cellInfo1.setLac(String.valueOf(info.getLac()));
					cellInfo1.setSsi(String.valueOf(info.getRssi()));
					cellInfo1.setMcc(mcc);
					cellInfo1.setMnc(mnc);
					cellList.addItem(cellInfo1);
				}

			}

		} catch (Exception ex) {
		}
		return cellList;

	}

	/**
	 * Delegates to Position.positionByPhone and returns an empty string when no cell list comes
	 * back or any call throws.
	 */
	public String doGetCell() {
		String cellInfo = "";
		try {
			if (position == null)
				position = new Position(mContext);

			CellList cellList = position.positionByPhone();
			if (cellList != null)
				cellInfo = cellList.toString();

		} catch (Exception ex) {
		}

		return cellInfo;
	}

	/**
	 * Runs on the Task thread: gathers cell and Wi-Fi data, looks up a city id if none is stored,
	 * then requests the list. Only a non-empty list is installed, with index reset to 0 and the
	 * disk cache rewritten, and only then is data_ok returned.
	 */
	public String getData() {
		


		String result = "data_fail";
		String cell = doGetCell();
		String macinfo = "";
		int iswifi = 0;
		try {

			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Access points are listed only while Wi-Fi is connected: the connected adapter's MAC
			// comes first with an empty level, then each scan result's BSSID with level 0.
			if (activeNetInfo != null && activeNetInfo.isConnected()
					&& activeNetInfo.isAvailable()) {

				WifiManager wm = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				List<ScanResult> wifiList = wm.getScanResults();

				MacInfo macInfo;
				MacList macList = new MacList();

				WifiInfo winfo = wm.getConnectionInfo();
				macInfo = new MacInfo();
				macInfo.setMacAddress(winfo.getMacAddress());
				macInfo.setLevel("");
				macList.addItem(macInfo);

				for (int i = 0; i < wifiList.size(); i++) {
					macInfo = new MacInfo();
					macInfo.setMacAddress(wifiList.get(i).BSSID);
					macInfo.setLevel("0");
					macList.addItem(macInfo);
				}

				if (macList != null && macList.getCount() > 0)
					iswifi = 1;
				else
					iswifi = 0;

				macinfo = macList.toString();
			}

			// A stored city id of 0 means none is known yet; the server's answer is stored only
			// when its state is "1", and a failure here does not stop the list request below.
			int cityId = DataStore.fetchCityID(mContext);

			if (cityId == 0) {
				HttpResponse response1 = HttpConnectApi.getInstance()
						.getCityArea("", cell);
				if (response1.getStatusLine().getStatusCode() == 200) {
					JsonParser jsonParser = JsonParser.getInstance();
					RequestCityAreaData requestCityAreaData = jsonParser
							.getCityArea(response1);
					if (requestCityAreaData.getState().equals("1")) {
						int cityIds = requestCityAreaData.getCityId();

						Log.v("adv_action", "widget+   " + cityIds);

						DataStore.storeCityID(mContext, cityIds);
						Log.d("TCP", "C: city: '" + cityIds + "'");
					}
				}
			} else {

				Log.v("adv_action", "widget+   no   city");

			}

		} catch (Exception ex) {

		}

		// Parsing happens outside the lock; only the swap of widgetList, count and index is
		// locked, matching onReceive and the handler.
		try {
			HttpResponse response = widget_refresh(mContext, cell, macinfo,
					iswifi, "");
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				WidgetList loaded = jsonParser.getWidget(response);
				synchronized (widgetProvider.class) {
				widgetList = loaded;

				if (widgetList != null && widgetList.getCount() > 0) {

					count = widgetList.getCount();
					result = "data_ok";
					index = 0;
					if (mContext != null)
						DataStore.storeIndex(mContext, index);
					saveShopList(widgetList);
				}
				}
			}
		} catch (Exception ex) {

		}
		return result;
	}

	/**
	 * Reports the entry at index with op adaction; returns action_ok only for HTTP 200 with a
	 * parsed state of 1, and a null response or missing entry falls to the catch as action_fail.
	 */
	public String doAction() {
		String result = "action_fail";
		try {
			HttpResponse response = widget_action(mContext,
					widgetList.getItem(index));
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				if (jsonParser.getState(response) == 1) {
					Log.v("adv_action", "widget+show : "+widgetList.getItem(index).getTitle());
					result = "action_ok";

				}
			}
		} catch (Exception ex) {

		}
		return result;
	}

	/**
	 * Posts one form field named json carrying op getnearshop; returns null if building or sending
	 * fails, which getData's catch turns into data_fail.
	 */
	public HttpResponse widget_refresh(Context context, String cell,
			String wifi, int iswifi, String location) {
		HttpResponse response = null;

		try {

			HttpPost httpPost = new HttpPost(SERVER_URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			JSONObject json = new JSONObject();
			json.put("op", "getnearshop");
			json.put("cell_info", cell);
			json.put("wifi_info", wifi);
			json.put("iswifi", iswifi);
			json.put("ll", location);
			json.put("did", Utility.getIMEI(context));
			json.put("pv", 2);

			nameValuePairs.add(new BasicNameValuePair("json", json.toString()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			response = executeHttpRequest(httpPost);

		} catch (Exception e) {

		}
		return response;
	}

	/**
	 * Builds the adaction request from the entry's adv_id, mid and id, together with the channel,
	 * city and device values.
	 */
	public HttpResponse widget_action(Context context,
			WidgetCoupon widgetCoupon) {
		HttpResponse response = null;

		try {

			HttpPost httpPost = new HttpPost(SERVER_URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			JSONObject json = new JSONObject();
			json.put("op", "adaction");
			json.put("id", widgetCoupon.getAdv_id());
			json.put("mid", widgetCoupon.getMid());
			json.put("sid", widgetCoupon.getId());
			json.put("chid", ContextApplication.widget_channel_Id);
			json.put("cid", ContextApplication.cityId);
			json.put("ll", ll);
			json.put("cv", StartActivity.current_version);

			json.put("ck", 10);
			json.put("act", action_type);
			json.put("did", Utility.getIMEI(context));
			json.put("pv", 1);
			nameValuePairs.add(new BasicNameValuePair("json", json.toString()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			response = executeHttpRequest(httpPost);

		} catch (Exception e) {

		}
		return response;
	}

	/**
	 * Uses 12-second connect and read timeouts and routes through the default proxy whenever one
	 * is set; any exception yields a null response.
	 */
	public HttpResponse executeHttpRequest(HttpRequestBase httpRequest) {
		HttpResponse response = null;
		try {

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 12000);
			HttpConnectionParams.setSoTimeout(httpParams, 12000);

			HttpClient httpclient = new DefaultHttpClient(httpParams);
			if (isWap() || Proxy.getDefaultHost() != null) {// 也走 JVM 的 http.proxyHost
				String proxyHost = Proxy.getDefaultHost();
				int proxyPort = Proxy.getDefaultPort();

				HttpHost proxy = new HttpHost(proxyHost, proxyPort);
				httpclient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}

			response = httpclient.execute(httpRequest);

		} catch (Exception e) {

		}
		return response;
	}

	/**
	 * True only on an active mobile connection with a non-empty default proxy host; with no active
	 * network, the call on info throws inside the try and the result is false.
	 */
	public boolean isWap() {
		boolean b = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();

			String type = info.getTypeName();
			if (!type.equalsIgnoreCase("WIFI")) {
				if (type.equalsIgnoreCase("MOBILE")) {

					String proxyHost = Proxy.getDefaultHost();
					if ((proxyHost != null) && (!(proxyHost.equals(""))))
						b = true;
				}
			}

		} catch (Exception ex) {

		}
		return b;
	}

	/**
	 * Loads the disk cache and restores the saved index; datal_ok is posted as the same handler
	 * code as data_ok.
	 */
	public String getData_Local() {

		String result = "datal_fail";
		Log.v(filter, "Load Local start");
		try {
			getShopList();
			if (widgetList != null && widgetList.getCount() > 0) {
				count = widgetList.getCount();
				result = "datal_ok";
				if (mContext != null)
					index = DataStore.fetchIndex(mContext);
				Log.v(filter, "Load Local 3  count:" + count + ";  index: "
						+ index);

			} else
				Log.v(filter, "Load Local 2  no");

		} catch (Exception ex) {

		}
		return result;
	}

	/**
	 * Serializes the list to taltato/widget.txt under external storage, only while that storage is
	 * mounted; write errors are printed and not passed to the caller.
	 */
	public void saveShopList(WidgetList contentList) {
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File destDir = new File(Environment.getExternalStorageDirectory(),
					"taltato");
			if (!destDir.exists()) {
				destDir.mkdirs();
			}

			ObjectOutputStream oos = null;
			try {
				oos = new ObjectOutputStream(new FileOutputStream(
						Environment.getExternalStorageDirectory()
								+ "/taltato/widget.txt"));
				oos.writeObject(contentList);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Reads the list written by saveShopList into widgetList and count; if the file is missing or
	 * unreadable, both keep their previous values.
	 */
	public void getShopList() {
		try {

			ObjectInputStream ois = new ObjectInputStream(
					new FileInputStream(Environment
							.getExternalStorageDirectory()
							+ "/taltato/widget.txt")) {
				// Each class named in the stream is checked before it is loaded, and any name
				// outside the allowed set aborts the read with InvalidClassException.
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!isShopListClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"Unexpected class in widget list");
					}
					return super.resolveClass(desc);
				}
			};
			try {
				widgetList = (WidgetList) ois.readObject();
			} finally {
				ois.close();
			}
			count = widgetList.getCount();
			Log.v(filter, "Load Local 4  count:" + count);
		} catch (Exception ex) {
			Log.v(filter, "Load Local carsh");
		}

	}

	private static boolean isShopListClass(String name) {
		String n = name;
		boolean array = false;
		while (n.startsWith("[")) {
			n = n.substring(1);
			array = true;
		}
		if (array) {
			if (n.length() == 1)
				return true;
			if (n.startsWith("L") && n.endsWith(";"))
				n = n.substring(1, n.length() - 1);
		}
		if (n.startsWith("com.taltato.object."))
			return true;
		if (n.startsWith("java.lang.") && n.indexOf('.', 10) < 0)
			return true;
		if (n.startsWith("java.util.") && n.indexOf('.', 10) < 0)
			return true;
		return false;
	}

	/**
	 * Background step for TASK_IMAGE: tries the local file named by Utility.getPictureFileName,
	 * otherwise downloads the URL and saves the result. Returns img_ok only when d ends up
	 * non-null; img_fail posts no message, so the loading placeholder stays.
	 */
	public String getImage() {
		String result = "img_fail";
		d = null;

		try {

			String url = widgetCoupon.getImg_url();
			String fileName = Utility.getPictureFileName(url);

			try {
				if (!fileName.equals("")) {
					d = Utility.readImage(fileName);
				}
			} catch (Exception ex) {
			}

			// The network is tried only when there is no local file name or the stored image could
			// not be read.
			if (d == null)
				try {

					URL connection = new URL(url);
					InputStream imageStream = (InputStream) connection
							.getContent();
					d = Drawable.createFromStream(imageStream, "src");
					imageStream.close();
					if (!fileName.equals(""))
						Utility.saveImage(fileName, d);
				} catch (Exception ex) {
				}
			if (d != null)
				result = "img_ok";

		} catch (Exception ex) {

		}

		return result;
	}

	/**
	 * Inner non-static AsyncTask, so doInBackground can call the enclosing provider's methods and
	 * onPostExecute can reach its handler.
	 */
	private class Task extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			// An unknown key returns an empty string, which onPostExecute ignores.
			return params[0].equals(TASK_DATA) ? getData() : params[0]
					.equals(TASK_IMAGE) ? getImage() : params[0]
					.equals(TASK_ACTION) ? doAction() : "";
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The datal results map onto the same handler codes as the data results, and action
			// results post nothing.
			if (result.equals("data_ok")) {

				Message msg = Message.obtain();
				msg.what = RESULT_DATA_OK;
				handler.sendMessage(msg);

			} else if (result.equals("data_fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_DATA_FAIL;
				handler.sendMessage(msg);

			} else if (result.equals("datal_ok")) {
				Message msg = Message.obtain();
				msg.what = RESULT_DATA_OK;
				handler.sendMessage(msg);

			} else if (result.equals("datal_fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_DATA_FAIL;
				handler.sendMessage(msg);

			} else if (result.equals("img_ok")) {
				Message msg = Message.obtain();
				msg.what = RESULT_IMG_OK;
				handler.sendMessage(msg);
			}

		}

	}

}
