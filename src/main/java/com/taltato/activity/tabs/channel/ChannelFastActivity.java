/*
 * Shows a grid of brands for the current channel, loaded from the network, and opens a merchant
 * detail screen when one is tapped. Each network call runs through the inner Task: doInBackground
 * picks a fetch method by a string key, that method returns a status string, and onPostExecute
 * turns the string into a Handler message code. The main-thread Handler then hides the progress
 * dialog and updates the grid, shows an error, or starts the next activity. The fetch methods
 * share the fields list, shopID, imageUrl and ids with the click listener. They also write shared
 * static fields on ContextApplication: channelType, shopDetail, shopLocationList and coupon.
 */
package com.taltato.activity.tabs.channel;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.activity.fastfood.FastFoodActivity;
import com.taltato.adapter.viewadapter.DragViewAdapter;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.ShopBriefList;
import com.taltato.object.baseobject.Brand;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.position.Position;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * The scroll and item-selected callbacks this class implements have empty bodies; only the click
 * listener does any work.
 */
public class ChannelFastActivity extends Activity implements View.OnClickListener,

AbsListView.OnScrollListener,AdapterView.OnItemSelectedListener{
	/**
	 * These tab buttons are looked up and given listeners only in initView.
	 */
	private ImageButton tabAround;//附近
	private ImageButton tabMycoupon;//我的优惠券
	private ImageButton tabCard;
	private ImageButton tabOther;
	private ImageButton tabSet;

    /**
     * Task keys like this one are matched with equals in doInBackground, so each key string must
     * differ from the others.
     */
    public static final String TASK_COUPON_DEDTAIL = "coupon";
	
    /** 获取店铺列表信息 */
    private static final String TASK_LOAD_SHOPLIST = "loadshoplist";
    /**
     * RESULT_* and ALERT_* values are Handler msg.what codes used as case labels in one switch, so
     * no two of them may share a number.
     */
    private static final int RESULT_LOAD_SHOPLIST_OK = 13;
    private static final int RESULT_LOAD_SHOPLIST_FAIL = 14;
    private static final int RESULT_LOAD_SHOPLIST_0 = 20;

    
	/** 获取商家详细信息 */
    private static final String TASK_LOAD_SHOPDETAIL = "loadshopdetail";
    private static final int RESULT_LOAD_SHOPDETAIL_OK = 16;
    private static final int RESULT_LOAD_SHOPDETAIL_FAIL = 17;
    
	/** 获得快餐详细信息 */
    private static final String TASK_LOAD_FASTDETAIL = "loadfastdetail";
    private static final int RESULT_LOAD_FASTDETAIL_OK = 26;
    private static final int RESULT_LOAD_FASTDETAIL_FAIL = 27;
    
	/** 获取超市列表信息 */
    private static final String TASK_LOAD_MARKETLIST = "loadmarketlist";
    private static final int RESULT_LOAD_MARKETLIST_OK = 28;
    private static final int RESULT_LOAD_MARKETLIST_FAIL = 29;
    private static final int RESULT_LOAD_MARKETLIST_0 = 30;
    
    
    
    private static final int RESULT_COUPON_FAIL = 31;
    private static final int RESULT_COUPON_OK = 32;
	private static final int ALERT_NO_CONNECT = 0;
	private static final int ALERT_POSITIONING = 1;
	private static final int ALERT_LOADING = 2;
	GridView brandGridView; //店铺列表
	/**
	 * Built on the worker thread in getShops and attached to the grid only by the handler on
	 * RESULT_LOAD_SHOPLIST_OK.
	 */
	DragViewAdapter dragViewAdapter; //行适配器
	
	/**
	 * Created with ChannelActivity.myActivity as its context. It is shown for ALERT_LOADING and
	 * hidden by every result case.
	 */
	private ProgressDialog mypDialog; // 进度条
	
	/**
	 * getShops clears and refills this list in place, and the adapter is built over it.
	 */
	private List<Brand> list = new ArrayList<Brand>(); //店铺集合
	
	
	private TextView tv;
	private HttpConnectApi httpConnect;
	
	ContextApplication app;
	/**
	 * Set to 1 for a list load and 2 for a detail load. onPreExecute shows the loading dialog only
	 * for these two values.
	 */
	int preTask=0;
	Button back;
	/**
	 * Holds the most recent Task so that a back press on the dialog can cancel it.
	 */
	public Task task;
	/**
	 * Set from the tapped brand. It is passed to the detail parsers and copied onto
	 * ContextApplication.shopDetail.
	 */
	String imageUrl = ""; //店铺logo的URL
	private View preView=null;
	
	/**
	 * The tapped brand id as text. The detail methods parse it with Integer.parseInt, so an empty
	 * value throws, is caught, and yields the method's fail string.
	 */
	private String shopID = "";
	
	/**
	 * The same id, used as the query for doGetCoupon.
	 */
	String ids = "";
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channelfast);
		
		// The order matters: initDialog must run before getShopList, because onPreExecute posts
		// ALERT_LOADING and the handler then calls show on mypDialog. Any exception silently skips
		// the remaining steps.
		try {
			app = (ContextApplication) getApplication();
			
			initListView();
	        
	        initDialog();
	        
	        getShopList();
		}catch (Exception e) {
		}
		
	}
	
	/**
	 * Sets the title, shows the back button, wires all five tab buttons to onClick and marks the
	 * card tab selected.
	 */
	public void initView(){
		setTitle();
		back = (Button) findViewById(R.id.back);
    	back.setVisibility(View.VISIBLE);
    	back.setOnClickListener(this);
    	
    	tabAround = (ImageButton) findViewById(R.id.shop_around);
    	tabMycoupon = (ImageButton) findViewById(R.id.shop_mycoupon);
    	tabCard = (ImageButton) findViewById(R.id.shop_card);
    	tabOther = (ImageButton) findViewById(R.id.shop_other);
    	tabSet = (ImageButton) findViewById(R.id.shop_set);
    	
    	tabCard.setSelected(true);
    	

    	tabAround.setOnClickListener(this);
    	tabMycoupon.setOnClickListener(this);
    	tabCard.setOnClickListener(this);
    	tabOther.setOnClickListener(this);
    	tabSet.setOnClickListener(this);
    	
	}
	/*
	 * 初始化列表
	 * */
	public void initListView(){
		brandGridView = (GridView) findViewById(R.id.brandlist);
		brandGridView.setOnItemClickListener(fileViewClickListener);
		tv = (TextView) findViewById(R.id.around_no);
		tv.setVisibility(View.INVISIBLE);
	}
	
	/* 初始化网络对话框
	 * */
	public void initDialog() {
		// 初始化进度条
        mypDialog = new ProgressDialog(ChannelActivity.myActivity);
        mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mypDialog.setMessage("正在定位...");
        mypDialog.setIndeterminate(false);
        mypDialog.setCancelable(false);
        //对话框监听事件
        mypDialog.setOnKeyListener(new DialogOnKeyListener());

	}
	public void setTitle(){
		TextView title = (TextView) findViewById(R.id.title);
		// Channel types 1 to 5 map to titles; any other value leaves the title text unchanged.
		switch(ContextApplication.channelType){
		case 1:title.setText("快餐");break;
		case 2:title.setText("商场打折");break;
		case 3:title.setText("电商");break;
		case 4:title.setText("超市促销");break;
		case 5:title.setText("员工特惠");break;
		}
	}
	/**
	 * 获得店铺列表
	 */
	public void getShopList(){
		try {
				// isFast is read here, before getShops overwrites channelType with 1. Only channel
				// type 5 makes it false.
				if(ContextApplication.channelType == 5){
					isFast = false;
				}else{
					isFast = true;
				}
				
				// Hides the empty-state text so a previous "nothing found" message does not stay
				// visible during a reload.
				tv.setVisibility(View.INVISIBLE);
	        	preTask=1;
        		// A new Task is created each time, because an AsyncTask instance can be executed
        		// only once.
        		task = new Task();
                task.execute(TASK_LOAD_SHOPLIST);
			}catch (Exception e) {
		}
	}
	@Override
	public void onClick(View v) {
		// The "exit" result is built up front. Every tab case returns it with RESULT_OK, so a
		// caller waiting on request code 1 can close too.
		Bundle bd = new Bundle();
		bd.putString("state","exit");
		Intent it = new Intent();
		it.putExtras(bd);
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.shop_around:
			try {
				// The around, coupon and other tabs do nothing when app.prePage already equals
				// their page (1, 2 or 4). The card and set tabs always switch tab and finish.
				if(app.prePage != 1){
					MainActivity.tabhost.setCurrentTab(0);
					setResult(Activity.RESULT_OK, it);
					finish();
				}
			}catch (Exception e) {
			}
			break;
		case R.id.shop_mycoupon:
			try {
				if(app.prePage != 2){
					MainActivity.tabhost.setCurrentTab(1);
					setResult(Activity.RESULT_OK, it);
					finish();
				}
			}catch (Exception e) {
			}
			break;
		case R.id.shop_card:
			try {
			   MainActivity.tabhost.setCurrentTab(2);
			   setResult(Activity.RESULT_OK, it);
			   finish();
			   
			}catch (Exception e) {
			}
			break;
		case R.id.shop_other:
			try{
				if(app.prePage != 4){
				   MainActivity.tabhost.setCurrentTab(3);
				   setResult(Activity.RESULT_OK, it);
				   finish();
				}
		   }catch (Exception e) {
			}
			break;
		case R.id.shop_set:
			try {
			   MainActivity.tabhost.setCurrentTab(4);
			   setResult(Activity.RESULT_OK, it);
			   finish();
			}catch (Exception e) {
			}
			break;
		// This refresh case re-runs the list load. onResume routes the shared app.delete button to
		// this listener.
		case R.id.mycoupon_deleall:
			getShopList();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Takes over the app-wide app.delete button each time this screen resumes: shows it
			// with the refresh background and points its clicks here.
			app.delete.setVisibility(View.VISIBLE);
			app.delete.setBackgroundResource( R.drawable.title_re_selector);
			app.delete.setOnClickListener(this);
			isFirstStart = false;
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the dialog so its window is not left attached after the activity is gone.
		if (mypDialog != null) {
			mypDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/*监听back事件*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		// Back finishes the activity and consumes the event; every other key goes to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
	    } 
		else result=super.onKeyDown(keyCode, event);
		
		return result;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		try {
		    // Request code 1 comes from changeToFastActivity. When that child returns "exit", the
		    // same result is passed up to this activity's caller. A null intent or a missing extra
		    // throws inside the try, and nothing happens.
		    if ((requestCode == 1) && (resultCode == Activity.RESULT_OK) && data.getStringExtra("state").equals("exit")) {
		    	Bundle bd = new Bundle();
				bd.putString("state","exit");
				Intent it = new Intent();
				it.putExtras(bd);
		    	setResult(Activity.RESULT_OK, it);
				finish();
		    }
		} catch (Exception e) {
		}
	}
	
	int type = 0;
	boolean isFirstStart = true;
	/**
	 * false makes changeToFastActivity add an isFast=false extra; true adds no extra.
	 */
	boolean isFast = false;
	
	/*
	 * 从网络获取当前城市的全部商家
	 */
	public String getShops(){
		// Runs on the worker thread. It returns "allshop_fail" unless a 200 response parses to a
		// non-null list. In that case it returns "allshop_success" when at least one Brand was
		// added, and "allshop_0" when none were.
		String result = "allshop_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {
			// Forces the shared channel type to 1 before the request, so the channel is always
			// fetched as type 1.
			ContextApplication.channelType = 1;
			HttpResponse getResponse = httpConnect.getChannel(ContextApplication.channelType,ContextApplication.cityId);
			if(getResponse.getStatusLine().getStatusCode() == 200){
				JsonParser jsonParser = JsonParser.getInstance();
				ShopBriefList sbl = jsonParser.getChannel(getResponse);
				if(sbl != null){
					list.clear();
					try {
						for(int i=0; i<sbl.getCount(); i++){
				        	Brand content = new Brand();
				            content.setId(sbl.getItem(i).getId());
				            // The item's image path is appended to a fixed host prefix to form the
				            // full logo URL.
				            content.setImage_url("http://img1.shop.example/upload/image/shop/mobile/"+sbl.getItem(i).getImageUrl());
				            content.setName(sbl.getItem(i).getName());
				            list.add(content);
				        }
						dragViewAdapter = new DragViewAdapter(this, brandGridView, list);
					}catch (Exception e) {
						}
					// The result depends on list.size(). If an item throws partway through the
					// loop, the entries added before it still count: for example, a failure at
					// item 3 leaves 3 entries and gives "allshop_success".
					if (list.size() > 0) {
						result = "allshop_success";
					} else if (list.size() == 0) {
						result = "allshop_0";
					}
				}
			}
		// Cleared only when no exception occurred.
		httpConnect = null;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Requests shop detail using the client code and version. The parsed result is stored in
	 * ContextApplication.shopDetail whatever its state, and success is returned only when the
	 * state is "1".
	 */
	public String getShopDetailInfo(){
		String result="shopdetail_fail";
		httpConnect = HttpConnectApi.getInstance();
		try{
			HttpResponse response = httpConnect.getShopDetail(this,shopID,app.updataInfo.getClientCode(),app.updataInfo.getClientVersion());
			if(response.getStatusLine().getStatusCode()== 200){
				JsonParser jsonParser=JsonParser.getInstance();
				ContextApplication.shopDetail=jsonParser.getshopdetail(response,Integer.parseInt(shopID),"",imageUrl);
				if(ContextApplication.shopDetail.getState().equals("1")){
					ContextApplication.shopDetail.setImage_url(imageUrl);
					result="shopdetail_success";
				}
			}else httpConnect=null;
		}catch (Exception e) {
		}
		return result;
	}
	

	/**
	 * 获得快餐详细信息
	 */
	public String getFastDetailInfo(){
		String result="fastdetail_fail";
		httpConnect = HttpConnectApi.getInstance();
		try{
			HttpResponse response = httpConnect.getMerchantDetail(Integer.parseInt(shopID),ContextApplication.cityId);
			if(response.getStatusLine().getStatusCode()== 200){
				JsonParser jsonParser=JsonParser.getInstance();
				ContextApplication.shopDetail=jsonParser.getMerchantDetail(response,Integer.parseInt(shopID),imageUrl);
				if(ContextApplication.shopDetail.getState().equals("1")){
					ContextApplication.shopDetail.setImage_url(imageUrl);
					result="fastdetail_success";
				}
			}else httpConnect=null;
		}catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 获得超市列表信息
	 */
	public String getMarketList(){
		String result = "ml_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect.getMerchantDetail(Integer.parseInt(shopID),ContextApplication.cityId);
			if(response.getStatusLine().getStatusCode()== 200){
				JsonParser jsonParser=JsonParser.getInstance();
				ShopDetail shopDetail = jsonParser.getMerchantDetail(response,Integer.parseInt(shopID),imageUrl);
				if(shopDetail.getState().equals("1")){
					// Clears the shared list first so locations from an earlier merchant do not
					// remain.
					ContextApplication.shopLocationList.clear();
					for(int j=0;j<shopDetail.getShopLocationList().getCount();j++){
						ContextApplication.shopLocationList.addItem(shopDetail.getShopLocationList().getItem(j));
					}
					if(ContextApplication.shopLocationList!=null && ContextApplication.shopLocationList.getCount()>0){
		            	result = "ml_success";
		            }else if(ContextApplication.shopLocationList!=null && ContextApplication.shopLocationList.getCount()==0){
		            	result = "ml_0";
		            }
				}
			}else httpConnect=null;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 取出优惠券信息
	 */
	public String doGetCoupon(){
		String result = "coupon_fail";
		HttpConnectApi httpConnect = HttpConnectApi.getInstance();
		try{
        	HttpResponse response = httpConnect.getCouponDetail(ids,ContextApplication.cityId);
            if(response.getStatusLine().getStatusCode() == 200){
            	JsonParser jsonParser = JsonParser.getInstance();
            	ShopDetail shopDetail = jsonParser.getCouponDetail(response);
                if(shopDetail != null && shopDetail.getState().equals("1")){
                	result = "coupon_ok";
                	ContextApplication.coupon = shopDetail.getCouponList().getItem(0);
				}
            }
		}catch (Exception e) {
		}
		
		return result;
	}
	
	/*****异步线程*****/
	private class Task extends AsyncTask<String, String, String> {
		   
	        @Override
	        protected String doInBackground(String... params) {
	        	// An unknown key leaves the result empty. onPostExecute matches no branch for an
	        	// empty result and sends no message.
	        	String result ="";
	        	if(params[0].equals(TASK_LOAD_SHOPLIST)){
	        		result = getShops();
	        	}else if(params[0].equals(TASK_LOAD_SHOPDETAIL)){
	        		result = getShopDetailInfo();
	        	}else if(params[0].equals(TASK_LOAD_FASTDETAIL)){
	        		result = getFastDetailInfo();
	        	}else if(params[0].equals(TASK_LOAD_MARKETLIST)){
	        		result = getMarketList();
	        	}else if(params[0].equals(TASK_COUPON_DEDTAIL)){
		        	result = doGetCoupon();
		        }
	        	
	        	return result;
	        }
	        @Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	            // Runs on the main thread. Each status string maps to exactly one message code,
	            // and the handler processes that message on a later pass of the loop.
	            if(result.equals("allshop_fail")){
	            	Message msg=Message.obtain();
	            	msg.what=RESULT_LOAD_SHOPLIST_FAIL;
            		handler.sendMessage(msg);
	           }else if(result.equals("allshop_success")){
				    Message msg=Message.obtain();
				    msg.what=RESULT_LOAD_SHOPLIST_OK;
				    handler.sendMessage(msg);
				}else if(result.equals("allshop_0")){
					Message msg=Message.obtain();
					msg.what=RESULT_LOAD_SHOPLIST_0;
				    handler.sendMessage(msg);
				}else if(result.equals("shopdetail_success")){
	            	Message msg=Message.obtain();
	            	msg.what=RESULT_LOAD_SHOPDETAIL_OK;
            		handler.sendMessage(msg);
	           }else if(result.equals("shopdetail_fail")){
	        	    Message msg=Message.obtain();
	        	    msg.what=RESULT_LOAD_SHOPDETAIL_FAIL;
				    handler.sendMessage(msg);
				}else if(result.equals("coupon_ok")){
	            	Message msg = Message.obtain();
	            	msg.what=RESULT_COUPON_OK;
            		handler.sendMessage(msg);
	           }else if(result.equals("coupon_fail")){
	        	    Message msg = Message.obtain();
	        	    msg.what=RESULT_COUPON_FAIL;
				    handler.sendMessage(msg);
				}else if(result.equals("fastdetail_success")){
	            	Message msg=Message.obtain();
	            	msg.what=RESULT_LOAD_FASTDETAIL_OK;
            		handler.sendMessage(msg);
	           }else if(result.equals("fastdetail_fail")){
	        	    Message msg=Message.obtain();
	        	    msg.what=RESULT_LOAD_FASTDETAIL_FAIL;
				    handler.sendMessage(msg);
				}else if(result.equals("ml_success")){
	            	Message msg=Message.obtain();
	            	msg.what=RESULT_LOAD_MARKETLIST_OK;
            		handler.sendMessage(msg);
	           }else if(result.equals("ml_fail")){
	        	    Message msg=Message.obtain();
	        	    msg.what=RESULT_LOAD_MARKETLIST_FAIL;
				    handler.sendMessage(msg);
				}else if(result.equals("ml_0")){
	        	    Message msg=Message.obtain();
	        	    msg.what=RESULT_LOAD_MARKETLIST_0;
				    handler.sendMessage(msg);
				}
	        }

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // Only list loads (1) and detail loads (2) show the loading dialog.
	            if(preTask==1 || preTask==2){
		            Message msg=Message.obtain();
		        	msg.what=ALERT_LOADING;
		            handler.sendMessage(msg);
	            }
	        }

	        @Override
	        protected void onProgressUpdate(String... values) {
	            super.onProgressUpdate(values);
	        }
	 }
	 
	 
	/**
	 * Opens FastCouponActivity with frompage "shopactivity". The handler calls this on
	 * RESULT_COUPON_OK.
	 */
	public void changeToCouponActivity(){
	    	Intent intent = new Intent();
            intent.setClass(this, FastCouponActivity.class);
            intent.putExtra("frompage", "shopactivity");
            startActivity(intent);
	}
	 
	/*
	 * 店铺列表点击事件
	 */
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener()  {
    	
		public void onItemClick(AdapterView<?> adapterView, View view, int pos,
				long id)  {
				try {
					// Resets imageUrl and the shared app.shopImage so values from the previous tap
					// do not carry over.
					imageUrl = "";
					Brand map = null;
					ImageView image = (ImageView)view.findViewById(R.id.image);
					app.shopImage = null;
					preView = view;
					map = (Brand) adapterView.getItemAtPosition(pos);
					if(map == null){}else{
						
						imageUrl =  map.getImage_url();
						shopID = map.getId()+"";
						
						app.prePage = 3;
						
						try {
							// Reuses the tapped cell's drawable only when ImageLoadedFlag marks
							// that position as loaded (value 1). An index error is caught here, so
							// the detail load still starts.
							if(app.ImageLoadedFlag != null && app.ImageLoadedFlag[pos] == 1){
								app.shopImage = image.getDrawable();
							}
						} catch (Exception e) {}
						ids = map.getId()+"";
						preTask=2;
		                task = new Task();
		                task.execute(TASK_LOAD_FASTDETAIL);
					}
				} catch (Exception e) {
				}
			}
		};
	/**
	 * Request code 1 must match the check in onActivityResult for the exit result to be passed up.
	 */
	public void changeToFastActivity(){
    	app.prePage = 3;
    	Intent intent = new Intent();
        if(!isFast){
        	intent.putExtra("isFast", false);
        }
        intent.setClass(this, FastFoodActivity.class);
		startActivityForResult(intent, 1);
    }
	
	
	 /**
     * 对话框监听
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
			return true;
		}
	}
	
	/**
	 * Bound to the main looper, so dialog and view changes always run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ALERT_NO_CONNECT:// 加载失败对话框
				mypDialog.hide();
				new AlertDialog.Builder(ChannelActivity.myActivity)
						.setTitle("无网络连接").setMessage("请检查wifi，移动网络是否打开。")
						.setPositiveButton("确定", null).show();
				break;
			case ALERT_LOADING:
				// Replaces the "positioning" text set in initDialog before showing the dialog.
				mypDialog.setMessage("数据载入中...");
				mypDialog.show();
				break;
			case ALERT_POSITIONING:
				mypDialog.show();
				break;
			case RESULT_LOAD_SHOPLIST_OK:
				try {
					mypDialog.hide();
					brandGridView.setAdapter(dragViewAdapter);
				}catch (Exception e) {
				}
				break;
			case RESULT_LOAD_SHOPLIST_FAIL:
				try {
					mypDialog.hide();
					// Tells "no network" apart from a slow network using checkNetState. It then
					// clears the grid and shows the empty-state text.
					Position position = new Position(ChannelActivity.myActivity);
					if (!position.checkNetState()) {
						Toast.makeText(ChannelActivity.myActivity, "网络未连接，请检查您的网络设置！",Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ChannelActivity.myActivity, "网络有点不给力哦，请稍候再试",Toast.LENGTH_LONG).show();
					}
					brandGridView.setAdapter(null);
					tv.setVisibility(View.VISIBLE);
				}catch (Exception e) {
				}
				break;
				
			case RESULT_LOAD_SHOPDETAIL_OK:
				mypDialog.hide();
				// The shop-detail, fast-detail and market-list successes all open the same
				// FastFoodActivity.
				changeToFastActivity();
				break;
			case RESULT_LOAD_SHOPDETAIL_FAIL:
				mypDialog.hide();
				new AlertDialog.Builder(ChannelActivity.myActivity)
				.setTitle("对不起").setMessage("无法获取该商店详细信息！")
				.setPositiveButton("确定", null).show();
				break;
			case RESULT_COUPON_OK:
				mypDialog.hide();
				changeToCouponActivity();
				break;
			case RESULT_COUPON_FAIL:
				mypDialog.hide();
				Toast.makeText(ChannelActivity.myActivity, "对不起,无法获取优惠券信息", Toast.LENGTH_LONG).show();
				break;
			case RESULT_LOAD_FASTDETAIL_OK:
				mypDialog.hide();
				changeToFastActivity();
				break;
			case RESULT_LOAD_FASTDETAIL_FAIL:
				mypDialog.hide();
				Position position = new Position(ChannelActivity.myActivity);
				if (!position.checkNetState()) {
					Toast.makeText(ChannelActivity.myActivity, "网络未连接，请检查您的网络设置！",Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ChannelActivity.myActivity, "网络有点不给力哦，请稍候再试",Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_LOAD_MARKETLIST_OK:
				mypDialog.hide();
				changeToFastActivity();
				break;
			case RESULT_LOAD_MARKETLIST_FAIL:
				mypDialog.hide();
				new AlertDialog.Builder(ChannelActivity.myActivity)
				.setTitle("对不起").setMessage("无法获取该超市信息！")
				.setPositiveButton("确定", null).show();
				break;
			case RESULT_LOAD_MARKETLIST_0:
				mypDialog.hide();
				new AlertDialog.Builder(ChannelActivity.myActivity)
				.setTitle("对不起").setMessage("当前城市暂未开通此项服务，敬请期待！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
				break;
			case RESULT_LOAD_SHOPLIST_0:
				mypDialog.hide();
				// If updating the text fails, the catch still clears the grid.
				try {
					brandGridView.setAdapter(null);
					tv.setVisibility(View.VISIBLE);
					tv.setText("很抱歉，没有找到您要的内容");
				} catch (Exception e) {
					brandGridView.setAdapter(null);
				}
				break;
			default:break;
			}
		};
	};
}
