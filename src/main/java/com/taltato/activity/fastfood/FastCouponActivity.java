/*
 * Shows one coupon from the shared ContextApplication.coupon and lets the user claim or delete it,
 * share it, call or map its shop, list its branches and load a larger picture. Slow work runs in
 * the inner Task, whose doInBackground picks a job by its first string parameter and returns a
 * result string. onPostExecute turns that string into a message code for the main-looper handler,
 * which shows dialogs and toasts and updates the claim button. The coupon, payState, preTask,
 * canDelete, the download counters and the large drawable are shared between these parts. onCreate
 * must run initView before setCouponInfo, because setCouponInfo writes into the views that
 * initView binds.
 */
package com.taltato.activity.fastfood;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.shop.CityBranch1Activity;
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
import com.taltato.object.baseobject.WidgetCoupon;
import com.taltato.object.requestobject.RenrenData;
import com.taltato.object.requestobject.RequestGetCouponData;
import com.taltato.position.Position;
import com.taltato.utils.DabaseOperateUtils;
import com.taltato.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;

/**
 * Implements View.OnClickListener so that one switch in onClick handles every clickable view that
 * initView and setCouponInfo register.
 */
public class FastCouponActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Message codes for handler.what: ALERT_* values show progress and RESULT_* values carry task
	 * outcomes. Each value must differ from every other what handled by the handler, including
	 * RESULT_USE_1 to RESULT_USE_3 declared further down.
	 */
	private static final int ALERT_POSITIONING = 1;
	private static final int ALERT_LOADING = 2;
	
	private static final int RESULT_GET_COUPON_OK = 5;
	private static final int RESULT_GET_COUPON_FAIL = 6;
	private static final int RESULT_GET_COUPON_NO = 7;
	private static final int ALERT_IMAGE = 8;
	private static final int RESULT_LOAD_SHOPDETAIL_OK = 16;
	private static final int RESULT_LOAD_SHOPDETAIL_FAIL = 17;
	private static final int RESULT_LOAD_IMAGE_OK = 18;
	private static final int ALERT_IMAGE_p=29;
	private static final int RESULT_LOAD_IMAGE_FAIL = 19;
	private static final int RESULT_FAIL = 46;
	private static final int RESULT_USE_0 = 25;
	private static final int ALERT_CHECK = 33;
	
	
	/**
	 * Task key that doInBackground routes to getLargeImage; the "image" key goes to getShopImage
	 * instead.
	 */
	private static final String IMAGE = "image1";
	
	/**
	 * Keys compared against the first Task parameter in doInBackground; a key matching none of
	 * them makes the task return an empty result.
	 */
	private static final String TASK_LOAD_SHOPDETAIL = "loadshopdetail";
	private static final String TASK_USE_COUPON = "usecoupon";
	private static final String TASK_GET_COUPON = "getcoupon";

	public static final String tmpPath = "/data/data/com.taltato.activity/";
	
	/**
	 * Set to true only when the launching intent carries frompage "mycouponactivity", which
	 * switches the action button into delete mode.
	 */
	private boolean canDelete = false;
	
	/**
	 * Branch selector for operateCoupon: -1 means the coupon can still be claimed and 1 means
	 * delete mode. 0, left for already saved coupons, makes a tap do nothing.
	 */
	int payState = 0;
	
	private TextView detail;
	private TextView shopAdd;
	private TextView shopTel;
	private TextView shopDes;
	private TextView couponCode;
	private TextView couponFrom;
	private ImageView image;
	LinearLayout lcode;	
	private TextView get;
	private TextView dj;
	ProgressBar loading;
	private TextView jd;
	private Button share;
	Button back;
	
	private TextView snm;
	private TextView cnm;
	private TextView date;
	
	private RelativeLayout l_shopdes;
	private TextView tv_shopdes;

	private ImageButton tabAround;		
	private ImageButton tabMycoupon;		
	private ImageButton tabCard;	
	private ImageButton tabOther;		
	private ImageButton tabSet;	
	
	/**
	 * Phone number and address of the branch picked in setCouponInfo; call() dials tel and the
	 * address click passes ll to Commen.map.
	 */
	String tel="";
	String ll="";
	
	/**
	 * setCouponInfo replaces this with the object held in ContextApplication.coupon, so setters
	 * called here, such as setUniqueCode or setUseState, change that shared object too.
	 */
	private Coupon coupon;
	private String shopId;
	
	private ProgressDialog mypDialog;
	
	public ContextApplication app;
	private HttpConnectApi httpConnect;
	
	File tmpFile;
	
	/**
	 * Bound to the main looper so that messages sent from the background thread, as getLargeImage
	 * does while downloading, still touch views only on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ALERT_POSITIONING:
				mypDialog.show();
				break;
			// Progress is integer percent, downloadSize*100/fileSize; for example 51200 of 204800
			// bytes shows 25. Until both counters are positive, the 0 form of the text is shown.
			case ALERT_IMAGE_p:
				loading.setVisibility(View.VISIBLE);
				jd.setVisibility(View.VISIBLE);
				dj.setVisibility(View.GONE);
				if(downloadSize>0&&fileSize>0){
					jd.setText("\u6b63\u5728\u8f7d\u5165\u5927\u56fe\uff08"+(downloadSize*100/fileSize)+"%\uff09");
				}else{
					jd.setText("\u6b63\u5728\u8f7d\u5165\u5927\u56fe\uff080%\uff09");
				}
				break;
			case ALERT_LOADING:
				mypDialog.setMessage("\u6570\u636e\u8f7d\u5165\u4e2d...");
				mypDialog.show();
				break;
			// The same test, ty 5 or type "1", picks between two success texts here and between
			// two button images below, so both kinds of coupon keep matching wording.
			case RESULT_GET_COUPON_OK:
				mypDialog.hide();	
					if(coupon.getTy()==5||coupon.getType().equals("1")){
						new AlertDialog.Builder(FastCouponActivity.this)
						.setTitle("\u63d0\u793a")
						.setMessage("\u606d\u559c\u60a8,\u6536\u85cf\u6210\u529f,\u5df2\u4fdd\u5b58\u5230\u201c\u6211\u7684\u201d\u91cc\u9762\u3002")
						.setPositiveButton("\u786e\u5b9a", null)
						.show();
					}else{
						new AlertDialog.Builder(FastCouponActivity.this)
						.setTitle("\u63d0\u793a")
						.setMessage("\u606d\u559c\u60a8,\u9886\u53d6\u6210\u529f,\u5df2\u4fdd\u5b58\u5230\u201c\u6211\u7684\u201d\u91cc\u9762\u3002")
						.setPositiveButton("\u786e\u5b9a", null)
						.show();	
					}	
					
					
					// After a claim the coupon is marked unused, the My coupons list is flagged
					// for refresh, the id is appended to the cached id list and the coupon is
					// written to the local database.
					coupon.setUseState(0);
					ContextApplication.isNeedRefreshMyCoupon=true;
					changeLastestCouponID(1, coupon.getId());	
				
					CouponList couponlist = new CouponList();
					couponlist.addItem(coupon);
					DabaseOperateUtils.saveCoupon(FastCouponActivity.this,FastCouponActivity.this, couponlist);
					Commen.getlargerImage(coupon.getImage_url());
					
					
					// Swapping to the done image and making the button unclickable stops a second
					// claim of the same coupon from this page.
					if(coupon.getTy()==5||coupon.getType().equals("1")){
					get.setBackgroundResource(R.drawable.yishoucang);
					}else{
					get.setBackgroundResource(R.drawable.fast_yilingqu);
					}
					get.setClickable(false);
						
					break;
			case RESULT_GET_COUPON_FAIL:
				mypDialog.hide();
				new AlertDialog.Builder(FastCouponActivity.this)
				.setTitle("\u5bf9\u4e0d\u8d77")
				.setMessage("\u65e0\u6cd5\u9886\u53d6\u4f18\u60e0\u5238\uff0c\u8bf7\u91cd\u65b0\u9886\u53d6\uff01")
				.setPositiveButton("\u786e\u5b9a", null)
				.show();			
				break;
			case RESULT_GET_COUPON_NO:
				mypDialog.hide();
				new AlertDialog.Builder(FastCouponActivity.this)
				.setTitle("\u5bf9\u4e0d\u8d77")
				.setMessage("\u8be5\u4f18\u60e0\u5238\u5df2\u88ab\u9886\u5b8c\u6bd5\uff0c\u65e0\u6cd5\u9886\u53d6\uff01")
				.setPositiveButton("\u786e\u5b9a", null)
				.show();			
				break;
			// The shop detail was stored in ContextApplication.shopDetail by getShopDetailInfo
			// before this message arrives, so ShopActivity can read it.
			case RESULT_LOAD_SHOPDETAIL_OK:
				
				mypDialog.hide();
				changeToShopActivity();
				break;
			case RESULT_LOAD_SHOPDETAIL_FAIL:
				mypDialog.hide();
				Toast toaste = Toast.makeText(FastCouponActivity.this, "\u65e0\u6cd5\u83b7\u53d6\u5546\u5e97\u8be6\u60c5", Toast.LENGTH_SHORT);
				toaste.show();
				break;
			// Counters are reset so that the next large-image load starts again from 0%.
			case RESULT_LOAD_IMAGE_OK:
				loading.setVisibility(View.GONE);	
				jd.setVisibility(View.GONE);
				dj.setVisibility(View.GONE);
				downloadSize=0;
				fileSize=0;
				image.setBackgroundDrawable(large);
				break;
			// The dj view, hidden while ALERT_IMAGE_p progress showed, is made visible again when
			// the load fails.
			case RESULT_LOAD_IMAGE_FAIL:
				loading.setVisibility(View.GONE);
				jd.setVisibility(View.GONE);
				downloadSize=0;
				fileSize=0;
				dj.setVisibility(View.VISIBLE);
				Toast t = Toast.makeText(FastCouponActivity.this, "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25\u3002", Toast.LENGTH_SHORT);
				t.show();
				break;
			case ALERT_CHECK:
				mypDialog.setMessage("\u6b63\u5728\u67e5\u8be2\u4f18\u60e0\u5238\u6709\u6548\u6027...");
				mypDialog.show();
				break;
			// Generic failure: Position.checkNetState chooses between a no-connection toast and a
			// slow-network toast.
			case RESULT_FAIL:
				mypDialog.hide();
				Position position=new Position(FastCouponActivity.this);
				if(!position.checkNetState()){
					Toast toast = Toast.makeText(FastCouponActivity.this,"\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e\uff01", Toast.LENGTH_LONG);
					toast.show();
				}else{
					Toast toast = Toast.makeText(FastCouponActivity.this,"\u7f51\u7edc\u6709\u70b9\u4e0d\u7ed9\u529b\u54e6\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5", Toast.LENGTH_LONG);
					toast.show();
				}	
				break;
				
			case RESULT_USE_0:
				mypDialog.hide();
				new AlertDialog.Builder(FastCouponActivity.this)
				.setTitle("\u5bf9\u4e0d\u8d77")
				.setMessage("\u8be5\u4f18\u60e0\u5238\u65e0\u6cd5\u4f7f\u7528\uff01")
				.setPositiveButton("\u786e\u5b9a", null)
				.show();
				break;
			}
			
		}
	};
	
	/**
	 * Back on the progress dialog hides it and cancels the running task. Returning true for every
	 * key means the dialog consumes all keys. A null task throws inside the try and is ignored.
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {

		public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				try{
					mypDialog.hide();
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);		
					}
				}catch(Exception e){}
			}
			return true;
		}
	}
	
	/**
	 * One AsyncTask class serves every job. An AsyncTask instance can run only once, so each job
	 * creates a new Task after setting preTask.
	 */
	private class Task extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			if (params[0].equals(TASK_LOAD_SHOPDETAIL)) {
				return getShopDetailInfo();
			}else if(params[0].equals(TASK_USE_COUPON)){
				return useCoupon();
			}else if(params[0].equals(TASK_GET_COUPON)){
				return getCoupon();
			}else if(params[0].equals("image")){
				return getShopImage();
			}else if(params[0].equals("browes")){
				return browesCoupon();
			}else if(params[0].equals("image1")){
				return getLargeImage();
			}
			return "";
		}

		/**
		 * Runs on the UI thread. Results with no branch here, such as "" from browesCoupon or
		 * "image_fail", do nothing; "image_ok" sets the picture directly instead of going through
		 * the handler.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("shopdetail_fail")) {
				Message message=Message.obtain();
				message.what=RESULT_LOAD_SHOPDETAIL_FAIL;
				handler.sendMessage(message);	
			}else if(result.equals("shopdetail_success")){
				Message message=Message.obtain();
				message.what=RESULT_LOAD_SHOPDETAIL_OK;
				handler.sendMessage(message);
			}else if(result.equals("getcoupon_fail")){
				Message message=Message.obtain();
				message.what=RESULT_GET_COUPON_FAIL;
				handler.sendMessage(message);
			}else if(result.equals("getcoupon_success")){
				Message message=Message.obtain();
				message.what=RESULT_GET_COUPON_OK;
				handler.sendMessage(message);
			}else if(result.equals("getcoupon_no")){
				Message message=Message.obtain();
				message.what=RESULT_GET_COUPON_NO;
				handler.sendMessage(message);
			}else if(result.equals("image_ok")){
				try{
					if(image!=null){
						image.setImageDrawable(app.shopImage);
					}
				}catch (Exception e) {
				}
			}else if(result.equals("fail")){
				Message message=Message.obtain();
				message.what=RESULT_FAIL;
				handler.sendMessage(message);
			}
			
			else if(result.equals("use_0")){
				Message message=Message.obtain();
				message.what=RESULT_USE_0;
				handler.sendMessage(message);
			}else if(result.equals("use_1")){
				Message message=Message.obtain();
				message.what=RESULT_USE_1;
				handler.sendMessage(message);
			}else if(result.equals("use_2")){
				Message message=Message.obtain();
				message.what=RESULT_USE_2;
				handler.sendMessage(message);
			}else if(result.equals("use_3")){
				Message message=Message.obtain();
				message.what=RESULT_USE_3;
				handler.sendMessage(message);
			}else if(result.equals("large_fail")){
				Message message=Message.obtain();
				message.what=RESULT_LOAD_IMAGE_FAIL;
				handler.sendMessage(message);
			}else if(result.equals("large_ok")){
				Message message=Message.obtain();
				message.what=RESULT_LOAD_IMAGE_OK;
				handler.sendMessage(message);
			}
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(preTask==Task_LOGO){
				Message message=Message.obtain();
				message.what=ALERT_LOADING;
				handler.sendMessage(message);
			}
		
			if(preTask==Task_CHECK_FAST){
				Message message=Message.obtain();
				message.what=ALERT_CHECK;
				handler.sendMessage(message);
			}
			if(preTask==Task_right_Img){
				Message message=Message.obtain();
				message.what=ALERT_IMAGE;
				handler.sendMessage(message);
			}
		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * preTask values are compared only in onPreExecute, so Task_CHECK_FAST sharing the number 6
	 * with RESULT_GET_COUPON_FAIL does not clash.
	 */
	private static final int Task_LOGO=0;
	private static final int Task_right_Img=44;
	private static final int Task_CHECK_FAST=6;
	private static final int RESULT_USE_1 = 26;
	private static final int RESULT_USE_2 = 27;
	private static final int RESULT_USE_3 = 28;
	
	/**
	 * Latest started Task; the back-key listener cancels this one.
	 */
	public Task task;
	int preTask=0;
	
	
	/**
	 * Drawable filled by getLargeImage and later shown by the handler and by openLargerImage.
	 */
	Drawable large=null;
	
	/**
	 * requestWindowFeature has to come before setContentView, and setFeatureInt after it, for the
	 * custom title layout to take effect.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fastcoupon);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		app = (ContextApplication) getApplication();
		coupon=new Coupon();
		initView();
		setCouponInfo();
	}
	/**
	 * app.prePage values 1 to 4 select the matching tab, and any other value selects none. Page 2
	 * also shows the code row. The progress dialog cannot be cancelled by touch; only its key
	 * listener closes it.
	 */
	public void initView(){
		((TextView) findViewById(R.id.title)).setText("\u4f18\u60e0\u5238\u4fe1\u606f");
		back=(Button)findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		loading=(ProgressBar)findViewById(R.id.load);
		loading.setVisibility(View.VISIBLE);
		tv_shopdes=(TextView)findViewById(R.id.sd);
		l_shopdes=(RelativeLayout)findViewById(R.id.sdd);
		shopDes=(TextView)findViewById(R.id.shopdes);
		shopAdd=(TextView)findViewById(R.id.shopadd);
		shopAdd.setOnClickListener(this);
		shopTel=(TextView)findViewById(R.id.shoptel);
		shopTel.setOnClickListener(this);
		couponCode=(TextView)findViewById(R.id.coupon_code);
		lcode=(LinearLayout)findViewById(R.id.bbbb);
		detail=(TextView)findViewById(R.id.details);
		snm=(TextView)findViewById(R.id.snm);
		cnm=(TextView)findViewById(R.id.cnm);
		date=(TextView)findViewById(R.id.date);
		image=(ImageView)findViewById(R.id.image);
		image.setOnClickListener(this);
		get=(TextView)findViewById(R.id.fast_get);
		jd=(TextView)findViewById(R.id.jd);
		jd.setVisibility(View.VISIBLE);
		dj=(TextView)findViewById(R.id.dj);
		share=(Button)findViewById(R.id.fast_share);
		get.setOnClickListener(this);
		tabAround=(ImageButton)findViewById(R.id.coupon_around);
		tabMycoupon=(ImageButton)findViewById(R.id.coupon_mycoupon);
		tabCard=(ImageButton)findViewById(R.id.coupon_card);
		tabOther=(ImageButton)findViewById(R.id.coupon_other);
		tabSet=(ImageButton)findViewById(R.id.coupon_set);
		switch(app.prePage){
		case 1:
			tabAround.setSelected(true);
			break;
		case 2:	
			tabMycoupon.setSelected(true);	
			lcode.setVisibility(View.VISIBLE);
			break;
		case 3:		
			tabCard.setSelected(true);
			break;
		case 4:		
			tabOther.setSelected(true);
			break;
		}
		tabAround.setOnClickListener(this);
		tabMycoupon.setOnClickListener(this);
		tabCard.setOnClickListener(this);
		tabOther.setOnClickListener(this);
		tabSet.setOnClickListener(this);	
		
		mypDialog=new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("\u6b63\u5728\u5b9a\u4f4d...");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
		mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}
	/**
	 * The whole body sits in one try, so an exception at any step, such as a null field in the
	 * coupon, silently leaves the later views unfilled.
	 */
	public void setCouponInfo(){
		try{
			coupon=ContextApplication.coupon;				
			detail.setText(coupon.getDetail());
						
			TextView title=((TextView) findViewById(R.id.title));
			title.setText(Utility.getName(coupon.getShopName()));		
			
			// From page 2 the code row stays visible only when a real unique code exists; a code
			// of "0" or type "1" hides it.
			if(app.prePage==2){				
				if(coupon.getUniqueCode().equals("0")||coupon.getType().equals("1")){
					lcode.setVisibility(View.GONE);
				}else{
					couponCode.setText(coupon.getUniqueCode());
				}			
			}
			
			
			shopId=coupon.getShopId()+"";
			try{
				// A missing frompage extra throws on equals and is ignored, which leaves canDelete
				// false.
				String fromPage = getIntent().getStringExtra("frompage");
				if(fromPage.equals("shopactivity")){
					canDelete = false;
				}else if(fromPage.equals("mycouponactivity")){
					canDelete = true;
				}
			}catch (Exception e) {}
			
			 if(coupon!=null){
				 share.setVisibility(View.VISIBLE);
				 share.setOnClickListener(this);
			  	// isSaveCoupon returns -1 when the coupon is not stored locally or the lookup
			  	// fails. That case shows the claim button, sends a browse report and sets payState
			  	// to -1. Any other value shows the done state and leaves payState 0.
			  	int state = isSaveCoupon();
			  	if(!canDelete){
			  		if(state==-1){
					  	if(coupon.getTy()==5||coupon.getType().equals("1")){
					  		get.setBackgroundResource(R.drawable.shoucang_selector);
						}else{
							get.setBackgroundResource(R.drawable.fast_get_selector);
						}		
					  	preTask = 3;
					  	new Task().execute("browes");
			  			payState=-1;
			  		}else{
						if(coupon.getTy()==5||coupon.getType().equals("1")){
							get.setBackgroundResource(R.drawable.yishoucang);
							}else{
							get.setBackgroundResource(R.drawable.fast_yilingqu);
							}						
			  			get.setClickable(false);
			  		}
			  	}else{
			  		get.setBackgroundResource(R.drawable.cdel_selector);
			  		payState=1;
			  	}
			  	// Every opening starts the large-image download, which reads from the sd card
			  	// cache first.
			  	preTask = Task_right_Img;
				task = new Task();
				task.execute(IMAGE);				
				
				// Whatever shop image the application currently holds is copied for the share
				// dialog.
				if(app.shopImage!=null){
				app.shareImage=app.shopImage;
				}
				
			  	// The description block is hidden when the text is empty or equals a fixed
			  	// placeholder string.
			  	if(!coupon.getShopdes().equals("")&&!coupon.getShopdes().equals("\u6682\u65e0\u5546\u5bb6\u7b80\u4ecb")){
			  		shopDes.setText(coupon.getShopdes());
			  	}else{
			  		shopDes.setVisibility(View.GONE);
			  		tv_shopdes.setVisibility(View.GONE);
			  		l_shopdes.setVisibility(View.GONE);
			  	}
			  	// Only ty 5 shows the underlined source link, which opens toBuy.
			  	if(coupon.getTy()==5){					
					((LinearLayout)findViewById(R.id.aaaa)).setVisibility(View.VISIBLE);
			  		couponFrom=(TextView)findViewById(R.id.coupon_from);
			  		couponFrom.setText(Html.fromHtml("<u>"+coupon.getFrom()+"</u>"+"        "));
				  	couponFrom.setOnClickListener(this);
				  	
			  	}
			  	
			  	snm.setText("\u3010"+coupon.getShopName()+"\u3011");
			  	cnm.setText(coupon.getName());	
			  	date.setText(coupon.getUseEndTimeShow());
			  	RelativeLayout add=(RelativeLayout)findViewById(R.id.add);
			  	ContextApplication.map_ll=coupon.getLl();
			  	// is_zhoubian is a one-shot flag: it hides the address and description blocks for
			  	// this opening and is then cleared.
			  	if(ContextApplication.is_zhoubian){
			  		add.setVisibility(View.GONE);
			  		l_shopdes.setVisibility(View.GONE);
					 ContextApplication.is_zhoubian=false;
				}else{
				  // Branch choice goes in this order: a branch matching isArAdvShopId, then a
				  // count row when there are several branches, then the single branch, then the
				  // coupon's own address and phone, and the address block is hidden when both are
				  // empty.
				  if(coupon.getLocations()!=null&&coupon.getLocations().size()>0&&ContextApplication.isArAdvShopId>0){
					  // show the branch matching the shop id that opened this page
					  int index=0;
					  // Example: branch shop ids [11, 12, 13] with isArAdvShopId 12 give index 1.
					  // With no match, index stays 0. With duplicate ids, the last match wins.
					  for(int i=0;i<coupon.getLocations().size();i++){
						  if(coupon.getLocations().get(i).getShopID()==ContextApplication.isArAdvShopId){
							  index=i;
						  }
					  }
					  // Cleared after use so the branch preference applies only to this one
					  // opening.
					  ContextApplication.isArAdvShopId=0;
					  ll=coupon.getLocations().get(index).getShopAddress();	
					  tel=coupon.getLocations().get(index).getTel();
					  shopAdd.setText(Html.fromHtml("<u>"+coupon.getLocations().get(index).getShopAddress()+"</u>"));;
					  shopTel.setText(Html.fromHtml("<u>"+coupon.getLocations().get(index).getTel()+"</u>"));
					 
				  }else
				  if(coupon.getLocations()!=null&&coupon.getLocations().size()>1){
					  add.setVisibility(View.GONE);
					  RelativeLayout addss=(RelativeLayout)findViewById(R.id.addss);
					  addss.setVisibility(View.VISIBLE);
					  TextView adds=(TextView)findViewById(R.id.shopaddss);
					  adds.setText(coupon.getLocations().size()+"\u4e2a\u9002\u7528\u95e8\u5e97");
					  addss.setOnClickListener(this);
				  }else
				  if(coupon.getLocations()!=null&&coupon.getLocations().size()==1){
					  ll=coupon.getLocations().get(0).getShopAddress();	
					  tel=coupon.getLocations().get(0).getTel();
					  shopAdd.setText(Html.fromHtml("<u>"+coupon.getLocations().get(0).getShopAddress()+"</u>"));;
					  shopTel.setText(Html.fromHtml("<u>"+coupon.getLocations().get(0).getTel()+"</u>"));
				  }else if(coupon.getShopAdress().equals("")&&coupon.getTelephone().equals("")){
					  add.setVisibility(View.GONE);
				  }else{
					  ll=coupon.getShopAdress();	
					  tel=coupon.getTelephone();
					  shopAdd.setText(Html.fromHtml("<u>"+coupon.getShopAdress()+"</u>"));
					  shopTel.setText(Html.fromHtml("<u>"+coupon.getTelephone()+"</u>"));
				  }
				  
				}
			}
					
			
		}catch (Exception e) {
		}
	}
	
	/**
	 * Clears the cached shop image and starts ShopActivity with request code 1, whose exit result
	 * onActivityResult passes back up the chain.
	 */
	public void changeToShopActivity(){
		try{
			app.shopImage=null;
			app.setAroundIndex(1);
			Intent intent = new Intent();
			intent.setClass(this, ShopActivity.class);
			startActivityForResult(intent, 1);
		}catch (Exception e) {
			new AlertDialog.Builder(FastCouponActivity.this)
			.setTitle("\u5bf9\u4e0d\u8d77")
			.setMessage("\u65e0\u6cd5\u83b7\u53d6\u8be5\u5546\u5e97\u8be6\u7ec6\u4fe1\u606f\uff01")
			.setPositiveButton("\u786e\u5b9a", null)
			.show();
		}
	}
	
	/**
	 * Sets ContextApplication.from to 1 before opening the coupon's URL in WebViews.
	 */
	public void toBuy(){
		try{
			ContextApplication.from=1;
			Intent it=new Intent();
			it.setClass(FastCouponActivity.this, WebViews.class);
			it.putExtra("URL", coupon.getUrl());
			startActivity(it);
		}catch (Exception e) {}
	}
	
	/**
	 * The intent with state "exit" is the result handed back when a tab button closes this page. A
	 * tab other than the current prePage switches MainActivity's tab host (index 0 to 4) and
	 * finishes. The settings tab always does so.
	 */
	public void onClick(View v) {
		Bundle bd=new Bundle();
		bd.putString("state", "exit");
		Intent it=new Intent();
		it.putExtras(bd);
		switch(v.getId()){
		// A tap on the picture restarts the large-image task, which uses the cached file if one
		// exists.
		case R.id.image:
		  	preTask = Task_right_Img;
		    task = new Task();
			task.execute(IMAGE);	
			break;
		case R.id.back:
			finish();
			break;
		case R.id.shopadd:
			Commen.map( FastCouponActivity.this, coupon.getShopName(), ll);
			break;
		case R.id.shoptel:
			call();
			break;
		case R.id.coupon_around:
			if(app.prePage!=1){
				MainActivity.tabhost.setCurrentTab(0);
				setResult(Activity.RESULT_OK, it);
				finish();
			}
			break;
		case R.id.coupon_mycoupon:
			if(app.prePage!=2){					
				MainActivity.tabhost.setCurrentTab(1);	
				setResult(Activity.RESULT_OK, it);
				finish();
			}
			break;
		case R.id.coupon_card:
			if(app.prePage!=3){
				MainActivity.tabhost.setCurrentTab(2);	
				setResult(Activity.RESULT_OK, it);
				finish();
			}
			break;
		case R.id.coupon_other:
			if(app.prePage!=4){
				MainActivity.tabhost.setCurrentTab(3);	
				setResult(Activity.RESULT_OK, it);
				finish();
			}
			break;
		case R.id.coupon_set:
			MainActivity.tabhost.setCurrentTab(4);
			setResult(Activity.RESULT_OK, it);
			finish();
			break;
		case R.id.coupon_from:
			toBuy();
			break;			
		case R.id.fast_get:
			operateCoupon();
			break;
		// Three share paths: a bound user of eutype 9 sends by message, another bound user opens
		// the edit dialog with the stored token, and no active bound user gets the selection
		// dialog. The dialog is kept in a field for onActivityResult.
		case R.id.fast_share:
			try{

			   String content = coupon.getDetail();
				dialog =SharePopuDialog.getInstance(FastCouponActivity.this, this, content,coupon,SharePopuDialog.COUPON_PAGE);			 
			  		 if (ContextApplication.isUserActivity&&ContextApplication.bindUser!=null&&ContextApplication.bindUser.getEutype()==9) {
							dialog.sendToOther();
						} else {
							if (ContextApplication.isUserActivity&&ContextApplication.bindUser!=null){
								dialog.init(ContextApplication.bindUser.getEutype(), ContextApplication.bindUser.getToken(), ContextApplication.bindUser.getTokenSecret());
								dialog.editDialog();

							} else {
							
								dialog.shareSelectDialog();
							}
						}
			   
			}catch(Exception e){
				
			}
			break;
		case R.id.addss:
			Intent intent=new Intent();
			intent.setClass(this, CityBranch1Activity.class);
			startActivity(intent);
			break;
		}
		
	}

	
	/**
	 * Shows large in a full-screen focusable popup over coupon_page; a tap anywhere on the popup's
	 * root view closes it. Errors are ignored.
	 */
	private void openLargerImage(){
		try{
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);   
	        final ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.largeimage,null,true); 	    

	        final android.widget.ImageView image=(android.widget.ImageView)menuView.findViewById(R.id.image);
	        image.setImageDrawable(large);
		    final PopupWindow popupWindow=new PopupWindow(menuView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,true);
		    menuView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	        popupWindow.setAnimationStyle(R.style.PopupAnimation);
	        popupWindow.showAtLocation((View) findViewById(R.id.coupon_page), Gravity.CENTER, 0, 0);
	        popupWindow.update();
		}catch (Exception e) {
		}
	    
	}
	
	/**
	 * Makes sure the my-coupon table exists before any branch reads or deletes rows.
	 */
	public void operateCoupon(){
		try{	
			CouponDB dh=new CouponDB(FastCouponActivity.this,"Taltato", 1);
			dh.openWrite();
			if(!dh.isTableExits(CouponDB.TABLE_MYCOUPON)){
				dh.createTable();
			}
			dh.close();
			if(coupon!=null){
				// The sold-out notice applies only when the remaining count is "0", the coupon
				// is neither ty 5 nor type "1", and it was not opened from My coupons.
				if(!canDelete&&coupon.getRemaindNum().equals("0")&&coupon.getTy()!=5&&!coupon.getType().equals("1")){
					if(coupon.getTy()==5||coupon.getType().equals("1")){
						adv_action();
						preTask=Task_LOGO;
						task=new Task();
						task.execute(TASK_GET_COUPON);
					}else{
						new AlertDialog.Builder(FastCouponActivity.this)
						.setTitle("\u63d0\u793a")
						.setMessage("\u8be5\u4f18\u60e0\u5238\u5df2\u88ab\u9886\u53d6\u7a7a\u3002")
						.setPositiveButton("\u786e\u5b9a", null)
						.show();
					}	
				}else{								
					// Delete mode: a coupon with getDueData() at or below 0 is deleted at once,
					// and otherwise only after confirmation. Both paths remove the id from the
					// cached list, ask the server to delete it, remove the local rows, raise the
					// remaining count by one (e.g. "4" becomes "5"), flag a refresh, delete the
					// cached image and finish.
					if(payState==1){						
						if(coupon.getDueData()<=0){
							try{
								Commen.changeLastestCouponID(app,0, coupon.getId());
								Commen.deleteCoupon(coupon.getId()+"",coupon.getUserType(), coupon.getUserID(), coupon.getUniqueCode());
								CouponDB dh1=new CouponDB(FastCouponActivity.this,"Taltato", 1);
								dh1.openWrite();								
								dh1.deleteRecords(coupon.getId(),coupon.getUniqueCode());
								// A remaining count that is not a number throws here and is
								// swallowed, so the steps after it, including finish, are skipped.
								coupon.setRemaind_num((Integer.parseInt(coupon.getRemaindNum())+1)+"");
								dh1.close();							
								ContextApplication.isNeedRefreshMyCoupon=true;
								deleteCouponImage();	
								finish();
							}catch(Exception e){	}
						}else{
							new AlertDialog.Builder(FastCouponActivity.this)
							.setTitle("\u63d0\u793a")
							.setMessage("\u786e\u5b9a\u5220\u9664\u5417\uff1f")
							.setPositiveButton("\u786e\u5b9a",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try{
									Commen.changeLastestCouponID(app,0, coupon.getId());
									Commen.deleteCoupon(coupon.getId()+"",coupon.getUserType(), coupon.getUserID(), coupon.getUniqueCode());
									CouponDB dh=new CouponDB(FastCouponActivity.this,"Taltato", 1);
									dh.openWrite();									
									dh.deleteRecords(coupon.getId(), coupon.getUniqueCode());
									coupon.setRemaind_num((Integer.parseInt(coupon.getRemaindNum())+1)+"");
									dh.close();							
									ContextApplication.isNeedRefreshMyCoupon=true;
									deleteCouponImage();
									finish();
								}catch(Exception e){	}	
							}
							}).setNegativeButton("\u53d6\u6d88",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
							}
							}).show();
						}
					}else if(payState==-1){
						// Claim path: adv_action reports the action for ty 7 coupons, then the
						// claim runs with Task_LOGO so the loading dialog shows.
						adv_action();
						preTask=Task_LOGO;
						task=new Task();
						task.execute(TASK_GET_COUPON);
					}
				}			
			}	
			dh.close();
		}catch(Exception e){
			// Any exception outside the inner tries, such as the database failing to open, ends in
			// the failure notice.
			new AlertDialog.Builder(FastCouponActivity.this)
			.setTitle("\u63d0\u793a")
			.setMessage("\u9886\u53d6\u4f18\u60e0\u5238\u5931\u8d25\u3002")
			.setPositiveButton("\u786e\u5b9a", null)
			.show();
		}
	}
	
	
	/**
	 * Acts only for ty 7. The WidgetCoupon carries the shop id as id, the coupon id as adv_id,
	 * type 20 and the mid, and is passed to Commen.adv_action with 2.
	 */
	public void adv_action(){
		if(coupon.getTy()==7){
			WidgetCoupon couponbase=new WidgetCoupon();
			couponbase.setId(coupon.getShopId());
			couponbase.setAdv_id(coupon.getId());
			couponbase.setType(20);
			couponbase.setMid(coupon.getMid());
			if(coupon.isFromWidget()){
				couponbase.setWidget(true);
			}
			Commen.adv_action(this, couponbase,2);
		}
	}
	
	
	/**
	 * Inserts the coupon, sets the button to delete or done state and saves the coupon image
	 * locally. In the done state the text is greyed and the button is made unclickable.
	 */
	public void saveCoupon(){
		try{
			CouponList couponlist = new CouponList();
			couponlist.addItem(coupon);
			DabaseOperateUtils.insertCoupon(this, couponlist);
			if(canDelete){
			get.setBackgroundResource(R.drawable.cdel_selector);
		  	}else{
				if(coupon.getTy()==5||coupon.getType().equals("1")){
					get.setBackgroundResource(R.drawable.yishoucang);
					}else{
					get.setBackgroundResource(R.drawable.fast_yilingqu);
					}		
			get.setTextColor(0xff636363);
			get.setClickable(false);
		  	}
			DabaseOperateUtils.saveCouponImage(coupon, FastCouponActivity.this);		
		}catch(Exception e){
		}
	}
	/**
	 * Takes the cached file name as the URL minus its first 7 and last 4 characters; for example
	 * "coupon/xyz123.jpg" gives "xyz123". It acts only for URLs longer than 12 characters, a held
	 * shop image and mounted external storage.
	 */
	public void deleteCouponImage(){
		try{
			if(coupon.getImage_url().length()>12&&app.shopImage!=null){
				String fileNameString=coupon.getImage_url().substring(7,coupon.getImage_url().length()-4);
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){		
				File f = new File(Environment.getExternalStorageDirectory(),"taltato/"+fileNameString);
			    if(f.exists()){
			    	f.delete();
			    }
				}
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Returns whatever isPSaveRecord reports for the coupon id. It returns -1 when the coupon is
	 * null or when any step throws.
	 */
	public int isSaveCoupon(){
		try{	
			CouponDB dh=new CouponDB(FastCouponActivity.this,"Taltato", 1);
			dh.openWrite();
			if(!dh.isTableExits(CouponDB.TABLE_MYCOUPON)){
				dh.createTable();
			}
			if(coupon!=null){
				int saved = dh.isPSaveRecord(coupon.getId());
				dh.close();
				return saved;
			}
		}catch(Exception e){}
		
		return -1;
	}
	
	// changeType 0 removes the coupon id from the cached list, 1 appends it
	public void changeLastestCouponID(int changeType, int couponID){
		try{
			String[] temp=null;
			// The cached id list changes only when a user is active and the list has been fetched.
			if(ContextApplication.isUserActivity&&app.isGetMyCouponIDList){
				// Removal example: ["3","7","9"] without 7 gives ["3","9"]. An absent id overruns
				// the shorter array, the exception is swallowed and the list stays as it was. An
				// id present twice leaves a null last slot.
				if(changeType==0){
					int index=0;
					temp=new String[app.lastestCouponID.length-1];
					for(int i=0;i<app.lastestCouponID.length;i++){
						if(!app.lastestCouponID[i].equals(couponID+"")){
							temp[index]=app.lastestCouponID[i];
							index++;
						}
					}
				}else if(changeType==1){
					int index=0;
					temp=new String[app.lastestCouponID.length+1];
					for(int i=0;i<app.lastestCouponID.length;i++){
						temp[index]=app.lastestCouponID[i];
						index++;
					}
					temp[index]=couponID+"";
				}
				// The list is rebuilt into a new array of the new length.
				app.lastestCouponID=new String[temp.length];
				for(int i=0;i<temp.length;i++){
					app.lastestCouponID[i]=temp[i];
				}
			}
		}catch(Exception e){}
	}
	
	/**
	 * Opens the messaging app through ACTION_VIEW with the mms-sms type and a prefilled sms_body
	 * built from shop name, coupon name and validity dates. Request code 3 has no branch in
	 * onActivityResult.
	 */
	public void sendToOther(){
		Intent it=new Intent(Intent.ACTION_VIEW);
		it.putExtra("sms_body", "["+coupon.getShopName()+"] "+coupon.getName()+"\u3002"+coupon.getUseStartTimeShow()
				+"\u81f3"+coupon.getUseEndTimeShow()
				+"\u6709\u6548\u3002  \u8bf7\u5230\u3010\u661f\u6c47\u5238www.coupons.example\u3011\u4e0b\u8f7d\u4f7f\u7528");
		it.setType("vnd.android-dir/mms-sms");
		startActivityForResult(it, 3);
	}
	
	/**
	 * ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than placing the
	 * call. An empty tel gives a bare "tel:".
	 */
	public void call(){
		try{
			Uri uri = Uri.parse("tel:" + tel);			
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);	
		}catch(Exception e){}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);	
	}

	@Override
	protected void onDestroy() {
		if (mypDialog != null) {
			mypDialog.dismiss();
		}
		super.onDestroy();
	}
	
	
	/**
	 * Request 1, from ShopActivity: an exit result is passed to this page's caller and this page
	 * finishes, so the chain of screens closes together. Missing data or extras throw and are
	 * ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if(requestCode==1) {
			if(resultCode != Activity.RESULT_OK)  
				return;				
			try{
				if(data.getStringExtra("state").equals("exit")){ 
					Bundle bd=new Bundle();
					bd.putString("state", "exit");
					Intent it=new Intent();
					it.putExtras(bd);
					setResult(Activity.RESULT_OK, it);
					finish();
				}
			}catch(Exception e){
				
			}
		}
		// Request 5: when state is "ok", the session data is fetched with the returned param and
		// its session key goes into the share dialog and SharePopuDialog.token. A non-200 status
		// leaves renrenData null, and the exception that follows shows the failure toast.
		if(requestCode==5){ 
			if(resultCode == Activity.RESULT_OK) {	
				try{
					RenrenData renrenData=null;
					String flag=data.getStringExtra("param");
					if(data.getStringExtra("state").equals("ok")){
						HttpConnectApi httpConnect = HttpConnectApi.getInstance();		
						try {
							HttpResponse response=httpConnect.getRenren(flag);
							if (response.getStatusLine().getStatusCode()==200) {
								JsonParser jsonParser = JsonParser.getInstance();
								renrenData=jsonParser.getRenrenData(response);				
							}
							dialog.saveUserInfo(SharePopuDialog.SHARE_RENREN,renrenData.getSession_key(),renrenData.getSession_key(),"","");
					 		dialog.editDialog();
							SharePopuDialog.token=renrenData.getSession_key();
							Toast toast = Toast.makeText(FastCouponActivity.this,"\u4eba\u4eba\u7f51\u8ba4\u8bc1\u6210\u529f\uff0c\u60a8\u53ef\u4ee5\u5c06\u4f18\u60e0\u4fe1\u606f\u5206\u4eab\u5230\u4eba\u4eba\u7f51\u4e86\u3002",Toast.LENGTH_LONG);
							toast.show();
						} catch (Exception e) {
							Toast toast = Toast.makeText(FastCouponActivity.this,"\u4eba\u4eba\u7f51\u8ba4\u8bc1\u5931\u8d25\u3002", Toast.LENGTH_LONG);
							toast.show();
						}
					}else{
						Toast toast = Toast.makeText(FastCouponActivity.this,"\u4eba\u4eba\u7f51\u8ba4\u8bc1\u5931\u8d25\u3002", Toast.LENGTH_LONG);
						toast.show();
					}								
				}catch(Exception e){
					
				}			
			}
		}
	}
	

	/**
	 * Creates the account table if it is missing, then inserts one row whose final flag is 1.
	 * Errors are ignored.
	 */
	public void saveUserInfo(int type, String name, String password, String token, String tokensecret){
		try{
			AccountInfoDB dh=new AccountInfoDB(FastCouponActivity.this,"Taltato", 1);
			dh.openWrite();
			if(!dh.isTableExits(AccountInfoDB.TABLE_ACCOUNT)){
				dh.createTable();
			}
			dh.insertItem(type, name, password, token, tokensecret, 1);
			dh.close();
		}catch(Exception e){}
	}
	
	
	SharePopuDialog dialog;
	
	/**
	 * Runs on the Task thread. Coupons with ty 5 or type "1" count as claimed without a server
	 * call. Otherwise server state "1" gives success, "-1" gives sold out, and any other state or
	 * a non-200 status keeps "fail", which the handler shows as a network toast. An exception
	 * gives "getcoupon_fail".
	 */
	public String getCoupon() {
		String result = "fail";
		if(coupon.getTy()==5||coupon.getType().equals("1")){
			result="getcoupon_success";
		}else{
			httpConnect = HttpConnectApi.getInstance();
			try {
				HttpResponse response = httpConnect.getCoupon(FastCouponActivity.this,
						app.updataInfo.getClientCode(), coupon.getId()+"", coupon.getType(),coupon.getShopId()+"", app.updataInfo.getClientVersion(),
						ContextApplication.user_ll);			
				if (response.getStatusLine().getStatusCode() == 200) {
					JsonParser jsonParser = JsonParser.getInstance();
					RequestGetCouponData requestGetCouponData = jsonParser.getCoupon(response);
					if(requestGetCouponData.getState().equals("1")){
						result = "getcoupon_success";
						// The server-issued code becomes the coupon's unique code, which
						// setCouponInfo shows on the My coupons page.
						coupon.setUniqueCode(requestGetCouponData.getCode());
						// Without an active bound user, the coupon is filed under TALTATO_ID with
						// user type "0".
						if(ContextApplication.bindUser!=null&&ContextApplication.isUserActivity){
							coupon.setUserID(ContextApplication.bindUser.getEuid());
							coupon.setUserType(ContextApplication.bindUser.getEutype()+"");
						}else{
							coupon.setUserID(ContextApplication.TALTATO_ID);
							coupon.setUserType("0");
						}
						
					}else if(requestGetCouponData.getState().equals("-1")){
						result = "getcoupon_no";
					}
				}
			} catch (Exception e) {
				result = "getcoupon_fail";
			}
		}
		return result;
	}
	
	/**
	 * Maps server states 0 to 3 to "use_0" through "use_3". Any other state, a non-200 status or
	 * an exception leaves "use_0".
	 */
	public String useCoupon() {
		String result = "use_0";
		httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect.useCoupon(coupon.getUniqueCode(),coupon.getId());		
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				int state = jsonParser.getUseCoupon(response);
				if(state == 0){
					result = "use_0";
				}else if(state == 1){
					result = "use_1";
				}else if(state == 2){
					result = "use_2";
				}else if(state == 3){
					result = "use_3";
				}
			}
		} catch (Exception e) {		
			
		}
		return result;
	}
	
	/**
	 * Browse reports ignore the response and errors. The empty return makes onPostExecute do
	 * nothing.
	 */
	public String browesCoupon() {
		httpConnect = HttpConnectApi.getInstance();
		try {
			httpConnect.browseCoupon(FastCouponActivity.this,coupon.getId()+"",coupon.getType(),coupon.getShopId()+"",
					app.updataInfo.getClientCode(), app.updataInfo.getClientVersion());		
		} catch (Exception e) {
		}
		return "";
	}
	
	
	/**
	 * shopId comes from getShopId()+"", so parseInt gets a decimal number. Success requires status
	 * 200 and detail state "1". The detail is then stored in the static
	 * ContextApplication.shopDetail, and its image URL is taken from the coupon.
	 */
	public String getShopDetailInfo() {
		String result = "shopdetail_fail";
		httpConnect = HttpConnectApi.getInstance();
		ShopDetail shopDetail=new ShopDetail();
		try {
			
			HttpResponse response = httpConnect.getShopDetail(FastCouponActivity.this,shopId,
					app.updataInfo.getClientCode(), app.updataInfo.getClientVersion());

			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				shopDetail = jsonParser.getshopdetail(response,Integer.parseInt(shopId),
						coupon.getDistance(),coupon.getShopIma());
				if(shopDetail.getState().equals("1")){
					ContextApplication.shopDetail = shopDetail;
					ContextApplication.shopDetail.setImage_url(coupon.getShopIma());
					result = "shopdetail_success";
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	public String getShopImage() {
		String result = "image_fail";
		try {
			// Names shorter than 3 characters skip the download and return "image_fail".
			if (coupon.getImage_url().length() >= 3) {	
				String imageUrl = null;
				imageUrl = "http://img1.coupons.example/upload/image/coupon/mobile/" + coupon.getImage_url();
				InputStream imageStream = null;
				Drawable drawable = null;
				try {
					URL url = new URL(imageUrl);
					imageStream = (InputStream) url.getContent();
					// createFromStream returns null for data it cannot decode, which the null
					// check below reports as "image_fail".
					drawable = Drawable.createFromStream(imageStream, "src");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (drawable == null) {
					if (imageStream != null) imageStream.close();
					result = "image_fail";
				} else {
					// The same drawable serves both the page picture and the share dialog.
					app.shopImage = drawable;
					app.shareImage = drawable;
					imageStream.close();
					result = "image_ok";
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Written by the background download and read by the handler for the percentage; the handler
	 * resets both to 0 when a load ends.
	 */
	int downloadSize=0;
	int fileSize=0;
	
	/**
	 * This runs on the Task background thread, and every UI change goes through the main-looper
	 * handler. The copy under taltato/cache is tried first. Only a miss downloads and writes that
	 * same file, so the next open reads from the card.
	 */
	public String getLargeImage() {
		String result = "large_fail";
		try {
			// Shows the progress text at 0% before any lookup.
			Message message001=Message.obtain();
			message001.what=ALERT_IMAGE_p;
			handler.sendMessage(message001);

			String imageUrl = null;
			imageUrl = "http://img1.coupons.example/upload/image/coupon/web/" + coupon.getImage_url();
			InputStream imageStream = null;
			Drawable drawable = null;
		
				// try the cached copy on the sd card first
				try {
					if(!imageUrl.equals("")){
					// Cache name is "l" plus the picture file name, the same name the download
					// below writes under taltato/cache.
					drawable=Utility.readImage("l"+Utility.getPictureFileName(coupon.getImage_url()));
					}
				} catch (Exception e) {	}
				
				if(drawable==null){
					try {
					URL url = new URL(imageUrl);
					URLConnection conn=url.openConnection();
					conn.connect();
					InputStream is=conn.getInputStream();
					fileSize=conn.getContentLength();
					// A content length of -1 (unknown) or 0 returns "large_fail" at once, since
					// the percentage needs a positive total.
					if(fileSize<1)return result;
					if(is!=null){
						 // Without mounted external storage nothing is written, drawable stays
						 // null and the result ends as "large_fail".
						 if (Environment.getExternalStorageState().equals(
				                    Environment.MEDIA_MOUNTED)) {
								File file = new File(Environment.getExternalStorageDirectory(),"taltato/cache/l"+Utility.getPictureFileName(coupon.getImage_url()));
								file.getParentFile().mkdirs();
								FileOutputStream fos = new FileOutputStream(file);
								byte[] bytes = new byte[1024];
								int len = -1;
								// One progress message per chunk of up to 1024 bytes; a
								// 204800-byte file sends about 200 updates.
								while ((len = is.read(bytes)) != -1)
						        {
						            fos.write(bytes, 0, len);
						            downloadSize+=len;
						            Message message=Message.obtain();
									message.what=ALERT_IMAGE_p;
									handler.sendMessage(message);
						        }
						        is.close();
						        fos.close();
								// The drawable is read back from the file just written, so the
								// shown image and the cache are the same bytes.
								drawable=Utility.readImage("l"+Utility.getPictureFileName(coupon.getImage_url()));
								Utility.saveImage("l"+Utility.getPictureFileName(coupon.getImage_url()),drawable);
								result="large_ok";
						    }
					}
					} catch (Exception e) {	}
					
				}else{
					result="large_ok";			
				}
			
		
			// The final result depends only on whether a drawable was obtained, from the cache or
			// from the download.
			if (drawable == null) {
				result = "large_fail";
			} else {
				large=drawable;
				imageStream.close();
				result = "large_ok";
			}
		} catch (Exception e) {
		}
		return result;
	}
}
