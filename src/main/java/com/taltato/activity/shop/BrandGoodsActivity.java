/*
 * Shows the detail page for one brand, which is read from the brand object held statically on the
 * application: its name, its description, a follow button and a list of its coupons. If the
 * application has no cached brand image, the image is downloaded in the background. Background
 * work runs through the inner Task, which picks its job from its string argument and returns a
 * status string. onPostExecute turns that string into a message code, and the main-thread handler
 * uses the code to show or hide the shared progress dialog and update the views. Callers set
 * preTask before executing a Task so that onPreExecute posts the matching progress message.
 */
package com.taltato.activity.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.coupon.CouponActivity;
import com.taltato.activity.view.SharePopuDialog;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.adapter.viewadapter.couponlistAdapter;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.AccountInfoDB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.MessageList;
import com.taltato.object.baseobject.BrandDetail;
import com.taltato.object.baseobject.Coupon;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.object.requestobject.RenrenData;
import com.taltato.object.requestobject.RequestOtherData;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * @category 品牌详细信息
 */
public class BrandGoodsActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {
	/**
	 * Application object shared with other screens; this page reads and writes prePage, shopImage,
	 * shareImage, message and couponLoadedFlag on it, and gcRes sets this reference to null.
	 */
	ContextApplication app;
	public TextView list;
	private ImageView shopImage;
	private TextView shopName;
	private TextView shopDes, t_des, t_list;
	private Button attention;
	/**
	 * The brand's coupons, taken from brandDetail in setShopInfo.
	 */
	private MessageList couponList;
	private ListView couponListView;
	private couponlistAdapter listAdapter;
	public String hd = "";
	BrandDetail brandDetail;
	Coupon coupon;

	private LinearLayout des;
	public Task task;

	/**
	 * Rows built from couponList for the adapter; setShopInfo sets this field to null once the
	 * adapter holds the rows.
	 */
	public ArrayList<ListContent> contentList = new ArrayList<ListContent>();
	/**
	 * Lets onResume skip its work on the first resume that follows onCreate.
	 */
	boolean isFirstStart = true;

	private ProgressDialog mypDialog;
	private HttpConnectApi httpConnect;
	/**
	 * Brand id, used for the branch-list request; it is separate from shopid, which holds the shop
	 * of the tapped coupon.
	 */
	private int shopID;

	/**
	 * DO_ codes ask the handler to show progress before work starts, and RESULT_ codes report the
	 * outcome once the Task finishes.
	 */
	private final static int DO_LOAD_COUPON = 1;

	private final static int RESULT_LOAD_COUPON_OK = 2;
	private final static int RESULT_LOAD_COUPON_FAIL = 3;

	private final static int DO_LOAD_SHOPLIST = 5; // 加载同城市分店列表。

	private final static int DO_FOCUS = 6; // 关注。
	private final static int RESULT_FOCUS_OK = 7; // 关注成功。
	private final static int RESULT_FOCUS_FAIL = 8; // 关注失败。
	private final static int DO_CANCEL_FOCUS = 9; // 取消关注。
	private final static int RESULT_CANCEL_FOCUS_OK = 10; // 取消关注成功。
	private final static int RESULT_CANCEL_FOCUS_FAIL = 11; // 取消关注失败。

	private final static int RESULT_LOAD_SHOPLIST_OK = 13; // 加载分店列表成功。
	private final static int RESULT_LOAD_SHOPLIST_FAIL = 14; // 加载分店列表失败。

	private final static int RESULT_FOCUS_CHAO = 19; // 关注超过15项
	
	private ScrollView scr;
	/**
	 * Task arguments; any other string, such as the empty string passed in setShopInfo, makes the
	 * Task download the brand image.
	 */
	private static final String TASK_FOCUS = "focus"; // 关注。
	private static final String TASK_CANCEL_FOCUS = "cancle";
	private static final String TASK_LOAD_SHOPLIST = "loadshoplist";
	private static final String TASK_LOAD_COUPON = "loadcoupon";

	private ImageButton tabAround; // 跟屁虫
	private ImageButton tabMycoupon; // 我的优惠券
	private ImageButton tabCard; // cad卡
	private ImageButton tabOther; // 其他
	private ImageButton tabSet; // 设置
	Button back; // 返回

	SharePopuDialog dialog;
	LinearLayout sh;
	/**
	 * shopid and cid are filled in onItemClick from the tapped coupon, then read by doLoadCoupon
	 * and toCouponActivity.
	 */
	int shopid = 0;
	int cid = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.brandgoods);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		// initListView and initView must run before setShopInfo, which fills those views.
		// initDialog must run before any Task, because every handler case uses mypDialog.
		try {
			app = (ContextApplication) getApplication();
			initListView();
			initView();
			initDialog();
			setShopInfo();
		} catch (Exception e) {
		}
	}

	public void initView() {
		setTitle();
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		attention = (Button) findViewById(R.id.attention);
		attention.setOnClickListener(this);
		shopName = (TextView) findViewById(R.id.shopname);
		shopDes = (TextView) findViewById(R.id.shopdes);
		des = (LinearLayout) findViewById(R.id.sdd);
		t_des = (TextView) findViewById(R.id.sd);
		shopImage = (ImageView) findViewById(R.id.shop_image);
		shopName.setSelected(true);
		scr = (ScrollView) findViewById(R.id.scr);
		list = (TextView) findViewById(R.id.t_list);
		tabAround = (ImageButton) findViewById(R.id.shop_around);
		tabMycoupon = (ImageButton) findViewById(R.id.shop_mycoupon);
		tabCard = (ImageButton) findViewById(R.id.shop_card);
		tabOther = (ImageButton) findViewById(R.id.shop_other);
		tabSet = (ImageButton) findViewById(R.id.shop_set);
		try {
			// prePage values 1 to 4 mark the first four tabs as selected; any other value leaves
			// every tab unselected.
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
		tabAround.setOnClickListener(this);
		tabMycoupon.setOnClickListener(this);
		tabCard.setOnClickListener(this);
		tabOther.setOnClickListener(this);
		tabSet.setOnClickListener(this);
	}

	public void setTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("品牌详情");
	}

	/**
	 * Fills the page from the static brandDetail, builds the coupon rows and then shows the cached
	 * image or starts the image download.
	 */
	public void setShopInfo() {
		try {
			brandDetail = ContextApplication.brandDetail;
			if (brandDetail != null) {
				shopID = brandDetail.getId();
				shopName.setText(brandDetail.getName());
				// An empty description hides both the description block and its heading.
				if (brandDetail.getDescription().equals("")) {
					des.setVisibility(View.GONE);
					t_des.setVisibility(View.GONE);
				} else {
					shopDes.setText(brandDetail.getDescription());
				}
				// isAttention 0 means the brand is not followed, so the button offers to follow;
				// any other value offers to unfollow.
				if (brandDetail.getIsAttention() == 0) {
					attention.setText(" 关 注 ");
				} else {
					attention.setText("取消关注");
				}
				attention.setOnClickListener(this);
				couponList = brandDetail.getMessageList();

				if (couponList != null) {
					// Each coupon becomes a row whose id is the coupon id as a string and whose
					// image URL is a fixed path followed by the coupon's url value.
					for (int i = 0; i < couponList.getCount(); i++) {
						ListContent content = new ListContent();
						content.setId(couponList.getItem(i).getCouponID() + "");
						content.setImageUrl("http://img1.shop.example/upload/image/coupon/mobile/"
								+ couponList.getItem(i).getUrl());
						content.setTile(couponList.getItem(i).getName());
						content.setDes(couponList.getItem(i).getContent());
						contentList.add(content);
					}
					listAdapter = new couponlistAdapter(this, contentList,
							couponListView, 1); // 优惠券类型为优惠券列表
					couponListView.setAdapter(listAdapter);
					// The list sits inside a ScrollView, so its height is set from the row count
					// instead of being measured from its children.
					setListViewHeightBasedOnChildren(couponListView,
							contentList.size());
					// The page is scrolled to the top both at once and again through a post that
					// runs after the pending layout from the list resize.
					scr.postDelayed(new Runnable() {
						@Override
						public void run() {
							scr.fullScroll(ScrollView.FOCUS_UP);
						}
					}, 1L);
					scr.fullScroll(ScrollView.FOCUS_UP);
					// Creates one int per row, all zero; onItemClick reuses a row's drawn image
					// only when that row's entry equals 1.
					if (contentList.size() > 0) {
						app.couponLoadedFlag = null;
						app.couponLoadedFlag = new int[contentList.size()];
					}
				} else {
					couponList = null;
				}
				contentList = null;
				// A cached application image is shown directly. Otherwise a Task with an empty
				// argument falls through to getShopImage.
				if (app.shopImage != null) {
					shopImage.setImageDrawable(app.shopImage);
					app.shareImage = app.shopImage;
				} else {
					Task mTask = new Task();
					mTask.execute("");
				}
			} else {
				// With no brand, the list heading is hidden and an alert says the details are
				// unavailable.
				listViewGone();
				new AlertDialog.Builder(BrandGoodsActivity.this)
						.setTitle("对不起")
						.setMessage("无法获取该商店详细信息！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		} catch (Exception e) {
		}
	}

	public void listViewGone() {
		try {
			t_list = (TextView) findViewById(R.id.t_list);
			t_list.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	// 对listview进行重新定高，使其中包含的所用view能够完全显示出来
	public void setListViewHeightBasedOnChildren(ListView listView, int size) {
		
			
		// Density 240 and 3 rows give 3 * 128 - 2 = 382 px; density 320 (scale 2.0) and 3 rows
		// give (int)(3 * 84 * 2.0) - 2 = 502 px.
		try {
			int totalHeight = 0;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Row height is fixed per screen density. At 160 dpi, 5 rows give 5 * 84 - 2 = 418 px.
			// 120, 160 and 240 dpi are matched; any other density scales the 160 dpi height.
			if (dm.densityDpi == 120) {
				totalHeight = size * 64 - 2;
			} else if(dm.densityDpi == 240) {
				totalHeight = size*128 - 2;
			}
			else if (dm.densityDpi == 160) {
				totalHeight = size * 84 - 2;
			} else {
				totalHeight = (int) (size * 84 * dm.density) - 2;
			}
			// Changes the list's existing layout params in place, so the list must already have
			// them from the inflated layout.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight;
			listView.setLayoutParams(params);
		} catch (Exception e) {
		}
	}

	public void initListView() {
		// Dividers are set to zero height, and taps on rows go to fileViewClickListener.
		couponListView = (ListView) findViewById(R.id.coupon_list);
		couponListView.setDividerHeight(0);
		couponListView.setOnScrollListener(this);
		couponListView.setOnItemClickListener(fileViewClickListener);
	}

	/**
	 * Runs on the Task's worker thread. It returns "ok" after storing the decoded image on the
	 * application and "image_fail" otherwise; an image_url shorter than three characters skips the
	 * download entirely.
	 */
	public String getShopImage() {
		String rs = "image_fail";
		try {
			if (brandDetail.getImage_url().length() >= 3) {
				String imgUrl = brandDetail.getImage_url();
				Drawable Imagettp = null;
				InputStream i = null;
				try {
					URL url = new URL(imgUrl);
					// URL.getContent is cast to InputStream. Any exception while opening or
					// decoding leaves Imagettp null, and that takes the failure path.
					i = (InputStream) url.getContent();
					Imagettp = Drawable.createFromStream(i, "src");
				} catch (Exception e) {
				}
				if (Imagettp == null) {
					rs = "image_fail";
					if (i != null) {
						i.close();
					}
				} else {
					// The same drawable serves as page image and share image. The stream is closed
					// on this path too.
					app.shopImage = Imagettp;
					app.shareImage = Imagettp;
					i.close();
					rs = "ok";
				}
			}
		} catch (Exception e) {
		}
		return rs;
	}

	/**
	 * Every tab result sends the intent with state "exit" back to the starting screen. The around,
	 * my-coupon and other tabs act only when prePage names a different tab; the card and settings
	 * tabs always act.
	 */
	public void onClick(View v) {
		Bundle mBundle = new Bundle();
		mBundle.putString("state", "exit");
		Intent mIntent = new Intent();
		mIntent.putExtras(mBundle);
		switch (v.getId()) {
		case R.id.back:
			// 退出商店详细信息页面
			gcRes();
			finish();
			break;
		case R.id.shop_around:
			try {
				if (app.prePage != 1) {
					// 跟屁虫
					MainActivity.tabhost.setCurrentTab(0);
					setResult(RESULT_OK, mIntent);
					gcRes();
					finish();
				}
			} catch (Exception e) {
			}
			break;
		case R.id.shop_mycoupon:
			try {
				if (app.prePage != 2) {
					// 我的优惠券界面
					MainActivity.tabhost.setCurrentTab(1);
					setResult(RESULT_OK, mIntent);
					gcRes();
					finish();
				}
			} catch (Exception e) {
			}
			break;
		case R.id.shop_card:
			// CAD卡操作
			try {
				MainActivity.tabhost.setCurrentTab(2);
				setResult(RESULT_OK, mIntent);
				gcRes();
				finish();
			} catch (Exception e) {
			}
			break;
		case R.id.shop_other:
			try {
				if (app.prePage != 4) {
					// 其他类型的操作
					MainActivity.tabhost.setCurrentTab(3);
					setResult(RESULT_OK, mIntent);
					gcRes();
					finish();
				}
			} catch (Exception e) {
			}
			break;
		case R.id.shop_set:
			// 设置页面
			try {
				MainActivity.tabhost.setCurrentTab(4);
				setResult(RESULT_OK, mIntent);
				gcRes();
				finish();
			} catch (Exception e) {
			}
			break;
		// Following starts at once. Unfollowing first asks for confirmation, and the Task starts
		// only when the user confirms.
		case R.id.attention: {
			if (brandDetail.getIsAttention() == 0) {
				// preTask 3 makes onPreExecute post DO_FOCUS, which shows the follow progress
				// text.
				preTask = 3;
				task = new Task();
				task.execute(TASK_FOCUS);
			} else {
				String dg = "取消关注后，您将不能及时获取该品牌的最新优惠信息，您确定取消关注'"
						+ brandDetail.getName() + "'品牌吗？";
				new AlertDialog.Builder(BrandGoodsActivity.this).setTitle("提示")
						.setMessage(dg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								preTask = 4;
								task = new Task();
								task.execute(TASK_CANCEL_FOCUS);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
			}
		}
			break;
		}
	}

	/**
	 * Turns a tapped row into a coupon-detail load: it finds the matching coupon on the brand,
	 * records its shop and coupon ids and starts a Task.
	 */
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			try {
				ImageView cache = (ImageView) view.findViewById(R.id.image);
				// Cleared first, so after this tap it holds the row's image only when that row's
				// loaded flag is 1.
				app.shopImage = null;
				prePosition = position;
				preView = view;
				// The row id is the coupon id that setShopInfo stored as a string, so it parses
				// back to the same number.
				cid = Integer.parseInt(((ListContent) adapterView
						.getItemAtPosition(position)).getId());
				MessageList tempList = brandDetail.getMessageList();
				if (tempList != null && tempList.getCount() > 0) {
					// The scan runs over the whole list, and when several items share the id, the
					// last match stays in app.message and shopid.
					for (int i = 0; i < brandDetail.getMessageList().getCount(); i++) {
						if (tempList.getItem(i).getCouponID() == cid) {
							app.message = tempList.getItem(i);
							shopid = app.message.getShopID();
							cid = app.message.getCouponID();
						}
					}
					if (app.message != null) {
						try {
							if (app.couponLoadedFlag != null) {
								// A position beyond the flag array throws, and the catch skips the
								// image reuse without stopping the load.
								if (app.couponLoadedFlag[position] == 1) {
									app.shopImage = cache.getDrawable();
								}
							}
						} catch (Exception e) {
						}
						cache.destroyDrawingCache();
						preTask = 5;
						task = new Task();
						task.execute(TASK_LOAD_COUPON);
					}
				}
			} catch (Exception e) {
			}
		}
	};

	private View preView = null;

	public void changeListViewApperence(boolean isDown, View view) {
	}

	/**
	 * Every resume except the first passes the last tapped row view to changeListViewApperence.
	 */
	protected void onResume() {
		super.onResume();
		try {
			if (isFirstStart == false) {
				changeListViewApperence(false, preView);
			}
			isFirstStart = false;
		} catch (Exception e) {
		}
	}

	private int prePosition;

	/**
	 * Back releases resources and finishes without setting a result.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			gcRes();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	/**
	 * Sets isShowBrand false, passes the shop id as a string together with the source page, and
	 * waits on request code 1.
	 */
	public void toCouponActivity() {
		Intent intent = new Intent();
		ContextApplication.isShowBrand = false;
		intent.setClass(BrandGoodsActivity.this, CouponActivity.class);
		intent.putExtra("shopid", shopid + "");
		intent.putExtra("frompage", "shopactivity");
		startActivityForResult(intent, 1);
	}

	/**
	 * Handles two request codes: code 1 passes an "exit" result up the chain, and code 5 finishes
	 * a share-service login.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode != RESULT_OK) {
				return;
			}
			try {
				String m = data.getStringExtra("state");
				// When the coupon screen reports "exit", this page returns the same result and
				// finishes, so the exit passes up one more screen.
				if (m.equals("exit")) {
					Bundle bundle = new Bundle();
					bundle.putString("state", "exit");
					Intent intent = new Intent();
					intent.putExtras(bundle);
					this.setResult(RESULT_OK, intent);
					gcRes();
					finish();
				}
			} catch (Exception e) {

			}
		}
		// The "param" extra is sent to the share service; a 200 reply is parsed for its session
		// key, which is saved as both stored fields.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			try {
				RenrenData renrenData = null;
				String objData = data.getStringExtra("param");
				String flag = data.getStringExtra("state");
				data.getIntExtra("type", 1);
				if (flag.equals("ok")) {
					HttpConnectApi xd = HttpConnectApi.getInstance();
					try {
						HttpResponse rs = xd.getRenren(objData);
						if (rs.getStatusLine().getStatusCode() == 200) {
							JsonParser jsonParser = JsonParser.getInstance();
							renrenData = jsonParser.getRenrenData(rs);
						}
						// With a non-200 reply, renrenData is still null here, so this call throws
						// and the failure toast is shown.
						dialog.saveUserInfo(SharePopuDialog.SHARE_RENREN,
								renrenData.getSession_key(),
								renrenData.getSession_key(), "", "");
						dialog.editDialog();
						Toast.makeText(BrandGoodsActivity.this,
								"人人网认证成功，您可以将优惠信息分享到人人网了。",
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(BrandGoodsActivity.this,
								"人人网认证失败。", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(BrandGoodsActivity.this, "人人网认证失败。",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}
	}

	/*
	 * 使用AsyncTask方法 定义异步执行任务，这是三个范型参数，第一个String为传入参数，表示要进行的操作
	 * 第二个表示运行状态的数据，第三个表示执行结果的数据
	 */
	private class Task extends AsyncTask<String, String, String> {

		/**
		 * Runs on a worker thread and only calls the loader that matches the argument; all view
		 * updates wait for onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			String s = "";
			if (params[0].equals(TASK_LOAD_SHOPLIST)) { // 加载分店列表。
				s = getShopList();
			} else if (params[0].equals(TASK_LOAD_COUPON)) { // 加载优惠券详情。
				s = doLoadCoupon();
			} else if (params[0].equals(TASK_FOCUS)) {
				s = doFocus(); // 关注。
			} else if (params[0].equals(TASK_CANCEL_FOCUS)) {
				s = cancelFocus(); // 取消关注。
			} else {
				s = getShopImage();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "ok" comes from the image download and is applied directly. Every other known result
			// string is turned into a handler message, and any unknown string is ignored.
			if (result.equals("ok")) {
				try {
					if (shopImage != null) {
						shopImage.setImageDrawable(app.shopImage);
					}
				} catch (Exception e) {
				}
			} else if (result.equals("true")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_OK;
				handler.sendMessage(msg);
			} else if (result.equals("fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_FAIL;
				handler.sendMessage(msg);
			} else if (result.equals("focus_true")) { // 关注品牌成功。
				Message msg = Message.obtain();
				msg.what = RESULT_FOCUS_OK;
				handler.sendMessage(msg);
			} else if (result.equals("focus_chao")) { // 最多只能关注15项
				Message msg = Message.obtain();
				msg.what = RESULT_FOCUS_CHAO;
				handler.sendMessage(msg);
			} else if (result.equals("focus_fail")) { // 关注品牌失败。
				Message msg = Message.obtain();
				msg.what = RESULT_FOCUS_FAIL;
				handler.sendMessage(msg);
			} else if (result.equals("cancel_true")) { // 取消关注品牌成功。
				Message msg = Message.obtain();
				msg.what = RESULT_CANCEL_FOCUS_OK;
				handler.sendMessage(msg);
			} else if (result.equals("cancel_fail")) { // 取消关注品牌失败。
				Message msg = Message.obtain();
				msg.what = RESULT_CANCEL_FOCUS_FAIL;
				handler.sendMessage(msg);
			} else if (result.equals("oks")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_COUPON_OK;
				handler.sendMessage(msg);
			} else if (result.equals("fails")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_COUPON_FAIL;
				handler.sendMessage(msg);
			}
		}

		/**
		 * preTask 3, 4 and 5 choose the progress message. Any other value leaves what at 0, which
		 * matches no handler case.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Message msg = Message.obtain();
			if (preTask == 3) {
				msg.what = DO_FOCUS;
			} else if (preTask == 4) {
				msg.what = DO_CANCEL_FOCUS;
			}
			if(preTask == 5) {
				msg.what = DO_LOAD_COUPON;
			}
			handler.sendMessage(msg);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Set just before a Task is executed: 3 means follow, 4 unfollow and 5 load a coupon. The
	 * field is never reset afterwards.
	 */
	int preTask = 0;

	/**
	 * Bound to the main looper, so every case runs on the UI thread even when the message comes
	 * from a Task callback.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the branch-list progress text, then starts the Task that loads the branch
			// list.
			case DO_LOAD_SHOPLIST: {
				try {
					mypDialog.setMessage("正在获取同城分店列表...");
					mypDialog.show();
					task = new Task();
					task.execute(TASK_LOAD_SHOPLIST);
				} catch (Exception e) {
				}
			}
				break;
			case DO_LOAD_COUPON: {
				try {
					mypDialog.setMessage("正在获取优惠券详情...");
					mypDialog.show();
				} catch (Exception e) {
				}
			}
				break;
			case DO_FOCUS: { // 关注品牌。
				try {
					mypDialog.setMessage("正在发送关注请求...");
					mypDialog.show();
				} catch (Exception e) {

				}

			}
				break;
			case DO_CANCEL_FOCUS: { // 取消关注品牌。
				try {
					mypDialog.setMessage("正在发送取消关注请求...");
					mypDialog.show();
				} catch (Exception e) {

				}
			}
				break;
			case RESULT_LOAD_COUPON_OK: {
				try {
					// dismiss is used here, unlike the hide calls in the other cases, before the
					// coupon screen opens.
					mypDialog.dismiss();
					toCouponActivity();
				} catch (Exception e) {

				}
			}
				break;
			case RESULT_LOAD_COUPON_FAIL: {
				try {
					mypDialog.hide();
					changeListViewApperence(false, preView);
					Toast.makeText(BrandGoodsActivity.this, "获取优惠券详情失败！",
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {

				}
			}
				break;
			case RESULT_LOAD_SHOPLIST_OK: {
				try {
					mypDialog.hide();
				} catch (Exception e) {
				}
			}
				break;
			case RESULT_FOCUS_OK: { // 关注品牌成功。
				try {
					mypDialog.hide();
					// Marks the brand as followed in the shared object and sets isNeedLoadMyBrand
					// so that the followed-brands data is reloaded.
					brandDetail.setIsAttention(1);
					attention.setText("取消关注");
					ContextApplication.isNeedLoadMyBrand = true;
					Toast.makeText(BrandGoodsActivity.this, "关注品牌成功", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
				break;
			case RESULT_FOCUS_FAIL: { // 关注品牌失败。
				try {
					mypDialog.hide();
					Toast.makeText(BrandGoodsActivity.this, "关注品牌失败", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
				break;
			case RESULT_CANCEL_FOCUS_OK: { // 取消关注品牌成功。
				try {
					mypDialog.hide();
					// Reverses the follow case: the shared brand is marked as not followed and the
					// same reload flag is set.
					brandDetail.setIsAttention(0);
					attention.setText("关注");
					ContextApplication.isNeedLoadMyBrand = true;
					Toast.makeText(BrandGoodsActivity.this, "取消关注品牌成功", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
				}
			}
				break;
			case RESULT_CANCEL_FOCUS_FAIL: { // 取消关注品牌失败。
				try {
					mypDialog.hide();
					Toast.makeText(BrandGoodsActivity.this, "取消关注品牌失败", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
				break;
			case RESULT_FOCUS_CHAO: {
				try {
					mypDialog.hide();
					Toast.makeText(BrandGoodsActivity.this,
							"对不起，您最多只能关注15个品牌。",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
				break;
			// Hides the progress dialog and tells the user that no branch data could be fetched.
			case RESULT_LOAD_SHOPLIST_FAIL: {
				try {
					mypDialog.hide();
					AlertDialog mAlertDialog1 = new AlertDialog.Builder(
							BrandGoodsActivity.this)
							.setTitle("对不起")
							.setMessage("无法获取数据！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				} catch (Exception e) {
				}
			}
				break;
			}
		}
	};

	/**
	 * The progress dialog cannot be cancelled on its own, so Back reaches this listener, which
	 * hides the dialog and cancels a running Task with interruption. It returns true for every
	 * key, so the dialog consumes all keys.
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				try {
					mypDialog.hide();
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
						changeListViewApperence(false, preView);
					}
				} catch (Exception e) {
				}
				break;
			default: {
			}
			}
			return true;
		}
	}

	/**
	 * Drops references held by this page and by the application before finishing. All steps share
	 * one try block, so the first one that throws skips the rest; with no coupon list, for
	 * example, listAdapter is null.
	 */
	public void gcRes() {
		try {
			couponListView.destroyDrawingCache();
			couponListView = null;
			shopImage.destroyDrawingCache();
			shopImage = null;
			ContextApplication.shopDetail = null;
			listAdapter.clear();
			listAdapter = null;
			app = null;
			try {
				finalize();
			} catch (Throwable e) {
			}
		} catch (Exception e) {
		}
	}

	public void initDialog() {
		new AlertDialog.Builder(this).create();
		mypDialog = new ProgressDialog(this);
		// One spinner dialog serves every Task, and each handler case sets its message text before
		// showing it.
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		mypDialog.setMessage("正在获取同城分店列表...");
		mypDialog.setIndeterminate(false);// 设置进度条是否不明确
		mypDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
		mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}

	/**
	 * Returns "true" only when the reply has status 200, state "1" and at least one branch. Every
	 * other outcome returns "fail", and the branch list is stored on the application.
	 */
	public String getShopList() {
		String rs = "fail";
		httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse rss = httpConnect.getShopBranch(shopID + "");
			if (rss.getStatusLine().getStatusCode() == 200) {
				RequestOtherData data;
				JsonParser jsonParser = JsonParser.getInstance();
				data = jsonParser.getShopBranch(rss);
				if (data.getState().equals("1")) {
					app.shopBriefList = data.getShoplist();
					if (app.shopBriefList.getCount() > 0) {
						rs = "true";
					} else {
						if (contentList.size() == 0 && listAdapter != null) {
							rs = "fail";
						}
					}
				}
			} else {
				httpConnect = null;
			}
		} catch (Exception e) {
		}
		return rs;
	}

	public String doLoadCoupon() {
		// Starts as "fails" and becomes "oks" only when the tapped coupon's id appears in the shop
		// detail's coupon list.
		String rs = "fails";
		HttpConnectApi xd = HttpConnectApi.getInstance();
		try {
			HttpResponse rss = xd.getShopDetail(this, shopid + "", app.updataInfo.getClientCode(), app.updataInfo.getClientVersion());				
			if (rss.getStatusLine().getStatusCode() == 200) {
				ShopDetail mShopDetail;
				JsonParser jsonParser = JsonParser.getInstance();
				// The coupon that matches cid becomes the shared static coupon, and the shop's
				// name, address, telephone and location are copied onto it for the coupon screen.
				mShopDetail = jsonParser.getshopdetail(rss, shopid, "", "");
				if (mShopDetail.getState().equals("1")) {
					int i = 0;
					for (i = 0; i < mShopDetail.getCouponList().getCount(); i++) {
						if (mShopDetail.getCouponList().getItem(i).getId() == cid) {
							ContextApplication.coupon = mShopDetail.getCouponList()
									.getItem(i);
							ContextApplication.coupon.setShopName(mShopDetail.getName());
							ContextApplication.coupon.setShopAdress(mShopDetail.getAddress());
							ContextApplication.coupon.setTelephone(mShopDetail.getTelephone());
							ContextApplication.coupon.setLl(mShopDetail.getLl());
							rs = "oks";
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return rs;
	}

	/**
	 * Sends the brand id as a one-element array. A parsed result of 1 means followed, 2 means the
	 * follow limit was reached, and anything else means failure.
	 */
	public String doFocus() {
		String rs = "focus_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {
			int[] sid = new int[1];
			sid[0] = brandDetail.getId();
			HttpResponse rss = httpConnect.addAttention(sid);
			if (rss.getStatusLine().getStatusCode() == 200) {
				JsonParser xjp = JsonParser.getInstance();
				int r = xjp.getAddAttention(rss);
				if (r == 1) {
					rs = "focus_true";
				} else if (r == 2) { // 最多只能关注15个品牌。
					rs = "focus_chao";
				}
			}
			httpConnect = null;
		} catch (Exception e) {
		}
		return rs;
	}

	/**
	 * Uses the same parser as doFocus; only a result of 1 counts as a successful unfollow.
	 */
	public String cancelFocus() {
		String rs = "cancel_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse rss = httpConnect.cancelAttention(brandDetail.getId());
			if (rss.getStatusLine().getStatusCode() == 200) {
				JsonParser xjp = JsonParser.getInstance();
				int r = xjp.getAddAttention(rss);
				if (r == 1) {
					rs = "cancel_true";
				}
			}
			httpConnect = null;
		} catch (Exception e) {
		}
		return rs;
	}
	
	
	/*******************************************************************************************************/
	/***********************************人人分享*************************************************************/
	/*******************************************************************************************************/
	
	public void saveUserInfo(int type, String uid, String pwd) {
		// Opens the account database at version 1, creates the account table if it is missing and
		// inserts one row with two empty fields and a flag of 1.
		try {
			AccountInfoDB dbDb = new AccountInfoDB(this, "Taltato", 1);
			dbDb.openWrite();
			if (!dbDb.isTableExits(AccountInfoDB.TABLE_ACCOUNT)) {
				dbDb.createTable();
			}
			dbDb.insertItem(type, uid, pwd, "", "", 1);
			dbDb.close();
		} catch (Exception e) {
		}
	}

}
