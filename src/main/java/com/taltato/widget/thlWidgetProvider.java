/*
 * Drives a home-screen app widget that shows nearby coupon entries one at a time. Lifecycle
 * callbacks and refresh broadcasts show a loading view and start a background Task; the Task
 * gathers cell and Wi-Fi data, posts it to the server and stores the returned list in static
 * fields. Its result string goes through a main-looper Handler, which draws the current entry or a
 * failure view. Left and right broadcasts step a shared index through the list with wraparound,
 * save it through DataStore, and reload the serialized list from external storage when count is 0.
 * Drawing an entry starts a second Task that loads its image and applies it to the last drawn
 * RemoteViews.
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
import com.taltato.activity.shop.THLShopActivity;
import com.taltato.activity.tabs.channel.THLShopListActivity;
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
import org.apache.http.HttpStatus;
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

public class thlWidgetProvider extends AppWidgetProvider {

	
	/**
	 * Endpoint for the POST that widget_refresh builds.
	 */
	public final static String SERVER_URL = "http://mapi.coupon-service.example/mobile/json_new";
	
	
	/**
	 * Task parameters: doInBackground runs getData for TASK_DATA and getImage for TASK_IMAGE, and
	 * returns "" for any other value, which onPostExecute ignores.
	 */
	private static final String TASK_DATA = "data";
	private static final String TASK_DATA_L = "datal";
	private static final String TASK_IMAGE = "image";
	
	
	/**
	 * Handler message codes; onPostExecute maps both "data_ok" and "datal_ok" to RESULT_DATA_OK
	 * and both fail strings to RESULT_DATA_FAIL.
	 */
	private static final int RESULT_DATA_OK = 1;// 数据加载成功
	private static final int RESULT_DATA_FAIL = 2;// 数据加载失败
	private static final int RESULT_IMG_OK = 3;// 图片加载成功
	private static final int RESULT_DATAL_FAIL = 4;
	
	
	
	
	
	public static final int maxTime = 15000;
	
	/**
	 * Broadcast actions handled in onReceive; left, right and U_FRESH are bound to widget buttons
	 * as broadcast PendingIntents.
	 */
	public static final String TIMER = "com.taltato.action.timer";// 定时器
	public static final String CLICK_LEFT_ACTION = "com.taltato.action.widget.leftclickt";// 左按钮点击效果
	public static final String CLICK_RIGHT_ACTION = "com.taltato.action.widget.rightclickt";// 右按钮点击效果
	public static final String CLICK_NAME_ACTION = "com.taltato.action.widget.clickt";// 名字点击效果
	public static final String U_FRESH = "com.taltato.action.urefresht";// 刷新按钮点击效果
	public static final String FRESH = "com.taltato.action.refresh";// 刷新
	
	
	
	public static int timer = 0;
	
	
	static boolean isR = false;
	static boolean isWifiScan = false;
	
	/**
	 * Overwritten on every callback, because the Task and the handler run later and read the
	 * context from here rather than from a parameter.
	 */
	private static Context mContext;
	
	/**
	 * Incremented each time a full refresh starts from onEnabled, onUpdate or the refreshui
	 * action; the U_FRESH and FRESH paths leave it alone.
	 */
	private  static int updateCount = 0;	
	
	
	/**
	 * Size of widgetList as last loaded; the arrow handlers keep index in the range 0 to count-1,
	 * and the widget shows the position as index+1/count.
	 */
	public static int count = 0;
	
	/**
	 * Static so that values set while one broadcast is handled stay visible when a later
	 * broadcast, Task or handler callback runs. widgetCoupon is the entry drawn last; getImage
	 * reads its URL, and its click intent is built from it.
	 */
	public  static WidgetCoupon widgetCoupon = new WidgetCoupon();
	public  static WidgetList widgetList = new WidgetList();
	
	/**
	 * Fallback list that getData installs when the server gives no non-empty list; setTHL fills
	 * it, otherwise it stays the empty list created here.
	 */
	public  static WidgetList widgetList1 = new WidgetList();
	
	public  static int index = 0;	
	
	public  static Position position;
	
	public  static Task task;
	
	public  static Task taskimg;
	
	/**
	 * Drawable produced by getImage on the background thread and read by updateImg on the main
	 * thread.
	 */
	public  static Drawable d;
	/**
	 * Views last pushed by updateCoupon; updateLoad and updateLoadFail reset it to null, so an
	 * image that arrives after those views are shown is not drawn over them.
	 */
	private static RemoteViews couponViews;
	int cid;
	String filter = "widget";
	
	String name = "";
	
	@Override
	public void onEnabled(Context context) {
		// Binds the buttons of every placed instance, shows the loading view, then starts the data
		// task; the task's result later replaces the loading view through the handler.
		mContext = context;
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		ComponentName THIS_APPWIDGET = new ComponentName(context,thlWidgetProvider.class);
		int[] appWidgetIds = gm.getAppWidgetIds(THIS_APPWIDGET);
		final int N = appWidgetIds.length;
		for (int j = 0; j < N; j++) {
			int appWidgetId = appWidgetIds[j];
			thlWidgetProvider.updateAppWidget(context, gm, appWidgetId);
		}
		
		position = new Position(mContext);
		updateLoad(context,true);
		 task = new Task();task.execute(TASK_DATA);
		 updateCount ++;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Same sequence as onEnabled, but only for the widget ids the system passes in.
		mContext = context;
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
		
		position = new Position(mContext);
		updateLoad(context,true);
		 task = new Task();task.execute(TASK_DATA);
		 updateCount ++;
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// The class lock is the one getData, updateCoupon and the fail handler take, so index,
		// count and widgetList are not changed by a click while a reload swaps them.
		synchronized (thlWidgetProvider.class) {
		if (intent.getAction().equals(CLICK_LEFT_ACTION)) {
			Log.v(filter, "left click：  " + index);
			
			// With count exactly 1 neither branch runs, so a left click changes nothing; with
			// count 0 the saved list is read back first.
			if(count > 1 ){
			// getCount > 1和== 1 时不需要加载数据，直接展现上一帖，即切换索引
				
				if (index <= 0) {
					// Wraps backwards, e.g. count 3: index 0 becomes 2, index 2 becomes 1.
					index = count - 1;
				} else {
					index = index - 1;
				}
				DataStore.storeIndex(context, index);// 保存索引
				updateCoupon(context);
			}else{
				if(count == 0){
					//count为0，加载本地保存的瘦列表
					Log.v(filter, "Load Local 1");
					// count is 0 after a failed load or before any load; getShopList fills
					// widgetList and count from the file if it can, else the current display is
					// kept.
					getShopList();
					if (widgetList == null || widgetList.getCount() == 0)// 没有缓存列表：保留当前显示
						return;
					count = widgetList.getCount();
					// The index stored by the last navigation or load is the starting point, so
					// stepping continues from where the user left off.
					index = DataStore.fetchIndex(context);
					Log.v(filter, "pre index:" + index);
					if (index <= 0) {
						index = count - 1;
					} else {
						index = index - 1;
					}
					
					DataStore.storeIndex(context, index);// 保存索引
					Log.v(filter, "final index:" + index);
					updateCoupon(context);
					
				}
				
			}
		}

		if (intent.getAction().equals(CLICK_RIGHT_ACTION)) {
			Log.v(filter, "Right click：  " + index);
			
			if(count > 1 ){
			// getCount > 1和== 1 时不需要加载数据，直接展现下一帖，即切换索引
				if (index == count - 1) {
					index = 0;
					DataStore.storeIndex(context, index);// 保存索引
				} else if (index >= 0) {
					index = index + 1;
					DataStore.storeIndex(context, index);// 保存索引
				}

				updateCoupon(context);
			}else{
				// Unlike the left handler this also runs for a negative count; count is 1 here
				// does nothing.
				if(count <= 0){
					
					//count为0，加载本地保存的瘦列表
					Log.v(filter, "Load Local 1");
					getShopList();
					if (widgetList == null || widgetList.getCount() == 0)// 没有缓存列表：保留当前显示
						return;
					count = widgetList.getCount();
					index = DataStore.fetchIndex(context);
					Log.v(filter, "pre index:" + index);
					// Same wraparound as above, applied to the index read back from DataStore.
					if (index == count - 1) {
						index = 0;
					} else {
						index = index + 1;
					}
					
					DataStore.storeIndex(context, index);// 保存索引
					Log.v(filter, "final index:" + index);
					updateCoupon(mContext);
					
					
				}
			}
		}

		}
		// Both refresh actions reload without rebinding the buttons; they run outside the class
		// lock because getData takes the lock itself.
		if (intent.getAction().equals(U_FRESH)) {
			updateLoad(context,true);
			position = new Position(mContext);
			task = new Task();task.execute(TASK_DATA);
		}
		if (intent.getAction().equals(FRESH)) {
			updateLoad(context,true);
			position = new Position(context);
			task = new Task();task.execute(TASK_DATA);
		}
		
		// Full refresh that matches onEnabled: rebind every instance, show loading, start the data
		// task.
		if (intent.getAction().equals("com.taltato.action.refreshui")) {
			mContext = context;
			AppWidgetManager gm = AppWidgetManager.getInstance(context);
			ComponentName THIS_APPWIDGET = new ComponentName(context,thlWidgetProvider.class);
			int[] appWidgetIds = gm.getAppWidgetIds(THIS_APPWIDGET);
			final int N = appWidgetIds.length;
			for (int j = 0; j < N; j++) {
				int appWidgetId = appWidgetIds[j];
				thlWidgetProvider.updateAppWidget(context, gm, appWidgetId);
			}
			
			position = new Position(mContext);
			updateLoad(context,true);
			task = new Task();task.execute(TASK_DATA);
			 updateCount ++;
		}
		// Lets AppWidgetProvider dispatch the standard widget actions to onUpdate, onEnabled and
		// the other callbacks.
		super.onReceive(context, intent);
	}

	
	/**
	 * 获取数据
	 * 
	 */
	public void getCouponData() {

	 
	}
	/**
	 * 更新数据显示
	 * 
	 * */

	private void updateCoupon(Context context) {

		// Builds a complete view for the entry at index: hides the loading parts, fills the text,
		// shows a placeholder image and starts the image task, then rebinds every button and
		// pushes the view to all instances.
		RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.thlwidget);
		synchronized (thlWidgetProvider.class) {
		try {
			rv.setViewVisibility(R.id.load, View.INVISIBLE);//隐藏加载图标
			rv.setViewVisibility(R.id.wcontent, View.VISIBLE);//显示出data
			rv.setViewVisibility(R.id.loadt, View.GONE);//隐藏加载提示
			
			 // If getItem throws, for example when widgetList is null, the exception is swallowed:
			 // widgetCoupon keeps the previous entry and the text fields stay unset.
			 widgetCoupon = widgetList.getItem(index);
			 rv.setTextViewText(R.id.title,widgetCoupon.getTitle());
			 rv.setTextViewText(R.id.des,widgetCoupon.getDescribe());
			 rv.setTextViewText(R.id.dis,String.valueOf(widgetCoupon.getDis())+" 米");
			 rv.setTextViewText(R.id.windex,String.valueOf(index+1)+"/"+count);
			 rv.setImageViewResource(R.id.image, R.drawable.image_loading);
			 // The image task reads the static widgetCoupon, so it has to start after the
			 // assignment above.
			 taskimg = new Task();taskimg.execute(TASK_IMAGE);

			
		} catch (Exception e) {
		}
		
		 
		}
		// onclick到本地
		try {
			Intent conIntent = new Intent();
			// The entry's type picks the target screen: types 20 and 5 and any other open
			// StartActivity with different extras, and type 90 opens THLShopActivity with the
			// entry id.
			if(widgetCoupon.getType() == 20){
				conIntent.putExtra("type", 2);
				conIntent.putExtra("widget", true);
				conIntent.putExtra("typeid", widgetCoupon.getAdv_id() + "");
				conIntent.setClass(context, StartActivity.class);
			}else if(widgetCoupon.getType() == 5){
				conIntent.putExtra("type", 3);
				conIntent.putExtra("typeid", widgetCoupon.getMid() + "");
				conIntent.setClass(context, StartActivity.class);
			}else if(widgetCoupon.getType() == 90){
				conIntent.setClass(context, THLShopActivity.class);
				conIntent.putExtra("type", 90);
				conIntent.putExtra("typeid", widgetCoupon.getId());
			}else{
				conIntent.putExtra("type", 2);
				conIntent.putExtra("typeid", widgetCoupon.getAdv_id() + "");
				conIntent.setClass(context, StartActivity.class);
			}
			 
			 
			 conIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 
			 // Request code 9 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			 // extras, so the content click always opens the entry drawn last.
			 PendingIntent pendingIntent9 = PendingIntent.getActivity(context,9, conIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			 rv.setOnClickPendingIntent(R.id.wcontent, pendingIntent9); 
		} catch (Exception e) {
		}
		
		
		/** 给5按钮绑定动作 */

		Intent arounIntent = new Intent();
		// Each button uses its own request code (1, 2, 3, 7 for activities and 4, 5, 6 for
		// broadcasts), so the PendingIntents stay separate and one does not overwrite another's
		// extras.
		arounIntent.setClass(context, StartActivity.class);
		arounIntent.putExtra("tab", 1);
		arounIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context,1, arounIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wdis, pendingIntent);

		/** 给5按钮绑定动作 */
		Intent fastIntent = new Intent();
		fastIntent.setClass(context, StartActivity.class);
		fastIntent.putExtra("tab", 2);
		fastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent1 = PendingIntent.getActivity(context,2, fastIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wfast, pendingIntent1);

		/** 给5按钮绑定动作 */
		Intent sousuoIntent = new Intent();
		sousuoIntent.setClass(context, StartActivity.class);
		sousuoIntent.putExtra("tab", 3);
		sousuoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent2 = PendingIntent.getActivity(context,3, sousuoIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wsousuo, pendingIntent2);
		
		
		//华强北
		Intent thlIntent = new Intent();
		thlIntent.setClass(context, THLShopListActivity.class);
		thlIntent.putExtra("tab", 4);
		 
		thlIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent7= PendingIntent.getActivity(context,7, thlIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wthl, pendingIntent7);
		 
		
		 


		/** 绑定左按钮动作 */
		Intent leftClick = new Intent(CLICK_LEFT_ACTION);
		// Clicking the arrows and the refresh button sends broadcasts back to this provider, where
		// onReceive handles them.
		PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context, 4,
				leftClick, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wleft, pendingIntent4);

		/** 绑定右按钮动作 */

		Intent rightClick = new Intent(CLICK_RIGHT_ACTION);
		PendingIntent pendingIntent5 = PendingIntent.getBroadcast(context, 5,
				rightClick, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wright, pendingIntent5);

		Intent rClick = new Intent(U_FRESH);

		PendingIntent pendingIntent6 = PendingIntent.getBroadcast(context, 6,
				rClick, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wrefresh, pendingIntent6);

		ComponentName thisWidget = new ComponentName(context,
				thlWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Kept so that updateImg can add the downloaded bitmap to this same view and push it
		// again.
		couponViews = rv;
		manager.updateAppWidget(thisWidget, rv);

	}

	/**
	 * 正在及接载优惠页面
	 * 
	 * 
	 * */

	private void updateLoad(Context context,boolean flag) {
		// Shows the spinner and loading text and hides the content; the flag parameter is not
		// read.
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.thlwidget);

		rv.setViewVisibility(R.id.load, View.VISIBLE);//显示加载图标
		rv.setViewVisibility(R.id.wcontent, View.GONE);//隐藏data
		rv.setViewVisibility(R.id.loadt, View.VISIBLE);//显示出正在加载提示
		
		rv.setTextViewText(R.id.loadt,"正在加载数据...");

		ComponentName thisWidget = new ComponentName(context,
				thlWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Clearing this stops a pending image result from redrawing the old coupon view over the
		// loading view.
		couponViews = null;
		manager.updateAppWidget(thisWidget, rv);

	}
	/**
	 * 加载周边优惠失败页面
	 * 
	 * 
	 * */

			private void updateLoadFail(Context context) {
				// Failure view shown by the handler after RESULT_DATA_FAIL; the spinner is made
				// INVISIBLE rather than GONE, so it keeps its layout space.
				RemoteViews rv = new RemoteViews(context.getPackageName(),
						R.layout.thlwidget);

				rv.setViewVisibility(R.id.load, View.INVISIBLE);//隐藏加载图标
				rv.setViewVisibility(R.id.wcontent, View.GONE);//隐藏data
				rv.setViewVisibility(R.id.loadt, View.VISIBLE);//显示出失败提示
				
				rv.setTextViewText(R.id.loadt,"对不起，数据加载失败，请检查您的网络设置，或者稍后再试。");

				ComponentName thisWidget = new ComponentName(context,
						thlWidgetProvider.class);
				AppWidgetManager manager = AppWidgetManager.getInstance(context);
				couponViews = null;
				manager.updateAppWidget(thisWidget, rv);

			}
			
			/**
			 * 更新图片
			 * */
			private void updateImg(Context context) {
				try {
					// couponViews may be null after a loading or failure view, or d may be null;
					// the resulting exception is swallowed and nothing is drawn.
					RemoteViews rv = couponViews;
					rv.setImageViewBitmap(R.id.image, ((BitmapDrawable)d).getBitmap());
					
					
					ComponentName thisWidget = new ComponentName(context,
							thlWidgetProvider.class);
					AppWidgetManager manager = AppWidgetManager.getInstance(context);
					manager.updateAppWidget(thisWidget, rv);
				} catch (Exception e) {
				}
				 
				 
				
			}
	
	

	/**
	 * 给门口绑定动作
	 * 
	 * 
	 * */

	public static void updateAppWidget(Context context,
			AppWidgetManager appWidgeManger, int appWidgetId) {

		// Binds only the navigation, arrow and refresh buttons for a single widget id; no coupon
		// content is set, so the loading and coupon views later fill the content.
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.thlwidget);

		/** 给5按钮绑定动作 */

		Intent arounIntent = new Intent();
		arounIntent.setClass(context, StartActivity.class);
		arounIntent.putExtra("tab", 1);
		arounIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
				arounIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wdis, pendingIntent);

		/** 给5按钮绑定动作 */
		Intent fastIntent = new Intent();
		fastIntent.setClass(context, StartActivity.class);
		fastIntent.putExtra("tab", 2);
		fastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 2,
				fastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wfast, pendingIntent1);

		/** 给5按钮绑定动作 */
		Intent sousuoIntent = new Intent();
		sousuoIntent.setClass(context, StartActivity.class);
		sousuoIntent.putExtra("tab", 3);
		sousuoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 3,
				sousuoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wsousuo, pendingIntent2);
		
		
		//华强北
		Intent thlIntent = new Intent();
		thlIntent.setClass(context, THLShopListActivity.class);
		thlIntent.putExtra("tab", 4);
		 
		thlIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent7= PendingIntent.getActivity(context,7, thlIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wthl, pendingIntent7);
		 
		
		
		
		
		/** 绑定左按钮动作 */
		Intent leftClick = new Intent(CLICK_LEFT_ACTION);
		PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context, 4,
				leftClick, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.wleft, pendingIntent4);

		/** 绑定右按钮动作 */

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
	
	
	public CellList positionByPhone(){
		
		// Collects the serving cell followed by neighbours that report a cell id; returns null
		// only if building the serving entry throws outside the inner catches.
		CellList cellList = new CellList();
		CellInfo cellInfo = new CellInfo();
		TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String mcc;
		String mnc;
 		try {
 			mcc = "";
 			mnc = "";
 	 		// The radio type decides how the ids are read; failures inside either branch are
 	 		// swallowed, so a partly filled cellInfo is still added.
 	 		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {

 	 			try {
 	 				cellInfo.setType("1");
	 				CdmaCellLocation ccl = (CdmaCellLocation) tm.getCellLocation();
	 				cellInfo.setCellID(ccl.getBaseStationId() + "");
	 				cellInfo.setLac(ccl.getNetworkId() + "");
	 				
		 			mcc = "";
		 			mnc = String.valueOf(ccl.getSystemId());// sid
	 				
					// mcc is the first three characters of the network operator string; for CDMA
					// the mnc field holds the system id instead.
					mcc = tm.getNetworkOperator().substring(0, 3);
					
					cellInfo.setMnc(String.valueOf(ccl.getSystemId()));// sid
					cellInfo.setMcc(tm.getNetworkOperator().substring(0, 3));
				} catch (Exception e) {
				}
	 			
			} else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				try {
					cellInfo.setType("0");
					GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation();
					cellInfo.setCellID(gcl.getCid() + "");
					cellInfo.setLac(gcl.getLac() + "");
					
					
					// The operator string is split by position, e.g. "12345" gives mcc "123" and
					// mnc "45".
					mcc = tm.getNetworkOperator().substring(0, 3);
					mnc = tm.getNetworkOperator().substring(3, 5);
					
					cellInfo.setMcc(mcc);
					cellInfo.setMnc(mnc);
				} catch (Exception e) {
				}
				
			}
 	 		
 	 		// The serving cell's ssi is read from a newly constructed NeighboringCellInfo, not
 	 		// from the telephony manager.
 	 		NeighboringCellInfo nbinfo = new NeighboringCellInfo();
 	 		//ssi 值为31 为信号最好，0信号最差，99为查询不到
 	 		cellInfo.setSsi(nbinfo.getRssi() + "");
 	 		 
 	 		
 	 		cellList.addItem(cellInfo);
 	 		
		} catch (Exception e) {
			return null;
		}
		
		 
 		try {
 	 		// A null neighbour list throws here and is caught, leaving only the serving cell in
 	 		// the list.
 	 		List<NeighboringCellInfo> neiList = tm.getNeighboringCellInfo();
 	 		int count = neiList.size();
 	 		
 	 		for (int i = 0; i < count; i++) {
 	 			NeighboringCellInfo info = neiList.get(i);
				// Neighbours whose cid equals 0xffff are skipped; the rest take mcc and mnc from
				// the serving cell.
				if (info.getCid() != 0xffff) {
					CellInfo cellInfo1 = new CellInfo();
					cellInfo1.setCellID(info.getCid() + "");
					cellInfo1.setLac(info.getLac() + "");
					cellInfo1.setSsi(info.getRssi() + "");
					cellInfo1.setMcc(mcc);
					cellInfo1.setMnc(mnc);
					
					cellList.addItem(cellInfo1);
				}
			}
 	 		
 	 		
		} catch (Exception e) {
		}

		return cellList;
	}
	

	/**
	 * Uses Position's own cell lookup and returns "" when that throws or gives null, so the
	 * request always gets a string.
	 */
	public String doGetCell(){
		String cell = "";
		try {
			if(position == null){
				position = new Position(mContext);
			}
			
			CellList cellList = position.positionByPhone();
			if (cellList != null) {
				cell = cellList.toString();
			}
		} catch (Exception e) {
		}
		return cell;
	}
	
	
	
	/**
	 * 获取时时更新优惠数据
	 * */

	public String getData() {
		// Runs on the Task's background thread. It builds the cell and Wi-Fi strings, makes sure a
		// city id is stored, posts the request, then swaps the shared list under the class lock.
		// The result is "data_ok" only when the list it installs is non-empty.
		int iswifi = 0;//下载优惠信息连接不上wifi
		String result = "data_fail";
		String cell = doGetCell();
		String macinfo = "";
		try {
			ConnectivityManager conn = (ConnectivityManager) mContext
					.getSystemService(mContext.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = conn
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Wi-Fi data is sent only while Wi-Fi is connected; otherwise wifi_info stays "" and
			// iswifi stays 0.
			if (activeNetInfo != null && activeNetInfo.isConnected()
					&& activeNetInfo.isAvailable()) {// 判断wifi是否连接

				WifiManager wm = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				List<ScanResult> wifiList = wm.getScanResults();
				MacInfo macInfo = new MacInfo();

				MacList macList = new MacList();

				WifiInfo winfo = wm.getConnectionInfo();
				// The connected network's MAC comes first with level "", then each scanned BSSID
				// with level "0".
				macInfo.setMacAddress(winfo.getMacAddress());
				macInfo.setLevel("");
				macList.addItem(macInfo);

				for (int i = 0; i < wifiList.size(); i++) {
					MacInfo macInfo1 = new MacInfo();
					macInfo1.setMacAddress(wifiList.get(i).BSSID);
					macInfo1.setLevel("0");
					macList.addItem(macInfo1);
				}
				// The list already holds the connection entry, so reaching this point sets iswifi
				// to 1.
				if (macList != null && macList.getCount() > 0)
					iswifi = 1;//连接上wifi
				macinfo = macList.toString();

			}
			
			
			// The city lookup runs only when no city id is stored, and a new id is stored only
			// when the response state is "1".
			int cityId=DataStore.fetchCityID(mContext);
			if(cityId==0){	
				HttpResponse response1 = HttpConnectApi.getInstance().getCityArea("", cell);
				if (response1.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					JsonParser jsonParser = JsonParser.getInstance();
					RequestCityAreaData requestCityAreaData = jsonParser.getCityArea(response1);
					int cityIds;
					if (requestCityAreaData.getState().equals("1")) {
						cityIds = requestCityAreaData.getCityId();
						Log.v("adv_action", "widget+   " + cityIds);
						DataStore.storeCityID(mContext, cityIds);//保存获取到的数据
						Log.d("TCP", "C: city: '" + cityIds + "'");
					} 
				}
			}else{
				Log.v("adv_action", "widget+   no   city");
			}
			
		} catch (Exception e) {
		}
		 
		// The network call and JSON parsing happen before the lock is taken, so click handlers are
		// not blocked during the request.
		HttpResponse response = widget_refresh(mContext, cell, macinfo,iswifi,"");
		WidgetList loaded = null;
		try {
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				loaded = JsonParser.getInstance().getWidget(response);
		} catch (Exception e) {
		}
		// A null response, when the request failed, throws on getStatusLine and ends up in the
		// catch, which takes the same fallback as a non-OK status.
		synchronized (thlWidgetProvider.class) {
		try {
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Only a non-empty server list resets index to 0 and is saved to disk; an empty or
				// unparsable one falls through to widgetList1.
				widgetList = loaded;
				
				if(widgetList != null && widgetList.getCount() > 0){
					
					count = widgetList.getCount();
					result = "data_ok";
					index = 0;
					if (mContext != null)
						DataStore.storeIndex(mContext, index);
					
					//保存数据
					saveShopList(widgetList);
					 
				}else{
					// Fallback to widgetList1: index resets, but the fallback list is not saved to
					// disk.
					widgetList = widgetList1;
					if(widgetList != null && widgetList.getCount() > 0){
						
						count = widgetList.getCount();
						result = "data_ok";
						index = 0;
						if (mContext != null)
							DataStore.storeIndex(mContext, index);
						
						
						 
					}
				}
				
			} else {
				
				widgetList = widgetList1;
				if(widgetList != null && widgetList.getCount() > 0){
					
					count = widgetList.getCount();
					result = "data_ok";
					index = 0;
					if (mContext != null)
						DataStore.storeIndex(mContext, index);
					 
				}
			}
			

		} catch (Exception e) {
			// Same fallback as above, for any exception thrown while the response is checked.
			widgetList = widgetList1;
			if(widgetList != null && widgetList.getCount() > 0){
				
				count = widgetList.getCount();
				result = "data_ok";
				index = 0;
				if (mContext != null)
					DataStore.storeIndex(mContext, index);
				 
			}
		}

		}
		return result;
	}

	public void setTHL(){
		// Replaces widgetList1 with three fixed entries, which getData then uses when the server
		// gives no usable list.
		widgetList1 = new WidgetList();
		WidgetCoupon widgetCoupon = new WidgetCoupon();
		widgetCoupon.setId(0);
		widgetCoupon.setTitle("[Nova华强北国际电子城]");
		widgetCoupon.setDescribe("Nova品牌体验中心欢迎您");
		widgetCoupon.setImg_url("1");
		widgetCoupon.setDis("3000");
		widgetCoupon.setType(9);
		widgetCoupon.setMid(111);
		widgetList1.addItem(widgetCoupon);
		 
		WidgetCoupon widgetCoupon2 = new WidgetCoupon();
		widgetCoupon2.setId(53097);
		widgetCoupon2.setTitle("永和大王");
		widgetCoupon2.setDescribe("凭此券买梅菜扣肉饭套餐送酸辣海带丝");
		widgetCoupon2.setImg_url("http://img1.coupon-service.example/upload/image/shop/mobile/201110/37436113.jpg");
		widgetCoupon2.setDis("900");
		widgetCoupon2.setType(5);
		widgetCoupon2.setMid(853);
		widgetList1.addItem(widgetCoupon2);
		 
		 
		WidgetCoupon widgetCoupon6 = new WidgetCoupon();
		widgetCoupon6.setId(42200);
		widgetCoupon6.setTitle("麦当劳");
		widgetCoupon6.setDescribe("麦当劳新出优惠券");
		widgetCoupon6.setImg_url("http://img1.coupon-service.example/upload/image/shop/mobile/201107/37559142.jpg");
		widgetCoupon6.setDis("1300");
		widgetCoupon6.setType(5);
		widgetCoupon6.setMid(840);
		widgetList1.addItem(widgetCoupon6);
		
	}
	public HttpResponse widget_refresh(Context context,String celllist, String macinfolist,int wifi,String lll) {
	 
		HttpResponse response = null;
		try {
			// The request is a form field "json" holding an object with op "getnearshop", the cell
			// and Wi-Fi strings, iswifi, ty 90, the ll argument, the device IMEI and pv 2.
			HttpPost httpPost = new HttpPost(SERVER_URL);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			JSONObject json = new JSONObject();// 创建json对象
			json.put("op", "getnearshop");// json中的操作码

			json.put("cell_info", celllist);
			json.put("wifi_info", macinfolist);
			json.put("iswifi", wifi);
			json.put("ty", 90);
			json.put("ll", lll);
			json.put("did", Utility.getIMEI(context));
			json.put("pv", 2);
			// 加入到http请求参数

			nameValuePairs.add(new BasicNameValuePair("json", json.toString()));// 将json添加到nv中

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			response = executeHttpRequest(httpPost);

		} catch (Exception e) {
		}
		// null whenever building or sending the request throws, so callers must check before
		// reading the status.
		return response;
	}
	
	
	public HttpResponse executeHttpRequest(HttpRequestBase httpRequest) {
		HttpResponse response = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			// Connect and read timeouts are each 12 seconds; a fresh client is created for every
			// request.
			HttpConnectionParams.setConnectionTimeout(httpParams, 12 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 12 * 1000);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			
			 // A proxy is set whenever the platform reports a default proxy host; isWap can be
			 // true only when that host is non-empty.
			 if (isWap() || Proxy.getDefaultHost() != null) {// 代理（含 JVM 的 http.proxyHost）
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
	 * Returns true only when the active network's type name is "MOBILE" and a non-empty default
	 * proxy host exists; a null active network throws and gives false.
	 */
	public boolean isWap() {
		boolean flag = false;
		try {
			ConnectivityManager conmanager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = conmanager.getActiveNetworkInfo();
			String mmm = netinfo.getTypeName();
			if (!mmm.equalsIgnoreCase("WIFI")) {
				if (mmm.equalsIgnoreCase("MOBILE")) {
					String proxyHost = Proxy.getDefaultHost();
				 if (!(proxyHost == null || proxyHost.equals(""))) {
						flag = true;
						return flag;
					} else {
						return flag;
					}
				} else {
					return flag;
				}
			} else {
				return flag;
			}

		} catch (Exception e) {
		}

		return flag;
	}
	
	/**
	 * 加载本地数据
	 * */

	public String getData_Local() {
		// Reads the saved list and restores count and the stored index; returns "datal_ok" only
		// when that list is non-empty.
		String result = "datal_fail";

		Log.v(filter, "Load Local start");
		try {
				 
			getShopList();
			if(widgetList != null && widgetList.getCount() > 0){
				
				count = widgetList.getCount();
				result = "datal_ok";
				 
				if (mContext != null)
					index = DataStore.fetchIndex(mContext);
				Log.v(filter, "Load Local 3  count:" + count + ";  index: " + index);
			}else{
				Log.v(filter, "Load Local 2  no");
			}
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * 保存周边信息菜单数据
	 * 
	 * @param contentList
	 */
	public void saveShopList(WidgetList contentList) {
		// The list is written with Java serialization to taltato/widget.txt on external storage,
		// and only when the storage state is "mounted"; write errors are logged and the old file
		// contents may be lost.
		if (Environment.getExternalStorageState().equals("mounted")) {
			File destDir = new File(
					Environment.getExternalStorageDirectory(), "taltato");
			if (!destDir.exists()) {
				destDir.mkdirs();
			}

			ObjectOutputStream oos = null;
			try {
				oos = new ObjectOutputStream(new FileOutputStream(Environment
						.getExternalStorageDirectory()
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
	 * 获取周边信息的数据
	 * 
	 */
	public void getShopList() {
		try {
			// The stream subclass checks every class name against isShopListClass and refuses
			// proxy classes, so only the listed packages can be built while reading.
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
					Environment.getExternalStorageDirectory()
							+ "/taltato/widget.txt")) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!isShopListClass(desc.getName())) {
						throw new InvalidClassException(desc.getName());
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces)
						throws IOException, ClassNotFoundException {
					throw new InvalidClassException("proxy");
				}
			};

			try {
				// If reading throws, widgetList and count keep their previous values and only a
				// log line is written.
				widgetList = (WidgetList) ois.readObject();
			} finally {
				ois.close();
			}

			// count is set only after a successful read, so the arrow handlers see a size that
			// matches widgetList.
			count = widgetList.getCount();
			Log.v(filter, "Load Local 4  count:" + count);
		} catch (Exception e) {
			Log.v(filter, "Load Local carsh");
		}

	}
	
	/**
	 * Accepts names under com.taltato.object., java.util. and java.lang. except
	 * java.lang.reflect., and primitive arrays. Leading "[" marks are removed first, e.g.
	 * "[Ljava.lang.String;" becomes "java.lang.String" and is accepted.
	 */
	private static boolean isShopListClass(String name) {
		String n = name;
		boolean array = false;
		while (n.startsWith("[")) {
			n = n.substring(1);
			array = true;
		}
		// An array whose element part is a single letter is a primitive array such as "[I" and is
		// accepted.
		if (array && n.length() == 1) {
			return true;
		}
		// The "L" and ";" wrapping is removed only for arrays, so a plain class name is checked
		// unchanged.
		if (array && n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("com.taltato.object.") || n.startsWith("java.util.")
				|| (n.startsWith("java.lang.") && !n.startsWith("java.lang.reflect."));
	}

	/**
	 * 获取周边图片
	 */
	public String getImage() {
		// Tries the cached file, then the bundled drawable when the URL is "thl", then a download
		// that is cached afterwards; the result is "img_ok" only when a drawable exists.
		String result = "img_fail";
	  	// Reset first, so a failed load never leaves the previous entry's image for updateImg.
	  	d = null;
		try {
			String url = widgetCoupon.getImg_url();
			String fileName = Utility.getPictureFileName(url);
			 
				InputStream i;
				
			try {
				// An empty file name skips both the cache read and the cache write after a
				// download.
				if(!fileName.equals("")){
				    
		            d = Utility.readImage(fileName);
				}
			} catch (Exception e) {
			}
			if(url.equals("thl")){
				try {
					d = mContext.getResources().getDrawable(R.drawable.thl3);;
				} catch (Exception e) {
				}
			}
			
			 
			
			// The download runs only when neither the cache nor the bundled image gave a drawable;
			// any failure leaves d null.
			if(d == null){
				try {
					URL urlObj = new URL(url);
					i = (InputStream) urlObj.getContent();
					d = Drawable.createFromStream(i, "src");
					i.close();
					
					
					
					if (!fileName.equals("")) {
						Utility.saveImage(fileName,d);
					}
					
				} catch (Exception e) {
				}
			}
			
			
			if(d != null)
				result = "img_ok";
			 
			
			
		} catch (Exception e) {
		}
		

		return result;
	}
	



	/**
	 * 异步获取数据
	 * */

	private class Task extends AsyncTask<String, String, String> {

		/**
		 * Task runs getData or getImage off the main thread; onPostExecute turns the result string
		 * into a handler message. "img_fail", "" and any other string send nothing, so the view
		 * stays as it is.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("data_ok")) {// 加载成功
				Message msg = Message.obtain();
				msg.what = RESULT_DATA_OK;
				handler.sendMessage(msg);
			} else if(result.equals("data_fail")){
				Message msg = Message.obtain();
				msg.what = RESULT_DATA_FAIL;
				handler.sendMessage(msg);
			}else if(result.equals("datal_ok")){// 本地数据加载成功
				Message msg = Message.obtain();
				msg.what = RESULT_DATA_OK;
				handler.sendMessage(msg);
			}else if(result.equals("datal_fail")){// 本地数据加载失败
				Message msg = Message.obtain();
				msg.what = RESULT_DATA_FAIL;
				handler.sendMessage(msg);
			} else if(result.equals("img_ok")){
				Message msg = Message.obtain();
				msg.what = RESULT_IMG_OK;
				handler.sendMessage(msg);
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

			// params[0] picks the work; only one string is read.
			if (params[0].equals(TASK_DATA)){
				
					return getData();
				
				
			}else if (params[0].equals(TASK_IMAGE)){
				
					return getImage();
				
			} 
				
			else {
				return "";
			}

		}

	}

	/**
	 * Bound to the main looper, so every RemoteViews push triggered by a task result happens on
	 * the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case RESULT_DATA_OK:// 加载成功
				 
				updateCoupon(mContext);
				break;
			// Shows the loading view and starts a fresh network load.
			case RESULT_DATAL_FAIL:// 本地数据加载失败，重新联网加载
				
				if (mContext != null)
					updateLoad(mContext,true);
				
				if (mContext != null) {
					position = new Position(mContext);
					
				}
				 
				Task task = new Task();task.execute(TASK_DATA);
				
				break;
				
			case RESULT_DATA_FAIL:// 加载失败
				// Clearing count to 0 makes the next arrow click reload the saved list from disk
				// before stepping.
				synchronized (thlWidgetProvider.class) {
				count = 0;
				widgetList = null;
				index = 0;
				}
				updateLoadFail(mContext);
				break;
			case RESULT_IMG_OK:// 加载图片
				// Draws the image only if couponViews still holds the coupon view from
				// updateCoupon.
				updateImg(mContext);
				break;

			}
		}
	};
}
