/*
 * Shows one brand's coupon messages, taken from the shared ContextApplication.brandDetail, in a
 * list below a row of tab buttons, and opens a coupon's details when a row is tapped. onCreate
 * calls initView, which highlights the tab for app.prePage, copies the brand's messages into
 * contentList and attaches the adapter. A tap stores the row position in index and runs a Task.
 * The Task posts DO_LOAD_COUPON, fetches the details with doLoadCoupon, then posts
 * RESULT_LOAD_COUPON_OK or RESULT_LOAD_COUPON_FAIL to handler on the main thread. On success
 * toCouponActivity starts FastCouponActivity for a result, and an "exit" result is passed back up
 * before this screen finishes.
 */
package com.taltato.activity.tabs.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.adapter.viewadapter.BrandListItemAdapter;
import com.taltato.adapter.viewadapter.shoplistAdapter;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.position.Position;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * Listens to the back and tab buttons and to the list; long clicks return false so the event is
 * not consumed, and the scroll callbacks do nothing.
 */
public class BrandDetailActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {

	/** 创建一个Task */
	private Task task;
	/** 创建一个task的参数 */
	private static final String TASK_LOAD_COUPON = "loadcoupon";
	/** 加载优惠券的常量值 */
	private static final int DO_LOAD_COUPON = 1;
	/** 加载优惠券成功的常量值 */
	private static final int RESULT_LOAD_COUPON_OK = 2;
	/** 加载优惠券失败的常量值 */
	private static final int RESULT_LOAD_COUPON_FAIL = 3;
	/** 上下文对象实例 */
	private ContextApplication app;
	/** 全局进度对话框 */
	private ProgressDialog mypDialog;
	/** 我的优惠券列表对象实例 */
	private BrandListItemAdapter listAdapter;
	/** 我的优惠券列表对象实例 */
	private ListView myCouponListView;
	/** 是否为第一次启动 */
	private static boolean isFirstStart = true;
	private Button back;// 返回按钮
	private TextView tv;
	private ImageButton tabAround;
	private ImageButton tabMycoupon;
	private ImageButton tabCard;
	private ImageButton tabOther;
	private ImageButton tabSet;
	/**
	 * Row positions from the list index this list directly, so its order must match the adapter's
	 * data.
	 */
	public ArrayList<com.taltato.object.baseobject.Message> contentList = new ArrayList<com.taltato.object.baseobject.Message>();// 消息内容列表

	/**
	 * Filled by getShopImage; stays null if the download or decoding fails, which makes that
	 * method report image_fail.
	 */
	Drawable shopImage = null;// 店家预览图

	/* 初始化 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout can only be set
		// after it, so these three calls keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.brand_tab_host);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		// Publishes this instance statically; toCouponActivity starts the coupon screen through
		// this reference, so the result returns to whichever instance last ran onCreate.
		ContextApplication.branddetail = this;

		app = (ContextApplication) getApplication();
		// 初始化界面元素
		initView();
	}

	// 初始化界面元素
	public void initView() {
		// 获得tab布局视图
		tabAround = (ImageButton) findViewById(R.id.coupon_around);
		tabMycoupon = (ImageButton) findViewById(R.id.coupon_mycoupon);
		tabCard = (ImageButton) findViewById(R.id.coupon_card);
		tabOther = (ImageButton) findViewById(R.id.coupon_other);
		tabSet = (ImageButton) findViewById(R.id.coupon_set);

		tabAround.setOnClickListener(this);
		tabMycoupon.setOnClickListener(this);
		tabCard.setOnClickListener(this);
		tabOther.setOnClickListener(this);
		tabSet.setOnClickListener(this);
		try {
			// prePage 1 to 4 highlights one of the first four tabs; any other value leaves none
			// selected, and the set tab is never selected here.
			switch (app.prePage) {
			case 1:
				tabAround.setSelected(true);
				break;
			case 2:
				tabMycoupon.setSelected(true);
				break;
			case 3:
				tabCard.setSelected(true);
				break;
			case 4:
				tabOther.setSelected(true);
				break;
			}
		} catch (Exception e) {
		}

		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title);
		// Not inside a try, so brandDetail must already be set when this activity starts, or
		// onCreate throws.
		title.setText(ContextApplication.brandDetail.getName());

		// 加载我的优惠券列表
		initListView();
		// 初始化对话框
		initDialog();
		// 加载列表数据
		requestMessageData();
	}

	// 初始化列表对象
	public void initListView() {
		try {
			myCouponListView = (ListView) findViewById(R.id.brandlist);
			myCouponListView.setItemsCanFocus(true);
			myCouponListView.setHeaderDividersEnabled(true);
			myCouponListView.setOnScrollListener(this);
			// Row taps go to fileViewClickListener rather than to this class.
			myCouponListView.setOnItemClickListener(fileViewClickListener);
			myCouponListView.setOnItemLongClickListener(this);
			// tv is the empty-state label; it starts hidden and requestMessageData shows it when
			// no adapter exists.
			tv = (TextView) findViewById(R.id.no);
			tv.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab button switches the shared MainActivity tab host to index 0 to 4 and then
		// closes this screen so the chosen tab shows; back only closes it.
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			
			break;
		case R.id.coupon_around:
			MainActivity.tabhost.setCurrentTab(0);
			this.finish();
			break;
		case R.id.coupon_mycoupon:
			MainActivity.tabhost.setCurrentTab(1);
			this.finish();
			break;
		case R.id.coupon_card:
			MainActivity.tabhost.setCurrentTab(2);
			this.finish();
			break;
		case R.id.coupon_other:
			MainActivity.tabhost.setCurrentTab(3);
			this.finish();
			
			break;
		case R.id.coupon_set:
			MainActivity.tabhost.setCurrentTab(4);
			this.finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Request code 1 is the one toCouponActivity uses. When the coupon screen returns
			// state "exit", the same bundle becomes this activity's result and it finishes, so the
			// exit travels up the chain of callers; null data or a missing extra throws and is
			// ignored.
			if (requestCode == 1 && resultCode == RESULT_OK) {
				if (data.getStringExtra("state").equals("exit")) {

					Bundle bundle = new Bundle();
					bundle.putString("state", "exit");

					Intent result = new Intent();
					result.putExtras(bundle);
					this.setResult(RESULT_OK, result);
					this.finish();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取店家预览图
	 */
	public String getShopImage() {
		String state = "image_fail";
		try {
			// Names shorter than three characters, or a null name, return image_fail without any
			// network access.
			if (ContextApplication.brandDetail.getImage_url().length() >= 3) {
				String imageUrl = "http://img.shop-images.example/upload/image/shop/mobile/"
						+ ContextApplication.brandDetail.getImage_url();
				InputStream imageStream = null;
				try {
					URL url = new URL(imageUrl);
					// Blocks on the network, so it must run off the main thread, as doInBackground
					// does.
					imageStream = (InputStream) url.getContent();
					shopImage = Drawable.createFromStream(imageStream, "src");
				} catch (Exception e) {

				} finally {
					if (imageStream != null) {
						try {
							imageStream.close();
						} catch (Exception e) {
						}
					}
				}
				if (shopImage == null) {
					state = "image_fail";
				} else {
					state = "image_ok";
				}
			}
		} catch (Exception e) {
		}
		return state;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		return false;
	}

	/**
	 * 定义当前选中的view
	 */
	private View preView = null;

	public void changeListViewApperence(boolean pressed, View view, boolean isRead) {
	}

	// 我的优惠券列表监听对象实例
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			try {
				// Records the tapped view and position before starting the load; doLoadCoupon and
				// toCouponActivity read index, and preTask 4 makes onPreExecute show the progress
				// dialog.
				preView = view;
				changeListViewApperence(true, view, false);
				ids = String.valueOf(contentList.get(arg2).getCouponID());
				index = arg2;
				preTask = 4;
				// A new Task is needed for every tap because an AsyncTask executes only once; the
				// field keeps the latest one so the dialog's back key can cancel it.
				task = new Task();
				task.execute(TASK_LOAD_COUPON);
			} catch (Exception e) {
			}

		}
	};

	/**
	 * Task异步处理类
	 * 
	 */
	private class Task extends AsyncTask<String, String, String> {

		/**
		 * 后台运行的方法,可以运行非UI线程, 可以调用publishProgress方法
		 */
		@Override
		protected String doInBackground(String... params) {
			// Only the first parameter is read; any key other than the coupon or image key returns
			// an empty string.
			if (params[0].equals(TASK_LOAD_COUPON)) {
				return doLoadCoupon();// 加载优惠券详情
			} else if (params[0].equals("image")) {
				return getShopImage();
			}
			return "";
		}

		/**
		 * 相当于Handler处理UI的方式,在这里面可以使用在doInBackground得到的结果处理操作UI, 此方法在主线程执行, 任务执行的结果作为此方法的参数返回
		 */
		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// Only "ok" and "fail" post a message, so image results and empty strings change
			// nothing. After task.cancel the framework skips onPostExecute, so a cancelled load
			// posts no result.
			if (result.equals("ok")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_COUPON_OK;
				handler.sendMessage(msg);
			} else if (result.equals("fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_COUPON_FAIL;
				handler.sendMessage(msg);
			}
		}

		/**
		 * 任务执行前在主线程调用
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only tap-started loads, marked by preTask 4, show the progress dialog.
			if (preTask == 4) {
				Message msg = Message.obtain();
				msg.what = DO_LOAD_COUPON;
				handler.sendMessage(msg);
			}
		}

		/**
		 * 显示已有进度的方法
		 */
		@Override
		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// isFirstStart is static and shared by all instances, so only the first onResume in
			// the process skips the refresh. Later ones redraw the list so a status changed in
			// toCouponActivity shows. With no adapter, notifyDataSetChanged throws and the
			// exception is ignored.
			if (!isFirstStart) {
				changeListViewApperence(false, preView, isRead);
				listAdapter.notifyDataSetChanged();
			}
			isFirstStart = false;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed first.
		if (mypDialog != null) {
			mypDialog.dismiss();
		}
		super.onDestroy();
	}

	/***
	 * 消息处理器
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case DO_LOAD_COUPON:
				try {
					mypDialog.setMessage("正在获取优惠券详情...");
					mypDialog.show();
				} catch (Exception e) {
				}
				break;
			case RESULT_LOAD_COUPON_OK:
				try {
					// hide keeps the dialog for reuse on the next tap; only onDestroy dismisses
					// it.
					mypDialog.hide();
					toCouponActivity();
				} catch (Exception e) {
				}

				break;
			case RESULT_LOAD_COUPON_FAIL:
				try {
					mypDialog.hide();
					changeListViewApperence(false, preView, false);
					// The failure text depends on whether Position reports a network connection.
					Position p = new Position(BrandDetailActivity.this);
					if (!p.checkNetState()) {
						Toast.makeText(BrandDetailActivity.this,
								"网络未连接，请检查您的网络设置！", Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(BrandDetailActivity.this,
								"网络有点不给力哦，请稍候再试", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	// 跳转到优惠劵详情界面
	public void toCouponActivity() {
		// Uses request code 1, which onActivityResult checks. If the tapped message has status 1,
		// it is reported read through Commen.readMessage, counted in readcount and set to status
		// 0, and isRead becomes true for onResume.
		ContextApplication.isShowBrand = true;
		Intent intent = new Intent();
		intent.setClass(BrandDetailActivity.this,
				FastCouponActivity.class);
		intent.putExtra("frompage", "brandactivity");
		app.aroundIndex = 2;
		ContextApplication.branddetail
				.startActivityForResult(intent, 1);
		if (contentList.get(index).getStatus() == 1) {
			Commen.readMessage(this,
					contentList.get(index).getCouponID());
			isRead = true;
			ContextApplication.readcount++;
			contentList.get(index).setStatus(0);
		}

	}

	// 加载优惠券详情
	public String doLoadCoupon() {
		String reString = "fail";

		// Reset before each load so an earlier read flag does not carry over.
		isRead = false;
		// 获取要加载的优惠券ID
		String ids = String.valueOf(contentList.get(index).getCouponID());

		// 获取发送请求对象实例
		HttpConnectApi httpConnect = HttpConnectApi.getInstance();
		// 定义httpResponse对象
		HttpResponse response = null;

		// Runs on the background thread. The result becomes "ok" only when the server answers 200,
		// the parsed detail is not null and its state is "1". The first coupon is then stored in
		// ContextApplication.coupon for the next screen. Any exception leaves "fail".
		try {
			// 发送优惠券详情请求
			response = httpConnect.getCouponDetail(ids,
					ContextApplication.cityId);
			// 判断服务器返回数据是否有数据返回（返回的码是200）
			if (response.getStatusLine().getStatusCode() == 200) {
				// 创建一个josn解析类实例，通过单态实现
				JsonParser jp = JsonParser.getInstance();
				// 获取从服务器返回、并经过解析的数据信息
				ShopDetail respJson = jp.getCouponDetail(response);
				// 判断从服务器返回是否有优惠券信息
				if (respJson != null) {
					// 判断是否有优惠券信息的状态码
					if (respJson.getState().equals("1")) {
						reString = "ok";
						ContextApplication.coupon = respJson.getCouponList()
								.getItem(0);
					}
				}
			}
		} catch (Exception ex) {
		}
		return reString;
	}

	/**
	 * 定义按键事件的监听对象实例(初始化进度对话框的按键监听)
	 * 
	 * 
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int arg1, KeyEvent arg2) {
			// 定义按键为返回键
			if (arg1 == KeyEvent.KEYCODE_BACK) {
				try {
					mypDialog.hide();// 进度条消息
					// Hides the dialog, and if the load is still running cancels it with
					// interruption; a null task throws and is ignored.
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						// 如果进度条出现后，task还在运行，则取消task的运行
						task.cancel(true);
						changeListViewApperence(false, preView, false);
					}
				} catch (Exception ex) {
				}
			}

			// Returning true consumes every key, back included.
			return true;
		}
	}

	/* 初始化进度对话框 */
	public void initDialog() {

		mypDialog = new ProgressDialog(this);

		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// Placeholder text; handler sets the coupon message before each show.
		mypDialog.setMessage("正在获取同城分店列表...");

		mypDialog.setIndeterminate(false);

		// Back does not close the dialog by itself; DialogOnKeyListener handles it.
		mypDialog.setCancelable(false);

		mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}

	/* 请求列表数据 */
	public void requestMessageData() {

		// The return value is ignored; the listAdapter field set by getAdapter decides between the
		// list and the empty label.
		try {
			// 获取列表adapter
			getAdapter();

			if (listAdapter != null) {
				tv.setVisibility(View.GONE);
				// 显示我的优惠券列表
				myCouponListView.setAdapter(listAdapter);
			} else {
				myCouponListView.setAdapter(null);
				tv.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 获取列表适配器对象实例
	 * 
	 * @return 列表适配器对象实例
	 */
	private BrandListItemAdapter getAdapter() {

		try {
			// Builds an adapter only when the brand has at least one message; otherwise
			// listAdapter keeps its earlier value, null on the first call.
			if (ContextApplication.brandDetail.getMessageList() != null
					&& ContextApplication.brandDetail.getMessageList()
							.getCount() > 0) {

				// Cleared first so repeated calls do not duplicate rows. Each message is copied
				// field by field into a new object, so later status changes touch only these
				// copies.
				contentList.clear();
				for (int i = 0; i < ContextApplication.brandDetail
						.getMessageList().getCount(); i++) {
					com.taltato.object.baseobject.Message t = new com.taltato.object.baseobject.Message();
					t.setContent(ContextApplication.brandDetail
							.getMessageList().getItem(i).getContent());
					t.setCouponID(ContextApplication.brandDetail
							.getMessageList().getItem(i).getCouponID());
					t.setTime(ContextApplication.brandDetail.getMessageList()
							.getItem(i).getTime());
					t.setStatus(ContextApplication.brandDetail.getMessageList()
							.getItem(i).getStatus());
					t.setShopID(ContextApplication.brandDetail.getMessageList()
							.getItem(i).getShopID());
					contentList.add(t);
				}
				// 创建我的优惠券列表适配器对象实例
				listAdapter = new BrandListItemAdapter(this, contentList,
						shoplistAdapter.MY_COUPON_ADAPTER);
			}
		} catch (Exception ex) {
		}
		return listAdapter;
	}

	// 定义全局参数
	String ids = "";

	/**
	 * Position of the last tapped row; 0 until a row is tapped.
	 */
	int index = 0;
	/** 定义一个前置的task类型 */
	int preTask = 0;
	/**
	 * Set by toCouponActivity when a message is marked read and cleared at the start of each load;
	 * onResume passes it on.
	 */
	boolean isRead = false;
}
