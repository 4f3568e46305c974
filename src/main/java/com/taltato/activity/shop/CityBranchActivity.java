/*
 * Lists the shops held in the application's shared shopBriefList and, when one is tapped, loads
 * that shop's details in the background and then opens a detail screen. onCreate runs initView,
 * then initListView, then getMoreShop to build one ListContent row per brief. A tap stores the
 * row's id, distance, image URL and bank flag in fields and starts Task. Task's doInBackground
 * calls getShopDetailInfo, which publishes the result through ContextApplication.shopDetail, and
 * onPostExecute posts a result code to handler, which opens the next screen or shows an alert. Tab
 * buttons and a returned "exit" result both finish this screen with RESULT_OK and state "exit".
 */
package com.taltato.activity.shop;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.adapter.viewadapter.shoplistAdapter;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.baseobject.ShopDetail;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

public class CityBranchActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {

	public ContextApplication app;
	/**
	 * Created in initView, shown by handler on ALERT_LOADING, hidden on each result, and dismissed
	 * only in onDestroy.
	 */
	private ProgressDialog mypDialog; // 进度条话框

	ShopDetail shopDetail = null;
	private ImageButton tabAround;
	private ImageButton tabMycoupon;
	private ImageButton tabCard;
	private ImageButton tabOther;
	private ImageButton tabSet;

	Button back;
	private ListView shopListView;
	private shoplistAdapter listAdapter;
	shoplistAdapter sl;
	private TextView tv;

	/**
	 * Built by getMoreShop in the same order as app.shopBriefList, so list position i is brief i.
	 */
	public ArrayList<ListContent> contentList;

	private HttpConnectApi httpConnect;

	/**
	 * imageUrl, distance, shopID, isBank and bankid are written by the item click listener, then
	 * read on the worker thread by getShopDetailInfo and afterwards by changeToShopActivity.
	 */
	String imageUrl = "";
	private String distance = "";
	private String shopID = "";
	private boolean isBank = false;
	int bankid = 0;

	// 状态常量
	private static final String TASK_LOAD_SHOPDETAIL = "loadshopdetail";
	/**
	 * Result codes that onPostExecute posts to handler.
	 */
	private static final int RESULT_LOAD_SHOPDETAIL_OK = 0x0010;
	private static final int RESULT_LOAD_SHOPDETAIL_FAIL = 0x0011;

	// 提醒常量
	private static final int ALERT_NO_CONNECT = 0x0000;
	private static final int ALERT_LOADING = 0x0002;

	/**
	 * The latest detail task; the dialog's back key cancels it while it is running.
	 */
	public Task task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title layout to be installed.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.citybranch);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		// app must be assigned before initView, which reads app.prePage, and initListView must run
		// before getMoreShop, which attaches the adapter to shopListView.
		try {
			app = (ContextApplication) this.getApplication();
			initView();
			initListView();
			getMoreShop();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog's window from outliving the activity.
		if (mypDialog != null) {
			mypDialog.dismiss();
		}
		super.onDestroy();
	}

	public void initListView() {
		shopListView = (ListView) findViewById(R.id.cb_list);
		// Lets focusable views inside a row take focus.
		shopListView.setItemsCanFocus(true);
		shopListView.setHeaderDividersEnabled(true);
		shopListView.setOnScrollListener(this);
		shopListView.setOnItemClickListener(fileViewClickListener);
		tv = (TextView) findViewById(R.id.cb_no);
		tv.setVisibility(View.INVISIBLE);
	}

	public void initView() {
		TextView title = (TextView) findViewById(R.id.title); // 设置页面title
		title.setText("同城分店");
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		tabAround = (ImageButton) this.findViewById(R.id.coupon_around);
		tabMycoupon = (ImageButton) this.findViewById(R.id.coupon_mycoupon);
		tabCard = (ImageButton) this.findViewById(R.id.coupon_card);
		tabOther = (ImageButton) this.findViewById(R.id.coupon_other);
		tabSet = (ImageButton) this.findViewById(R.id.coupon_set);

		// prePage values 1, 2 and 4 highlight the around, my-coupon and other tabs; 3 and any
		// other value highlight none. onClick uses the same numbers to ignore a tap on the tab
		// already shown.
		switch (app.prePage) {
		case 1:
			tabAround.setSelected(true);
			break;
		case 2:
			tabMycoupon.setSelected(true);
			break;
		case 4:
			tabOther.setSelected(true);
			break;
		case 3:
			break;
		default:
			break;
		}

		tabAround.setOnClickListener(this);
		tabMycoupon.setOnClickListener(this);
		tabCard.setOnClickListener(this);
		tabOther.setOnClickListener(this);
		tabSet.setOnClickListener(this);

		// The dialog is not cancelable, so the back key reaches only DialogOnKeyListener.
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在定位...");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
		mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}

	/** 触摸时listview视觉效果 **/
	private int prePosition;
	private View preView = null;

	public void changeListViewApperence(boolean flag, View view) {

	}

	public void getMoreShop() {

		try {
			// Rebuilt from scratch on each call; if shopBriefList is null, the list stays empty
			// and no adapter is set.
			contentList = new ArrayList<ListContent>();
			if (app.shopBriefList != null) {
				for (int i = 0; i < app.shopBriefList.getCount(); i++) {
					ListContent listContent = new ListContent();
					listContent.setId("" + app.shopBriefList.getItem(i).getId());
					// A bankId of 0 picks the shop image folder and any other value picks the bank
					// card folder; the URL is that folder followed by the brief's image name.
					if (app.shopBriefList.getItem(i).getBankId() == 0) {
						listContent.setImageUrl("http://img1.shop.example/upload/image/shop/mobile/"
								+ app.shopBriefList.getItem(i).getImageUrl());
					} else {
						listContent
								.setImageUrl("http://img1.shop.example/upload/image/bank_card/mobile/"
										+ app.shopBriefList.getItem(i)
												.getImageUrl());
					}
					listContent.setTile(app.shopBriefList.getItem(i).getName());
					listContent.setDes(app.shopBriefList.getItem(i)
							.getLastCoupon());
					listContent.setDistance(app.shopBriefList.getItem(i)
							.getDistance());
					contentList.add(listContent);
				}
				listAdapter = new shoplistAdapter(this, contentList,
						shopListView, 4, true);
				shopListView.setAdapter(listAdapter);
				// One int per row, all zero, replacing any earlier flags; for 5 briefs this is
				// int[5]. The click listener reuses a row's drawable only when its slot is 1.
				if (app.shopBriefList.getCount() > 0 && listAdapter != null) {
					app.otherLoadedFlag = null;
					app.otherLoadedFlag = new int[contentList.size()];

				}
			}
		} catch (Exception e) {
		}
	}

	// 获取商家详细信息
	public String getShopDetailInfo() {
		// Stays "shopdetail_fail" unless the response is HTTP 200 and the parsed state is "1"; any
		// exception also leaves the failure value.
		String retMessage = "shopdetail_fail";
		httpConnect = HttpConnectApi.getInstance();
		// This local hides the field of the same name; the result leaves the method only through
		// ContextApplication.shopDetail.
		ShopDetail shopDetail = new ShopDetail(); // 请求返回的商家详细信息

		try {
			HttpResponse response = httpConnect.getShopDetail(this, shopID,
					app.updataInfo.getClientCode(),
					app.updataInfo.getClientVersion()); // http请求应答结果
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance(); // json对象解析
				// shopID must parse as an int; a non-numeric id throws, is caught, and yields
				// failure.
				shopDetail = jsonParser.getshopdetail(response, Integer
						.parseInt(shopID), distance, imageUrl); // 解析json数据，并生成shopDetail对象

				if (shopDetail.getState().equals("1")) { // 判断当前返回商家信息状态

					// The intents in changeToShopActivity carry no shop details, so the loaded
					// detail is handed over through this static field.
					ContextApplication.shopDetail = shopDetail;
					// The tapped row's bank id and image URL override whatever the parser set.
					if (isBank) {
						ContextApplication.shopDetail.setBank_id(bankid);
					}
					ContextApplication.shopDetail.setImage_url(imageUrl);
					retMessage = "shopdetail_success";
				}
			}
		} catch (Exception e) {

		}
		return retMessage;
	}

	// 实现onClick方法，监听注册控件的点击操作
	public void onClick(View v) {
		try {
			// Every tab builds the same result; onActivityResult here reacts to RESULT_OK with
			// state "exit" by finishing too, so stacked screens of this kind close one after
			// another.
			Bundle bd = new Bundle();
			bd.putString("state", "exit");
			Intent it = new Intent();
			it.putExtras(bd);
			switch (v.getId()) {
			case R.id.back: // 返回键的处理操作
				// 关闭当前Activity
				this.finish();
				break;
			case R.id.coupon_around:
				// A tap on the tab this screen came from does nothing and the screen stays open;
				// the card and set tabs always switch and finish.
				if (app.prePage != 1) {
					MainActivity.tabhost.setCurrentTab(0);
					setResult(RESULT_OK, it);
					finish();
				}
				break;
			case R.id.coupon_mycoupon:
				if (app.prePage != 2) {
					MainActivity.tabhost.setCurrentTab(1);
					setResult(RESULT_OK, it);
					finish();
				}
				break;
			case R.id.coupon_card:
				MainActivity.tabhost.setCurrentTab(2);
				setResult(RESULT_OK, it);
				finish();
				break;
			case R.id.coupon_other:
				if (app.prePage != 4) {
					MainActivity.tabhost.setCurrentTab(3);
					setResult(RESULT_OK, it);
					finish();
				}
				break;
			case R.id.coupon_set:
				MainActivity.tabhost.setCurrentTab(4);
				setResult(RESULT_OK, it);
				finish();
				break;
			}
		} catch (Exception e) {
		
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	// Listview项目选择状态改变事件处理
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	// Listview项目点击触发事件
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {

			try {

				// Cleared first so that an exception while reading the row leaves it empty rather
				// than holding the previous row's URL.
				imageUrl = "";
				ImageView imageView = (ImageView) v.findViewById(R.id.image);
				preView = v;
				prePosition = position;
				changeListViewApperence(true, v);
				app.shopImage = null;
				ListContent currentItem = (ListContent) l
						.getItemAtPosition(position);// 获取点击处的列表项数据

				if (currentItem != null) {
					try {
						imageUrl = currentItem.getImageUrl();
						// Indexed by row position, so the array must have the size set by
						// getMoreShop; an out-of-range index is caught by the inner try.
						if (app.otherLoadedFlag != null) {
							if (app.otherLoadedFlag[position] == 1)
								app.shopImage = imageView.getDrawable();
						}
					} catch (Exception e) {
					}
					// Reset on every tap so that a previous bank row's flag does not carry over.
					isBank = false;
					if (currentItem.getIsBank() == 1) {
						isBank = true;

						app.shopImage = imageView.getDrawable();
						bankid = currentItem.getBanID();
					} else {
						isBank = false;
					}
					app.setAroundIndex(1);
					shopID = currentItem.getId();
					distance = currentItem.getDistance();
					// A new Task is created for each tap because an AsyncTask instance can execute
					// only once.
					task = new Task();
					task.execute(new String[] { TASK_LOAD_SHOPDETAIL });
				}

			} catch (Exception e) {
				return;
			}

		}
	};

	// 跳转到查看商家详情页面
	public void changeToShopActivity() {

		// Both screens use request code 1 so that onActivityResult handles either return; only
		// ShopActivity gets the isnomore flag.
		if (isBank) {
			Intent intent = new Intent();
			intent.setClass(this, BankShopActivity.class);
			startActivityForResult(intent, 1);

		} else {
			Intent intent = new Intent();
			intent.putExtra("isnomore", true);
			intent.setClass(this, ShopActivity.class);
			startActivityForResult(intent, 1);
			
		}
	}

	// 异步任务类
	private class Task extends AsyncTask<String, String, String> {

		// onProgressUpdate()发布更新
		@Override
		protected void onProgressUpdate(String... progresses) {
			super.onProgressUpdate(progresses);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The outcome is turned into a message so that all dialog and navigation work happens
			// in handleMessage.
			if (result.equals("shopdetail_fail")) { // 请求获取商家信息失败，则向消息队列发送广播信息，进行" 无法该商家详细信息"消息框提醒
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPDETAIL_FAIL;
				handler.sendMessage(msg);
			} else if (result.equals("shopdetail_success")) { // 请求获取商家信息成功，则向消息队列发送广播消息，进行界面跳转
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPDETAIL_OK;
				handler.sendMessage(msg);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Message msg = Message.obtain();
			// Shows the loading dialog, through handler, before the request starts.
			msg.what = ALERT_LOADING; // 设置状态常量为ALERT_LOADING
			handler.sendMessage(msg);
		}

		// 可调用publishProgress()方法执行onProgressUpdate()
		protected String doInBackground(String... tasks) {
			// Any other task name returns the empty string, which matches neither branch in
			// onPostExecute.
			String result = "";

			if (tasks[0].equals(TASK_LOAD_SHOPDETAIL)) { // 处理当前请求为请求获取商家信息，
				result = getShopDetailInfo();

			}

			return result;

		}

	}

	// 消息处理
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case RESULT_LOAD_SHOPDETAIL_OK:
				// hide keeps the same dialog for the next tap, since it is dismissed only in
				// onDestroy.
				mypDialog.hide();
				changeListViewApperence(false, null);
				changeToShopActivity();
				break;
			case RESULT_LOAD_SHOPDETAIL_FAIL:
				mypDialog.hide();
				changeListViewApperence(false, null);

				new AlertDialog.Builder(CityBranchActivity.this)
						.setTitle("对不起")
						.setMessage("无法该商家详细信息！")
						.setPositiveButton("确定", null)
						.show();

				break;
			case ALERT_NO_CONNECT:
				mypDialog.hide();
				new AlertDialog.Builder(CityBranchActivity.this)
						.setTitle("无网络连接")
						.setMessage("请检查wifi，移动网络是否打开。")
						.setPositiveButton("确定", null)
						.show();
				break;
			case ALERT_LOADING:
				mypDialog.setMessage("数据载入中...");
				mypDialog.show();
				break;
			default:
				break;

			}
		}
	};

	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Every key is consumed because true is returned; back hides the dialog and cancels a
			// running task, and a cancelled AsyncTask does not call onPostExecute, so no
			// navigation follows.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				try {
					mypDialog.hide();
					if (task.getStatus().equals(AsyncTask.Status.RUNNING)) {
						task.cancel(true);
						changeListViewApperence(false, preView);
					}
				} catch (Exception e) {

				}
			}
			return true;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		try {

			// Request code 1 comes from changeToShopActivity; a child that returns state "exit"
			// makes this screen pass the same result up and finish. A missing intent or state
			// throws and is swallowed, leaving the screen open.
			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {

					String ret = intent.getStringExtra("state");
					if (ret.equals("exit")) {
						Bundle bd = new Bundle();
						bd.putString("state", "exit");
						Intent it = new Intent();
						it.putExtras(bd);
						setResult(RESULT_OK, it);
						finish();
					}

				}

			}
		} catch (Exception e) {

		}

	}
}
