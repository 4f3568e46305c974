/*
 * Shows the details of one shop and lets the user call it, open its map location, follow or
 * unfollow its brand, list branches in the same city, and open its coupons or group deals. If the
 * intent carries a nonzero "typeid", a background Task downloads the detail into the static
 * ContextApplication.thlShopDetail and a handler message then copies it to the screen through
 * setShopInfo. Otherwise setShopInfo reads that static value, which must already be filled. Each
 * network job runs in Task.doInBackground and returns a result string; onPostExecute turns that
 * string into a Message code, and the main-thread handler updates the progress dialog, toasts and
 * state. Selected coupons, deals and images are passed to the next screens through static and
 * application fields, not through intent extras.
 */
package com.taltato.activity.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.R;
import com.taltato.activity.coupon.CouponActivity;
import com.taltato.activity.coupon.PayCouponActivity;
import com.taltato.activity.coupon.TuangouActivity;
import com.taltato.activity.view.SharePopuDialog;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.adapter.viewadapter.couponlistAdapter;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.AccountInfoDB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.CouponList;
import com.taltato.object.Listobject.GrouponList;
import com.taltato.object.baseobject.Coupon;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.object.requestobject.RenrenData;
import com.taltato.object.requestobject.RequestOtherData;
import com.taltato.position.Position;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * The scroll and item-selected callbacks it implements have empty bodies; clicks go through
 * onClick and the two public item-click listeners.
 */
public class THLShopActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {
	// 声明下基本对象
	ContextApplication app;
	/**
	 * Reassigned from HttpConnectApi.getInstance() by each network method and set to null after
	 * some responses.
	 */
	private HttpConnectApi httpConnect;
	// 显示对象
	Button back;
	private ImageView shopImage;
	// 控件
	private TextView shopAdd;
	private TextView shopTel;
	private TextView shopName;
	private TextView tv_shopdes;
	private Button call;
	private Button focus;
	private Button moreShop;
	private Button map;
	public TextView list;
	private RelativeLayout r_list, l_huodong;
	private LinearLayout l_shopdes;
	private TextView t_huodong, t_list;
	Coupon coupon;
	SharePopuDialog dialog;
	private TextView shopDes;
	public String hd = "";
	private TextView tv_no;
	private ScrollView scr;

	// listview加载相关
	private ListView couponListView;
	private couponlistAdapter listAdapter; // 优惠信息适配器
	private ListView huodongListView;
	private couponlistAdapter huoListAdapter; // 活动信息适配器
	private CouponList couponList;
	private GrouponList grouponList;
	private boolean isHaveHuodong = false;
	private boolean isHaveCoupon = false;
	LinearLayout sh;
	// 基本数据变量
	private ShopDetail shopDetail = new ShopDetail();
	/**
	 * Set to true only when the screen is opened with a nonzero "typeid".
	 */
	boolean isWidget = false;
	/**
	 * Comes from the intent or, after setShopInfo, from the loaded detail; network calls send it
	 * as a decimal string.
	 */
	private int shopID;
	public ArrayList<ListContent> contentList = new ArrayList<>();
	public ArrayList<ListContent> huodongList = new ArrayList<>();
	List<ShopDetail> shops = new ArrayList<>();

	// 任务分配相关
	private static final int DO_CANCEL_FOCUS = 9;
	private static final int DO_FOCUS = 6;
	private static final int DO_LOAD_SHOPLIST = 5;
	private static final int RESULT_LOAD_SHOPLIST_OK = 13;
	private static final int RESULT_LOAD_SHOPLIST_FAIL = 14;
	private static final int RESULT_FOCUS_OK = 7;
	private static final int RESULT_FOCUS_CHAO = 19;
	private static final int RESULT_FOCUS_FAIL = 8;
	private static final int RESULT_CANCEL_FOCUS_OK = 10;
	private static final int RESULT_CANCEL_FOCUS_FAIL = 11;
	private static final int RESULT_SHOP_OK = 17;
	// 加载商家详情失败
	private static final int RESULT_SHOP_FAIL = 18;
	/**
	 * Keys passed to Task.execute; doInBackground compares params[0] against them, and any other
	 * key falls through to getShopImage.
	 */
	private static final String TASK_SHOP = "shop";
	private static final String TASK_CANCEL_FOCUS = "cancle";
	private static final String TASK_FOCUS = "focus";
	private static final String TASK_LOAD_SHOPLIST = "loadshoplist";

	// 异步加载任务
	public Task task;
	/**
	 * One spinner dialog that all jobs share; each handler case sets its text, then shows or hides
	 * it.
	 */
	private ProgressDialog mypDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title must be requested before setContentView and filled in with setFeatureInt
		// afterwards, as Android requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		app = (ContextApplication) getApplication();
		setContentView(R.layout.thlshop);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		initView();
		// Must run before any Task starts, because Task.onPreExecute posts DO_FOCUS and the
		// handler then calls mypDialog.show().
		initDialog();
		// Defaults to 0 when the extra is missing, which selects the path that uses preloaded
		// data.
		shopID = this.getIntent().getIntExtra("typeid", 0);

		// A nonzero id means nothing is preloaded: the back button is hidden and the detail is
		// fetched, then RESULT_SHOP_OK calls setShopInfo.
		if (shopID != 0) {
			isWidget = true;
			back.setVisibility(View.GONE);
			task = new Task();
			task.execute(TASK_SHOP);
		} else {
			// No id given, so the detail already stored in ContextApplication.thlShopDetail is
			// shown directly.
			try {
				setShopInfo();

			} catch (Exception e) {
			}

		}
	}

	/**
	 * Looks up the header views and registers this activity as their click listener; the call,
	 * focus, map and moreShop fields are not looked up here.
	 */
	public void initView() {
		this.setTitle();

		back = (Button) this.findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		shopAdd = (TextView) this.findViewById(R.id.shopadd);
		shopAdd.setOnClickListener(this);
		shopTel = (TextView) this.findViewById(R.id.shoptel);
		shopTel.setOnClickListener(this);

		TextView kf = (TextView) this.findViewById(R.id.kf);
		kf.setOnClickListener(this);

		shopName = (TextView) this.findViewById(R.id.shopname);
		tv_shopdes = (TextView) this.findViewById(R.id.sd);

		shopName = (TextView) this.findViewById(R.id.shopname);
		shopImage = (ImageView) this.findViewById(R.id.shop_image);

		// TextView only runs a marquee ellipsize while selected, so this lets a long shop name
		// scroll.
		shopName.setSelected(true);

		tv_no = (TextView) this.findViewById(R.id.no);

	}

	public void setTitle() {
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("体验中心详情");
	}

	/**
	 * Copies the static shop detail into this screen; the address and phone are wrapped in <u>
	 * through Html.fromHtml so they look like links, and the location is also stored in
	 * ContextApplication.map_ll for map screens. Any exception leaves the fields partly filled
	 * without notice.
	 */
	public void setShopInfo() {
		try {
			this.shopDetail = ContextApplication.thlShopDetail;

			if (shopDetail != null) {
				this.shopID = this.shopDetail.getId();
				shopDetail.getLl();
				this.shopName.setText(this.shopDetail.getName());
				shopAdd.setText(Html.fromHtml("<u>"
						+ this.shopDetail.getAddress() + "</u>"));
				shopTel.setText(Html.fromHtml("<u>"
						+ this.shopDetail.getTelephone() + "</u>"));
				ContextApplication.map_ll = this.shopDetail.getLl();

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs when Task gets a key other than the four named ones. An image_url of 3 or more
	 * characters counts as having an image, and a bundled drawable is used instead of a download;
	 * it returns "ok" so onPostExecute puts app.shopImage into the view. A null url throws and
	 * returns "image_fail", which onPostExecute has no branch for.
	 */
	public String getShopImage() {
		String result = "image_fail";
		try {
			// 有图片地址时使用本地的体验中心图片
			if (shopDetail.getImage_url().length() >= 3) {
				Drawable image = getResources().getDrawable(R.drawable.thl3);

				if (image == null) {
					result = "image_fail";
				} else {
					this.app.shopImage = image;
					this.app.shareImage = image;
					result = "ok";
				}
			}
		} catch (Exception e) {
		}

		return result;
	}

	public void onClick(View v) {
		Bundle bd = new Bundle();
		bd.putString("state", "exit");
		Intent it = new Intent();
		it.putExtras(bd);

		// Each case works on the current shopDetail, so after gcRes has set it to null these
		// handlers throw.
		switch (v.getId()) {
		case R.id.back:
			gcRes();
			finish();
			break;
		case R.id.shopadd:
			Commen.map(this, this.shopDetail.getName(), this.shopDetail.getLl());
			break;

		case R.id.shoptel:
			call();
			break;
		// Focus state 0 means not followed: the follow request starts at once, while unfollowing
		// first asks for confirmation in a dialog.
		case R.id.focuses:

			// 如果未关注
			if (this.shopDetail.getFocusState() == 0) {
				preTask = 3;
				task = new Task();
				task.execute(TASK_FOCUS);
			}
			// 如果已关注
			else {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage(
								"取消关注后，您将不能及时获取该商家的最新优惠信息哦，您确定取消关注" + "'"
										+ shopDetail.getName() + "'" + "品牌吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										preTask = 4;
										task = new Task();
										task.execute(TASK_CANCEL_FOCUS);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
			break;

		// Goes through the handler, which sets the branch-list text, shows the dialog and starts
		// the TASK_LOAD_SHOPLIST job.
		case R.id.shop_more:
			Message msg2 = Message.obtain();
			msg2.what = DO_LOAD_SHOPLIST;
			handler.sendMessage(msg2);
			break;

		case R.id.kf:
			try {
				// ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than
				// placing the call; a missing dialer throws and is swallowed.
				Uri uri = Uri.parse("tel:4000000000");
				Intent dialIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(dialIntent);
			} catch (Exception e) {
			}

			break;
		}
	}

	/**
	 * Same dialer intent, built from the shop's own telephone string.
	 */
	public void call() {
		try {
			Uri uri = Uri.parse("tel:" + this.shopDetail.getTelephone());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (Exception e) {
		}
	}

	/**
	 * Request code 1, so an "exit" result from the branch list also closes this screen in
	 * onActivityResult. It is called once app.shopBriefList has been filled.
	 */
	public void moreShop() {
		Intent intent = new Intent();
		intent.setClass(this, CityBranchActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * The first resume comes right after onCreate and is skipped; later resumes, on return from a
	 * child screen, pass the last clicked row view to changeListViewApperence.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try {
			if (!isFirstStart) {
				changeListViewApperence(false, preView);
			}

			isFirstStart = false;
		} catch (Exception e) {
		}

	}

	/**
	 * Back releases resources and finishes without setting a result, so the caller gets
	 * RESULT_CANCELED.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gcRes();
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the progress dialog window is not left attached to a destroyed
		// activity.
		if (mypDialog != null) {
			mypDialog.dismiss();
		}
		super.onDestroy();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Finds the clicked row's id in the shop's deal list (shopType 3) or coupon list, saves the
	 * match in shared state, and opens the matching detail screen with request code 1. The loops
	 * keep the last item whose id matches.
	 */
	public AdapterView.OnItemClickListener huodongClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				int cid = 0;
				ImageView cache = (ImageView) view.findViewById(R.id.image);
				app.shopImage = null;
				prePosition = position;
				preView = view;

				ListContent con = ((ListContent) parent
						.getItemAtPosition(position));
				// The row's id string is parsed to an int; text that is not a number throws and
				// the outer catch ignores the click.
				cid = Integer.parseInt(con.getId());
				if (ContextApplication.shopType == 3) {
					GrouponList tempList = shopDetail.getGrouponList();
					if (tempList != null && tempList.getCount() > 0) {
						for (int i = 0; i < shopDetail.getGrouponList()
								.getCount(); i++) {
							if (tempList.getItem(i).getId() == cid) {
								app.groupon = tempList.getItem(i);

							}
						}

						if (app.groupon != null) {
							try {
								if (app.couponLoadedFlag != null) {
									// A flag of 1 means this row's image has finished loading, so
									// its drawable is reused for the next screen. There is no
									// length check here; an out-of-range position throws into the
									// inner catch and leaves shopImage null.
									if (app.couponLoadedFlag[position] == 1) {
										app.shopImage = cache.getDrawable();
									}
								}
							} catch (Exception e) {
							}
							cache.destroyDrawingCache();

							Intent intent = new Intent();
							intent.setClass(THLShopActivity.this,
									TuangouActivity.class);
							// The next screen receives the shop id as a string, its distance, and
							// "shopactivity" as the page it was opened from.
							intent.putExtra("shopid", shopDetail.getId() + "");
							intent.putExtra("distance", shopDetail.getDistance());
							intent.putExtra("frompage", "shopactivity");
							startActivityForResult(intent, 1);
						}
					}
				}
				// 优惠卷
				else {
					CouponList tempList = shopDetail.getCouponList();
					if (tempList != null && tempList.getCount() > 0) {
						for (int i = 0; i < shopDetail.getCouponList()
								.getCount(); i++) {
							if (tempList.getItem(i).getId() == cid) {
								ContextApplication.coupon = tempList.getItem(i);
							}
						}
						if (ContextApplication.coupon != null) {
							try {
								if (app.couponLoadedFlag != null) {
									if (app.couponLoadedFlag[position] == 1) {
										app.shopImage = cache.getDrawable();
									}
								}
							} catch (Exception e) {
							}
							cache.destroyDrawingCache();

							Intent intent = new Intent();

							// A nonzero price selects the paid-coupon screen; a price of 0 opens
							// the free-coupon screen and sets isShowBrand first.
							if (ContextApplication.coupon.getPrice() != 0)// 是付费优惠券
							{
								intent.setClass(THLShopActivity.this,
										PayCouponActivity.class);
							} else {
								ContextApplication.isShowBrand = true;
								intent.setClass(THLShopActivity.this,
										CouponActivity.class);
							}

							intent.putExtra("shopid", shopDetail.getId() + "");
							intent.putExtra("distance", shopDetail.getDistance());
							intent.putExtra("frompage", "shopactivity");
							startActivityForResult(intent, 1);

						}
					}
				}

			} catch (Exception e) {

			}

		}
	};

	/**
	 * Request 1 comes from the coupon, deal and branch screens. A RESULT_OK carrying state "exit"
	 * is passed on to this screen's caller, and this screen finishes, so the exit cascades up the
	 * stack. Missing data or state throws and is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 1) {
			if (resultCode != RESULT_OK) {
				return;
			} else {
				try {

					if (data.getStringExtra("state").equals("exit")) {
						Bundle bd = new Bundle();
						bd.putString("state", "exit");
						Intent it = new Intent();
						it.putExtras(bd);
						setResult(RESULT_OK, it);
						gcRes();
						this.finish();
					}
				} catch (Exception e) {
				}

			}
		}

		// Request 5 returns a Renren login: "param" holds the token, and the session data fetched
		// with it is saved through the share dialog. A non-200 response leaves renrenData null, so
		// the next call throws and the failure toast is shown.
		if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
				try {
					RenrenData renrenData = null;
					String token = data.getStringExtra("param");
					String state = data.getStringExtra("state");
					data.getIntExtra("type", 1);

					if (state.equals("ok")) {
						HttpConnectApi httpConnect = HttpConnectApi.getInstance();
						try {
							HttpResponse response = httpConnect
									.getRenren(token);

							if (response.getStatusLine().getStatusCode() == 200) {
								JsonParser jsonParser = JsonParser.getInstance();
								renrenData = jsonParser
										.getRenrenData(response);
							}

							// 保存账号信息
							dialog.saveUserInfo(SharePopuDialog.SHARE_RENREN,
									renrenData.getSession_key(),
									renrenData.getSession_key(), "", "");
							dialog.editDialog();
							Toast.makeText(this, "人人网认证成功，您可以将优惠信息分享到人人网了。", Toast.LENGTH_LONG)
									.show();

						} catch (Exception e) {
							Toast.makeText(this, "人人网认证失败。", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, "人人网认证失败。", Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {

				}

			}
		}
	}

	// 保存账号信息
	public void saveUserInfo(int type, String name, String password) {
		try {
			AccountInfoDB accountDB = new AccountInfoDB(this, "Taltato", 1);
			accountDB.openWrite();

			// 如果数据库表不存在则创建第一张表
			if (!accountDB.isTableExits(AccountInfoDB.TABLE_ACCOUNT)) {
				accountDB.createTable();
			}

			// 新添账号
			accountDB.insertItem(type, name, password, "", "", 1);
			accountDB.close();
		} catch (Exception e) {
		}

	}

	// 释放不再使用的资源
	public void gcRes() {
		try {
			couponListView.destroyDrawingCache();
			couponListView = null;
			shopImage.destroyDrawingCache();
			shopImage = null;
			shopDetail = null;
			ContextApplication.shopDetail = null;

			listAdapter.clear();
			listAdapter = null;

			app = null;
			try {
				this.finalize();
			} catch (Throwable e) {
			}

		} catch (Exception e) {
		}
	}

	// 初始化异步加载对话框
	public void initDialog() {
		AlertDialog dialog = new AlertDialog.Builder(THLShopActivity.this)
				.create();
		// The dialog cannot be cancelled by touch; back is handled only through
		// DialogOnKeyListener.
		mypDialog = new ProgressDialog(this);
		// 设置风格为圆形风格
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置对话框显示的内容
		mypDialog.setMessage("正在获取同城分店列表...");
		mypDialog.setIndeterminate(false);
		// 设置对话框不能取消
		mypDialog.setCancelable(false);
		mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}

	// 加载品牌门店列表
	public String getShopList() {
		String result = "fail";
		httpConnect = HttpConnectApi.getInstance();
		try {

			HttpResponse response = httpConnect.getShopBranch(shopID + "");

			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				RequestOtherData requestOtherData = jsonParser
						.getShopBranch(response);
				if (requestOtherData.getState().equals("1")) {

					this.app.shopBriefList = requestOtherData.getShoplist();
					if (this.app.shopBriefList.getCount() > 0) {
						result = "true";
					} else {
						if (contentList.size() == 0) {
							if (listAdapter != null) {
								result = "fail";
							}

						}
					}

				}
			} else {
				httpConnect = null;
			}
		} catch (Exception e) {
		}

		return result;
	}

	// 加载品牌门店详情
	public String getShopDetailInfo() {
		String result = "sfail";

		httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect.getShopDetail(this, shopID + "",
					app.updataInfo.getClientCode(),
					app.updataInfo.getClientVersion());

			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				ContextApplication.thlShopDetail = jsonParser.getshopdetail(
						response, shopID, "", "");
				if (ContextApplication.thlShopDetail.getState().equals("1")) {
					result = "shopdetail_success";
				}

			} else {
				httpConnect = null;
			}
		} catch (Exception e) {
		}

		return result;
	}

	// 关注品牌
	public String doFocus() {
		String result = "focus_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {
			int[] ids = new int[] { shopDetail.getBrandID() };
			HttpResponse response = httpConnect.addAttention(ids);

			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				int r = jsonParser.getAddAttention(response);
				if (r == 1) {
					result = "focus_true";
				} else if (r == 2)// 超过最多数量
				{
					result = "focus_chao";
				}
			}
			httpConnect = null;
		} catch (Exception e) {
		}
		return result;
	}

	// 取消关注品牌
	public String cancelFocus() {
		String result = "cancel_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect
					.cancelAttention(shopDetail.getBrandID());
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				if (jsonParser.getAddAttention(response) == 1) {
					result = "cancel_true";
				}
			}
			httpConnect = null;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns true for every key, so the dialog never handles keys itself. Search is ignored; back
	 * hides the dialog and cancels the task if it is still running, and cancel(true) may interrupt
	 * its network call.
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			} else {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					try {
						mypDialog.hide();
						if (task.getStatus() == AsyncTask.Status.RUNNING) {
							task.cancel(true);
							changeListViewApperence(false, preView);
						}

					} catch (Exception e) {
					}
				}
				return true;
			}
		}
	}

	/**
	 * Empty body; onResume and the dialog key listener call it after returning or cancelling.
	 */
	public void changeListViewApperence(boolean change, View view) {
	}

	/**
	 * True only until the first onResume completes.
	 */
	boolean isFirstStart = true;
	/**
	 * Last clicked row view and position, saved by the item-click listeners.
	 */
	private View preView = null;
	private int prePosition;

	private class Task extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Picks the work by key; for example, "focus" runs doFocus, and a key that matches
			// none of the four runs getShopImage.
			return (params[0].equals(TASK_LOAD_SHOPLIST) ? getShopList()
					: params[0].equals(TASK_FOCUS) ? doFocus()
							: params[0].equals(TASK_CANCEL_FOCUS) ? cancelFocus()
									: params[0].equals(TASK_SHOP) ? getShopDetailInfo()
											: getShopImage());

		}

		/**
		 * Runs on the main thread and only turns the result string into a handler message, except
		 * for "ok", which sets the image directly. Strings with no branch, such as "image_fail",
		 * change nothing, and the dialog stays shown.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// 如果加载成功的话
			if (result.equals("ok")) {
				try {
					if (shopImage != null) {
						shopImage.setImageDrawable(app.shopImage);
					}

				} catch (Exception e) {
				}

			} else if (result.equals("true")) {
				Message msg2 = Message.obtain();
				msg2.what = RESULT_LOAD_SHOPLIST_OK;

				handler.sendMessage(msg2);
			} else if (result.equals("fail")) {
				Message msg2 = Message.obtain();
				msg2.what = RESULT_LOAD_SHOPLIST_FAIL;

				handler.sendMessage(msg2);
			} // 关注品牌成功
			else if (result.equals("focus_true")) {
				Message msg = Message.obtain();
				msg.what = RESULT_FOCUS_OK;
				handler.sendMessage(msg);
			} else if (result.equals("focus_chao")) {
				Message msg = Message.obtain();
				msg.what = RESULT_FOCUS_CHAO;
				handler.sendMessage(msg);
			}// 关注品牌失败
			else if (result.equals("focus_fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_FOCUS_FAIL;
				handler.sendMessage(msg);
			}// 取消关注品牌成功
			else if (result.equals("cancel_true")) {
				Message msg = Message.obtain();
				msg.what = RESULT_CANCEL_FOCUS_OK;
				handler.sendMessage(msg);
			}// 取消关注品牌失败
			else if (result.equals("cancel_fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_CANCEL_FOCUS_FAIL;
				handler.sendMessage(msg);
			}// 商家详情加载成功
			else if (result.equals("shopdetail_success")) {
				Message msg = Message.obtain();
				msg.what = RESULT_SHOP_OK;
				handler.sendMessage(msg);
			}// 商家详情加载失败
			else if (result.equals("sfail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_SHOP_FAIL;
				handler.sendMessage(msg);
			}

		}

		@Override
		protected void onPreExecute() {
			// Every task posts DO_FOCUS here. For the branch-list job, execute is called inside
			// the DO_LOAD_SHOPLIST case, so this later message replaces the branch-list text with
			// the generic loading text.
			super.onPreExecute();

			Message msg = Message.obtain();
			msg.what = DO_FOCUS;
			handler.sendMessage(msg);

		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}

	// 处理http获取数据后的回调函数
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Position position;
			switch (msg.what) {
			case DO_LOAD_SHOPLIST:
				try {
					mypDialog.setMessage("正在获取同城分店列表...");
					mypDialog.show();
					task = new Task();
					task.execute(TASK_LOAD_SHOPLIST);
				} catch (Exception e) {
				}

				break;
			case DO_FOCUS:
				try {
					mypDialog.setMessage("数据载入中...");
					mypDialog.show();
				} catch (Exception e) {
				}

				break;
			// Sets the local focus state to 1 and raises isNeedLoadMyBrand so other screens reload
			// the followed brands.
			case RESULT_FOCUS_OK:
				try {
					mypDialog.hide();
					shopDetail.setFocusState(1);
					focus.setText("取消关注");
					ContextApplication.isNeedLoadMyBrand = true;
					Toast.makeText(THLShopActivity.this, "关注品牌成功", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
				}

				break;
			case RESULT_FOCUS_CHAO:
				try {
					mypDialog.hide();
					Toast.makeText(THLShopActivity.this,
							"对不起，您最多只能关注15个品牌。", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
				break;
			case RESULT_FOCUS_FAIL:
				try {
					mypDialog.hide();
					Toast.makeText(THLShopActivity.this, "关注品牌失败", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
				}

				break;

			case DO_CANCEL_FOCUS:
				try {
					mypDialog.setMessage("正在发送取消关注请求...");
					mypDialog.show();
				} catch (Exception e) {
				}

				break;

			case RESULT_CANCEL_FOCUS_OK:
				try {
					mypDialog.hide();
					// Sets the state back to 0, which makes the next click on the focus button
					// send a follow request again.
					shopDetail.setFocusState(0);
					focus.setText("关注");
					ContextApplication.isNeedLoadMyBrand = true;
					Toast.makeText(THLShopActivity.this, "取消关注品牌成功",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}

				break;
			case RESULT_CANCEL_FOCUS_FAIL:
				try {
					mypDialog.hide();
					Toast.makeText(THLShopActivity.this, "取消关注品牌失败",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}

				break;

			case RESULT_SHOP_OK:
				try {
					setShopInfo();
					mypDialog.hide();
				} catch (Exception e) {
				}

				break;
			case RESULT_SHOP_FAIL:
				try {
					// Checks connectivity to decide which message to show: no network versus a
					// slow or failing server.
					position = new Position(THLShopActivity.this);

					if (!position.checkNetState()) {
						Toast.makeText(THLShopActivity.this,
								"网络未连接，请检查您的网络设置！", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(THLShopActivity.this,
								"网络有点不给力哦，请稍候再试", Toast.LENGTH_SHORT).show();

					}
					mypDialog.hide();
				} catch (Exception e) {
				}

				break;

			// The branch list is already in app.shopBriefList, so the branch screen can be opened
			// right away.
			case RESULT_LOAD_SHOPLIST_OK:
				try {
					mypDialog.hide();
					moreShop();
				} catch (Exception e) {
				}

				break;
			case RESULT_LOAD_SHOPLIST_FAIL:
				try {
					mypDialog.hide();

					AlertDialog alert;
					AlertDialog.Builder btn1 = new AlertDialog.Builder(
							THLShopActivity.this).setTitle("对不起").setMessage(
							"无法获取数据！").setPositiveButton("确定", null);
					alert = btn1.show();
				} catch (Exception e) {
				}
				break;

			}
		}
	};

	/**
	 * Set to 3 before a follow request and to 4 before an unfollow request.
	 */
	int preTask = 0;

	// 自定义点击事件接口的实现
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				ImageView cache = (ImageView) view.findViewById(R.id.image);
				app.shopImage = null;
				prePosition = position;
				preView = view;

				int cid = Integer.parseInt(((ListContent) parent
						.getItemAtPosition(position)).getId());

				// 如果是团购
				if (ContextApplication.shopType == 3) {
					GrouponList tempList = shopDetail.getGrouponList();
					if (tempList != null && tempList.getCount() > 0) {
						for (int i = 0; i < shopDetail.getGrouponList()
								.getCount(); i++) {
							if (tempList.getItem(i).getId() == cid) {
								app.groupon = tempList.getItem(i);
							}
						}

						if (app.groupon != null) {
							try {
								if (app.couponLoadedFlag != null
										&& app.couponLoadedFlag.length > position) {
									if (app.couponLoadedFlag[position] == 1) {
										app.shopImage = cache.getDrawable();

									}
								}
							} catch (Exception e) {
							}

							cache.destroyDrawingCache();

							Intent intent = new Intent();
							intent.setClass(THLShopActivity.this,
									TuangouActivity.class);
							intent.putExtra("shopid", shopDetail.getId() + "");
							intent.putExtra("distance", shopDetail.getDistance());
							intent.putExtra("frompage", "shopactivity");
							startActivityForResult(intent, 1);
						}
					}
				} else {
					CouponList tempList = shopDetail.getCouponList();
					if (tempList != null && tempList.getCount() > 0) {
						for (int i = 0; i < shopDetail.getCouponList()
								.getCount(); i++) {
							if (tempList.getItem(i).getId() == cid) {

								ContextApplication.coupon = tempList.getItem(i);
							}
						}
						if (ContextApplication.coupon != null) {
							try {
								if (app.couponLoadedFlag != null
										&& app.couponLoadedFlag.length > position) {
									if (app.couponLoadedFlag[position] == 1) {
										app.shopImage = cache.getDrawable();

									}
								}
							} catch (Exception e) {
							}

							cache.destroyDrawingCache();

							Intent intent = new Intent();
							if (ContextApplication.coupon.getPrice() != 0)// 是付费优惠券
							{
								intent.setClass(THLShopActivity.this,
										PayCouponActivity.class);
							} else {
								ContextApplication.isShowBrand = true;

								intent.setClass(THLShopActivity.this,
										CouponActivity.class);
							}
							intent.putExtra("shopid", shopDetail.getId() + "");
							intent.putExtra("distance", shopDetail.getDistance());
							intent.putExtra("frompage", "shopactivity");
							startActivityForResult(intent, 1);

						}
					}
				}

			} catch (Exception e) {
			}

		}
	};

}
