/*
 * Shows a list of shops fetched from the server for the stored city, with a refresh button and a
 * tap-through to a shop detail screen. onCreate sets up the views and the dialog, then starts a
 * Task. The Task's onPreExecute posts ALERT_LOADING to the main-looper handler, its doInBackground
 * calls getFastDetailInfo, and its onPostExecute turns the returned string into one of three
 * result messages. getFastDetailInfo stores the parsed response in the static
 * ContextApplication.shopDetail and builds listAdapter from it; the handler then attaches that
 * adapter or shows a status text in tv. Item clicks read that same static list by row position, so
 * the rows must keep the list's order.
 */
package com.taltato.activity.tabs.channel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.shop.THLShopActivity;
import com.taltato.adapter.contentadapter.FFSListContent;
import com.taltato.adapter.viewadapter.FastShopAdapter1;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.position.Position;
import com.taltato.utils.DataStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

public class THLShopListActivity extends Activity implements
		android.view.View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * Built by getAdapter on the Task's background thread and attached to shopList only when the
	 * handler gets RESULT_LOAD_SHOPLIST_OK.
	 */
	private FastShopAdapter1 listAdapter;
	/**
	 * Row data for listAdapter, replaced with a new list on every build rather than cleared, so a
	 * refresh never mixes old and new rows.
	 */
	public ArrayList<FFSListContent> contentList = new ArrayList<FFSListContent>();
	private Button back;
	private Button refresh;
	private ListView shopList;
	ContextApplication app;
	/**
	 * Set when the launching intent carries tab == 4; its only effect here is hiding the back
	 * button.
	 */
	boolean isWidget = false;
	private HttpConnectApi httpConnect;
	/**
	 * Filled only by setTHL; the list screen itself is built from ContextApplication.shopDetail,
	 * not from this list.
	 */
	List<ShopDetail> shops = new ArrayList<ShopDetail>();
	// 列表数据来源
	private static final int RESULT_LOAD_SHOPLIST_OK = 0x10;
	/**
	 * The three result codes share the handler's switch with ALERT_LOADING, so all four values
	 * must stay distinct.
	 */
	private static final int RESULT_LOAD_SHOPLIST_FAIL = 0x11;
	private static final int RESULT_LOAD_SHOPLIST_0 = 0x12;
	private static final String TASK_LOAD_SHOPLIST = "loadshopdetail";// 任务列表加载
	// 提示语
	private static final int ALERT_LOADING = 0x002;// 加载状态提示框
	/**
	 * Holds the most recent load; each refresh replaces it, so the dialog's back key can cancel
	 * only the latest Task.
	 */
	Task task;
	private ProgressDialog mypDialog;

	/**
	 * Bound to the main looper, so every branch may touch views. Messages come from
	 * Task.onPreExecute and Task.onPostExecute.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Hides any earlier status text and replaces the dialog's initial locating message
			// before showing the spinner.
			case ALERT_LOADING:
				tv.setVisibility(View.INVISIBLE);
				mypDialog.setMessage("数据载入中...");
				mypDialog.show();
				break;
			// Chooses between two toasts by checking connectivity, then clears the list so stale
			// rows are not left under the retry hint. A duration of 0 is Toast.LENGTH_SHORT.
			case RESULT_LOAD_SHOPLIST_FAIL:
				mypDialog.hide();
				Position position = new Position(THLShopListActivity.this);
				if (!position.checkNetState()) {
					// 网络未连接
					Toast.makeText(THLShopListActivity.this,
							"网络未连接，请检查您的网络设置！", 0).show();
				} else {
					Toast.makeText(THLShopListActivity.this, "网络有点不给力哦，请稍候再试",
							0).show();
				}
				TextView shistory = (TextView) findViewById(R.id.no);
				shistory.setText("点击刷新按钮，重新加载");
				shopList.setAdapter(null);
				tv.setVisibility(View.VISIBLE);
				break;
			// The server answered with state "1" but no shops. The catch still clears the adapter
			// if setting the status text throws.
			case RESULT_LOAD_SHOPLIST_0:
				mypDialog.hide();
				try {
					shopList.setAdapter(null);
					tv.setVisibility(View.VISIBLE);
					TextView shistory0 = (TextView) findViewById(R.id.no);
					shistory0.setText("您所在的城市暂时没有ThL体验店，敬请期待！");
				} catch (Exception e) {
					shopList.setAdapter(null);
				}
				break;
			// listAdapter is the adapter getAdapter built during this load, or the previous one if
			// that build threw.
			case RESULT_LOAD_SHOPLIST_OK:
				mypDialog.hide();
				tv.setVisibility(View.INVISIBLE);
				shopList.setAdapter(listAdapter);
				break;
			default:
				break;
			}
		}

	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its layout can
		// only be set afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.thlshoplist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		// Any exception during setup is swallowed, so a failure here leaves a partly wired screen
		// and no load running.
		try {
			app = (ContextApplication) getApplication();
			// The dialog and tv must exist before the Task starts, because the handler uses both
			// as soon as ALERT_LOADING arrives.
			initDialog();
			initView();
			initListView();
			Intent i = getIntent();
			if (i.getIntExtra("tab", 0) == 4) {
				// 作为widget显示
				isWidget = true;
				back.setVisibility(View.GONE);
			}

			// An AsyncTask instance can run only once, which is why onClick's refresh creates a
			// new Task instead of re-executing this one.
			task = new Task();
			task.execute(TASK_LOAD_SHOPLIST);

		} catch (Exception e) {

		}
	}

	public void initView() {
		// 设置标题及按钮
		setTitle();
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		// The button reuses the mycoupon_deleall id; onClick treats that id as refresh.
		refresh = (Button) findViewById(R.id.mycoupon_deleall);
		refresh.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(this);
	}

	/** 加载时的提示框 */
	public void initDialog() {
		// 正在定位过程锁屏
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在定位...");
		mypDialog.setIndeterminate(false);
		// Not cancelable, so the back key reaches DialogOnKeyListener instead of simply dismissing
		// the dialog.
		mypDialog.setCancelable(false);
		mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}
	/** 加载列表形式 */
	private TextView tv;
	/**
	 * Must run after setContentView; it caches tv, which the handler shows or hides on every
	 * result.
	 */
	public void initListView() {
		shopList = (ListView) findViewById(R.id.channellist);
		shopList.setItemsCanFocus(true);
		shopList.setHeaderDividersEnabled(true);
		shopList.setOnScrollListener(this);
		// Clicks go to fileViewClickListener, which indexes ContextApplication.shopDetail by row
		// position.
		shopList.setOnItemClickListener(fileViewClickListener);
		tv = (TextView) findViewById(R.id.no);
		tv.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * Called from getFastDetailInfo on the background thread; if getAdapter throws, the exception
	 * is dropped and listAdapter keeps its old value.
	 */
	public void requestCouponListData() {
		try {
			getAdapter();
		} catch (Exception e) {

		}
	}
	/**
	 * Builds ten ShopDetail entries with ids 0 to 9 and appends them to shops. Each call appends
	 * again, so calling it twice gives twenty entries.
	 */
	public void setTHL(){
		ShopDetail shopDetail0=new ShopDetail();
		shopDetail0.setId(0);
	    shopDetail0.setState("1");
		shopDetail0.setName("ThL华强北国际电子城");
		shopDetail0.setAddress("示例市示例区示例路1号");
		shopDetail0.setImage_url("ThL智能手机以“科技创造快乐生活”为品牌宗旨，以“成为大众最喜爱的智能手机品牌”为愿景，希望通过持续不断的努力，让每一个人能轻松拥有一部智能手机，让每个人都能自由享受精彩的移动互联网世界！");
		shopDetail0.setDescription("");
		shopDetail0.setTelephone("000-00000001");
		shopDetail0.setBankcard_description("THL品牌体验中心欢迎您");
		// Ll holds two numbers separated by a comma; the same format is copied from getLl in
		// getAdapter and onItemClick.
		shopDetail0.setLl("114.08706810325384,22.542251900291337");
		shops.add(shopDetail0);
		
		
		ShopDetail shopDetail1=new ShopDetail();
		shopDetail1.setId(1);
	    shopDetail1.setState("1");
		shopDetail1.setName("ThL华强北经济大厦店");
		shopDetail1.setAddress("示例市示例区示例路2号");
		shopDetail1.setImage_url("ThL智能手机以“科技创造快乐生活”为品牌宗旨，以“成为大众最喜爱的智能手机品牌”为愿景，希望通过持续不断的努力，让每一个人能轻松拥有一部智能手机，让每个人都能自由享受精彩的移动互联网世界！");
		shopDetail1.setDescription("");
		shopDetail1.setTelephone("000-00000002");
		shopDetail1.setBankcard_description("THL品牌体验中心欢迎您");
		shopDetail1.setLl("114.08703491091728,22.543162917154575");
		shops.add(shopDetail1);
		
		ShopDetail shopDetail2=new ShopDetail();
		shopDetail2.setId(2);
	    shopDetail2.setState("1");
		shopDetail2.setName("ThL华强北远望店");
		shopDetail2.setAddress("示例市示例区示例路3号");
		shopDetail2.setImage_url("ThL智能手机以“科技创造快乐生活”为品牌宗旨，以“成为大众最喜爱的智能手机品牌”为愿景，希望通过持续不断的努力，让每一个人能轻松拥有一部智能手机，让每个人都能自由享受精彩的移动互联网世界！");
		shopDetail2.setDescription("114.0877591073513,22.546031868773184");
		shopDetail2.setTelephone("000-00000003");
		shopDetail2.setBankcard_description("THL品牌体验中心欢迎您");
		shopDetail2.setLl("114.27592881014749,22.727773257655382");
		shops.add(shopDetail2);
		
		ShopDetail shopDetail3=new ShopDetail();
		shopDetail3.setId(3);
	    shopDetail3.setState("1");
		shopDetail3.setName("ThL布吉吉华店 ");
		shopDetail3.setAddress("示例市示例区示例路4号");
		shopDetail3.setImage_url("ThL智能手机以“科技创造快乐生活”为品牌宗旨，以“成为大众最喜爱的智能手机品牌”为愿景，希望通过持续不断的努力，让每一个人能轻松拥有一部智能手机，让每个人都能自由享受精彩的移动互联网世界！");
		shopDetail3.setDescription("");
		shopDetail3.setTelephone("000-00000003");
		shopDetail3.setBankcard_description("THL品牌体验中心欢迎您");
		shopDetail3.setLl("114.11488797515631,22.60724908726478");
		shops.add(shopDetail3);
		
		ShopDetail shopDetail4=new ShopDetail();
		shopDetail4.setId(4);
	    shopDetail4.setState("1");
		shopDetail4.setName("ThL华强北万商店");
		shopDetail4.setAddress(" 示例市示例区示例路3号");
		shopDetail4.setImage_url("ThL智能手机以“科技创造快乐生活”为品牌宗旨，以“成为大众最喜爱的智能手机品牌”为愿景，希望通过持续不断的努力，让每一个人能轻松拥有一部智能手机，让每个人都能自由享受精彩的移动互联网世界！");
		shopDetail4.setDescription("");
		shopDetail4.setTelephone("00000000004");
		shopDetail4.setBankcard_description("THL品牌体验中心欢迎您");
		shopDetail4.setLl("114.0877591073513,22.546031868773184");
		shops.add(shopDetail4);
		
		ShopDetail shopDetail5=new ShopDetail();
		shopDetail5.setId(5);
	    shopDetail5.setState("1");
		shopDetail5.setName("ThL深圳龙岗福利店");
		shopDetail5.setAddress("示例市示例区示例路5号");
		shopDetail5.setImage_url("ThL智能手机以“科技创造快乐生活”为品牌宗旨，以“成为大众最喜爱的智能手机品牌”为愿景，希望通过持续不断的努力，让每一个人能轻松拥有一部智能手机，让每个人都能自由享受精彩的移动互联网世界！");
		shopDetail5.setDescription("");
		shopDetail5.setTelephone("000-00000005 ");
		shopDetail5.setBankcard_description("THL品牌体验中心欢迎您");
		shopDetail5.setLl("114.27592881014749,22.727773257655382");
		shops.add(shopDetail5);
		
		ShopDetail shopDetail6=new ShopDetail();
		shopDetail6.setId(6);
	    shopDetail6.setState("1");
		shopDetail6.setName("ThL深圳布吉老街店");
		shopDetail6.setAddress("示例市示例区示例路6号");
		shopDetail6.setImage_url("ThL智能手机以“科技创造快乐生活”为品牌宗旨，以“成为大众最喜爱的智能手机品牌”为愿景，希望通过持续不断的努力，让每一个人能轻松拥有一部智能手机，让每个人都能自由享受精彩的移动互联网世界！");
		shopDetail6.setDescription("");
		shopDetail6.setTelephone("000-00000006");
		shopDetail6.setBankcard_description("THL品牌体验中心欢迎您");
		shopDetail6.setLl("114.1136521473527,22.600577969420712");
		shops.add(shopDetail6);
		
		ShopDetail shopDetail7=new ShopDetail();
		shopDetail7.setId(7);
	    shopDetail7.setState("1");
		shopDetail7.setName("ThL深圳龙华富士康店");
		shopDetail7.setAddress("示例市示例区示例路7号");
		shopDetail7.setImage_url("ThL智能手机以“科技创造快乐生活”为品牌宗旨，以“成为大众最喜爱的智能手机品牌”为愿景，希望通过持续不断的努力，让每一个人能轻松拥有一部智能手机，让每个人都能自由享受精彩的移动互联网世界！");
		shopDetail7.setDescription("");
		shopDetail7.setTelephone("000-00000007");
		shopDetail7.setBankcard_description("THL品牌体验中心欢迎您");
		shopDetail7.setLl("114.04521826654023,22.64374492529305");
		shops.add(shopDetail7);
		
		ShopDetail shopDetail8=new ShopDetail();
		shopDetail8.setId(8);
	    shopDetail8.setState("1");
		shopDetail8.setName("ThL深圳西乡店");
		shopDetail8.setAddress("示例市示例区示例路8号");
		shopDetail8.setImage_url("ThL智能手机以“科技创造快乐生活”为品牌宗旨，以“成为大众最喜爱的智能手机品牌”为愿景，希望通过持续不断的努力，让每一个人能轻松拥有一部智能手机，让每个人都能自由享受精彩的移动互联网世界！");
		shopDetail8.setDescription("");
		shopDetail8.setTelephone("000-00000003");
		shopDetail8.setBankcard_description("THL品牌体验中心欢迎您");
		shopDetail8.setLl("113.88339657410675,22.57633104358734");
		shops.add(shopDetail8);
		
		ShopDetail shopDetail9=new ShopDetail();
		shopDetail9.setId(9);
	    shopDetail9.setState("1");
		shopDetail9.setName("ThL深圳平湖广场店 ");
		shopDetail9.setAddress("示例市示例区示例路9号");
		shopDetail9.setImage_url("ThL智能手机以“科技创造快乐生活”为品牌宗旨，以“成为大众最喜爱的智能手机品牌”为愿景，希望通过持续不断的努力，让每一个人能轻松拥有一部智能手机，让每个人都能自由享受精彩的移动互联网世界！");
		shopDetail9.setDescription("");
		shopDetail9.setTelephone("000-00000003");
		shopDetail9.setBankcard_description("THL品牌体验中心欢迎您");
		shopDetail9.setLl("114.12963576608172,22.69736270773273");
		shops.add(shopDetail9);
	}
	/**
	 * Copies name, address, id, telephone and Ll from each shop location into a new FFSListContent
	 * row, then wraps the rows in a new FastShopAdapter1. For example, with three locations,
	 * contentList gets three rows in the same order.
	 */
	private FastShopAdapter1 getAdapter() {
		FastShopAdapter1 adapter = null;
		try {
			// Starting a new list means a refresh replaces the rows instead of appending them. If
			// building fails partway, listAdapter keeps its previous value, which is null on the
			// first load.
			contentList = new ArrayList<FFSListContent>();
			// getShopLocationList() is read again on every pass, so a null shopDetail throws here
			// and is caught below.
			for (int i = 0; i < ContextApplication.shopDetail.getShopLocationList().getCount(); i++) {
				FFSListContent item = new FFSListContent();
				item.setName(ContextApplication.shopDetail.getShopLocationList().getItem(i).getName());
				item.setAdd(ContextApplication.shopDetail.getShopLocationList().getItem(i).getShopAddress());
				item.setId(ContextApplication.shopDetail.getShopLocationList().getItem(i).getShopID());
				item.setTel(ContextApplication.shopDetail.getShopLocationList().getItem(i).getTel());
				item.setLl(ContextApplication.shopDetail.getShopLocationList().getItem(i).getLl());
				contentList.add(item);
			}
			listAdapter = new FastShopAdapter1(this, contentList, shopList);
		} catch (Exception e) {
		}
		// Returns the field rather than a local, so after a failed build the caller gets the
		// previous adapter, or null on the first load.
		adapter = listAdapter;
		return adapter;
	}

	public void setTitle() {
		TextView text = (TextView) findViewById(R.id.title);
		text.setText("ThL体验中心");
	}

	/**
	 * Builds a ShopDetail for the tapped row and stores it in the static
	 * ContextApplication.thlShopDetail before THLShopActivity is started. The id is always 0 and
	 * the description is a fixed text, whatever row was tapped.
	 */
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			try {
				
				ShopDetail shopDetail = new ShopDetail();
				// The object is published before its fields are set, but everything runs on the UI
				// thread before startActivityForResult.
				ContextApplication.thlShopDetail=shopDetail;
				shopDetail.setId(0);
				shopDetail.setState("1");
				shopDetail.setName(ContextApplication.shopDetail.getShopLocationList().getItem(position).getName());
				shopDetail.setAddress(ContextApplication.shopDetail.getShopLocationList().getItem(position).getShopAddress());
				shopDetail.setDescription("ThL智能手机以“科技创造快乐生活”为品牌宗旨，以“成为大众最喜爱的智能手机品牌”为愿景，希望通过持续不断的努力，让每一个人能轻松拥有一部智能手机，让每个人都能自由享受精彩的移动互联网世界！");
				shopDetail.setTelephone(ContextApplication.shopDetail.getShopLocationList().getItem(position).getTel());
				shopDetail.setBankcard_description("THL品牌体验中心欢迎您");
				shopDetail.setLl(ContextApplication.shopDetail.getShopLocationList().getItem(position).getLl());
				Intent intent = new Intent();
				intent.setClass(THLShopListActivity.this,THLShopActivity.class);
				// Any exception, such as a position beyond the current location list, is caught
				// and the detail screen is not opened.
				THLShopListActivity.this.startActivityForResult(intent,1);
				
		
			} catch (Exception e) {
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Every branch that returns a result sends state "exit" in its extras with RESULT_OK.
		Bundle bd = new Bundle();
		bd.putString("state", "exit");
		Intent it = new Intent();
		it.putExtras(bd);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.shop_around:
			try {
				// Skips the switch when prePage equals this button's page number; for example,
				// prePage 1 makes shop_around do nothing, while any other value selects tab 0 and
				// finishes.
				if (app.prePage != 1) {
					MainActivity.tabhost.setCurrentTab(0);
					this.setResult(RESULT_OK, it);
					finish();
				}
			} catch (Exception e) {
			}
			break;
		case R.id.shop_mycoupon:
			try {
				if (app.prePage != 2) {
					MainActivity.tabhost.setCurrentTab(1);
					this.setResult(RESULT_OK, it);
					finish();
				}
			} catch (Exception e) {
			}
			break;
		// shop_card and shop_set have no prePage check, so they always switch tab and finish.
		case R.id.shop_card:
			try {
				MainActivity.tabhost.setCurrentTab(2);
				this.setResult(RESULT_OK, it);
				finish();
			} catch (Exception e) {
			}
			break;
		case R.id.shop_other:
			try {
				if (app.prePage != 4) {
					MainActivity.tabhost.setCurrentTab(3);
					this.setResult(RESULT_OK, it);
					finish();
				}
			} catch (Exception e) {
			}
			break;
		case R.id.shop_set:
			try {
				MainActivity.tabhost.setCurrentTab(4);
				this.setResult(RESULT_OK, it);
				finish();
			} catch (Exception e) {
			}
			break;
		// A new Task posts ALERT_LOADING again, which hides tv and shows the spinner until the new
		// result arrives.
		case R.id.mycoupon_deleall:// 刷新界面
			task = new Task();
			task.execute(TASK_LOAD_SHOPLIST);
			break;
		default:
			break;

		}
	}

	/**
	 * Consumes the back key and finishes without setting a result.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before the activity is destroyed keeps its window from outliving
		// the activity.
		if (mypDialog != null) {
			mypDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	/**
	 * 加载体验店列表数据
	 */
	public String getFastDetailInfo() {
		// Returns "fail" unless the call reaches one of the two success branches below. A non-200
		// status, a state other than "1", or any exception all keep "fail".
		String result = "fail";
		HttpResponse response;
		httpConnect = HttpConnectApi.getInstance();
		// With refreshPageMin at 0, any count of 1 or more yields "ok". For example, a count of 3
		// passes 3 >= 1.
		int refreshPageMin = 0;
		try {
			ContextApplication.cityId = DataStore.fetchCityID(this);
			// When fetchCityID returns 0, the city falls back to the fixed id 4403, which is also
			// written back into the shared static field.
			if (ContextApplication.cityId == 0)
				ContextApplication.cityId = 4403;
			
			response = httpConnect.getMerchantDetailA(17509, ContextApplication.cityId);
			// ContextApplication.shopDetail is replaced only on a 200 response, so on other
			// statuses it keeps whatever an earlier load parsed.
			if (response.getStatusLine().getStatusCode() == 200) {
				ContextApplication.shopDetail = JsonParser.getInstance()
						.getMerchantDetail(response,17509, "img");
				if (ContextApplication.shopDetail.getState().equals("1")) {
					// Builds the adapter while still on the background thread, before the result
					// string is decided.
					requestCouponListData();
					if (ContextApplication.shopDetail.getShopLocationList().getCount() == 0)
						result = "ok_0";// 没有数据
					else if (ContextApplication.shopDetail
							.getShopLocationList().getCount() >= (refreshPageMin + 1))
						result = "ok";// 搜索正常
				}

			} else {
				httpConnect = null;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The single String parameter picks the job; only TASK_LOAD_SHOPLIST is recognised.
	 */
	private class Task extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";

			// Any other parameter returns "", and onPostExecute sends no message for that.
			if (params[0].equals(TASK_LOAD_SHOPLIST)) {
				result = getFastDetailInfo();
			}

			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread; a cancelled task skips onPostExecute, so no result message
			// is sent after the back key cancels it.
			if (result.equals("ok")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_OK;
				THLShopListActivity.this.handler.sendMessage(msg);

			} else if (result.equals("fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_FAIL;
				THLShopListActivity.this.handler.sendMessage(msg);

			} else if (result.equals("ok_0")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_0;
				THLShopListActivity.this.handler.sendMessage(msg);

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 设置等待界面
			Message msg = Message.obtain();
			// Sent through the handler rather than handled directly, so it follows any messages
			// already queued.
			msg.what = ALERT_LOADING;
			THLShopListActivity.this.handler.sendMessage(msg);

		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * 加载框点返回键显示的监听
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Hides the dialog rather than dismissing it, so the same dialog can be shown again on
			// the next load.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				try {
					// 隐藏进度条框
					mypDialog.hide();
					// 终止现在的搜索工作
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						// cancel(true) also interrupts the background thread; the task then skips
						// onPostExecute, so no result message arrives.
						task.cancel(true);
					}
				} catch (Exception e) {

				}
			}
			// Returns true for every key, so while the dialog is shown no key reaches its default
			// handling.
			return true;
		}
	}
}
