/*
 * Shows the coupons of the shared ContextApplication.shopDetail as the first tab of
 * FastFoodActivity, and opens a coupon's detail screen when a row is tapped. getAdapter turns each
 * coupon into an FFCListContent row in list order, so a tapped position indexes both contentList
 * and the shop's coupon list; an empty list shows the "no" text view instead. A second path runs
 * Task with TASK_LOAD_COUPON: the handler shows a progress dialog, doLoadCoupon fetches the shop
 * detail for the row at index and copies shop fields into ContextApplication.coupon, and success
 * opens CouponActivity through ContextApplication.branddetail while failure shows a toast.
 */
package com.taltato.activity.fastfood;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.R;
import com.taltato.activity.coupon.CouponActivity;
import com.taltato.activity.coupon.PayCouponActivity;
import com.taltato.adapter.contentadapter.FFCListContent;
import com.taltato.adapter.viewadapter.FastCouponAdapter;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.baseobject.ShopDetail;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

public class FastFoodCoupon extends Activity implements AdapterView.OnItemLongClickListener,
		AbsListView.OnScrollListener {
	// 判断是否是第一次启动
	private static boolean isFirstStart = true;
	private ListView myCouponListView;
	/**
	 * Row view tapped last; handed to changeListViewApperence when returning to this screen or
	 * when the back key cancels a load.
	 */
	private View preView = null;

	// 列表的adpater
	private FastCouponAdapter listAdapter;
	private ContextApplication app;
	private Task task;
	private ProgressDialog mypDialog;
	private static final String TASK_LOAD_COUPON = "loadcoupon";
	// handler消息常量
	private static final int DO_LOAD_COUPON = 1;
	private static final int RESULT_LOAD_COUPON_OK = 2;
	private static final int RESULT_LOAD_COUPON_FAIL = 3;
	public ArrayList<FFCListContent> contentList = new ArrayList<FFCListContent>();
	/**
	 * Defaults to true when the intent has no "isFast" extra.
	 */
	boolean isFast = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fastfoodcoupon);
		app = (ContextApplication) this.getApplication();
		try {
			isFast = getIntent().getBooleanExtra("isFast", true);
		} catch (Exception e) {
		}
		// initListView must run first because requestCouponListData uses the list view and text
		// view it looks up.
		initListView();
		initDialog();
		requestCouponListData();
	}

	private int prePosition;

	public void initListView() {
		try {
			this.myCouponListView = ((ListView) findViewById(R.id.coupon_list));
			this.myCouponListView.setItemsCanFocus(true);
			this.myCouponListView.setHeaderDividersEnabled(true);
			this.myCouponListView.setOnScrollListener(this);
			this.myCouponListView
					.setOnItemClickListener(fileViewClickListener);
			myCouponListView.setOnItemLongClickListener(this);
			tv = ((TextView) findViewById(R.id.no));
			tv.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	public void initDialog() {
		this.mypDialog = new ProgressDialog(this);
		// Style 0 is ProgressDialog.STYLE_SPINNER; the dialog cannot be cancelled on its own, so
		// the back key is handled only by DialogOnKeyListener.
		this.mypDialog.setProgressStyle(0);
		this.mypDialog.setIndeterminate(false);
		this.mypDialog.setCancelable(false);
		this.mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}

	private TextView tv;

	/**
	 * Refreshes the list from the shared shop detail: with no shop detail or no coupons on a first
	 * call, the adapter is null, the list is emptied and the "no" text view shown.
	 */
	public void requestCouponListData() {
		try {
			getAdapter();

			if (listAdapter != null) {
				tv.setVisibility(View.GONE);
				this.myCouponListView.setAdapter(listAdapter);
			} else {
				this.myCouponListView.setAdapter(null);
				tv.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	public void changeListViewApperence(boolean change, View view, boolean ok) {
	}

	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// Position indexes the shop's coupon list directly, which matches contentList
				// because getAdapter builds it in the same order; any exception, such as a null
				// shop detail, is swallowed and nothing opens.
				ContextApplication.coupon = ContextApplication.shopDetail
						.getCouponList().getItem(position);
				preView = view;
				changeListViewApperence(true, view, false);
				ids = contentList.get(position).getId() + "";
				index = position;
				Intent intent = new Intent();
				// 收费券进入支付页面，免费券进入快餐券页面
				if (ContextApplication.coupon.getPrice() != 0) {
					intent.setClass(FastFoodCoupon.this,
							PayCouponActivity.class);
				} else {
					intent.setClass(FastFoodCoupon.this,
							FastCouponActivity.class);
				}
				intent.putExtra("frompage", "shopactivity");
				// Started through the host tab activity with request code 1, so the result arrives
				// in FastFoodActivity.onActivityResult, which passes an exit state upward.
				FastFoodActivity.activity.startActivityForResult(intent, 1);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Rebuilds contentList on each call, clearing it first so rows are not duplicated; the image
	 * URL is the coupon's image name appended to a fixed coupon image base path. When there is no
	 * shop detail or it has no coupons, the previous adapter, possibly null, is returned
	 * unchanged.
	 */
	private FastCouponAdapter getAdapter() {
		try {
			if (ContextApplication.shopDetail != null
					&& ContextApplication.shopDetail.getCouponList().getCount() > 0) {
				contentList.clear();
				for (int i = 0; i < ContextApplication.shopDetail
						.getCouponList().getCount(); i++) {
					FFCListContent content = new FFCListContent();
					content.setTile(ContextApplication.shopDetail
							.getCouponList().getItem(i).getName());
					content.setTime(ContextApplication.shopDetail
							.getCouponList().getItem(i).getUseEndTimeShow());
					content.setId(ContextApplication.shopDetail.getCouponList()
							.getItem(i).getId());
					content.setShopId(ContextApplication.shopDetail
							.getCouponList().getItem(i).getShopId());
					content.setImageUrl("http://img1.coupon-cdn.example/upload/image/coupon/mobile/"
							+ ContextApplication.shopDetail.getCouponList()
									.getItem(i).getImage_url());
					contentList.add(content);
				}
				listAdapter = new FastCouponAdapter(this, contentList,
						myCouponListView);
			}
		} catch (Exception e) {
		}

		return listAdapter;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// isFirstStart is static, so only the first resume in the whole process is skipped;
			// every later resume of any instance passes the last tapped row to
			// changeListViewApperence.
			if (isFirstStart != true) {
				changeListViewApperence(false, preView, false);
			}
			isFirstStart = false;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the dialog from outliving its window.
		if (mypDialog != null) {
			mypDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Marks the brand view for display, sets aroundIndex to 2 and starts CouponActivity through
	 * the host tab activity with request code 1, so its result reaches that activity.
	 */
	public void toCouponActivity() {
		Intent intent = new Intent();
		ContextApplication.isShowBrand = true;
		intent.setClass(this, CouponActivity.class);
		intent.putExtra("frompage", "brandactivity");
		this.app.aroundIndex = 2;
		ContextApplication.branddetail.startActivityForResult(intent, 1);
	}

	/**
	 * 接收启动的页面传回的结果，收到退出状态时一并退出
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Matches only request code 1 with RESULT_OK; a missing "state" extra throws and is
			// swallowed, so the screen stays open.
			if (requestCode == 1 && resultCode == RESULT_OK) {
				if (data.getStringExtra("state").equals("exit")) {
					Bundle bd = new Bundle();
					bd.putString("state", "exit");
					Intent it = new Intent();
					it.putExtras(bd);
					this.setResult(RESULT_OK, it);
					finish();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Bound to the main looper, so showing and hiding the dialog and the toast always run on the
	 * UI thread, even when a message is sent from elsewhere.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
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
					mypDialog.hide();
					toCouponActivity();
				} catch (Exception e) {
				}
				break;
			case RESULT_LOAD_COUPON_FAIL:
				try {
					mypDialog.hide();
					Toast.makeText(FastFoodCoupon.this, "获取优惠券详情失败！",
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	private class Task extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only "ok" and "fail" post a message; the empty result returned for any parameter
			// other than TASK_LOAD_COUPON posts none.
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

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Message msg = Message.obtain();
			msg.what = DO_LOAD_COUPON;
			handler.sendMessage(msg);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			if (params[0].equals(TASK_LOAD_COUPON)) {
				result = doLoadCoupon();
			}
			return result;
		}
	}

	/**
	 * Returns "ok" only when the server answers with HTTP 200, the parsed shop detail has state
	 * "1" and one of its coupons has the same id as the row at index; any exception, including a
	 * null response or parser result, returns "fail".
	 */
	public String doLoadCoupon() {
		String result = "fail";
		HttpConnectApi httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect.getShopDetail(this, ""
					+ contentList.get(index).getShopId(),
					app.updataInfo.getClientCode(),
					app.updataInfo.getClientVersion());
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				ShopDetail shopDetail = jsonParser.getshopdetail(response,
						contentList.get(index).getShopId(), "", "");
				if (shopDetail.getState().equals("1")) {
					// Every coupon is checked, so with duplicate ids the last match is the one
					// kept in ContextApplication.coupon.
					for (int i = 0; i < shopDetail.getCouponList().getCount(); i++) {
						if (shopDetail.getCouponList().getItem(i).getId() == contentList
								.get(index).getId()) {
							ContextApplication.coupon = shopDetail
									.getCouponList().getItem(i);
							ContextApplication.coupon.setShopName(shopDetail
									.getName());
							ContextApplication.coupon.setShopAdress(shopDetail
									.getAddress());
							ContextApplication.coupon.setTelephone(shopDetail
									.getTelephone());
							ContextApplication.coupon.setLl(shopDetail.getLl());
							result = "ok";
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Position of the tapped row, set by the click listener and read by doLoadCoupon.
	 */
	int index = 0;
	String ids = "";

	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Back hides the dialog and, if the load task is running, cancels it with
			// interruption; AsyncTask then skips onPostExecute, so no screen opens and no toast
			// appears.
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				try {
					mypDialog.hide();
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
						changeListViewApperence(true, preView, false);
					}
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
			// Returning true consumes every key, so the dialog never handles keys itself.
			return true;
		}

	}
}
