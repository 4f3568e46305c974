/*
 * Shows a tab with a list of nearby shops, coupons and group deals, filtered by a category spinner
 * and by a grid of list types, plus a login form that replaces the list for type 9. Every network
 * job runs in the one Task class: doInBackground picks a loader by task name, the loader returns a
 * status string, and onPostExecute turns that string into a message code for the main-thread
 * handler, which updates the dialogs and views. Position data from the cell reading, a wifi scan
 * and GPS fixes is stored in fields that getAllShopsInfo sends with each list request. Finished
 * lists are cached per type in files and reused unless the condition or state arrays, or
 * isRefresh, call for a new request. Detail loads started from a list click or from a push
 * notification store their result in ContextApplication statics before the matching detail
 * activity is opened.
 */
package com.taltato.activity.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Rect;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.activity.fastfood.FastFoodActivity;
import com.taltato.activity.shop.BankShopActivity;
import com.taltato.activity.shop.BrandGoodsActivity;
import com.taltato.activity.shop.ShopActivity;
import com.taltato.activity.tabs.more.AccountActivity;
import com.taltato.activity.tabs.more.CardActivity;
import com.taltato.activity.view.WebViews;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.adapter.viewadapter.AroundlistAdapter;
import com.taltato.adapter.viewadapter.NaviViewAdapter;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.ActivityUserDB;
import com.taltato.database.dataoperate.RequestDB;
import com.taltato.database.dataoperate.Type1DB;
import com.taltato.database.dataoperate.UserInfoDB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.CellList;
import com.taltato.object.Listobject.MacList;
import com.taltato.object.Listobject.ShopBriefList;
import com.taltato.object.Listobject.TypeList;
import com.taltato.object.baseobject.BindUser;
import com.taltato.object.baseobject.MacInfo;
import com.taltato.object.baseobject.SetInfo;
import com.taltato.object.baseobject.ShopBrief;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.object.baseobject.WidgetCoupon;
import com.taltato.object.requestobject.RequestAroundData;
import com.taltato.object.requestobject.RequestCityAreaData;
import com.taltato.position.Position;
import com.taltato.service.PositionService;
import com.taltato.utils.DabaseOperateUtils;
import com.taltato.utils.DataStore;
import com.taltato.utils.LonlatCoder;
import com.taltato.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class AroundActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	/**
	 * The Task that was started last. Each load replaces this reference, so a cancel from the back
	 * key or from a tab switch only reaches the newest job.
	 */
	public Task task;
	private ListView shopList;
	private ShopBriefList shopBriefList = new ShopBriefList();
	private DataReceiver receiver;
	/**
	 * setInfo is the filter that has been committed, while setInfoTemp holds the pending choice
	 * that list requests read. equipType copies type1 and type2 from setInfoTemp into setInfo
	 * after a reload has been queued.
	 */
	private SetInfo setInfo = new SetInfo();
	private SetInfo setInfoTemp = new SetInfo();
	ShopBrief curShop = new ShopBrief();
	private String shopID = "";
	private String distance = "";
	private RelativeLayout tv;
	/**
	 * Message codes for the handler. Every ALERT_ and RESULT_ value must stay distinct because
	 * they all share one switch.
	 */
	private final static int ALERT_NO_CONNECT = 0;
	private final static int ALERT_POSITIONING = 1;
	private final static int ALERT_LOADING = 2;
	private final static int ALERT_Push = 3;
	private ProgressDialog mypDialog ,dialog2;
	private HttpConnectApi httpConnect;
	private Position position;
	private Intent serviceIntent;
	/**
	 * Set just before initWifi. WifiReceiver only acts on scan results while this is true, and
	 * then clears it, so the broadcasts that follow only refresh macList.
	 */
	private boolean isWifiScan = false;
	WifiManager wm;
	WifiReceiver wifiReceiver;
	List<ScanResult> wifiList;
	LinearLayout selected1;
	/**
	 * True until the first list request. While it is true, getPositionInfo and WifiReceiver also
	 * copy their readings into the pre snapshots, and getAllShopsInfo sends the full position
	 * data.
	 */
	private boolean isFirst = true;
	private CellList cellList = new CellList();
	private MacList macList = new MacList();
	/**
	 * Snapshots of the last cell and wifi readings. isCellMacSame compares them with the current
	 * readings and then overwrites them.
	 */
	private CellList preCellList = new CellList();
	private MacList preMacList = new MacList();
	private LinearLayout reSend;
	/**
	 * City id sent with every list request. It stays 0 until doGetCityArea sets it.
	 */
	int city=0;
	public ContextApplication app;
	public ArrayList<ListContent> contentList;
	private AroundlistAdapter listAdapter;
	/**
	 * Task names that doInBackground matches to choose which loader runs.
	 */
	public static final String TASK_LOAD_SHOPLIST = "loadshoplist";
	public static final String TASK_LOAD_SHOPDETAIL = "loadshopdetail";
	public static final String TASK_LOAD_TG_SHOPDETAIL="loadtgshopdetail";
	public static final String TASK_LOAD_FASTDETAIL = "loadfastdetail";
	private static final int RESULT_LOAD_SHOPLIST_OK = 13;
	private static final int RESULT_LOAD_SHOPLIST_FAIL = 14;
	private static final int RESULT_LOAD_SHOPDETAIL_OK = 16;
	private static final int RESULT_LOAD_SHOPDETAIL_FAIL = 17;
	public static final int RESULT_LOAD_TG_SHOPDETAIL_OK = 18;
	private static final int ALERT_Login = 42;
	public static final String TASK_LOGIN = "login";
	public static final String TASK_RESEND = "resend";
	private static final int RESULT_LOAD_SHOPLIST_0 = 20;
	private static final int RESULT_LOAD_SHOPLIST_LOCATE_FAIL = 21;
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static Context context;
	/**
	 * Set elsewhere. adv_action reports the first adv_count rows as ad views, and only once for
	 * each time isNeedAction is set.
	 */
	public static int adv_count;
	public static boolean isNeedAction = false;
	private int type1Id;
	/**
	 * Static, so it outlives any single instance in the same process. onResume skips its settings
	 * comparison only on the very first resume.
	 */
	private static boolean isFirstStart = true;
	private static final int RESULT_LOAD_FASTDETAIL_OK = 26;
	private static final int RESULT_LOAD_FASTDETAIL_FAIL = 27;
	private static final int RESULT_LOGIN_OK = 28;
	private static final int RESULT_LOGIN_FAIL = 29;
	public static final String TASK_COUPON_DEDTAIL = "coupon";
	private static final int RESULT_COUPON_OK = 30;
	private static final int RESULT_COUPON_FAIL = 31;
	private static final int RESULT_LOGIN_NO_CHECK = 32;
	private static final int RESULT_RE_OK = 33;
	private static final int RESULT_RE_FAIL = 34;

	/**
	 * Category names read from the database, in the same order as the ids in type1ID. initSpinner
	 * shows them in that order.
	 */
	List<String> type1;
	private GridView naviGallery;
	private Button login;
	private LinearLayout register;
	private TextView getPassword, location;
	private Spinner spinner;
	private RelativeLayout aroundList;
	private ScrollView gongka;
	int y1Coord, x1Coord;
	EditText etemail, etpwd;
	String email, pwd;
	private ImageView del, del1;
	public static ImageView news;
	Button bt_reSend,typeSelect;
	LocationManager Alm;
	Rect rect;
	int[] type2ID;

	public static final String TASK_TIME = "time";
	public static final String TASK_LOAD_LOATION = "loadlocation";
	public static final String TASK_GET_CITY_AREA = "getcityarea";
	private static final String TASK_Brand = "brand";
	private static final int RESULT_BRAND_OK = 35;
	private static final int RESULT_BRAND_FAIL = 36;
	private static final int RESULT_LOGIN_NAME = 43;
	private static final int RESULT_LOGIN_MIMA = 44;
	private RelativeLayout where;
	private Button save;
	private ImageView dismiss;
	private static final int RESULT_CITYAREA_OK = 45;


	private static final int RESULT_FAIL = 46;
	String ids = "";
	boolean isPush = false;
	/**
	 * Counts focus gains minus focus losses across the email and password fields. When the count
	 * falls to zero or below, the soft keyboard is hidden.
	 */
	int hasFocusCount = 0;
	View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				hasFocusCount++;
			} else {
				hasFocusCount--;
				// getCurrentFocus() may return null at this point, and the empty catch absorbs the
				// resulting exception. The count is then reset to 0 so that extra loss events
				// cannot push it negative.
				if (hasFocusCount <= 0) {
					InputMethodManager imm;
					try {
						imm = (InputMethodManager) getApplicationContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
					} catch (Exception e) {

					}
					hasFocusCount = 0;
				}
			}

		}
	};
	/**
	 * True while the activity waits for a GPS fix after a failed locate. GPSlocaListener then
	 * hides dialog2 and reloads the list once.
	 */
	boolean isDing = false;

	/**
	 * These fields track the highlighted navigation tab. preIndex holds the list type of that tab,
	 * not its grid position, and it starts at 0 while type starts at 10. So the first click on tab
	 * 0 still counts as a change and triggers a load.
	 */
	int preIndex = 0;
	View preTView = null;
	TextView preTextview = null;

	/**
	 * Turns a grid position into a list type. When isBeijing is set, positions 0 to 3 give 10, 9,
	 * 4 and 3; otherwise positions 0 to 2 give 10, 4 and 3. This order must match the labels from
	 * setNaviAdapter. Any other position leaves type unchanged, so nothing reloads.
	 */
	public AdapterView.OnItemClickListener NaviItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// On the first click, the first grid child is treated as the tab that was
				// highlighted before.
				if (preTView == null) {
					preIndex = 0;
					preTView = parent.getChildAt(0).findViewById(R.id.tabb);
					preTextview = (TextView) parent.getChildAt(0).findViewById(
							R.id.name);
				}

				if (isBeijing) {
					switch (position) {
					case 0:
						type = 10;
						app.typeSelect.setVisibility(View.VISIBLE);
						app.delete.setVisibility(View.VISIBLE);
						aroundList.setVisibility(View.VISIBLE);
						gongka.setVisibility(View.GONE);
						isShowType = true;
						break;
					case 1:
						type = 9;
						// Type 9 needs a login. Until the user is logged in, the login scroll view
						// replaces the list and the title buttons are hidden.
						if (!ContextApplication.isGongKaLogin) {
							aroundList.setVisibility(View.GONE);
							gongka.setVisibility(View.VISIBLE);
							app.typeSelect.setVisibility(View.GONE);
							app.delete.setVisibility(View.GONE);
						} else {
							app.typeSelect.setVisibility(View.VISIBLE);
							app.delete.setVisibility(View.VISIBLE);
						}
						// Opening this tab clears the stored is_Show flag and hides the news
						// badge.
						ContextApplication.is_Show = false;
						DataStore.storeIsShow(AroundActivity.this, false);
						if (news != null) {
							news.setVisibility(View.GONE);
						}
						isShowType = true;
						break;
					case 2:
						type = 4;
						app.typeSelect.setVisibility(View.VISIBLE);
						app.delete.setVisibility(View.VISIBLE);
						aroundList.setVisibility(View.VISIBLE);
						gongka.setVisibility(View.GONE);
						isShowType = true;
						break;
					case 3:
						type = 3;
						app.typeSelect.setVisibility(View.VISIBLE);
						app.delete.setVisibility(View.VISIBLE);
						aroundList.setVisibility(View.VISIBLE);
						gongka.setVisibility(View.GONE);
						isShowType = true;
						break;
					case 4:
						break;
					default:
						break;
					}
				} else {
					switch (position) {
					case 0:
						type = 10;
						app.typeSelect.setVisibility(View.VISIBLE);
						app.delete.setVisibility(View.VISIBLE);
						aroundList.setVisibility(View.VISIBLE);
						gongka.setVisibility(View.GONE);
						isShowType = true;
						break;
					case 1:
						type = 4;
						app.typeSelect.setVisibility(View.VISIBLE);
						app.delete.setVisibility(View.VISIBLE);
						aroundList.setVisibility(View.VISIBLE);
						gongka.setVisibility(View.GONE);
						isShowType = true;
						break;
					case 2:
						type = 3;
						app.typeSelect.setVisibility(View.VISIBLE);
						app.delete.setVisibility(View.VISIBLE);
						aroundList.setVisibility(View.VISIBLE);
						gongka.setVisibility(View.GONE);
						isShowType = true;
						break;
					case 3:
						break;
					default:
						break;
					}
				}
				LinearLayout viewb = (LinearLayout) view
						.findViewById(R.id.tabb);
				viewb.setBackgroundResource(R.drawable.tabb_p);
				TextView name = (TextView) view.findViewById(R.id.name);
				name.setTextColor(0xff367300);
				// Runs only when the list type really changes. Clicking the active tab again just
				// repaints its highlight.
				if (preIndex != type) {

					preTView.setBackgroundResource(R.drawable.tabb);
					preTextview.setTextColor(0xff313131);

					preIndex = type;
					preTView = viewb;
					preTextview = name;

					// Clears the list and the empty view, then cancels a running Task. A cancelled
					// AsyncTask does not run onPostExecute, so its late result cannot overwrite
					// the new tab.
					shopList.setAdapter(null);
					tv.setVisibility(View.INVISIBLE);
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					// The type 4 list needs selected bank ids. With none selected, the user is
					// asked to open CardActivity and no load starts.
					if (type == 4
							&& app.setInfo.getBank_ids().equals("")) {
						new AlertDialog.Builder(AroundActivity.this)
								.setTitle("提示")
								.setMessage("您还没有选择信用卡，马上选择？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// 点击"确认"按钮之后的操作
												Intent its = new Intent();
												its.setClass(
														AroundActivity.this,
														CardActivity.class);
												startActivity(its);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												Toast.makeText(
														AroundActivity.this,
														"您还没有选择信用卡哦！",
														Toast.LENGTH_SHORT)
														.show();
											}
										}).show();

					} else if (type == 9 && !ContextApplication.isGongKaLogin) {

					} else {
						// preTask 1 makes onPreExecute show the loading dialog.
						preTask = 1;
						task = new Task();

						task.execute(TASK_LOAD_SHOPLIST);
					}
				}
			} catch (Exception e) {
			}

		}
	};
	/**
	 * Runs on the main looper, so every view change caused by a Task result happens here. Most
	 * branches first hide the shared mypDialog.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			// An unknown user name clears the email field and moves focus back to it. The password
			// branch below does the same for the password field.
			case RESULT_LOGIN_NAME:
				mypDialog.hide();
				etemail.setText("");
				etemail.requestFocus();
				email = "";
				Toast.makeText(AroundActivity.this, "用户名不存在",
						Toast.LENGTH_LONG).show();
				break;
			case RESULT_LOGIN_MIMA:
				mypDialog.hide();
				etpwd.setText("");
				etpwd.requestFocus();
				pwd = "";
				Toast.makeText(AroundActivity.this, "密码错误",
						Toast.LENGTH_LONG).show();
				break;
			case RESULT_BRAND_FAIL:
				mypDialog.hide();
				new AlertDialog.Builder(AroundActivity.this).setTitle("对不起")
						.setMessage("进入品牌详情失败！").setPositiveButton("确定", null)
						.show();
				break;

			case RESULT_BRAND_OK:
				mypDialog.hide();
				toBrand();
				break;
			case RESULT_RE_FAIL:
				mypDialog.hide();
				Toast.makeText(AroundActivity.this, "对不起,重新发送验证邮件失败",
						Toast.LENGTH_LONG).show();
				break;
			case RESULT_RE_OK:
				mypDialog.hide();
				// After a successful resend, the login form comes back in place of the
				// verification panel.
				gongka.setVisibility(View.VISIBLE);
				reSend.setVisibility(View.GONE);
				Toast.makeText(AroundActivity.this, "重新发送验证邮件成功",
						Toast.LENGTH_LONG).show();
				break;
			case RESULT_LOAD_SHOPDETAIL_FAIL:
				mypDialog.hide();
				Toast.makeText(AroundActivity.this, "对不起,无法获取该商店详细信息",
						Toast.LENGTH_LONG).show();
				isPush = false;
				break;
			case RESULT_COUPON_FAIL:
				mypDialog.hide();
				isPush = false;
				Toast.makeText(AroundActivity.this, "对不起,无法获取优惠券信息",
						Toast.LENGTH_LONG).show();
				break;
			case RESULT_COUPON_OK:
				mypDialog.hide();
				changeToCouponActivity();
				isPush = false;
				break;
			// A successful login reloads the list, swaps the login form for the list, and records
			// the login in memory and in DataStore. The account is then bound through
			// operateAfterLoginSuccess.
			case RESULT_LOGIN_OK:
				mypDialog.hide();
				etpwd.setText("");

				app.typeSelect.setVisibility(View.VISIBLE);
				app.delete.setVisibility(View.VISIBLE);
				preTask = 1;
				task = new Task();

				task.execute(TASK_LOAD_SHOPLIST);
				aroundList.setVisibility(View.VISIBLE);
				gongka.setVisibility(View.GONE);
				ContextApplication.isGongKaLogin = true;
				DataStore.storeMessage(AroundActivity.this, "login", "1");
				operateAfterLoginSuccess();
				break;
			case RESULT_LOGIN_FAIL:
				mypDialog.hide();
				Toast.makeText(AroundActivity.this, "对不起,登录失败",
						Toast.LENGTH_LONG).show();
				break;
			case RESULT_LOAD_FASTDETAIL_FAIL:
				mypDialog.hide();
				isPush = false;
				new AlertDialog.Builder(AroundActivity.this).setTitle("对不起")
						.setMessage("无法获取该商店详细信息！").setPositiveButton("确定", null)
						.show();
				break;
			case RESULT_LOAD_FASTDETAIL_OK:
				mypDialog.hide();
				isPush = false;
				changeToFastActivity();
				break;
			case RESULT_LOAD_SHOPDETAIL_OK:
				mypDialog.hide();
				isPush = false;
				changeToShopActivity();
				break;
			case RESULT_LOAD_TG_SHOPDETAIL_OK:
				mypDialog.hide();
				isPush = false;
				changeToGShopActivity();
				break;
			case RESULT_LOAD_SHOPLIST_OK:
				try {
					// While isPush is set, the dialog belongs to the push detail load. List
					// results leave it on screen until that detail result hides it and clears
					// isPush.
					if (!isPush) {
						mypDialog.hide();
					}

					shopList.setAdapter(listAdapter);
					// adv_action runs only after the adapter is attached, because it reads the
					// shopBriefList that the same load filled.
					adv_action();
				} catch (Exception e) {

				}
				break;
			case RESULT_LOAD_SHOPLIST_0:
				if (!isPush) {
					mypDialog.hide();
				}
				try {

					// An empty result still gets its adapter, and the empty view then shows the
					// "nothing found" text.
					shopList.setAdapter(listAdapter);
					tv.setVisibility(View.VISIBLE);
					TextView text = (TextView) findViewById(R.id.no);
					text.setText("很抱歉，没有找到您要的内容");

				} catch (Exception e) {
					shopList.setAdapter(null);
				}
				break;
			case RESULT_LOAD_SHOPLIST_FAIL:
				try {
					if (!isPush) {
						mypDialog.hide();
					}
					// The toast differs by network state, and the empty view invites the user to
					// press refresh.
					if (!position.checkNetState()) {
						Toast.makeText(AroundActivity.this, "网络未连接，请检查您的网络设置！",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AroundActivity.this, "网络有点不给力哦，请稍候再试",
								Toast.LENGTH_SHORT).show();
					}

					TextView text = (TextView) findViewById(R.id.no);
					text.setText("点击刷新按钮，重新加载");
					shopList.setAdapter(null);
					tv.setVisibility(View.VISIBLE);
				} catch (Exception e) {

				}
				break;
			// Locating failed. If the GPS provider is on, the listener is registered again for
			// 5000 ms and 50 m updates and a wait dialog that can be cancelled is shown; isDing
			// makes the first good fix reload the list. If GPS is off, the user is offered the
			// location settings instead.
			case RESULT_LOAD_SHOPLIST_LOCATE_FAIL:
				if (!isPush) {
					mypDialog.hide();
				}
				try {
					lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					boolean state_on = lm
							.isProviderEnabled(LocationManager.GPS_PROVIDER);

					if (state_on) {
						isDing = true;
						// Drops any earlier registration of the listener before registering it
						// again with the new distance.
						lm.removeUpdates(GPSlocaListener);
						lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
								5000, 50, GPSlocaListener);

						dialog2 = new ProgressDialog(AroundActivity.this);
						dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog2.setMessage("正在连接GPS定位，可能需要几分钟，请耐心等待...");
						dialog2.setIndeterminate(false);
						dialog2.setCancelable(true);
						dialog2.setOnKeyListener(new DialogOnKeyListener2());

						dialog2.show();

					} else {

						new AlertDialog.Builder(AroundActivity.this)
								.setTitle("温馨提示")
								.setMessage("定位失败，您可以打开GPS进行定位。")
								.setPositiveButton("打开GPS",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												try {

													// gpsEnable is read by gpsStatusListener when the
													// GPS engine starts.
													gpsEnable = true;
													openGps();
												} catch (Exception e) {

												}

											}
										}).setNegativeButton("取消", null).show();
					}

				} catch (Exception e) {

				}
				try {
					shopList.setAdapter(listAdapter);
					tv.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					shopList.setAdapter(null);
				}

				break;
			case ALERT_NO_CONNECT:
				mypDialog.hide();
				new AlertDialog.Builder(AroundActivity.this).setTitle("无网络连接")
						.setMessage("请检查wifi，移动网络是否打开。").setPositiveButton("确定",
								null).show();
				break;
			// Skipped during a push load, so the push dialog keeps its message.
			case ALERT_LOADING:
				if (!isPush) {
					mypDialog.setMessage("数据载入中...");
					mypDialog.show();
				}

				break;

			case ALERT_POSITIONING:
				mypDialog.show();

				break;
			case ALERT_Push:
				mypDialog.setMessage("数据载入中...");
				mypDialog.show();

				break;
			case ALERT_Login:
				mypDialog.setMessage("正在登录中...");
				mypDialog.show();

				break;

			case RESULT_LOGIN_NO_CHECK:
				mypDialog.hide();
				etpwd.setText("");
				gongka.setVisibility(View.GONE);
				reSend.setVisibility(View.VISIBLE);
				break;
			case RESULT_CITYAREA_OK:
				// Shows the save-location bar only when doGetCityArea has set isSaveLocation. The
				// flag is then cleared, so the bar appears once for each lookup.
				if (isSaveLocation) {
					where.setVisibility(View.VISIBLE);
					location.setText(cityName + areaName);
					isSaveLocation = false;
				}
				break;
			// Reached only from the "fail" result of doResend. The toast says whether the network
			// is down or just slow.
			case RESULT_FAIL:
				mypDialog.hide();
				if (!position.checkNetState()) {

					Toast.makeText(AroundActivity.this, "网络未连接，请检查您的网络设置！",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(AroundActivity.this, "网络有点不给力哦，请稍候再试",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	int mode1;
	int prex = -1;
	int x = 0;
	TextView fanhui;
	boolean first = false;

	ServiceConnection con = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * 初始化数据
	 */
	public void initView() {

		// Finds the views and wires their listeners. This must run after initType, because
		// initSpinner reads type1 and type1Index. app.typeSelect and app.delete are title-bar
		// views held by the application object and shared with other screens.
		shopList = (ListView) findViewById(R.id.aroundlist);
		shopList.setItemsCanFocus(true);
		shopList.setHeaderDividersEnabled(true);
		shopList.setOnScrollListener(this);
		// Row clicks go to fileViewClickListener; this activity's own onItemClick is empty.
		shopList.setOnItemClickListener(fileViewClickListener);
		tv = (RelativeLayout) findViewById(R.id.around_no);
		tv.setVisibility(View.INVISIBLE);
		del = (ImageView) findViewById(R.id.del);
		del.setOnClickListener(this);
		del.setVisibility(View.INVISIBLE);
		del1 = (ImageView) findViewById(R.id.del1);
		del1.setOnClickListener(this);
		del1.setVisibility(View.INVISIBLE);
		etemail = (EditText) findViewById(R.id.oldp);

		etpwd = (EditText) findViewById(R.id.pwd);
		fanhui = (TextView) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(this);
		etemail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (etemail.getEditableText().toString().equals("")) {
					del.setVisibility(View.INVISIBLE);
				} else {

					del.setVisibility(View.VISIBLE);
				}
			}
		});

		// Refills the email field with the address saved at the last login attempt.
		email = DataStore.fetchGongkaEmail(this);
		etemail.setText(email);

		etpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (etpwd.getEditableText().toString().equals("")) {
					del1.setVisibility(View.INVISIBLE);
				} else {

					del1.setVisibility(View.VISIBLE);
				}
			}
		});
		etemail.setOnFocusChangeListener(onFocusChangeListener);
		etpwd.setOnFocusChangeListener(onFocusChangeListener);
		login = (Button) findViewById(R.id.login);
		register = (LinearLayout) findViewById(R.id.register);
		getPassword = (TextView) findViewById(R.id.getpwd);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		getPassword.setOnClickListener(this);
		app.typeSelect.setOnClickListener(this);
		app.delete.setVisibility(View.VISIBLE);
		app.delete.setOnClickListener(this);
		aroundList = (RelativeLayout) findViewById(R.id.around_list);
		gongka = (ScrollView) findViewById(R.id.gk);
		reSend = (LinearLayout) findViewById(R.id.d);
		bt_reSend = (Button) findViewById(R.id.resend);
		bt_reSend.setOnClickListener(this);
		initSpinner();
		where = (RelativeLayout)findViewById(R.id.where);
		location = (TextView)findViewById(R.id.location);
		save =(Button)findViewById( R.id.save);
		dismiss = (ImageView)findViewById(R.id.dism);
		save.setOnClickListener(this);
		dismiss.setOnClickListener(this);
	}

	/**
	 * Fills the spinner with the category names and selects the saved index without animation. The
	 * spinner itself is not clickable; openPopupwin opens it when the title-bar type button is
	 * pressed.
	 */
	public void initSpinner() {
		spinner = (Spinner) findViewById(R.id.spinner);
		String[] list = new String[type1.size()];
		for (int i = 0; i < type1.size(); i++) {
			list[i] = type1.get(i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setPrompt(" 请选择优惠类型  ");
		spinner.setClickable(false);
		spinner.setSelection(type1Index, false);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取选择项的值
				try {
					type1Index = position;
					// type1Id comes from the parallel id array. An index out of range is absorbed
					// by the catch, and setInfoTemp then keeps its old category.
					type1Id = type1ID[position];

					setInfoTemp.setType1(type1Id + "");
					setTypeIcon();
				} catch (Exception e) {

				}
				if (shopBriefList == null) {
					shopBriefList = new ShopBriefList();
				}

				// No reload when the category is unchanged and the last network load returned
				// rows. isZero forces a reload even for the same category after an empty or fresh
				// result.
				if (setInfo.getType1().equals(setInfoTemp.getType1())
						&& !isZero) {

				} else {

					isRefresh = true;
					// A new category dirties the cached lists for types 0-4 and 8-10, except the
					// current type, which isRefresh already forces to reload. The request reads
					// setInfoTemp, so equipType can commit the choice after the load is queued.
					for (int i = 0; i < 11; i++) {
						if (i != 5 && i != 6 && i != 7) {
							if (i != type) {
								condition[i] = 1;
							}
						}
					}
					getShopBriefList();
					equipType();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * A single progress dialog is shared by every task, and its message is changed for each phase.
	 * It cannot be cancelled; the back key instead goes to DialogOnKeyListener, which hides it and
	 * cancels the running Task.
	 */
	public void initDialog() {
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在定位...");

		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
		mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}

	/**
	 * Builds the tab labels. The extra second tab is added only when cityId is 1101, the same test
	 * onCreate uses to set isBeijing, so the positions line up with the switch in
	 * NaviItemListener.
	 */
	public NaviViewAdapter setNaviAdapter() {
		ArrayList<String> naviString = new ArrayList<String>();
		naviString.add("优惠券");
		if (ContextApplication.cityId == 1101) {
			naviString.add("员工特惠");
		}
		naviString.add("信用卡");
		naviString.add("团购");
		NaviViewAdapter adapter = new NaviViewAdapter(this, naviString);
		return adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// pushTo runs before initDialog creates mypDialog. This works because the message that
		// onPreExecute posts is handled on the main looper only after onCreate returns, by which
		// time the dialog exists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around);
		app = ((ContextApplication) getApplication());

		try {
			pushTo();
			position = new Position(this);
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// The status listener watches the GPS engine. If GPS is available, updates are
			// requested every 5000 ms and 20 m, and gpsEnable is set.
			lm.addGpsStatusListener(gpsStatusListener);
			if (position.isGPSAvailable()) {
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000,
						20, GPSlocaListener);

				gpsEnable = true;

			}

		} catch (Exception e) {

		}

		context = this;
		try {
			initDialog();
			// initType loads the categories before initView builds the spinner from them.
			// getShopBriefList needs the empty view that initView looks up.
			initType();
			initView();
			getShopBriefList();
			startService();
			// Two grid views exist, and the same cityId test picks which one is shown and wired.
			if (ContextApplication.cityId == 1101) {
				isBeijing = true;
				naviGallery = (GridView) findViewById(R.id.gvVideoPlayBack);
				naviGallery.setVisibility(View.VISIBLE);
			} else {
				isBeijing = false;
				naviGallery = (GridView) findViewById(R.id.gvVideoPlayBack1);
				naviGallery.setVisibility(View.VISIBLE);
			}
			naviGallery.setAdapter(setNaviAdapter());
			naviGallery.setOnItemClickListener(NaviItemListener);
			ContextApplication.is_Show = DataStore.fetchIsShow(this);
		} catch (Exception e) {
			String h = e.toString();
			String gmm = h + "";
		}

	}

	/**
	 * The back key cancels the GPS wait. Clearing isDing stops a later fix from reloading the
	 * list. Returning true consumes every key while the dialog is up.
	 */
	public class DialogOnKeyListener2 implements
			DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				isDing = false;

				dialog2.hide();
			}
			return true;
		}
	}

	/**
	 * The back key hides the shared dialog and cancels a running Task. Every key is consumed, so
	 * the dialog never closes by itself.
	 */
	public class DialogOnKeyListener implements
			DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				try {
					mypDialog.hide();
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}

				} catch (Exception e) {

				}

			}
			return true;
		}
	}

	boolean isBeijing = false;
	int mid = 0;
	public boolean ispay = false;
	public int tempHotCount = 0;

	/**
	 * Builds a JSON request for the latest push, with op, cid, a fixed biz_id of "0" and pv 1. It
	 * returns null only if building the JSON throws.
	 */
	public String get_latest_push(int cid, Context c) {
		String s = null;
		try {
			JSONObject json = new JSONObject();
			json.put("op", "get_latest_push");
			json.put("cid", cid);
			DataStore.fetchArea(c);
			json.put("biz_id", "0");
			json.put("pv", 1);
			s = json.toString();
		} catch (Exception ex) {
		}
		return s;
	}

	/** 根据推送类型加载对应的详情 */
	public void pushTo() {
		// is_Push is a one-shot flag and is cleared first. Every branch that starts a Task sets
		// preTask 9, so the dialog shows the push loading text. isPush stays true until the
		// handler gets the detail result. Type 13 opens the web view directly, and unknown types
		// clear isPush at once.
		try {
			if (ContextApplication.is_Push) {
				ContextApplication.is_Push = false;
				ContextApplication.Pushing = true;
				isPush = true;
				switch (ContextApplication.psuh_type) {
				case 1:
					shopID = ContextApplication.psuh_typeid + "";
					ContextApplication.shopType = 1;
					preTask = 9;
					task = new Task();
					task.execute(TASK_LOAD_SHOPDETAIL);
					break;
				case 2:
					is_push_widget = true;
					ids = ContextApplication.psuh_typeid + "";
					preTask = 9;
					task = new Task();
					task.execute(TASK_COUPON_DEDTAIL);
					break;
				case 3:
					shopID = ContextApplication.psuh_typeid + "";
					preTask = 9;
					task = new Task();
					task.execute(TASK_LOAD_FASTDETAIL);
					break;
				case 4:
				case 6:
				case 9:
				case 12:
					ids = ContextApplication.psuh_typeid + "";
					preTask = 9;
					task = new Task();
					task.execute(TASK_COUPON_DEDTAIL);
					break;
				case 7:
				case 10:
					brandID = Integer.parseInt(ContextApplication.psuh_typeid);
					preTask = 9;
					task = new Task();
					task.execute(TASK_Brand);
					break;
				case 8:
					ContextApplication.shopType = 7;
					shopID = ContextApplication.psuh_typeid + "";
					preTask = 9;
					task = new Task();
					task.execute(TASK_LOAD_SHOPDETAIL);
					break;
				case 13:
					String url = ContextApplication.psuh_typeid;
					ContextApplication.from = 3;
					Intent intent = new Intent();
					intent.setClass(this, WebViews.class);
					intent.putExtra("URL", url);
					startActivity(intent);
					isPush = false;
					break;
				default:
					isPush = false;
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Chooses what onPreExecute shows: 1 or 2 give the loading dialog, 3 the login dialog and 9
	 * the push dialog. Other values, such as 4 and 8, show nothing.
	 */
	int preTask = 0;
	String imageUrl = "";
	boolean isFast = false;
	private boolean isBank = false;
	int toType = 0;

	/**
	 * A broadcast with the "around_receiver" action sets app.isTimeOut. The next list load then
	 * reads fresh cell and wifi data and sends the full position again.
	 */
	private class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			app.isTimeOut = true;
		}

	}

	/**
	 * Replaces cellList with a fresh reading from the phone. On the first run it also seeds
	 * preCellList.
	 */
	public void getPositionInfo() {
		try {

			if (cellList != null && cellList.getCount() > 0)
				cellList.clear();
			cellList = position.positionByPhone();
			if (isFirst)
				preCellList.setSame(cellList);
		} catch (Exception e) {

		}

	}

	public boolean isRefresh = false;
	boolean isRequest = false;

	/**
	 * Builds macList from a finished scan: first the MAC of the connected access point with an
	 * empty level, then every scanned BSSID with level "0". If a scan was requested, wifiTask 1
	 * starts the list load unless the countTime fallback already did (isScaned), and wifiTask 2
	 * uploads the location instead.
	 */
	class WifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context c, Intent intent) {
			try {
				// Reads the results from the wm that initWifi set before it started the scan.
				wifiList = wm.getScanResults();
				MacInfo macInfo;
				macInfo = new MacInfo();
				macList.clear();
				wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo winfo = wm.getConnectionInfo();
				macInfo.setMacAddress(winfo.getMacAddress());
				macInfo.setLevel("");
				macList.addItem(macInfo);
				for (int i = 0; i < wifiList.size(); i++) {
					macInfo = new MacInfo();
					macInfo.setMacAddress(wifiList.get(i).BSSID);
					macInfo.setLevel("0");
					macList.addItem(macInfo);

				}
				if (isFirst)
					preMacList.setSame(macList);
				if (isWifiScan) {
					if (wifiTask == 1) {
						if (!isScaned) {
							preTask = 1;

							task = new Task();
							task.execute(TASK_LOAD_SHOPLIST);
							isScaned = true;
						}
					} else if (wifiTask == 2) {

						preTask = 4;

						task = new Task();
						task.execute(TASK_LOAD_LOATION);
					}

					isWifiScan = false;
				}

			} catch (Exception e) {

			}
		}
	}

	/**
	 * lonLat holds the encoded position from a GPS fix or from the last list response. llLast is
	 * the GPS value that was last sent together with cell and wifi data.
	 */
	String lonLat = "";
	String llLast = "";
	public boolean isRequestAll = false;

	/**
	 * For each of the first adv_count rows whose shop type is 20, reports an ad through
	 * Commen.adv_action with mode 0. Reading past the end of the list is caught, which ends the
	 * loop.
	 */
	public void adv_action() {
		try {
			if (isNeedAction) {
				isNeedAction = false;
				for (int i = 0; i < adv_count; i++) {
					if (shopBriefList.getItem(i).getShopType() == 20) {
						WidgetCoupon widgetCoupon = new WidgetCoupon();
						widgetCoupon.setId(shopBriefList.getItem(i).getSid());
						widgetCoupon.setAdv_id(shopBriefList.getItem(i).getId());
						widgetCoupon.setType(20);
						widgetCoupon.setMid(shopBriefList.getItem(i).getMerchantID());
						Commen.adv_action(this, widgetCoupon, 0);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns one of allshop_success, allshop_0, allshop_fail or allshop_locate_fail. The cache
	 * file is read when condition[type] is not 1, state[type] is not 0 and isRefresh is off.
	 * Example: the first load of type 10 has state[10] at 0, so it goes to the network;
	 * saveShopList then sets state[10] to 2 and condition[10] to 0, so coming back to type 10
	 * reads the file.
	 */
	public String getAllShopsInfo() {
		String msg = "allshop_fail";

		if (condition[type] != 1 && state[type] != 0 && !isRefresh) {
			msg = getShopList(type);
		} else {
			// The refresh flag is used up here. isZero stays true until a load returns rows.
			isRefresh = false;
			isZero = true;
			isRequestAll = false;
			httpConnect = HttpConnectApi.getInstance();
			try {
				String cellInfo = "";
				String macInfo = "";

				int iswifi = 0;
				try {
					if (cellList != null)
						cellInfo = cellList.toString();
					if (macList != null)
						macInfo = macList.toString();
					if (position.isWIFIAvailable()) {
						iswifi = 1;
					}
				} catch (Exception e) {

				}
				// isSame says whether the cell and wifi data may be left out. It is false on the
				// first load, after a timeout broadcast, or when lonLat is shorter than 5
				// characters, meaning no position is known yet.
				boolean isSame = true;
				if (isFirst) {
					isSame = false;

					app.isTimeOut = false;
					isFirst = false;
				} else {
					if (app.isTimeOut) {
						isSame = false;

						app.isTimeOut = false;
					}
				}

				if (lonLat.length() < 5) {
					isSame = false;
				}

				HttpResponse response;
				// With a fresh GPS fix, only the coordinates are sent when a GPS value was sent
				// before and nothing forces a full report; otherwise cell and wifi go too and
				// llLast is updated. Without GPS, cell and wifi are sent when isSame is false, and
				// the last lonLat otherwise. The twelfth argument is "1" on the GPS branches and
				// "0" otherwise.
				if (position.isGPSAvailable() && positionByGPS()) {

					if (!llLast.equals("") && isSame) {
						response = httpConnect.getAllShops(this, lonLat, "", "",
								"", this.setInfoTemp.getRadius(),
								this.setInfoTemp.getType1(), type,
								app.setInfo.getBank_ids(),
								this.setInfoTemp.getSort(), iswifi + "", "1",
								city);

					} else {

						response = httpConnect.getAllShops(this, lonLat, "",
								cellInfo, macInfo,
								this.setInfoTemp.getRadius(),
								this.setInfoTemp.getType1(), type,
								app.setInfo.getBank_ids(),
								this.setInfoTemp.getSort(), iswifi + "", "1",
								city);
						llLast = lonLat;
					}
				} else {
					if (!isSame) {
						response = httpConnect.getAllShops(this, "", "",
								cellInfo, macInfo,
								this.setInfoTemp.getRadius(),
								this.setInfoTemp.getType1(), type,
								app.setInfo.getBank_ids(),
								this.setInfoTemp.getSort(), iswifi + "", "0",
								city);
					} else {
						response = httpConnect.getAllShops(this, lonLat, "",
								"", "", this.setInfoTemp.getRadius(),
								this.setInfoTemp.getType1(), type,
								app.setInfo.getBank_ids(),
								this.setInfoTemp.getSort(), iswifi + "", "0",
								city);
					}
				}

				// A non-200 reply and state "-1" both count as a locate failure. Any other state
				// keeps allshop_fail.
				if (response.getStatusLine().getStatusCode() == 200) {
					JsonParser jsonParser = JsonParser.getInstance();

					RequestAroundData requestAroundData = jsonParser
							.getShopListData(response, type);
					if (requestAroundData.getState().equals("1")) {

						try {
							// The position returned by the server replaces lonLat. The first such
							// reply in the process also starts the city and area lookup with
							// preTask 4, which shows no dialog.
							lonLat = requestAroundData.getLl();
							ContextApplication.user_ll = lonLat;

							if (!app.isGetCity) {
								preTask = 4;
								task = new Task();
								task.execute(TASK_GET_CITY_AREA);
								app.isGetCity = true;
							}

						} catch (Exception e) {

						}
						// The new list replaces the old one and is also put on the application
						// object for other screens.
						shopBriefList.clear();
						contentList = new ArrayList<ListContent>();
						shopBriefList = requestAroundData.getShoplist();
						app.shopBriefList = shopBriefList;
						if (shopBriefList != null) {
							for (int i = 0; i < shopBriefList.getCount(); i++) {

								ListContent content = new ListContent();
								content.setId(shopBriefList.getItem(i).getId()
										+ "");
								content.setTile(shopBriefList.getItem(i)
										.getName());
								content.setShopType(shopBriefList.getItem(i)
										.getShopType());
								
								content.setSid(shopBriefList.getItem(i).getSid());
								content.setImtype(shopBriefList.getItem(i).getImgType());
								// Picks the image folder by shop type. Types 1 and 2, and any type
								// other than 3 or 4, use the shop folder. Type 3 uses the
								// group-deal folder. Type 4 rows are marked as bank rows and carry
								// a bank id but no image url.
								if (shopBriefList.getItem(i).getShopType() == 1
										|| shopBriefList.getItem(i)
												.getShopType() == 2) {
									content.setIsBank(0);
									content.setImageUrl("http://img.shop-images.example/upload/image/shop/mobile/"
											+ shopBriefList.getItem(i)
													.getImageUrl());
								} else if (shopBriefList.getItem(i)
										.getShopType() == 4) {
									content.setIsBank(1);
									content.setBanID(shopBriefList.getItem(i)
											.getBankId());
								} else if (shopBriefList.getItem(i)
										.getShopType() == 3) {
									content.setImageUrl("http://img.shop-images.example/upload/image/groupon/mobile/"
											+ shopBriefList.getItem(i)
													.getImageUrl());
								} else {
									content.setIsBank(0);
									content.setImageUrl("http://img.shop-images.example/upload/image/shop/mobile/"
											+ shopBriefList.getItem(i)
													.getImageUrl());
								}

								content.setPrice(shopBriefList.getItem(i)
										.getPrice());
								if (content.getShopType() == 5) {
									content.setFast(true);
								}
								// On a specific tab, every row takes that tab's type. On tab 10
								// the server type is kept, except that type 5 becomes 9. For
								// example, a type 5 row shown on tab 4 gets type 4.
								if (type != 10) {
									content.setShopType(type);

								} else {
									if (content.getShopType() == 5) {
										content
												.setShopType(9);
									}

								}
								content.setDes(shopBriefList.getItem(i)
										.getLastCoupon());
								content.setDistance(shopBriefList.getItem(i)
										.getDistance());
								content.setMerchantId(shopBriefList.getItem(i)
										.getMerchantID());
								contentList.add(content);

							}

						}
						// The adapter is always created, so the branches below only look at the
						// row count.
						listAdapter = new AroundlistAdapter(AroundActivity.this,
								contentList, shopList, 0, true);
						if (contentList.size() > 0 && listAdapter != null) {
							msg = "allshop_success";

							isZero = false;
							app.ImageLoadedFlag = null;
							// One flag slot per row. fileViewClickListener checks a slot for the
							// value 1 before reusing that row's loaded drawable.
							app.ImageLoadedFlag = new int[contentList.size()];
							if (this.setInfoTemp.getType2().equals("0")) {
								isRequestAll = true;
							}
						} else if (contentList.size() == 0
								&& listAdapter != null) {
							msg = "allshop_0";
							isZero = true;

						}

						// Only non-empty results are cached, and caching clears the stale mark for
						// this type.
						if (!isZero) {
							condition[type] = 0;
							saveShopList(type, contentList);
						}

						// The adapter now holds the rows, so the field is let go.
						contentList = null;

					} else if (requestAroundData.getState().equals("-1")) {
						msg = "allshop_locate_fail";
					}
				} else {
					msg = "allshop_locate_fail";
				}
			} catch (Exception e) {
				msg = "allshop_fail";
			}

		}
		return msg;

	}

	String cityName = "";
	String areaName = "";
	boolean isSaveLocation = false;

	/**
	 * Writes the rows into the app cache directory as around<type>.txt. state[type] becomes 2 only
	 * after a successful write, so a failed write leaves later loads on the network path.
	 */
	public void saveShopList(int type, ArrayList<ListContent> contentList) {
		File destDir = new File(getCacheDir(), "taltato");
		ObjectOutputStream oos = null;

		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		try {
			oos = new ObjectOutputStream(new FileOutputStream(new File(
					destDir, "around" + type + ".txt")));
			oos.writeObject(contentList);
			state[type] = 2;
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

	/**
	 * Reads the cached rows for the type. A missing or unreadable file leaves an empty list, which
	 * gives allshop_0.
	 */
	public String getShopList(int type) {
		String msg = "allshop_fail";
		try {
			ObjectInputStream ois = null;
			contentList = new ArrayList<ListContent>();
			isZero = false;
			try {
				ois = new ObjectInputStream(new FileInputStream(new File(
						new File(getCacheDir(), "taltato"), "around" + type
								+ ".txt")));
				contentList = (ArrayList<ListContent>) ois.readObject();
			} catch (Exception e) {

			}

			listAdapter = new AroundlistAdapter(AroundActivity.this,
					contentList, shopList, 0, true);
			if (contentList.size() <= 0) {
				msg = "allshop_0";
			} else {
				msg = "allshop_success";
			}
		} catch (Exception e) {

		}
		return msg;

	}

	/**
	 * Both lists are checked even when the first one differs, so both snapshots are refreshed. Any
	 * exception counts as a change.
	 */
	public boolean isCellMacSame() {
		boolean isSame = true;
		try {
			if (!preCellList.isSame(cellList)) {
				preCellList.setSame(cellList);
				isSame = false;
			}
			if (!preMacList.isSame(macList)) {
				preMacList.setSame(macList);
				isSame = false;
			}
		} catch (Exception e) {
			isSame = false;
		}

		return isSame;
	}

	/**
	 * True when no network load has returned rows yet or the last one came back empty. The spinner
	 * uses it to force a reload.
	 */
	boolean isZero = true;
	/**
	 * Both arrays are indexed by list type 0 to 10. state[t] is 2 once the type is cached, and
	 * condition[t] set to 1 marks that cache as stale.
	 */
	public int[] state = new int[11];
	public int[] condition = new int[11];

	/**
	 * Fetches the detail for shopID and passes the clicked row's distance and image url to the
	 * parser. The result goes to ContextApplication.shopDetail for the next activity. Bank rows
	 * get their bank id, and for fast rows every coupon is marked with ty 1.
	 */
	public String getShopDetailInfo() {
		String msg = "shopdetail_fail";

		httpConnect = HttpConnectApi.getInstance();
		try {

			HttpResponse response = httpConnect.getShopDetail(this, shopID,
					this.app.updataInfo.getClientCode(), this.app.updataInfo
							.getClientVersion());
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();

				ContextApplication.shopDetail = jsonParser.getshopdetail(
						response, Integer.parseInt(shopID), distance, imageUrl);
				if (ContextApplication.shopDetail.getState().equals("1")) {
					if (isBank) {
						ContextApplication.shopDetail.setBank_id(bankid);
					}
					if (isFast) {
						if (ContextApplication.shopDetail.getCouponList() != null
								&& ContextApplication.shopDetail.getCouponList()
										.getCount() > 0) {
							for (int i = 0; i < ContextApplication.shopDetail
									.getCouponList().getCount(); i++) {
								ContextApplication.shopDetail.getCouponList()
										.getItem(i).setTy(1);
							}
						}

					}
					msg = "shopdetail_success";
				}
			} else {
				httpConnect = null;
			}
		} catch (Exception e) {
		}

		return msg;

	}

	int brandID;

	/**
	 * brandID comes from pushTo. Any non-null parsed brand counts as success.
	 */
	public String doLoadBrandDetail() {
		String msg = "brand_fail";
		try {
			httpConnect = HttpConnectApi.getInstance();
			HttpResponse response = httpConnect.getBrandDetail(brandID, 1);
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				ContextApplication.brandDetail = jsonParser
						.getBrandDetail2(response);
				if (ContextApplication.brandDetail != null) {

					msg = "brand_ok";

				}
			}
		} catch (Exception e) {

		}

		return msg;
	}

	/**
	 * A list click passes city 0 and copies the shop locations from the clicked row at
	 * prePosition. A push load passes the current cityId and copies no locations, because there is
	 * no clicked row.
	 */
	public String getFastDetailInfo() {
		String msg = "fastdetail_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response;
			if (!isPush) {
				response = httpConnect.getMerchantDetail(Integer
						.parseInt(shopID), 0);
			} else {
				response = httpConnect.getMerchantDetail(Integer
						.parseInt(shopID), ContextApplication.cityId);
			}
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				ContextApplication.shopDetail = jsonParser.getMerchantDetail(
						response, Integer.parseInt(shopID), imageUrl);
				if (ContextApplication.shopDetail.getState().equals("1")) {
					ContextApplication.shopDetail.setImage_url(imageUrl);
					if (!isPush) {
						ContextApplication.shopDetail
								.setShopLocationList(shopBriefList.getItem(
										prePosition).getShopLocationLsit());
					}
					msg = "fastdetail_success";
				}
			} else {

				httpConnect = null;
			}
		} catch (Exception e) {
		}

		return msg;
	}

	/**
	 * Group-deal detail. Its failure reuses the ordinary shop-detail failure message.
	 */
	public String getTGShopDetailInfo() {
		String msg = "shoptgdetail_fail";

		httpConnect = HttpConnectApi.getInstance();
		try {

			HttpResponse response = httpConnect.getShopDetail_Groupon(this,
					shopID, this.app.updataInfo.getClientCode(),
					this.app.updataInfo.getClientVersion());
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				ContextApplication.shopDetail = jsonParser.getshopdetail_Groupon(response,Integer.parseInt(shopID));
				if (ContextApplication.shopDetail.getState().equals("1")) {
					ContextApplication.shopDetail.setImage_url(imageUrl);
					msg = "shoptgdetail_success";
				}
			} else {

				httpConnect = null;
			}
		} catch (Exception e) {
		}

		return msg;
	}

	/**
	 * One AsyncTask class serves every job. A result string with no match in onPostExecute, such
	 * as "ss", "ssss" or "cityarea_fail", posts no message at all.
	 */
	private class Task extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			if (preTask == 1 || preTask == 2) {
				Message msg = Message.obtain();
				msg.what = ALERT_LOADING;
				handler.sendMessage(msg);
			} else if (preTask == 3) {
				Message msg = Message.obtain();
				msg.what = ALERT_Login;
				handler.sendMessage(msg);
			} else if (preTask == 9) {
				Message msg = Message.obtain();
				msg.what = ALERT_Push;
				handler.sendMessage(msg);
			}

		}

		@Override
		protected String doInBackground(String... args) {
			String taskName = args[0];
			String msg = "";
			if (taskName.equals(TASK_LOAD_SHOPLIST)) {
				msg = getAllShopsInfo();
			} else if (taskName.equals(TASK_LOAD_SHOPDETAIL)) {
				msg = getShopDetailInfo();
			} else if (taskName.equals(TASK_LOAD_TG_SHOPDETAIL)) {
				msg = getTGShopDetailInfo();
			} else if (taskName.equals(TASK_LOAD_LOATION)) {
				msg = LocationInfo();

			} else if (taskName.equals(TASK_GET_CITY_AREA)) {
				msg = doGetCityArea();
			} else if (taskName.equals(TASK_TIME)) {
				msg = countTime();
			} else if(taskName.equals(TASK_LOAD_FASTDETAIL)){
				msg = getFastDetailInfo();
			}else if (taskName.equals(TASK_LOGIN)) {
				msg = doLogin();
			} else if (taskName.equals(TASK_COUPON_DEDTAIL)) {
				msg = doGetCoupon();
			}else if (taskName.equals(TASK_RESEND)) {
				msg = doResend();
			} else if (taskName.equals(TASK_Brand)) {
				msg =  doLoadBrandDetail();
			} 

				return msg;
			}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String msg) {
			super.onPostExecute(msg);

			// Each status string maps to exactly one handler code. Both detail failures lead to
			// RESULT_LOAD_SHOPDETAIL_FAIL.
			if (msg.equals("allshop_fail")) {
				Message msgs2 = Message.obtain();
				msgs2.what = RESULT_LOAD_SHOPLIST_FAIL;
				handler.sendMessage(msgs2);
			} else if (msg.equals("allshop_success")) {
				Message msg2 = Message.obtain();
				msg2.what = RESULT_LOAD_SHOPLIST_OK;
				handler.sendMessage(msg2);
			} else if (msg.equals("allshop_0")) {
				Message msg2 = Message.obtain();
				msg2.what = RESULT_LOAD_SHOPLIST_0;
				handler.sendMessage(msg2);
			} else if (msg.equals("allshop_locate_fail")) {
				Message msgs2 = Message.obtain();
				msgs2.what = RESULT_LOAD_SHOPLIST_LOCATE_FAIL;
				handler.sendMessage(msgs2);
			} else if (msg.equals("shopdetail_fail")) {
				Message msgs2 = Message.obtain();
				msgs2.what = RESULT_LOAD_SHOPDETAIL_FAIL;
				handler.sendMessage(msgs2);
			} else if (msg.equals("shopdetail_success")) {
				Message msgs2 = Message.obtain();
				msgs2.what = RESULT_LOAD_SHOPDETAIL_OK;
				handler.sendMessage(msgs2);
			} else if (msg.equals("shoptgdetail_fail")) {
				Message msgs2 = Message.obtain();
				msgs2.what = RESULT_LOAD_SHOPDETAIL_FAIL;
				handler.sendMessage(msgs2);
			} else if (msg.equals("shoptgdetail_success")) {
				Message msgs2 = Message.obtain();
				msgs2.what = RESULT_LOAD_TG_SHOPDETAIL_OK;
				handler.sendMessage(msgs2);
			} else if (msg.equals("fastdetail_success")) {
				Message msgs1 = Message.obtain();
				msgs1.what = RESULT_LOAD_FASTDETAIL_OK;
				handler.sendMessage(msgs1);
			} else if (msg.equals("fastdetail_fail")) {
				Message msgs1 = Message.obtain();
				msgs1.what = RESULT_LOAD_FASTDETAIL_FAIL;
				handler.sendMessage(msgs1);
			} else if (msg.equals("login_ok")) {
				Message msgs1 = Message.obtain();
				msgs1.what = RESULT_LOGIN_OK;
				handler.sendMessage(msgs1);
			} else if (msg.equals("login_fail")) {
				Message msgs1 = Message.obtain();
				msgs1.what = RESULT_LOGIN_FAIL;
				handler.sendMessage(msgs1);
			} else if (msg.equals("login_no_check")) {
				Message msgs1 = Message.obtain();
				msgs1.what = RESULT_LOGIN_NO_CHECK;
				handler.sendMessage(msgs1);
			} else if (msg.equals("coupon_ok")) {
				Message msgs1 = Message.obtain();
				msgs1.what = RESULT_COUPON_OK;
				handler.sendMessage(msgs1);
			} else if (msg.equals("coupon_fail")) {
				Message msgs1 = Message.obtain();
				msgs1.what = RESULT_COUPON_FAIL;
				handler.sendMessage(msgs1);
			}  else if (msg.equals("res_ok")) {
				Message msgs1 = Message.obtain();
				msgs1.what = RESULT_RE_OK;
				handler.sendMessage(msgs1);
			} else if (msg.equals("res_fail")) {
				Message msgs1 = Message.obtain();
				msgs1.what = RESULT_RE_FAIL;
				handler.sendMessage(msgs1);
			} else if (msg.equals("login_name")) {
				Message msgs1 = Message.obtain();
				msgs1.what = RESULT_LOGIN_NAME;
				handler.sendMessage(msgs1);
			} else if (msg.equals("login_mima")) {
				Message msgs1 = Message.obtain();
				msgs1.what = RESULT_LOGIN_MIMA;
				handler.sendMessage(msgs1);
			} else if(msg.equals("brand_ok")){
				Message msgs1 = Message.obtain();
				msgs1.what = RESULT_BRAND_OK;
				handler.sendMessage(msgs1);
			}else if(msg.equals("brand_fail")){
				Message msgs1 = Message.obtain();
				msgs1.what = RESULT_BRAND_FAIL;
				handler.sendMessage(msgs1);
			}
			else if(msg.equals("cityarea_success")){
				Message msgs1 = Message.obtain();
				msgs1.what = RESULT_CITYAREA_OK;
				handler.sendMessage(msgs1);
			}else if(msg.equals("fail")){
				Message msgs1 = Message.obtain();
				msgs1.what = RESULT_FAIL;
				handler.sendMessage(msgs1);
			}

		}

	}
	boolean flagFist = true;
	/**
	 * The current list type. It starts at 10, the type of the first tab.
	 */
	int type = 10;
	boolean isShowType = true;

	/* 类型 */

	private List<String> getType1() {
		type1 = null;
		type1 = new ArrayList<String>();
		try {
			Type1DB dh = new Type1DB(this, "Taltato", 1);
			dh.openWrite();
			if (dh.isTableExits(Type1DB.TABLE_TYPE1)) {
				Cursor cursor = dh.fetchAllRecords();
				TypeList typeList = new TypeList();
				typeList = typeList.getTypeListFromCursor(cursor);
				cursor.close();
				type1ID = new int[typeList.getCount()];
				if (typeList != null && typeList.getCount() > 0) {
					for (int i = 0; i < typeList.getCount(); i++) {
						type1.add(typeList.getItem(i).getName());
						type1ID[i] = typeList.getItem(i).getId();
					}
				}
			} else {
				dh.createTable();
			}
			dh.close();
		} catch (Exception e) {
		}

		return type1;
	}

	/**
	 * Resolves the saved category to a spinner index. Both settings copies are then seeded, and
	 * the title text is set.
	 */
	public void initType() {
		try {
			getType1();
			try {
				type1Index = getType1Index(Integer.parseInt(app.setInfo
						.getType1()));
			} catch (Exception e) {
				type1Index = 0;
				app.setInfo.setType1("100000");
			}

		} catch (Exception e) {
			app.setInfo.setType1("0");
		}
		setInitType();
		setTypeIcon();
	}

	/**
	 * Copies the application settings into both setInfo and setInfoTemp, so they start out equal.
	 */
	public void setInitType() {
		try {
			setInfo.setType1(app.setInfo.getType1());
			setInfo.setType2(app.setInfo.getType2());
			setInfo.setRadius(app.setInfo.getRadius());
			setInfo.setSort(app.setInfo.getSort());
			setInfo.setBank_ids(app.setInfo.getBank_ids());

			setInfoTemp.setType1(app.setInfo.getType1());
			setInfoTemp.setType2(app.setInfo.getType2());
			setInfoTemp.setRadius(app.setInfo.getRadius());
			setInfoTemp.setSort(app.setInfo.getSort());
			setInfoTemp.setBank_ids( app.setInfo.getBank_ids());
		} catch (Exception e) {

		}

	}

	/**
	 * Refreshes radius, sort and bank ids only. The category stays as chosen with the spinner.
	 */
	public void getSetInfoType() {
		try {
			setInfo.setRadius(app.setInfo.getRadius());
			setInfo.setSort(app.setInfo.getSort());
			setInfo.setBank_ids(app.setInfo.getBank_ids());

			setInfoTemp.setRadius(app.setInfo.getRadius());
			setInfoTemp.setSort(app.setInfo.getSort());
			setInfoTemp.setBank_ids( app.setInfo.getBank_ids());
		} catch (Exception e) {

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (!isFirstStart) {
				this.app.setInfo.setBank_ids(DabaseOperateUtils
						.getSelectedBank(this));
				app.delete.setVisibility(View.VISIBLE);
				app.delete.setBackgroundResource(R.drawable.title_re_selector);
				app.delete.setOnClickListener(this);
				if (!(setInfo.getRadius().equals(app.setInfo.getRadius()) && setInfo
						.getSort().equals(app.setInfo.getSort()))) {
					for (int i = 0; i < 11; i++) {
						condition[i] = 1;
					}

					getSetInfoType();
					getShopBriefList();
				} else {
					if (!setInfo.getBank_ids().equals(
							app.setInfo.getBank_ids())) {
						condition[0] = 1;
						condition[4] = 1;
						if (type == 4 || type == 0) {
							getSetInfoType();
							getShopBriefList();
						}

					}
				}
			}
			isFirstStart = false;
			if (isShowType) {
				app.typeSelect.setVisibility(View.VISIBLE);
			} else {
				app.typeSelect.setVisibility(View.INVISIBLE);
			}
			if (type == 9 && !ContextApplication.isGongKaLogin) {
				aroundList.setVisibility(View.GONE);
				gongka.setVisibility(View.VISIBLE);
				app.typeSelect.setVisibility(View.GONE);
				app.delete.setVisibility(View.GONE);
			}
			// Coming back logged in while the login form is still showing swaps in the list and
			// forces a new load.
			if (type == 9 && ContextApplication.isGongKaLogin
					&& gongka.getVisibility() == View.VISIBLE) {
				isRefresh = true;
				aroundList.setVisibility(View.VISIBLE);
				gongka.setVisibility(View.GONE);
				app.typeSelect.setVisibility(View.VISIBLE);
				app.delete.setVisibility(View.VISIBLE);
				getShopBriefList();
			}
		} catch (Exception e) {

		}
	}

	public void equipType() {
		try {
			setInfo.setType1(setInfoTemp.getType1());
			setInfo.setType2(setInfoTemp.getType2());
		} catch (Exception e) {

		}

	}

	/**
	 * Makes sure the table exists, then replaces all its rows with app.setInfo. The exit dialog
	 * calls this before it kills the process.
	 */
	public void saveSetInfo() {
		try {

			RequestDB dh = new RequestDB(this, "Taltato", 1);
			dh.openWrite();
			if (!dh.isTableExits(RequestDB.TABLE_REQUEST)) {
				dh.createTable();
			}
			dh.close();
			dh.openRead();
			dh.deleteAllRecords();
			dh.insertItem(app.setInfo);
			dh.close();

		} catch (Exception e) {

		}
	}

	private int type1Index = 0;

	/**
	 * The title text follows the spinner index, not the category id, so it assumes the table's row
	 * order. Indexes above 5 keep the previous text.
	 */
	public void setTypeIcon() {
		switch (type1Index) {
		case 0:
			app.typeSelect.setText("分类");
			break;
		case 1:
			app.typeSelect.setText("美食");
			break;
		case 2:
			app.typeSelect.setText("娱乐");
			break;
		case 3:
			app.typeSelect.setText("购物");
			break;
		case 4:
			app.typeSelect.setText("生活");
			break;
		case 5:
			app.typeSelect.setText("其他");
			break;
		default:
			break;
		}
	}

	/**
	 * PositionService is started here and stopped in onDestroy.
	 */
	private void startService() {
		try {
			serviceIntent = new Intent(AroundActivity.this,
					PositionService.class);
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(serviceIntent);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onStart() {
		try {
			// A new DataReceiver is registered on every start for the "around_receiver" action.
			IntentFilter filter = new IntentFilter("around_receiver");
			receiver = new DataReceiver();
			registerReceiver(receiver, filter);
		} catch (Exception e) {

		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		try {
			serviceIntent = new Intent(AroundActivity.this,
					PositionService.class);
			stopService(serviceIntent);
		} catch (Exception e) {

		}

		super.onDestroy();
	}

	/**
	 * Main entry for reloading the list. It returns at once if the empty view is missing. For type
	 * 4 with no banks, it offers to switch the main tab host to tab 4. Otherwise, on the first
	 * load or after a timeout it takes a fresh cell reading, and when getNetWorkState returns 2 it
	 * waits for a wifi scan before loading.
	 */
	public void getShopBriefList() {
		try {
			tv.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			return;
		}

		try {
			if (type == 4
					&& app.setInfo.getBank_ids().equals("")) {

				new AlertDialog.Builder(AroundActivity.this)
						.setTitle("提示")
						.setMessage("您还没有选择信用卡，马上选择？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// 点击"确认"按钮之后的操作
										ContextApplication.isCardSet = true;
										MainActivity.tabhost
												.setCurrentTab(4);

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

									}
								}).show();

			} else {
				if (this.app.isTimeOut || isFirst) {
					getPositionInfo();
					if (this.position.getNetWorkState() == 2) {
						isWifiScan = true;
						this.initWifi();
						// wifiTask is set after initWifi. This still works because scan results
						// arrive later as a broadcast on the main thread.
						wifiTask = 1;
					} else {
						preTask = 1;
						task = new Task();
						task.execute(TASK_LOAD_SHOPLIST);
					}
				} else {

					preTask = 1;
					task = new Task();

					task.execute(TASK_LOAD_SHOPLIST);
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {

		// Login requires a non-empty email, a non-empty password and a password accepted by
		// Utility.isPwdValid. The email is saved before the request, and preTask 3 shows the
		// logging-in dialog.
		switch (v.getId()) {
		case R.id.getpwd:
			Intent password = new Intent();
			password.putExtra("type", 1);
			password.setClass(AroundActivity.this,
					AccountActivity.class);
			startActivityForResult(password, 1);
			break;
		case R.id.dism:
			where.setVisibility(View.GONE);
			break;
		case R.id.save:
			// Saves the current area id and hides the bar.
			DataStore.storeArea(this, ContextApplication.areaId);
			where.setVisibility(View.GONE);
			break;
		case R.id.del:
			etemail.setText("");
			break;
		case R.id.del1:
			etpwd.setText("");
			break;
		case R.id.login:
			pwd = etpwd.getEditableText().toString().trim();
			email = etemail.getEditableText().toString().trim();
			if (email.equals("")) {
				Toast toast1 = Toast.makeText(this, "邮箱不能为空",
						Toast.LENGTH_SHORT);
				toast1.show();
				etemail.requestFocus();
			} else if (pwd.equals("")) {
				Toast toast1 = Toast.makeText(this, "密码不能为空！",
						Toast.LENGTH_SHORT);
				toast1.show();
				etpwd.requestFocus();
			} else if (!(Utility.isPwdValid(pwd))) {
				Toast toast1 = Toast.makeText(this,
						"密码必须由6-16个字符组成，区分大小写。", Toast.LENGTH_SHORT);
				toast1.show();
				etpwd.setText("");
				etpwd.requestFocus();
			} else {
				DataStore.storeGongkaEmail(this, email);
				preTask = 3;
				task = new Task();
				task.execute(TASK_LOGIN);

			}

			break;
		case R.id.register:
			try {
				ContextApplication.from = 4;
				Intent reg = new Intent();
				reg.setClass(this, WebViews.class);
				reg.putExtra("URL", "http://mapi.shop-api.example/front/company/choose");
				startActivity(reg);
			} catch (Exception e) {

			}
			break;
		case R.id.resend:
			preTask = 2;
			task = new Task();
			task.execute(TASK_RESEND);

			break;
		case R.id.fanhui:
			reSend.setVisibility(View.GONE);
			gongka.setVisibility(View.VISIBLE);
			break;
		// The refresh button sets isRefresh to skip the cache. For type 9 without a login, it
		// shows the login form instead.
		case R.id.mycoupon_deleall:

			if (type == 9 && !ContextApplication.isGongKaLogin) {

				aroundList.setVisibility(View.GONE);
				gongka.setVisibility(View.VISIBLE);
				app.typeSelect.setVisibility(View.GONE);
				app.delete.setVisibility(View.GONE);
			} else {
				isRefresh = true;
				getShopBriefList();
			}
			break;
		case R.id.types:
			openPopupwin();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinished = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定退出？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							Commen.deleteAllImageCache();

							saveSetInfo();
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {


						}
					}).show();
			isFinished = true;
		} else {
			isFinished = super.onKeyDown(keyCode, event);
		}

		return isFinished;
	}

	private void openPopupwin() {

		spinner.performClick();
	}

	/**
	 * Request code 9 makes onActivityResult start the GPS wait once the user returns. The general
	 * settings screen is used when the location settings screen cannot be opened.
	 */
	public void openGps() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		try {
			startActivityForResult(intent, 9);
		} catch (ActivityNotFoundException ex) {

			intent.setAction(Settings.ACTION_SETTINGS);
			try {

				startActivityForResult(intent, 9);
			} catch (Exception e) {

			}
		}
		lm.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * On the first login, a user record is inserted, and coupons already on the device move to
	 * this account. Later logins update the record. Either way the account is bound as type 9 with
	 * empty tokens, and my-coupons is marked for reloading.
	 */
	public void operateAfterLoginSuccess() {
		try {
			ContextApplication application = (ContextApplication) getApplication();

			if (!ContextApplication.isUserActivity) {
				saveActivityUser();

				if (DabaseOperateUtils.isHaveCoupon(AroundActivity.this)) {
					Commen.changeCouponOwner(
							true,
							AroundActivity.this,
							9,
							ContextApplication.gongKaUser.getUid() + "");
				}
			} else {
				updateActivityUser();

			}
			ContextApplication.bindUser = new BindUser();
			ContextApplication.bindUser.setEutype(9);
			ContextApplication.bindUser.setToken("");
			ContextApplication.bindUser.setTokenSecret("");
			ContextApplication.bindUser.setEuid( ContextApplication.gongKaUser.getUid()+"");
			ContextApplication.isUserActivity = true;
			saveUserInfo();
			Commen.bindUser(true, AroundActivity.this,
					9, ContextApplication.gongKaUser.getUid()+"", "", "");
			ContextApplication.isNeedLoadMyCoupon = true;

		} catch (Exception e) {

		}
	}

	/**
	 * Inserts a type 9 user record with the account's uid and the value 1.
	 */
	public void saveActivityUser() {

		try {
			ActivityUserDB dh = new ActivityUserDB(AroundActivity.this,
					"Taltato", 1);
			dh.openWrite();
			dh.insertItem(9, "", "", ContextApplication.gongKaUser.getUid()+"",1);
			dh.close();

		} catch (Exception e) {

		}

	}

	/**
	 * preType is the type of the user bound before. After the type 9 record is updated or
	 * inserted, any other earlier type is set to 0.
	 */
	public void updateActivityUser() {
		try {
			ContextApplication application = (ContextApplication) getApplication();
			int preType = 0;
			if (ContextApplication.bindUser != null
					&& ContextApplication.isUserActivity) {
				preType = ContextApplication.bindUser.getEutype();
			}
			ActivityUserDB dh = new ActivityUserDB(AroundActivity.this,
					"Taltato", 1);
			dh.openWrite();
			if (dh.isUserHave_Type(9)) {
				dh.updateRecord(9, "", "",
						ContextApplication.gongKaUser.getUid()+"",1);
				ContextApplication.bindUser
						.setEutype(9);
				ContextApplication.bindUser.setEuid(ContextApplication.gongKaUser.getUid()+"");
				ContextApplication.bindUser.setToken("");
				ContextApplication.bindUser.setTokenSecret("");
			} else {
				dh.insertItem(9, "", "",
						ContextApplication.gongKaUser.getUid()+"",1);
			}

			if (preType != 0 && preType != 9) {
				dh.updateActivity(preType, 0);

			}
			dh.close();

		} catch (Exception e) {

		}
	}

	/**
	 * Stores a type 9 row with the account's uid in the user info table.
	 */
	public void saveUserInfo() {

		try {
			UserInfoDB dh = new UserInfoDB(AroundActivity.this, "Taltato",
					1);
			dh.openWrite();
			dh.insertItem(9, "", "", "", ContextApplication.gongKaUser.getUid()+"");
			dh.close();
		} catch (Exception e) {

		}

	}

	public void changeToFastActivity() {
		app.prePage = 1;
		Intent fastIntent = new Intent();
		fastIntent.setClass(AroundActivity.this, FastFoodActivity.class);
		startActivity(fastIntent);
	}

	public void set() {
		app.couponIndex = 2;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 9) {
			try {

				lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				boolean state_on = lm
						.isProviderEnabled(LocationManager.GPS_PROVIDER);

				if (state_on) {
					isDing = true;
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
							5000, 50, GPSlocaListener);
					tv.postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog2 = new ProgressDialog(AroundActivity.this);
							dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							dialog2.setMessage("正在连接GPS定位，可能需要几分钟，请耐心等待...");
							dialog2.setIndeterminate(false);
							dialog2.setCancelable(false);
							dialog2.setOnKeyListener(new DialogOnKeyListener2());

							dialog2.show();
						}
					}, 100);

				}
			} catch (Exception e) {
				new AlertDialog.Builder(AroundActivity.this).setTitle("提示")
						.setMessage("GPS正在连接，请耐心等待几分钟后重新刷新。")
						.setPositiveButton("确定", null).show();
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Copies the clicked row into the fields the detail loaders read: shopID, distance, imageUrl,
	 * isFast, isBank, bankid, mid, toType and prePosition. It then picks the job: type 3 loads a
	 * group-deal detail, type 20 reports an ad click with mode 1 and loads the coupon, and every
	 * other type loads the shop detail.
	 */
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			try {
				imageUrl = "";

				ImageView cache = (ImageView) view.findViewById(R.id.image);

				app.shopImage = null;
				prePosition = position;
				ListContent content = (ListContent) parent
						.getItemAtPosition(position);
				if (content.isFast()) {
					isFast = true;
				} else {
					isFast = false;
				}
				if (content != null) {

					imageUrl = content.getImageUrl();
					app.setAroundIndex(1);
					shopID = content.getId();
					distance = content.getDistance();
					app.prePage = 1;
					try {
						// The drawable is handed on only when the row's image has been marked as
						// loaded.
						if (app.ImageLoadedFlag != null
								&& app.ImageLoadedFlag[position] == 1) {
							app.shopImage = cache.getDrawable();
						}
					} catch (Exception e) {

					}
					isBank = false;
					if (content.getIsBank() == 1) {
						isBank = true;
						// Bank rows always hand on the current drawable.
						app.shopImage = cache.getDrawable();
						bankid = content.getBanID();
					} else {
						isBank = false;
					}
					preTask = 2;
					task = new Task();
					mid = content.getMerchantId();
					toType = content.getShopType();
					ContextApplication.shopType = toType;
					if (content.getShopType() == 3) {
						task.execute(TASK_LOAD_TG_SHOPDETAIL);
					} else if (content.getShopType() == 5) {
						task.execute(TASK_LOAD_SHOPDETAIL);
					} else if (content.getShopType() == 20) {
						WidgetCoupon widgetCoupon = new WidgetCoupon();
						widgetCoupon.setId(content.getSid());
						widgetCoupon.setAdv_id(Integer.parseInt(content.getId()));
						widgetCoupon.setMid(mid);
						Commen.adv_action(AroundActivity.this, widgetCoupon, 1);
						ids = content.getId();
						ContextApplication.isArAdvShopId = content.getSid();
						ContextApplication.is_widget = false;
						is_push_widget = false;
						task.execute(TASK_COUPON_DEDTAIL);
					} else {
						task.execute(TASK_LOAD_SHOPDETAIL);
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * toType 5 opens FastFoodActivity. Bank rows open BankShopActivity, and all other rows open
	 * ShopActivity.
	 */
	public void changeToShopActivity() {
		app.prePage = 1;
		if (toType == 5) {
			Intent fastIntent = new Intent();
			fastIntent.setClass(AroundActivity.this, FastFoodActivity.class);
			startActivity(fastIntent);
		} else {
			if (isBank) {
				Intent bankshop = new Intent(AroundActivity.this, BankShopActivity.class);
				startActivity(bankshop);
			} else {
				Intent shopIntent = new Intent();
				shopIntent.setClass(AroundActivity.this, ShopActivity.class);
				startActivity(shopIntent);
			}
		}
	}

	public void changeToCouponActivity() {
		Intent couponIntent = new Intent();
		couponIntent.setClass(AroundActivity.this, FastCouponActivity.class);
		couponIntent.putExtra("frompage", "shopactivity");
		startActivity(couponIntent);
	}

	public void toBrand() {
		Intent couponIntent = new Intent();
		couponIntent.setClass(AroundActivity.this, BrandGoodsActivity.class);
		startActivityForResult(couponIntent, 1);
	}

	/**
	 * Sets the shared shop type to 3 so ShopActivity shows the group-deal view.
	 */
	public void changeToGShopActivity() {
		ContextApplication.shopType = 3;
		Intent shopIntent = new Intent();
		shopIntent.setClass(AroundActivity.this, ShopActivity.class);
		startActivity(shopIntent);
	}

	LocationManager lm;

	private int prePosition;

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

	}

	double dlat = 0;
	double dlon = 0;
	long preGpsTime = 0;

	/**
	 * Accepts the last known GPS fix only when it is less than 5 minutes old (300000 ms) and both
	 * coordinates print as more than 4 characters. For example, a fix taken 2 minutes ago is
	 * encoded into lonLat. Having no fix at all throws, which gives false.
	 */
	public boolean positionByGPS() {
		boolean isGPS = false;
		try {
			Location location = lm.getLastKnownLocation("gps");
			Long timestamp = location.getTime();
			Long tick = System.currentTimeMillis();
			if (tick - timestamp < 1000 * 60 * 5) {
				try {
					dlat = location.getLatitude();
					dlon = location.getLongitude();
					if (((dlat + "").length() > 4)
							&& ((dlon + "").length() > 4)) {
						lonLat = LonlatCoder.encodeLonlat(dlon, dlat);
						isGPS = true;
					}

				} catch (Exception e) {

				}
			}
		} catch (Exception e) {

		}

		return isGPS;
	}

	/**
	 * Each good fix updates lonLat. While isDing is set, the first fix also hides the wait dialog
	 * and reloads the list once. An exception clears the coordinates and lonLat.
	 */
	private final LocationListener GPSlocaListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// 当GPS定位信息发生改变时，更新位置

			try {

				dlat = location.getLatitude();
				dlon = location.getLongitude();

				if (((dlat + "").length() > 4) && ((dlon + "").length() > 4)) {

					lonLat = LonlatCoder.encodeLonlat(dlon, dlat);
					if (isDing) {
						dialog2.hide();
						getShopBriefList();
						isDing = false;
					}

				}

			} catch (Exception e) {

				dlat = 0.0;
				dlon = 0.0;
				lonLat = "";

			}

		}

		@Override
		public void onProviderDisabled(String arg0) {

		}

		@Override
		public void onProviderEnabled(String arg0) {

		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

		}

	};

	/**
	 * When the engine starts, gpsEnable is toggled: if it was false, updates are registered and it
	 * becomes true; if it was true, it just becomes false. For example, onCreate with GPS
	 * available sets it to true, so the next start event only flips it back. When the engine
	 * stops, updates are removed.
	 */
	GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {

		@Override
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:

				if (!gpsEnable) {

					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
							5000, 50, GPSlocaListener);

					gpsEnable = true;

				} else {

					gpsEnable = false;

				}

				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				lm.removeUpdates(GPSlocaListener);
				break;
			}
		}

	};

	boolean gpsEnable = false;
	private int wifiTask = 0;

	/**
	 * Resets isScaned, registers a receiver for scan results and starts a scan. TASK_TIME runs as
	 * a fallback timer, with preTask 8 so no dialog shows.
	 */
	public void initWifi() {
		try {
			isScaned = false;
			wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiReceiver = new WifiReceiver();
			registerReceiver(wifiReceiver, new IntentFilter(
					WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			wm.startScan();
			preTask = 8;

			task = new Task();
			task
					.execute(TASK_TIME);

		} catch (Exception e) {

		}
	}

	long timeTick = 0;
	long currentTimeTick = 0;
	boolean isScaned = false;

	/** 等待4秒的 wifi 扫描结果，超时仍未扫描到则直接加载列表 */
	public String countTime() {
		String msg = "ss";
		timeTick = System.currentTimeMillis();
		boolean s = true;
		while (s) {

			currentTimeTick = System.currentTimeMillis();

			if (currentTimeTick - timeTick > 4000) {

				if (!isScaned) {
					preTask = 1;
					task = new Task();
					task.execute(TASK_LOAD_SHOPLIST);
					isScaned = true;
				}
				break;

			}

		}

		return msg;

	}

	public void scanWifi() {

		wm.startScan();

	}

	/**
	 * Broadcasts the given url with the "service_receiver" action.
	 */
	public void sendData(String str1) {
		Intent intent = new Intent();
		intent.setAction("service_receiver");
		intent.putExtra("url", str1);
		sendBroadcast(intent);
	}

	/**
	 * Runs only when the network is up. On a network state of 2, the upload waits for a wifi scan
	 * with wifiTask 2; otherwise it starts at once.
	 */
	public void uplaodLoactionInfo() {
		try {
			if (position.checkNetState()) {
				getPositionInfo();
				if (this.position.getNetWorkState() == 2) {
					isWifiScan = true;
					this.initWifi();
					wifiTask = 2;
				} else {
					preTask = 4;
					task = new Task();
					task.execute(TASK_LOAD_LOATION);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * iswifi becomes "1" whenever macList is not null. The response is not inspected, and the
	 * return value "ssss" posts no message.
	 */
	public String LocationInfo() {
		String msg = "ssss";
		httpConnect = HttpConnectApi.getInstance();
		try {

			String cellInfo = "";
			String macInfo = "";
			String iswifi = "0";
			if (position.isWIFIAvailable()) {
			}
			if (cellList != null)
				cellInfo = cellList.toString();
			if (macList != null) {
				macInfo = macList.toString();
				iswifi = "1";
			}
			httpConnect.LocationInfo(this, lonLat, "",
					cellInfo, macInfo, iswifi);

		} catch (Exception e) {

		}
		return msg;

	}

	/**
	 * The city id is stored before 0 is replaced with 1101, so the saved value can be 0 while the
	 * value in memory is 1101. The save bar is flagged for a known city and area that is not "其他"
	 * and not already listed. Example: with stored areas "3,7,9" and area 12, indexOf gives -1 and
	 * the split gives 3 entries, at most 5, so isSaveLocation is set.
	 */
	public String doGetCityArea() {
		String msg = "cityarea_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {

			String cellInfo = "";
			try {
				if (cellList != null)
					cellInfo = cellList.toString();
			} catch (Exception e) {

			}
			HttpResponse response = httpConnect.getCityArea(lonLat,
					cellInfo);

			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				RequestCityAreaData requestCityAreaData = jsonParser
						.getCityArea(response);
				if (requestCityAreaData.getState().equals("1")) {
					ContextApplication.cityId = requestCityAreaData.getCityId();
					DataStore.storeCityID(this, ContextApplication.cityId);
					if(ContextApplication.cityId==0){
						ContextApplication.cityId = 1101;
					}
					city = ContextApplication.cityId;
					ContextApplication.areaId = requestCityAreaData.getAreaId();
					Log.d("TCP", "C: city: '" + ContextApplication.cityId + "'");
					cityName = Utility.getCity(AroundActivity.this,
							ContextApplication.cityId);
					areaName = Utility.getArea(AroundActivity.this,
							ContextApplication.areaId);

					if (!cityName.equals("") && city != 0
							&& !areaName.equals("其他") && ContextApplication.areaId != 0) {
						String areas = DataStore.fetchArea(this);
						String a = ContextApplication.areaId + "";
						if (areas.indexOf(a) < 0) {
							String[] s = areas.split(",");
							if (s.length <= 5) {
								isSaveLocation = true;
							}
						}
					}
					// Sends a log line with the device id and the city and area ids.
					Commen.sendLog(Utility.getIMEI(MainActivity.group)
							+ "   2.2 ll city:" + ContextApplication.cityId
							+ "; area: " + ContextApplication.areaId);
					msg = "cityarea_success";
				}
			}
		} catch (Exception e) {
		}
		return msg;
	}

	int bankid = 0;

	/**
	 * Returns the position of type1id in type1ID, stopping at the first match. A null type1ID
	 * throws, and initType catches it.
	 */
	public int getType1Index(int type1id) {
		int index = 1;
		for (int i = 0; i < type1ID.length; i++) {
			index = i;
			if (type1ID[i] == type1id) {
				break;
			}
		}
		return index;
	}

	/**
	 * Uses the email and pwd fields set by onClick. Only status 1 stores the user through
	 * DataStore.
	 */
	public String doLogin() {
		String msg = "login_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect.login(email, pwd);
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				ContextApplication.gongKaUser = jsonParser.getLogin(response);
				if (ContextApplication.gongKaUser != null) {
					// Status codes: 1 means success, and the user is stored. 3 means the name is
					// unknown, 2 means the password is wrong, and anything else means the account
					// is not verified. A null user leaves "login_fail".
					if (ContextApplication.gongKaUser.getStatus() == 1) {
						DataStore.storeGongKaUser(this,
								ContextApplication.gongKaUser);
						msg = "login_ok";
					} else if (ContextApplication.gongKaUser.getStatus() == 3) {
						msg = "login_name";
					} else if (ContextApplication.gongKaUser.getStatus() == 2) {
						msg = "login_mima";
					} else {
						msg = "login_no_check";
					}
				}

			}
		} catch (Exception e) {

		}
		return msg;
	}

	/**
	 * ids comes from a push or from a clicked ad row, and the first coupon in the reply is used.
	 * For a widget launch, the coupon gets ty 7, the widget flag and the widget's mid. Otherwise
	 * ty 7 is set unless is_push_widget is on, and mid comes from the clicked row.
	 */
	public String doGetCoupon() {
		String msg = "coupon_fail";
		HttpConnectApi httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect.getCouponDetail(ids,ContextApplication.cityId);
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				ShopDetail shopDetail = jsonParser.getCouponDetail(response);
				if (shopDetail != null && shopDetail.getState().equals("1")) {
					msg = "coupon_ok";
					ContextApplication.coupon = shopDetail.getCouponList()
							.getItem(0);
					if (ContextApplication.is_widget) {
						ContextApplication.coupon.setTy(7);
						ContextApplication.is_widget = false;
						ContextApplication.coupon.setFromWidget(true);
						ContextApplication.coupon.setMid(ContextApplication.widgetCoupon.getMid());
					} else {
						if(!is_push_widget){
							ContextApplication.coupon.setTy(7);
						}

						ContextApplication.coupon.setFromWidget(false);
						ContextApplication.coupon.setMid(mid);
					}
				}
			}
		} catch (Exception e) {

		}
		return msg;
	}
	/**
	 * Set by push type 2 and cleared by ad row clicks. doGetCoupon then keeps the coupon's own ty.
	 */
	public boolean is_push_widget = false;

	/**
	 * State 1 gives res_ok and state 0 gives res_fail. Any other state, a non-200 reply or an
	 * exception leaves "fail", which the handler reports as a network problem.
	 */
	public String doResend() {
		String msg = "fail";
		HttpConnectApi httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect
					.check_email(ContextApplication.gongKaUser.getUid());
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				int i = jsonParser.getState(response);
				if (i == 1) {
					msg = "res_ok";
				} else if (i == 0) {
					msg = "res_fail";
				}
			}
		} catch (Exception e) {

		}
		return msg;
	}

	int[] type1ID;

}
