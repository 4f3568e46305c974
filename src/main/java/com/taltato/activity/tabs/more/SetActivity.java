/*
 * Settings screen for search radius, result sort order, push notifications and expired-coupon
 * cleanup, plus links to the card and login screens and the bottom tab bar. Radius and sort
 * choices are written into the shared app.setInfo object and persisted through saveSetInfo. Push
 * changes update a static flag, persist it through DataStore and broadcast it. Clearing expired
 * coupons either deletes local rows directly or runs Task, whose callbacks post DO_CLEAR and
 * RESULT_* messages to handler, which shows and hides mypDialog. onCreate must bind the views and
 * build the option lists before the spinners are created, and must call initDialog before any
 * cleanup runs.
 */
package com.taltato.activity.tabs.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.view.SharePopuDialog;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.AccountInfoDB;
import com.taltato.database.dataoperate.CouponDB;
import com.taltato.database.dataoperate.RequestDB;
import com.taltato.database.dataoperate.Type1DB;
import com.taltato.database.dataoperate.UserInfoDB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.BindUserList;
import com.taltato.object.Listobject.TypeList;
import com.taltato.utils.DataStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 更多设置
 *
 */
public class SetActivity extends Activity implements View.OnClickListener {
	/**
	 * Shows the push state: drawable s_1 when pushes are received, s_2 when they are not.
	 */
	ImageView push ; 
	public ContextApplication app;
	private Button back;
	
	private RelativeLayout btCard;
	private RelativeLayout btDistance;
	private RelativeLayout btSort;
	TextView tv_count;
	private ProgressDialog mypDialog;
	Rect rect;
	int x1, y1;
	public Task task;
	TextView tv_distance;
	TextView tv_sort;
	boolean flag;
	LinearLayout selected1;
	boolean fenxiang = false;
	String url = "";
	/**
	 * Positions in the dis and sort lists; they track app.setInfo and are the initial selections
	 * given to the spinners.
	 */
	int disIndex = 0, sortIndex = 0;
	/**
	 * Message codes handled by handler: DO_CLEAR shows the wait dialog, and the two RESULT codes
	 * hide it and show the outcome.
	 */
	private static final int DO_CLEAR = 1;

	private static final int RESULT_CLEAR_OK = 2;
	private static final int RESULT_CLEAR_FAIL = 3;
	/**
	 * Argument passed to Task.execute; doInBackground only acts on this value, and any other value
	 * returns "" and sends no result message.
	 */
	private static final String TASK_CLEAR = "refresh";

	/**
	 * Bound to the main looper, so dialog and toast calls run on the UI thread no matter which
	 * thread posts. Each case catches its own exceptions, so a failing dialog call is silently
	 * dropped.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case DO_CLEAR:
				try {
					// 显示等待框
					mypDialog.setMessage("正在删除过期优惠券...");
					mypDialog.show();
				} catch (Exception e) {
				}
				break;

			case RESULT_CLEAR_OK:
				try {
					// 隐藏等待框
					mypDialog.hide();
					// Tells another screen that the coupon list changed and should be reloaded.
					ContextApplication.isNeedRefreshMyCoupon = true;
					Toast.makeText(SetActivity.this, "清除成功！",
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}
				break;
			case RESULT_CLEAR_FAIL:
				try {
					// 隐藏等待框
					mypDialog.hide();
					Toast.makeText(SetActivity.this, "清除失败！",
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}
				break;
			}
		}
	};
	// Spinner
	Spinner disSpinner, sortSpinner;
	// Spinner下拉列表
	ArrayList<String> dis = new ArrayList<String>();
	ArrayList<String> sort = new ArrayList<String>();

	private RelativeLayout clear;
	private RelativeLayout cqd;
	private RelativeLayout ps;
	private ImageButton tabAround;
	private ImageButton tabMycoupon;
	private ImageButton tabCard;
	private ImageButton tabOther;
	private ImageButton tabSet;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.set);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		// 获取应用程序
		app = (ContextApplication) getApplication();
		app.delete.setVisibility(View.INVISIBLE);

		// Order matters: initSpinner and initView bind tv_distance and tv_sort before setDistance
		// and setSort write them. The lists are filled before the adapters copy them, and
		// mypDialog exists before any cleanup. An exception at any step skips all later steps
		// without notice.
		try {
			initSpinner();
			initView();
			
			setDistance();
			setSort();

			initDialog();
			initSortSpinner();
			initDisSpinner();
			

		} catch (Exception e) {
			

		}
		
	
	}

	
	public void initView() {
		((TextView) findViewById(R.id.title)).setText("设置");
		/* 设置返回按钮 */
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
	

		back.setOnClickListener(SetActivity.this);
		
		
		cqd=(RelativeLayout) findViewById(R.id.cqd);
		clear=(RelativeLayout) findViewById(R.id.clear);
		
		cqd.setOnClickListener(SetActivity.this);
		clear.setOnClickListener(SetActivity.this);
		
		ps=(RelativeLayout) findViewById(R.id.ps);
		ps.setOnClickListener(SetActivity.this);
		
		tv_distance = (TextView) findViewById(R.id.dis);
		tv_sort = (TextView) findViewById(R.id.sort);
		tv_count = (TextView) findViewById(R.id.count);

		// Card count comes from the static ContextApplication.cardCount, followed by the "张" unit.
		tv_count.setText(ContextApplication.cardCount + "张");
		
		push=(ImageView) findViewById(R.id.push);
		push.setOnClickListener(SetActivity.this);
		// Sets the icon to match the stored push flag when the screen opens.
		if(ContextApplication.is_Receive_Push){
			push.setBackgroundResource(R.drawable.s_1);
		} else {
			push.setBackgroundResource(R.drawable.s_2);
		}

		/* 底部导航按钮 */
		tabAround = (ImageButton) findViewById(R.id.set_around);
		tabMycoupon = (ImageButton) findViewById(R.id.set_mycoupon);
		tabCard = (ImageButton) findViewById(R.id.set_card);
		tabOther = (ImageButton) findViewById(R.id.set_other);
		tabSet = (ImageButton) findViewById(R.id.set_set);
		tabAround.setOnClickListener(this);
		tabMycoupon.setOnClickListener(this);
		tabCard.setOnClickListener(this);
		tabOther.setOnClickListener(this);
		tabSet.setOnClickListener(this);

	
		// Marks the settings tab as the current one in the bottom bar.
		tabSet.setSelected(true);

	}

	/**
	 * Rows c, d and s all go to onClick; rows d and s open the hidden spinners, and row c opens
	 * CardActivity.
	 */
	public void initSpinner() {
		btCard = (RelativeLayout) findViewById(R.id.c);
		btDistance = (RelativeLayout) findViewById(R.id.d);
		btSort = (RelativeLayout) findViewById(R.id.s);
		
		btCard.setOnClickListener(SetActivity.this);
		btDistance.setOnClickListener(SetActivity.this);
		btSort.setOnClickListener(SetActivity.this);

	}


	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate, which already set the count. Later resumes refresh
		// it, for example after returning from CardActivity.
		if (!isFirstStart) {
			app.delete.setVisibility(View.INVISIBLE);
			// 会员卡数目
			tv_count.setText(ContextApplication.cardCount + "张");

		}
		isFirstStart = false;

	}

	// 第一次启动
	boolean isFirstStart = true;

	private int type1Index = 0;

	/**
	 * 获取大分类的索引，未找到时返回最后一个索引
	 */
	public int getType1Index(int type1id) {
		int type = 1;
		for (int i = 0; i < type1ID.length; i++) {
			type = i;
			if (type1ID[i] == type1id) {
				break;
			}
		}
		return type;
	}

	int m1 = 1;

	//-----------------------------------------------------------------[距离]

	public void initDisSpinner() {
		disSpinner = (Spinner) findViewById(R.id.dissp);
		String distance[] = new String[dis.size()];
		for (int i = 0; i < dis.size(); i++) {
			distance[i] = dis.get(i);
		}
		ArrayAdapter<String> disadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, distance);
		disadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		disSpinner.setAdapter(disadapter);
		disSpinner.setPrompt(" 请选择搜索范围  ");
		// The spinner is opened by openPopupwin when row d is tapped.
		disSpinner.setClickable(false);
		disSpinner.setSelection(disIndex, false);

		disSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						try {

							// Traces position to label to radius, then persists and redisplays.
							// Position 2 gives "2公里", radius "2000", text "2公里", and setDisText
							// sets disIndex back to 2.
							disIndex = position;
							setDisSetInfo(dis.get(disIndex));
							saveSetInfo();
							setDisText();
							
						} catch (Exception e) {
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						return;
					}
				});
	}

	/**
	 * performClick pops up the spinner's dropdown as if the spinner itself were tapped.
	 */
	private void openPopupwin() {
		try {
			disSpinner.performClick();

		} catch (Exception e) {
		}
	}
	/**
	 * 搜索范围
	 */
	public void setDistance() {
		dis.add("500米");
		dis.add("1公里");
		dis.add("2公里");
		dis.add("3公里");
		setDisText();
	}
	/**
	 * 根据显示文字设置搜索半径
	 */
	public void setDisSetInfo(String distanceText){
		if (distanceText.equals("500米")) {
			app.setInfo.setRadius("500");
		} else if (distanceText.equals("1公里")) {
			app.setInfo.setRadius("1000");

		} else if (distanceText.equals("2公里")) {
			app.setInfo.setRadius("2000");

		} else if (distanceText.equals("3公里")) {
			app.setInfo.setRadius("3000");
		}
	}
	/**
	 * 设置距离显示
	 */
	public void setDisText() {
		if (app.setInfo.getRadius().equals("500")) {
			tv_distance.setText("500米");
			disIndex = 0;

		} else if (app.setInfo.getRadius().equals("1000")) {
			tv_distance.setText("1公里");
			disIndex = 1;

		} else if (app.setInfo.getRadius().equals("2000")) {
			tv_distance.setText("2公里");
			disIndex = 2;

		} else if (app.setInfo.getRadius().equals("3000")) {
			tv_distance.setText("3公里");
			disIndex = 3;

		}
	}
	// -----------------------------------------------------------------

	public void initSortSpinner() {
		// Built the same way as the distance spinner: the array is copied from sort, and the
		// selection is set before the listener.
		sortSpinner = (Spinner) findViewById(R.id.sortsp);
		String sorts[] = new String[sort.size()];
		for (int i = 0; i < sort.size(); i++) {
			sorts[i] = sort.get(i);
		}

		ArrayAdapter<String> sortadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sorts);
		sortadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortSpinner.setAdapter(sortadapter);
		sortSpinner.setPrompt(" 请选择排序方式  ");
		sortSpinner.setClickable(false);
		sortSpinner.setSelection(sortIndex, false);

		sortSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						try {

							// Maps position to the stored sort value, skipping 1: position 0 gives
							// "0", 1 gives "2" and 2 gives "3". setSort performs the reverse
							// mapping.
							sortIndex = position;
							// 索引1及以上对应的排序值为索引加1
							if (sortIndex >= 1) {
								app.setInfo.setSort((sortIndex + 1) + "");
							} else
								app.setInfo.setSort(sortIndex + "");
							tv_sort.setText(sort.get(sortIndex));

							saveSetInfo();

						} catch (Exception e) {
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	private void openSortPopupwin() {
		try {
			sortSpinner.performClick();

		} catch (Exception e) {
		}
	}
	/**
	 * 排序顺序
	 */
	public void setSort() {
		sort.add("综合");
		sort.add("最热门");
		sort.add("距离");
		int index;
		try {
			index = Integer.parseInt(app.setInfo.getSort());
			if (index >= 2) {
				index = index - 1;
			}
			sortIndex = index;
			tv_sort.setText(sort.get(index));

		} catch (Exception e) {
			tv_sort.setText("综合");
			app.setInfo.setSort("0");
		}
	}

	// -----------------------------------------------------------------
	private int type1Id;
	/**
	 * Ids parallel to the names in type1, filled by getType1; getType1Index searches them.
	 */
	int[] type1ID;
	int[] type2ID;
	List<String> type1;
	List<String> type2;

	/**
	 * 获取分类名称
	 */
	public String[] getTypeInfo() {
		Type1DB dh = new Type1DB(this, "Taltato", 1);
		dh.openRead();
		Cursor cursor = dh.fetchAllRecords();
		typeList = typeList.getTypeListFromCursor(cursor);
		cursor.close();
		dh.close();
		String[] typelist = new String[typeList.getCount()];

		for (int i = 0; i < typeList.getCount(); i++) {
			typelist[i] = typeList.getItem(i).getName();
		}

		return typelist;
	}

	private TypeList typeList = new TypeList();

	/**
	 * 大分类
	 */
	private List<String> getType1() {
		type1 = new ArrayList<String>();
		try {
			Type1DB dh = new Type1DB(this, "Taltato", 1);
			dh.openRead();

			if (dh.isTableExits(Type1DB.TABLE_TYPE1)) {

				Cursor cursor = dh.fetchAllRecords();

				// This local typeList shadows the field of the same name, so the field is not
				// touched here.
				TypeList typeList = new TypeList();

				typeList = typeList.getTypeListFromCursor(cursor);

				cursor.close();

				type1ID = new int[typeList.getCount()];

				// 存入下拉列表项
				if (typeList != null && typeList.getCount() > 0) {
					for (int i = 0; i < typeList.getCount(); i++) {

						type1.add(typeList.getItem(i).getName());

						type1ID[i] = typeList.getItem(i).getId();
					}
				}

			}

			dh.close();
		} catch (Exception sqlEx) {
			type1ID = new int[3];
			type1ID[0] = -1;
			type1ID[1] = 0;
			type1ID[2] = -1;
		}

		return type1;
	}

	// -----------------------------------------------------------------

	/**
	 * 保存设置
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
		} catch (Exception sqlEx) {
		}

	}

	/**
	 * Receivers registered for the "receiver" action get the new push flag in the "ispush" extra.
	 */
	public void sendData() {
		Intent intent = new Intent();
		// 为Intent设置Action属性
		intent.setAction("receiver");
		// 推送开关状态放入Intent中传递到广播接收器去
		intent.putExtra("ispush", ContextApplication.is_Receive_Push);
		sendBroadcast(intent);

	}

	@Override
	public void onClick(View v) {
		// This bundle is only used by the tab cases, where it is returned with setResult(-1), i.e.
		// RESULT_OK, carrying state "exit".
		Bundle bd = new Bundle();
		bd.putString("state", "exit");
		Intent it = new Intent();
		it.putExtras(bd);
		switch (v.getId()) {
		case R.id.c:
			// 会员卡
			try {

				Intent its = new Intent();
				its.setClass(SetActivity.this, CardActivity.class);
				startActivity(its);

			} catch (Exception e) {
			}// 切换Activity页面

			break;

		case R.id.d:
			// 搜索范围
			openPopupwin();
			break;
		case R.id.s:
			// 排序
			openSortPopupwin();
			break;
		
		case R.id.cqd:
			// 查询过期的优惠券
			Intent its = new Intent();
			its.setClass(SetActivity.this, CqdActivity.class);
			startActivity(its);// 切换Activity页面
			break;
		// Asks for confirmation first. A user flagged by isUserActivity clears on the server
		// through Task, which also deletes local rows on success. Otherwise only local rows are
		// deleted, and success is reported immediately.
		case R.id.clear:
			try {
				new AlertDialog.Builder(SetActivity.this)
						.setTitle("提示")
						.setMessage("确定清除过期的优惠券吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										try {
											if (ContextApplication.isUserActivity) {
												task = new Task();
												task.execute(TASK_CLEAR);
												//服务器清除过期优惠券
											} else {
												//数据库清除过期优惠券
												CouponDB dh = new CouponDB(
														SetActivity.this,
														"Taltato", 1);
												dh.openWrite();

												dh.deleteOverTimeRecords();
												dh.close();
												
													ContextApplication.isNeedRefreshMyCoupon = true;
													Toast.makeText(
															SetActivity.this,
															"删除过期优惠券成功！",
															Toast.LENGTH_LONG)
															.show();

											}

										} catch (Exception e) {
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();

			} catch (Exception e) {
			}

			break;
		// The row and the icon share this handler. Turning push off asks for confirmation, while
		// turning it on applies at once. Either change updates the static flag, DataStore, the
		// icon and the broadcast, in that order.
		case R.id.ps:
		case R.id.push:
			try {
				if (ContextApplication.is_Receive_Push) {
					new AlertDialog.Builder(SetActivity.this)
					.setTitle("推送设置")
					.setMessage("确定不再接收悦乐推送的最新优惠信息？")
					.setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									try{
										ContextApplication.is_Receive_Push = false;
										DataStore.storeIsPush(SetActivity.this,
												false);
										push.setBackgroundResource(R.drawable.s_2);
										sendData();
									} catch(Exception e){
										
									}
								}
							})
					.setNegativeButton(
							"取消",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							}).show();
				} else {
					ContextApplication.is_Receive_Push = true;
					DataStore.storeIsPush(SetActivity.this, true);
					push.setBackgroundResource(R.drawable.s_1);
					sendData();
				}
				
			} catch (Exception e) {
				
			}
			
			
			
					break;
		//绑定新浪
		case R.id.sina:
			try {

					// Binding is refused while isGongKaLogin is set. Otherwise SharePopuDialog
					// shows the login dialog for type 1; the kaixin case uses type 2.
					if (ContextApplication.isGongKaLogin) {
						new AlertDialog.Builder(SetActivity.this)
								.setTitle("提示")
								.setMessage("您已登录员工特惠，请退出后再绑定")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).show();
					} else {
						// 登录
						sharePopuDialog = SharePopuDialog.getInstance(this,
								SetActivity.this, "", null,
								SharePopuDialog.SET_PAGE);

						sharePopuDialog.isLogined(1);
						sharePopuDialog.loginFor = 0;
						sharePopuDialog.shareLoginDialog(1);
					}
			} catch (Exception e) {
			}

			break;
		// 绑定开心

		case R.id.kaixin:
					if (ContextApplication.isGongKaLogin) {
						new AlertDialog.Builder(SetActivity.this)
								.setTitle("提示")
								.setMessage("您已登录员工特惠，请退出后再绑定")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).show();
					} else {
						// 登录
						sharePopuDialog = SharePopuDialog.getInstance(this,
								SetActivity.this, "", null,
								SharePopuDialog.SET_PAGE);

						if (!sharePopuDialog.isLogined(2)) {
							try {
								sharePopuDialog.loginFor = 0;
								sharePopuDialog.shareLoginDialog(2);
							} catch (Exception e) {
							}
						} else {
							try {
								sharePopuDialog.loginFor = 0;
								sharePopuDialog.shareLoginDialog(2);
							} catch (Exception e) {
							}

						}

					}

			break;

		case R.id.back:
			finish();
			break;
		case R.id.set_around:
			// Tab indexes 0 to 3 map to around, my coupons, card and other. The tab is switched
			// through the static MainActivity.tabhost before this activity finishes.
			MainActivity.tabhost.setCurrentTab(0);
			setResult(-1, it);
			finish();
            break;
		case R.id.set_mycoupon:
			MainActivity.tabhost.setCurrentTab(1);
			setResult(-1, it);
			finish();
            break;
		case R.id.set_card:
			MainActivity.tabhost.setCurrentTab(2);
			setResult(-1, it);
			finish();
            break;
		case R.id.set_other:
			MainActivity.tabhost.setCurrentTab(3);
			setResult(-1, it);
			finish();
            break;
	
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	SharePopuDialog sharePopuDialog;

	/**
	 * GET appends the encoded params as a query string: params a=1, b=x give "url?a=1&b=x". Any
	 * other method is sent as POST with the same string as a UTF-8 body. The connection is always
	 * disconnected, and any failure is rethrown as RuntimeException.
	 */
	public String openUrl(String url, String method, Bundle params) {
		if (method.equals("GET")) {
			url = url + "?" + encodeUrl(params);
		}

		String result = "";

		try {

			// 设置urlConnection
			URL realURL = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) realURL
					.openConnection();
			// User-Agent is the system http.agent property with "RenrenAndroidSDK" appended.
			String strUserAgent = System.getProperties().getProperty(
					"http.agent")
					+ "RenrenAndroidSDK";
			urlConnection.setRequestProperty("User-Agent", strUserAgent);

			try {
				if (!method.equals("GET")) {
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoOutput(true);
					OutputStream os = urlConnection.getOutputStream();
					try {
						os.write(encodeUrl(params).getBytes("UTF-8"));
					} finally {
						os.close();
					}
				}

				result = read(urlConnection.getInputStream());
			} finally {
				urlConnection.disconnect();
			}

			return result;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Lines are joined without separators, so line breaks in the response are dropped. The stream
	 * is always closed.
	 */
	private static String read(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		try {
			// The reader decodes with the platform default charset; 1000 is its buffer size in
			// chars.
			BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line);
			}
		} finally {
			in.close();
		}
		return sb.toString();
	}

	/**
	 * Joins key=value pairs with "&" in the Bundle's key iteration order, without
	 * percent-encoding. For example, {q:"a b"} gives "q=a b". A null Bundle gives "".
	 */
	public static String encodeUrl(Bundle parameters) {
		if (parameters == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key : parameters.keySet()) {
			if (first) {
				first = false;
			} else {
				sb.append("&");
			}
			sb.append(key + "=" + parameters.getString(key));
		}

		return sb.toString();
	}

	/**
	 * 删除本地保存的账户信息
	 * 
	 * @param weiboType
	 */
	public void deleteUserInfo(int weiboType) {
		try {
			AccountInfoDB dh = new AccountInfoDB(this, "Taltato", 1);
			dh.openWrite();

			if (!dh.isTableExits(AccountInfoDB.TABLE_ACCOUNT)) {
				dh.createTable();
			}

			dh.deleteRecords(weiboType);

			dh.close();
		} catch (Exception sqlEx) {
		}
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back finishes this activity directly; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 删除过期优惠券
	 */
	public String doClearCoupon() {
		String result = "fail";

		try {
			HttpConnectApi httpConnect = HttpConnectApi.getInstance();
			BindUserList bindUserList = new BindUserList();

			// 用户账号信息
			UserInfoDB dh = new UserInfoDB(this, "Taltato", 1);
			dh.openRead();
			Cursor cursor = dh.fetchAllRecords();
			bindUserList = bindUserList.getBindUserListFromCursor(cursor);
			cursor.close();
			dh.close();

			if (bindUserList != null && bindUserList.getCount() > 0) {

				// 将用户信息通过http协议传给服务器
				HttpResponse response = httpConnect
						.clearOvertimeCoupon(bindUserList);

				// 服务器验证成功
				if (response.getStatusLine().getStatusCode() == 200) {

					JSONObject jsonObject = JsonParser.getJSON(response);
					if (jsonObject.getInt("state") == 1) {
						CouponDB dh1 = new CouponDB(this, "Taltato", 1);

						dh1.openWrite();

						dh1.deleteOverTimeRecords();
						dh1.close();

						result = "ok";

					}
				}

			}
		} catch (Exception sqlEx) {
		}
		return result;
	}

	public void initDialog() {

		// The dialog uses MainActivity.group as its context and cannot be cancelled by touch. Its
		// message is replaced in DO_CLEAR before it is shown.
		mypDialog = new ProgressDialog(MainActivity.group);

		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在获取同城分店列表...");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);

		mypDialog.setOnKeyListener(new DialogOnKeyListener());

	}
	/*
	 * 等待框返回键监听，隐藏等待框并取消任务
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				try {
					// 隐藏等待框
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

	/**
	 * Lifecycle: onPreExecute posts DO_CLEAR, doInBackground runs doClearCoupon off the UI thread,
	 * and onPostExecute turns "ok" or "fail" into a result message.
	 */
	private class Task extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String re = "";

			if (params[0].equals(TASK_CLEAR)) {

				re = doClearCoupon();

			}
			return re;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty result, which comes from an unrecognized task argument, matches neither
			// branch and leaves the dialog showing.
			if (result.equals("ok")) {
				// 清除过期优惠券成功
				Message msg = Message.obtain();
				msg.what = RESULT_CLEAR_OK;
				handler.sendMessage(msg);

			} else if (result.equals("fail")) {
				// 清除过期优惠券失败
				Message msg = Message.obtain();
				msg.what = RESULT_CLEAR_FAIL;
				handler.sendMessage(msg);

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示等待画面
			Message msg = Message.obtain();
			msg.what = DO_CLEAR;
			handler.sendMessage(msg);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}
}
