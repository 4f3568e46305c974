/*
 * Shows one coupon, taken from the shared ContextApplication.coupon, and lets the user claim, use
 * or delete it, open its brand or purchase page, share it, call or map the shop, and view a large
 * image. setCouponInfo reads the coupon, the "frompage" extra and the local coupon database, and
 * sets payState and flag, which decide what the main button does. Network work runs in Task, an
 * AsyncTask that picks its job from a string key; its result string is turned into a Handler
 * message, which drives the progress dialog, alerts and button changes. Callers set preTask before
 * each execute to choose the progress message.
 */
package com.taltato.activity.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.shop.BrandGoodsActivity;
import com.taltato.activity.shop.ShopActivity;
import com.taltato.activity.view.SharePopuDialog;
import com.taltato.activity.view.WebViews;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.AccountInfoDB;
import com.taltato.database.dataoperate.CouponDB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.CouponList;
import com.taltato.object.baseobject.Coupon;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.object.requestobject.RenrenData;
import com.taltato.object.requestobject.RequestGetCouponData;
import com.taltato.utils.DabaseOperateUtils;
import com.taltato.utils.Utility;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class CouponActivity extends Activity implements android.view.View.OnClickListener{
	public ContextApplication app;
	private ImageButton tabAround, tabMycoupon, tabCard, tabOther, tabSet;
	private TextView couponName, couponDes, couponCode,couponCc;
	private TextView couponEndTime, couponAddress, shopName, couponFrom;
	Button back;
	private Button map, call, share;
	private ImageView from;
	private Button get;
	private ImageView couponImage;
	private Coupon coupon;

	/**
	 * Mode of the main button: 0 sends clicks to operateCoupon (claim, use or delete), 1 loads the
	 * brand detail and opens the brand screen.
	 */
	public int flag = 0;

	private String shopId;

	/**
	 * Holds the last Task that was stored here, so the dialog's back key can cancel it; tasks
	 * started inline in setCouponInfo are not stored.
	 */
	public Task task;

	public static final String tmpPath = "/data/data/com.taltato.activity/";
	
	private final static String  IMAGE = "image1";
	
	private final static int ALERT_POSITIONING = 1;
	private final static int ALERT_LOADING = 2;
	private final static int RESULT_GET_COUPON_OK = 5;
	private final static int RESULT_GET_COUPON_FAIL = 6;
	private final static int RESULT_GET_COUPON_NO = 7;
	
	private final static int ALERT_IMAGE = 8;
	private final static int RESULT_LOAD_SHOPDETAIL_FAIL = 17;
	private final static int RESULT_LOAD_SHOPDETAIL_OK = 16;
	private final static int RESULT_LOAD_IMAGE_OK = 18;
	private final static int RESULT_LOAD_IMAGE_FAIL = 19;
	private final static int RESULT_USE_0 = 25;
	private final static int RESULT_USE_1 = 26;
	private final static int RESULT_USE_2 = 27;
	private final static int RESULT_USE_3 = 28;
	private final static int RESULT_BRAND_OK = 35;
	private final static int RESULT_BRAND_FAIL = 36;
	private final static int ALERT_CHECK = 33;
	
	private HttpConnectApi httpConnect;
	private final static String TASK_GET_COUPON = "getcoupon";
	private final static String TASK_LOAD_SHOPDETAIL = "loadshopdetail";
	private final static String TASK_USE_COUPON = "usecoupon";
	private final static String TASK_Brand = "brand";
	
	int brandID;

	/**
	 * One spinner dialog shared by every task; the Handler swaps its message before each show, so
	 * only one progress state is visible at a time.
	 */
	private ProgressDialog mypDialog;

	File tmpFile;

	/**
	 * True only when the "frompage" extra is "mycouponactivity", meaning the coupon is already in
	 * the user's list, so the button offers use or delete instead of claiming.
	 */
	private boolean canDelete = false;

	/**
	 * Action of the main button in operateCoupon: -1 claim from the server, 0 use (redeem) the
	 * claimed coupon, 1 delete it locally and remotely.
	 */
	int payState = 0;
	/**
	 * Kept so onActivityResult can return the share login result to the same share dialog the user
	 * opened.
	 */
	SharePopuDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A custom title feature must be requested before setContentView, and setFeatureInt can
		// only fill it in after the layout is set, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.coupon);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		
		app = (ContextApplication) getApplication();

		LinearLayout d = (LinearLayout) findViewById(R.id.coupon_page);
		d.setOnClickListener(this);
		
		coupon = new Coupon();

		initView();
		setCouponInfo();

	}
	
	public void initView() {
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		couponName = (TextView) findViewById(R.id.couponname);
		couponFrom = (TextView) findViewById(R.id.coupon_from);
		from = (ImageView) findViewById(R.id.fromicon);

		shopName = (TextView) findViewById(R.id.shopname);
		couponDes = (TextView) findViewById(R.id.coupon_detail);
		couponEndTime = (TextView) findViewById(R.id.coupon_end_time);
		couponAddress = (TextView) findViewById(R.id.shopadd);
		couponImage = (ImageView) findViewById(R.id.coupon_image);
		couponCode = (TextView) findViewById(R.id.coupon_code);
		couponCc = (TextView) findViewById(R.id.coupon_cc);

		get = (Button) findViewById(R.id.coupon_get);
		call = (Button) findViewById(R.id.coupon_call);
		share = (Button) findViewById(R.id.coupon_share);
		map = (Button) findViewById(R.id.coupon_map);
		
		get.setOnClickListener(this);
		couponFrom.setOnClickListener(this);
		from.setOnClickListener(this);
		call.setOnClickListener(this);
		map.setOnClickListener(this);
		couponImage.setOnClickListener(this);
		
		tabAround = (ImageButton) findViewById(R.id.coupon_around);
		tabMycoupon = (ImageButton) findViewById(R.id.coupon_mycoupon);
		tabCard = (ImageButton) findViewById(R.id.coupon_card);
		tabOther = (ImageButton) findViewById(R.id.coupon_other);
		tabSet = (ImageButton) findViewById(R.id.coupon_set);
		// prePage is the tab this screen was opened from; its tab is shown as selected, and only
		// from tab 2 are the unique code views made visible.
		switch (app.prePage) {
		case 1:
			tabAround.setSelected(true);
			break;
		case 2:
			tabMycoupon.setSelected(true);
			couponCode.setVisibility(View.VISIBLE);
			couponCc.setVisibility(View.VISIBLE);
			break;
		case 3:
			tabCard.setSelected(true);
			break;
		case 4:
			tabOther.setSelected(true);
			break;

		default:
			break;
		}
		tabAround.setOnClickListener(this);
		tabMycoupon.setOnClickListener(this);
		tabCard.setOnClickListener(this);
		tabOther.setOnClickListener(this);
		tabSet.setOnClickListener(this);
		// The dialog is not cancelable, so the back key reaches DialogOnKeyListener, which hides
		// it and cancels the stored task.
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在定位...");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
		
		mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}
	public void setCouponInfo() {
		try {

			// Replaces the empty Coupon made in onCreate; any exception from here on (for example
			// a null coupon) skips all remaining setup and leaves the views blank.
			coupon = ContextApplication.coupon;

			shopId = coupon.getShopId() + "";

			TextView title = (TextView) findViewById(R.id.title);

			// Type "0" with ty other than 5 is handled as a claimable coupon; every other case is
			// shown as a promotion whose button either opens a brand or is hidden.
			if (coupon.getType().equals("0")&&coupon.getTy()!=5) {
				title.setText("优惠券信息");
				if (app.prePage == 2) {
					couponCode.setText(coupon.getUniqueCode());
				}
				
               try {
            	   // With no extra, getStringExtra returns null and equals throws; the empty catch
            	   // then leaves canDelete false, so the coupon is treated as not yet claimed.
            	   String fromPage = getIntent().getStringExtra("frompage");
   				if (fromPage.equals("shopactivity")) {
   					canDelete = false;
   				} else if (fromPage.equals("mycouponactivity")) {
   					canDelete = true;
   				}
			} catch (Exception e) {
			}

				// -1 means the local database has no record of this coupon (it is also returned on
				// error); any other value is passed to the branches below.
				int state = isSaveCoupon();
				if (!canDelete) {
					// A remaining count that does not parse as an integer throws here and skips
					// the rest of the setup through the outer catch.
					if (Integer.parseInt(coupon.getRemaindNum()) <= 0) {
						get.setText("已领空");
						get.setTextColor(Color.parseColor("#636363"));
						get.setBackgroundResource(R.drawable.yilingqu);
						get.setClickable(false);
					}else{
						// Not saved and stock left: the button claims (payState -1), and a browse
						// event is reported in the background with no progress dialog, since
						// preTask 3 matches no alert in onPreExecute.
						if (state == -1) {
							get.setBackgroundResource(R.drawable.get_selector);
							
							preTask = 3;
							new Task().execute("browes");
							
							payState = -1;
						} else {
							get.setText("已领取");
							get.setBackgroundResource(R.drawable.yilingqu);
							get.setTextColor(Color.parseColor("#636363"));
							get.setClickable(false);
						}
					}
					
				} else {
					// From the user's list: state 0 with a due value of zero or less is marked
					// used at once (button becomes delete); state 0 otherwise offers use; any
					// other state offers delete.
					if (state == 0) {
						  if (coupon.getDueData() <= 0) {
								changePayCouponState();
						  }else{
							  get.setText(" 使 用 ");
							  payState = 0;
						  }
					} else {
						
						get.setText(" 删 除 ");
						payState = 1;
					}
					   
					
				}
			} else {
				
				
				// The title is set first and then replaced when ty is 5; only that case shows the
				// link to the coupon's source page.
				title.setText("优惠活动");
				if (coupon.getTy()==5) {
					title.setText("优惠券");
					couponFrom.setVisibility(View.VISIBLE);
					from.setVisibility(View.VISIBLE);
					couponFrom.setText("去 " + coupon.getFrom() + " 看看");
				}

				// The brand button is shown only when the coupon has a brand id and brands are
				// switched on app-wide; otherwise the main button is hidden.
				if (coupon.getBid() != 0&&ContextApplication.isShowBrand) {
					
					get.setText("进入品牌");
					
					flag = 1;
				} else {
					
					flag = 0;
					
					get.setVisibility(View.GONE);
				}

			}
			
			if (coupon != null) {
				share.setVisibility(View.VISIBLE);
				share.setOnClickListener(this);
				couponName.setText(coupon.getName());
				couponName.setSelected(true);
				couponDes.setText(coupon.getDetail());
				shopName.setText(coupon.getShopName());
				couponAddress.setText(coupon.getShopAdress());
				try {
					couponEndTime.setText(coupon.getUseEndTimeShow());
				} catch (Exception e) {
				}

				// Reuses the image the previous screen left in app.shopImage; otherwise it is
				// downloaded with preTask 7, which shows no dialog, and onPostExecute sets it
				// directly.
				if (app.shopImage != null) {
					couponImage.setImageDrawable(app.shopImage);
					app.shareImage = app.shopImage;
				} else {

					preTask = 7;
					new Task().execute("image");

				}

				// An empty phone number disables calling and shows the greyed button; a null
				// number would throw and skip the map setup after it.
				if (coupon.getTelephone().equals("")) {
					call.setClickable(false);
					call.setBackgroundResource(R.drawable.bt_tel1);
				}
				
				ContextApplication.map_ll = coupon.getLl();
				
				// Location strings shorter than 4 characters are treated as missing, so the map
				// button is disabled.
				if (ContextApplication.map_ll.length()<4) {
					map.setClickable(false);
					map.setBackgroundResource(R.drawable.bt_map1);
				}

			}
		} catch (Exception e) {
			
		}
	}

	

	/**
	 * Clears the cached shop image so the shop screen loads its own, and uses request code 1 so an
	 * "exit" result from it is passed back up by onActivityResult.
	 */
	public void changeToShopActivity() {

		try {
			
			app.shopImage = null;
			app.setAroundIndex(1);
			
			Intent intent = new Intent();
			intent.setClass(this, ShopActivity.class);
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			new AlertDialog.Builder(this).setTitle("对不起")
			.setMessage("无法获取该商店详细信息！").setPositiveButton("确定", null)
			.show();
		}
		
	}

	/**
	 * Request code 1 as for the shop screen: if the brand screen returns "exit", this screen
	 * closes too.
	 */
	public void toBrand() {

		Intent intent = new Intent();
		intent.setClass(this, BrandGoodsActivity.class);
		startActivityForResult(intent, 1);

	}
	/* 跳转购买 */
	public void toBuy() {
		try {
		// from = 1 is set in the shared context before the web view opens with the coupon's URL.
		ContextApplication.from = 1;
		Intent intent = new Intent();
		intent.setClass(this, WebViews.class);
		intent.putExtra("URL", coupon.getUrl());
		startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Every tab button returns RESULT_OK with state "exit", so callers that follow the same
		// onActivityResult pattern also close back to the main tab host.
		Bundle bd = new Bundle();
		bd.putString("state","exit");   
		Intent it = new Intent();   
		it.putExtras(bd);   
		switch (v.getId()) {
		case R.id.back:
		finish();
		break;
		case R.id.coupon_around:

			// Clicking the tab the user came from does nothing; any other tab switches the main
			// tab host and closes this screen.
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
			if (app.prePage != 3) {
				MainActivity.tabhost.setCurrentTab(2);
				
				setResult(RESULT_OK, it); 
				finish();
			}

			break;

		case R.id.coupon_other:
			if (app.prePage != 4) {
				MainActivity.tabhost.setCurrentTab(3);
				
				setResult(RESULT_OK, it); 
				finish();
			}

			break;
		case R.id.coupon_set:
			
				// The settings tab has no prePage check, so it always switches and closes.
				MainActivity.tabhost.setCurrentTab(4);
				
				setResult(RESULT_OK, it); 
				finish();
		

			break;
			
		case R.id.coupon_image:
			
			// preTask 44 makes onPreExecute show the "loading large image" dialog before the
			// download starts.
			preTask = 44;
		    task= new Task();
			task.execute(IMAGE);
			
			break;
		case R.id.coupon_get:
			
			// flag was fixed in setCouponInfo; the brand path shows the loading dialog (preTask 0)
			// while the brand detail is fetched.
			if (flag == 0) {
				
				operateCoupon();
				
			} else {

				preTask = 0;
			    task= new Task();
				task.execute(TASK_Brand);
				
			}
			
			
			break;
		case R.id.coupon_call:

			call();

			break;
		case R.id.coupon_map:

			Commen.map(this, coupon.getShopName());

			break;
			
         case R.id.coupon_share:
			
        	 try{
        	 // A null coupon or any failure building the share dialog is swallowed, so nothing
        	 // appears.
        	 String content = coupon.getDetail();
			dialog = SharePopuDialog.getInstance(this,
					this, content, coupon, SharePopuDialog.COUPON_PAGE);
			
			dialog.shareSelectDialog();
        	 }catch(Exception e){
        		 
        	 }
			
			break;
		case R.id.coupon_from:
		case R.id.fromicon:
			toBuy();
			break;
		

		default:
			break;
		}

	}
	/**
	 * Set by getLargeImage on the background thread and read by openLargerImage on the main thread
	 * after RESULT_LOAD_IMAGE_OK.
	 */
	Drawable large = null;
	/**
	 * Shows large in a full-screen popup; tapping anywhere on the popup's root view dismisses it.
	 */
	private void openLargerImage( ) {
		try{
    	LayoutInflater layoutInflater  = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		ViewGroup menuView = (ViewGroup) layoutInflater.inflate(  
		R.layout.largeimage, null , true  );
		ImageView image = (ImageView) menuView.findViewById(R.id.image);
		image.setImageDrawable(large);
		final PopupWindow popupWindow = new PopupWindow(menuView,  
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true ); 
		menuView.setOnClickListener(new View.OnClickListener()
		{  

			public void onClick(View v)      {
				popupWindow.dismiss();
			}
		});
		// Without a background drawable, a PopupWindow on older Android versions does not dismiss
		// on back or outside touches.
		popupWindow.setBackgroundDrawable( new BitmapDrawable()); 
        
		popupWindow.setAnimationStyle(R.style.PopupAnimation);  
        popupWindow.showAtLocation( (View) findViewById(R.id.coupon_page) , Gravity.CENTER, 0, 0);  
        popupWindow.update(); 
    	}catch(Exception e){
    		
    	}
	}

	/**
	 * Handles keys for the non-cancelable progress dialog: back hides it and cancels task if it is
	 * running; a null or finished task is ignored through the catch.
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				try {
					mypDialog.hide();
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
				} catch (Exception e) {
				}

			}
			// Returning true for every key stops any key from reaching the dialog's default
			// handling.
			return true;

		}

	}

	
	/**
	 * Bound to the main looper, so every UI change for a task result runs on the UI thread, one
	 * message after another.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ALERT_POSITIONING:
				mypDialog.show();
				break;
			case ALERT_IMAGE:
				mypDialog.setMessage("正在载入大图...");
				mypDialog.show();
				break;
			case ALERT_LOADING:
				mypDialog.setMessage("数据载入中...");
				mypDialog.show();
				break;
			case ALERT_CHECK:
				mypDialog.setMessage("正在查询优惠券有效性...");
				mypDialog.show();
				break;
			case RESULT_LOAD_SHOPDETAIL_OK:
				mypDialog.hide();
				changeToShopActivity();
				break;
			case RESULT_LOAD_SHOPDETAIL_FAIL:
				mypDialog.hide();
				Toast.makeText(CouponActivity.this, "无法获取大图", Toast.LENGTH_SHORT).show();
				break;
			case RESULT_LOAD_IMAGE_FAIL:
				mypDialog.hide();
				new AlertDialog.Builder(CouponActivity.this).setTitle("对不起")
						.setMessage("无法查看大图！").setPositiveButton("确定", null).show();
				break;
			case RESULT_LOAD_IMAGE_OK:
				mypDialog.hide();
				openLargerImage();
				break;

			// Claim succeeded: the coupon (its unique code and owner already set by getCoupon) is
			// marked unused, added to the recent list, saved locally, its large image is fetched
			// ahead of time, and the user's list is flagged for refresh.
			case RESULT_GET_COUPON_OK:
				mypDialog.hide();
				new AlertDialog.Builder(CouponActivity.this).setTitle("提示")
						.setMessage("领取成功,已保存到“我的券”里。").setPositiveButton("确定", null).show();
				coupon.setUseState(0);

				changeLastestCouponID(1, coupon.getId());
				CouponList couponlist = new CouponList();
				couponlist.addItem(coupon);
				DabaseOperateUtils.saveCoupon(CouponActivity.this, CouponActivity.this, couponlist);
				
			    Commen.getlargerImage(coupon.getImage_url());
				
				ContextApplication.isNeedRefreshMyCoupon = true;

				get.setText("已领取");
				get.setBackgroundResource(R.drawable.yilingqu);
				get.setTextColor(Color.parseColor("#636363"));
				get.setClickable(false);
				break;
			case RESULT_GET_COUPON_FAIL:
				mypDialog.hide();
				new AlertDialog.Builder(CouponActivity.this).setTitle("对不起")
						.setMessage("无法领取优惠券，请重新领取！").setPositiveButton("确定", null).show();
				break;
			case RESULT_GET_COUPON_NO:
				mypDialog.hide();
				new AlertDialog.Builder(CouponActivity.this).setTitle("对不起")
						.setMessage("该优惠券已被领完毕，无法领取！").setPositiveButton("确定", null).show();
				break;
			// Server state 0, or any failure in useCoupon, lands here; the coupon is left
			// unchanged.
			case RESULT_USE_0:
				mypDialog.hide();
				new AlertDialog.Builder(CouponActivity.this).setTitle("对不起")
						.setMessage("该优惠券无法使用！").setPositiveButton("确定", null).show();
				break;
			// States 1, 2 and 3 all end in changePayCouponState, which marks the coupon used and
			// turns the button into delete.
			case RESULT_USE_1:
				mypDialog.hide();
				new AlertDialog.Builder(CouponActivity.this).setTitle("恭喜您")
						.setMessage("该优惠券有效，使用成功！").setPositiveButton("确定", null).show();
				changePayCouponState();
				break;
			case RESULT_USE_2:
				mypDialog.hide();
				new AlertDialog.Builder(CouponActivity.this).setTitle("提示")
						.setMessage("该优惠券已被使用").setPositiveButton("确定", null).show();
				changePayCouponState();
				break;
			case RESULT_USE_3:
				mypDialog.hide();
				new AlertDialog.Builder(CouponActivity.this).setTitle("提示")
						.setMessage("该优惠券已过期，不能使用").setPositiveButton("确定", null).show();
				changePayCouponState();
				break;
			case RESULT_BRAND_OK:
				mypDialog.hide();
				toBrand();
				break;
			case RESULT_BRAND_FAIL:
				mypDialog.hide();
				new AlertDialog.Builder(CouponActivity.this).setTitle("对不起")
						.setMessage("进入品牌详情失败！").setPositiveButton("确定", null).show();
				break;
			}
		}

	};

	/**
	 * Picks the progress message in onPreExecute: 0 loading, 6 validity check, 44 large image; any
	 * other value (3 for browse, 7 for the thumbnail) shows none.
	 */
	int preTask = 0;

	
	/**
	 * Runs one job per execute, chosen by the string key; each job method returns a status string
	 * that onPostExecute turns into a Handler message.
	 */
	private class Task extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// "image" loads the thumbnail and IMAGE ("image1") loads the large image; an unknown
			// key returns "" and so triggers nothing.
			return params[0].equals(TASK_LOAD_SHOPDETAIL) ?
					getShopDetailInfo()
					: params[0].equals(TASK_USE_COUPON) ?
							useCoupon()
							: params[0].equals(TASK_GET_COUPON) ?
									getCoupon() : params[0].equals("image")?getShopImage():params[0].equals("browes")?browesCoupon() : params[0].equals(IMAGE)?getLargeImage() : params[0].equals(TASK_Brand) ? doLoadBrandDetail() : "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread but still posts to the handler, so dialogs and alerts run in
			// the next message. Strings not listed here, such as "" from browesCoupon or
			// "image_fail", do nothing.
			if (result.equals("shopdetail_fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPDETAIL_FAIL;
				handler.sendMessage(msg);
			} else if (result.equals("shopdetail_success")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPDETAIL_OK;
				handler.sendMessage(msg);
			} else if (result.equals("getcoupon_fail")) {

				Message msg = Message.obtain();
				msg.what = RESULT_GET_COUPON_FAIL;
				handler.sendMessage(msg);
			} else if (result.equals("getcoupon_success")) {

				Message msg = Message.obtain();
				msg.what = RESULT_GET_COUPON_OK;
				handler.sendMessage(msg);
			} else if (result.equals("getcoupon_no")) {
				Message msg = Message.obtain();
				msg.what = RESULT_GET_COUPON_NO;
				handler.sendMessage(msg);
			}else if(result.equals("image_ok")){
				
				
				try {
					if (couponImage != null) {
						couponImage.setImageDrawable(app.shopImage);
					}
				} catch (Exception e) {
				}
				
				
			}else if (result.equals("use_0")) {
				Message msg = Message.obtain();
				msg.what = RESULT_USE_0;
				handler.sendMessage(msg);
			} else if (result.equals("use_1")) {
				Message msg = Message.obtain();
				msg.what = RESULT_USE_1;
				handler.sendMessage(msg);
			} else if (result.equals("use_2")) {
				Message msg = Message.obtain();
				msg.what = RESULT_USE_2;
				handler.sendMessage(msg);
			} else if (result.equals("use_3")) {
				Message msg = Message.obtain();
				msg.what = RESULT_USE_3;
				handler.sendMessage(msg);
			}else if (result.equals("large_fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_IMAGE_FAIL;
				handler.sendMessage(msg);
			}else if (result.equals("large_ok")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_IMAGE_OK;
				handler.sendMessage(msg);
			} else if (result.equals("brand_ok")) {

				Message msg = Message.obtain();
				msg.what = RESULT_BRAND_OK;
				handler.sendMessage(msg);
			} else if (result.equals("brand_fail")) {

				Message msg = Message.obtain();
				msg.what = RESULT_BRAND_FAIL;
				handler.sendMessage(msg);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The alert is posted rather than shown directly, so the dialog appears only after
			// onPreExecute returns, just as doInBackground starts.
			if (preTask == 0) {
				Message msg = Message.obtain();
				msg.what = ALERT_LOADING;
				handler.sendMessage(msg);
			}
			if (preTask == 6) {
				Message msg = Message.obtain();
				msg.what = ALERT_CHECK;
				handler.sendMessage(msg);
			}
			if (preTask == 44) {
				Message msg = Message.obtain();
				msg.what = ALERT_IMAGE;
				handler.sendMessage(msg);
			}

		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}
	/* 保存用户信息 */
	public void saveUserInfo(int dta, String nick, String session_key,
			String session_secret, String uid) {
		try {
			AccountInfoDB dh = new AccountInfoDB(this, "Taltato", 1);
			dh.openWrite();
			if (!dh.isTableExits(AccountInfoDB.TABLE_ACCOUNT)) {
				dh.createTable();
			}
			dh.insertItem(dta, nick, session_key, session_secret, uid, 1);
			dh.close();
		} catch (Exception e) {

		}

	}
	/* 获取优惠券 */
	public String getCoupon() {

		// Defaults to failure; only a 200 reply whose parsed state is "1" gives success and "-1"
		// gives "getcoupon_no". Other states, other HTTP codes and exceptions stay
		// "getcoupon_fail".
		String result = "getcoupon_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {

			HttpResponse response = httpConnect.getCoupon(this,
					app.updataInfo.getClientCode(),
					coupon.getId() + "", coupon.getType(), coupon
							.getShopId()
							+ "", app.updataInfo.getClientVersion(),ContextApplication.user_ll);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JsonParser jsonParser = JsonParser.getInstance();
				RequestGetCouponData requestGetCouponData = jsonParser
						.getCoupon(response);
				if (requestGetCouponData.getState().equals("1")) {
					result = "getcoupon_success";
					// The unique code is stored on the shared coupon object here, on the
					// background thread, before the handler saves it locally.
					coupon.setUniqueCode(requestGetCouponData.getCode());
					// A bound, active user gets the coupon under their own account and it is
					// shared. Otherwise it is stored under TALTATO_ID with user type "0".
					if (ContextApplication.bindUser != null&&ContextApplication.isUserActivity) {
						
						coupon.setUserID(ContextApplication.bindUser.getEuid());
						coupon.setUserType(ContextApplication.bindUser
								.getEutype() + "");
						app.shareImage = app.shopImage;
						SharePopuDialog.share(this, coupon);
					} else {
						coupon.setUserID(ContextApplication.TALTATO_ID);
						coupon.setUserType("0");
					}

				} else if (requestGetCouponData.getState().equals("-1")) {
					result = "getcoupon_no";
				}

			}
		} catch (Exception e) {
			result = "getcoupon_fail";
		}

		return result;
	}
	public String doLoadBrandDetail() {
		// Succeeds only on a 200 reply whose parsed brand detail is non-null; the detail is stored
		// statically for the brand screen to read.
		String result = "brand_fail";
		try {
			httpConnect = HttpConnectApi.getInstance();
			HttpResponse response = httpConnect.getBrandDetail(coupon.getBid(),
					1);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JsonParser jsonParser = JsonParser.getInstance();
				ContextApplication.brandDetail = jsonParser
						.getBrandDetail2(response);
				if (ContextApplication.brandDetail != null) {
					result = "brand_ok";
				}
			}
		} catch (Exception e) {

		}
		return result;
	}
	/* 消费优惠券 */
	public String useCoupon() {

		// Maps the parsed state 0 to 3 to "use_0" to "use_3"; any other state, a non-200 reply or
		// an exception stays "use_0".
		String result = "use_0";
		httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect.useCoupon(coupon
					.getUniqueCode(), coupon.getId());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JsonParser jsonParser = JsonParser.getInstance();
				int state = jsonParser.getUseCoupon(response);
				if (state == 0) {
					result = "use_0";
				} else if (state == 1) {
					result = "use_1";
				} else if (state == 2) {
					result = "use_2";
				} else if (state == 3) {
					result = "use_3";
				}
			}
		} catch (Exception e) {
		}

		return result;
	}
	
	/* 浏览优惠券 */
	public String browesCoupon() {

		// Reports the view and ignores both the reply and any failure; the empty result makes
		// onPostExecute do nothing.
		String result = "";
		httpConnect = HttpConnectApi.getInstance();
		try {
			httpConnect.browseCoupon(this, coupon.getId() + "", coupon.getType(), coupon.getShopId()+"", app.updataInfo.getClientCode(), app.updataInfo.getClientVersion());
			
		} catch (Exception e) {
		}

		return result;
	}
	public String getShopDetailInfo() {

		// On state "1" the parsed detail is published statically with the coupon's shop image URL;
		// shopId must parse as an integer or the catch returns failure.
		String result = "shopdetail_fail";
		httpConnect = HttpConnectApi.getInstance();
		ShopDetail shopDetail = new ShopDetail();
		try {

			HttpResponse response = httpConnect.getShopDetail(this, shopId,
					app.updataInfo.getClientCode(), app.updataInfo.getClientVersion());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JsonParser jsonParser = JsonParser.getInstance();
				shopDetail = jsonParser.getshopdetail(response,
						Integer.parseInt(shopId), coupon.getDistance(),
						coupon.getShopIma());
				if (shopDetail.getState().equals("1")) {
					ContextApplication.shopDetail = shopDetail;
					ContextApplication.shopDetail.setImage_url(coupon.getShopIma());
					result = "shopdetail_success";

				}
			}
		} catch (Exception e) {

		}

		return result;
	}
	/**
	 * Downloads the mobile-size image and stores it as both the shop and share image for the
	 * activity and SharePopuDialog; URLs shorter than 3 characters are skipped and return
	 * "image_fail".
	 */
	public String getShopImage() {

		String result = "image_fail";
		 try {
			if (coupon.getImage_url().length()>=3) {
				String imageUrl = "http://img1.coupons.example/upload/image/coupon/mobile/"
						+ coupon.getImage_url();
				InputStream i = null;
				Drawable d = null;
				try {
					URL m = new URL(imageUrl);
					i = (InputStream) m.getContent();
					d = Drawable.createFromStream(i, "src");

				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed decode returns "image_fail" after closing any open stream; the stream
				// is only closed once the drawable has been stored.
				if (d == null) {
					if (i != null) i.close();
					result = "image_fail";
				} else {
					app.shopImage = d;
					app.shareImage = d;
					i.close();
					result = "image_ok";
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * First tries the local cache file "taltato/cache/l" plus the picture file name. On a miss, it
	 * downloads the "web" version and saves it under that same name for next time.
	 */
	public String getLargeImage() {

		String result = "large_fail";
		 try {
			if (coupon.getImage_url().length()>=3) {
				String imageUrl = "http://img1.coupons.example/upload/image/coupon/web/"
						+ coupon.getImage_url();
				InputStream i = null;
				Drawable d = null;
				try {
					// The cache key is "l" plus the picture file name, so large images do not
					// overwrite smaller copies cached under the bare file name.
					if (!imageUrl.equals("")) {
						d = Utility.readImage("l"+Utility.getPictureFileName(coupon.getImage_url()));
						

					}
				} catch (Exception e) {
				}
				if (d==null) {
					try {
						URL m = new URL(imageUrl);
						i = (InputStream) m.getContent();
						d = Drawable.createFromStream(i, "src");
						if (!coupon.getImage_url().equals("")) {
							Utility.saveImage("l"+Utility.getPictureFileName(coupon.getImage_url()), d);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// loaded from the local cache, no stream to close
					result = "large_ok";
				}
				// For a cache hit i is still null, so i.close() throws after large is set; the
				// outer catch keeps the "large_ok" already set, so the image is still shown.
				if (d == null) {
					if (i != null) i.close();
					result = "large_fail";
				} else {
					large = d;
					i.close();
					result = "large_ok";
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
/* 保存优惠券 */
	public void saveCoupon() {
		// Inserts the coupon locally, updates the button to match canDelete, then saves the
		// coupon's image; a failure at any step skips the steps after it.
		try {
			CouponList couponlist = new CouponList();
			couponlist.addItem(coupon);
			DabaseOperateUtils.insertCoupon(this, couponlist);
			if (canDelete) {
				get.setText(" 删 除 ");
			} else {
				get.setText("已领取");
				get.setBackgroundResource(R.drawable.yilingqu);
				get.setTextColor(Color.parseColor("#636363"));
				get.setClickable(false);
			}
			
			DabaseOperateUtils.saveCouponImage(coupon, CouponActivity.this);

		} catch (Exception e) {

		}
	}
/* 删除优惠券图片 */
	public void deleteCouponImage() {
		try {

			// Runs only for URLs longer than 12 characters and when an image was loaded; the file
			// name drops the first 7 and last 4 characters, so for a 20-character URL it is
			// characters 7 to 15.
			if (coupon.getImage_url().length() > 12 && app.shopImage != null) {
				String fileNameString = coupon.getImage_url().substring(7,
						coupon.getImage_url().length() - 4);
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					File file = new File(Environment
							.getExternalStorageDirectory(), "taltato/"
							+ fileNameString);
					if (file.exists()) {
						file.delete();
					}

				}
			}
		} catch (Exception e) {

		}
	}
/* 修改付费券的使用操作状态 */
	public void changePayCouponState() {
		try {

			// Updates the in-memory state and the button before the database, so even if the
			// database write fails the button already offers delete.
			payState = 1;
			get.setText(" 删 除 ");
			CouponDB dh = new CouponDB(this, "Taltato", 1);
			dh.openWrite();
			if (!dh.isTableExits(CouponDB.TABLE_MYCOUPON)) {
				dh.createTable();
			}
			coupon.setUseState(1);
			dh.updateItem(coupon);
			dh.close();

		} catch (Exception e) {

		}

	}
	
	
	/* 操作优惠券*/
	public void operateCoupon() {
		try {
			// Creates the coupon table if needed before any branch runs; every branch only shows a
			// dialog or starts a task, and the table is closed at the end.
			CouponDB dh = new CouponDB(this, "Taltato", 1);
			dh.openWrite();
			if (!dh.isTableExits(CouponDB.TABLE_MYCOUPON)) {
				dh.createTable();
			}

			/* 如果从收藏界面跳转到优惠券详情界面，则领取优惠券，从我的券点击进来，则删除优惠券 */

			
			if (coupon != null) {

				// A claim is refused only when the remaining count is the exact string "0"; from
				// the user's list the stock is not checked.
				if (canDelete || !coupon.getRemaindNum().equals("0")) {

					
					// Deleting asks for confirmation; the steps inside run in order, and a failure
					// in any step skips the rest, including finish.
					if (payState == 1) {
						new AlertDialog.Builder(this)
								.setTitle("提示")
								.setMessage("确定删除吗？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												try {
	
													/* 移除最新领取编号 */
													Commen.changeLastestCouponID(app, 0, coupon
															.getId());
													/* 删除优惠券 */
													Commen.deleteCoupon(coupon.getId()+"", coupon.getUserType(), coupon.getUserID(), coupon.getUniqueCode());
													/* 从本地数据库删除，并恢复剩余券数 */
													CouponDB dh = new CouponDB(CouponActivity.this, "Taltato", 1);
													dh.openWrite();
													dh.deleteRecords(coupon.getId(),coupon.getUniqueCode());
													coupon.setRemaind_num(Integer.parseInt(coupon.getRemaindNum())+1+"");
													dh.close();
													
													ContextApplication.isNeedRefreshMyCoupon = true;
													
													deleteCouponImage();
													
													// Closes the screen; isNeedRefreshMyCoupon, set just
													// before, makes the list screen reload without this
													// coupon.
													finish();

												} catch (Exception e) {
												}

											}

										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}

										}).show();

					} else {
						// payState -1 claims at once with the loading dialog; payState 0 first
						// warns that use cannot be undone, then checks with the server under the
						// validity dialog (preTask 6).
						if (payState == -1) {
							preTask = 0;
						    task= new Task();
							task.execute(TASK_GET_COUPON);
						} else {
							new AlertDialog.Builder(CouponActivity.this).setTitle("提示")
							.setMessage("请在消费时出示该券，并由商家进行操作，点击“确定”后，该优惠券将就此失效。您确定使用吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									preTask = 6;
									task= new Task();
									task.execute(TASK_USE_COUPON);

								}

							}).setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}

									}).show();
						}

					}
					// 已领取界面只有删除和使用功能

				} else {
					new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("该优惠券已被领取空。")
					.setPositiveButton("确定", null).show();
				}

			}
			// Closed on every path that does not throw; the confirm callbacks open their own
			// connection.
			dh.close();
		} catch (Exception e) {
			new AlertDialog.Builder(this).setTitle("提示")
			.setMessage("领取优惠券失败。")
			.setPositiveButton("确定", null).show();
		}

	}

	

	/* 查询本地数据库是否保存该券 */
	public int isSaveCoupon() {
		CouponDB dh;
		try {
			// Opens a write connection so the table can be created on first use; returns -1 when
			// the coupon is null or any database call throws, which setCouponInfo treats as not
			// saved.
			dh = new CouponDB(this, "Taltato", 1);
			dh.openWrite();
			if (!dh.isTableExits(CouponDB.TABLE_MYCOUPON)) {
				dh.createTable();
			}
			if (coupon != null) {
				int saved = dh.isPSaveRecord(coupon.getId());
				dh.close();
				return saved;
				
			}
		} catch (Exception e) {
		}
		return -1;
	}

	/* 更改最新领取优惠券编号 changetype = 0 移除券编号，changetype =1添加券编号 */
	public void changeLastestCouponID(int changeType, int couponID) {
		try {

			String[] temp = null;

			// Only changes the list when a user is active and the list was already fetched.
			// Removal assumes the id occurs exactly once: if it is absent or repeated, writing
			// into the one-shorter array goes out of bounds and the catch leaves the list
			// unchanged.
			if (ContextApplication.isUserActivity && app.isGetMyCouponIDList ) {
				if (changeType == 0) {
					int flag = 0;
					temp = new String[app.lastestCouponID.length - 1];
					for (int i = 0; i < app.lastestCouponID.length; i++) {

						if (!app.lastestCouponID[i].equals(couponID + "")) {

							temp[flag] = app.lastestCouponID[i];
							flag++;
						}

					}

				} else if (changeType == 1) {
					int flag = 0;
					// Adding copies the old ids and puts the new id last, so for ["3","8"] and id
					// 5 the result is ["3","8","5"]; duplicates are not checked.
					temp = new String[app.lastestCouponID.length + 1];
					for (int i = 0; i < app.lastestCouponID.length; i++) {

						temp[flag] = app.lastestCouponID[i];
						flag++;
					}
					temp[flag] = couponID + "";
				}
				
				// The result is copied into a new array rather than the old one being changed; a
				// changeType other than 0 or 1 leaves temp null and the catch skips this.
				app.lastestCouponID = new String[temp.length];
				for (int i = 0; i < temp.length; i++) {
				
					app.lastestCouponID[i] =  temp[i];

				}
			}

		} catch (Exception e) {
		}

	}


	/* 拨打商家电话 */

	public void call() {
		try {
			// ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than
			// placing the call.
			Uri uri = Uri.parse("tel:" + coupon.getTelephone());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (Exception e) {
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismissing rather than hiding releases the dialog's window before the activity is
		// destroyed.
		if (mypDialog != null) {
			mypDialog.dismiss();
		}
		super.onDestroy();
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
    {  
        // Request code 1 comes from the shop and brand screens; their "exit" result is sent on up
        // with the same bundle so the chain of detail screens all close.
        if(requestCode == 1) {  
           if (resultCode != Activity.RESULT_OK) {  
              return;  
            }
            try {
            	
            	// A null data intent or a missing "state" extra throws and is ignored, so the
            	// screen stays open.
            	if (data.getStringExtra("state").equals("exit")) {
            		 Bundle bd = new Bundle();
            		    bd.putString("state","exit");   
            		    Intent it = new Intent();  
            		    it.putExtras(bd); 
            		    setResult(RESULT_OK, it); 
            		   finish();
            	}
            	
			} catch (Exception e) {
			}
            
             
         }  
          
         // Request code 5 carries a share login result: "param" holds the token and "state" must
         // be "ok" for the session to be fetched.
         if (requestCode == 5) {  
              
              
                switch (resultCode) {  
                case Activity.RESULT_OK:  
                     
                    String token;  
                    try {  
                        token = data.getStringExtra("param");  
                        String state = data.getStringExtra("state");  
                       
                        if (state.equals("ok")) {  
                             
                            HttpConnectApi httpConnect = HttpConnectApi.getInstance();  
                            try {  
                                HttpResponse response = httpConnect.getRenren(token);  
                                RenrenData renrenData = null;  
                                if (response.getStatusLine().getStatusCode() == 200) {  
                                     
                                     
                                     JsonParser jsonParser = JsonParser.getInstance();  
                                        renrenData = jsonParser.getRenrenData(response);  
                                }  
                                  
                                // A non-200 reply leaves renrenData null, so this line throws and
                                // the catch shows the failure toast; a null dialog ends the same
                                // way.
                                dialog.saveUserInfo(SharePopuDialog.SHARE_RENREN, renrenData.getSession_key(), renrenData.getSession_key(), "", "");  
                                dialog.editDialog();
                                // The static token is set only after the session has been saved
                                // and the edit dialog opened, so later shares from SharePopuDialog
                                // can use it.
                                SharePopuDialog.token = renrenData.getSession_key();
                                Toast.makeText(this, "人人网认证成功，您可以将优惠信息分享到人人网了。", Toast.LENGTH_LONG).show();  
                                 
                            } catch (Exception e) {  
                                 
                                  
                                 Toast.makeText(this, "人人网认证失败。", Toast.LENGTH_LONG).show();  
                                 
                            }  
                        } else {  
                              
                              
                             Toast.makeText(this, "人人网认证失败。", Toast.LENGTH_LONG).show();  
                        }  
                    } catch (Exception e) {  
                         
                    }  
                     
                     
                    break;  
                }  
             
         }  
     }  

}
