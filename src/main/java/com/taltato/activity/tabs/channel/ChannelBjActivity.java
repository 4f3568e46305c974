/*
 * Shows a channel page with an advert carousel at the top and a list of shop and coupon entries
 * below it, both inside a ScrollView. onCreate starts two Task jobs: one loads the shop list for
 * channel 6 and the current city, the other loads the adverts. Each background method returns a
 * result string. Task.onPostExecute maps that string to a message code, and handler turns the code
 * into UI updates or starts a detail activity on the main looper. Taps on list rows or on the
 * carousel store ids in shared fields (shopID, ids, mid, isadv) and set preTask before a new Task
 * reads them on its worker thread. A separate thread posts SCROLL every four seconds while
 * isScroll stays true.
 */
package com.taltato.activity.tabs.channel;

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
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.activity.fastfood.FastFoodActivity;
import com.taltato.activity.shop.BrandGoodsActivity;
import com.taltato.activity.shop.ShopActivity;
import com.taltato.activity.view.WebViews;
import com.taltato.adapter.asyncimageadapter.AsyncImageLoader2;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.adapter.viewadapter.ChannelViewAdapter;
import com.taltato.adapter.viewadapter.shoplistAdapter;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.AdverPicList;
import com.taltato.object.Listobject.BrandList;
import com.taltato.object.Listobject.ShopBriefList;
import com.taltato.object.baseobject.Brand;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.object.baseobject.WidgetCoupon;
import com.taltato.position.Position;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 *  类名: ChannelBjActivity 
 * 描述: 主页面下页面
 */
public class ChannelBjActivity extends Activity implements View.OnTouchListener,View.OnClickListener,TabHost.OnTabChangeListener ,GestureDetector.OnGestureListener{
	/**
	 * Assigned in onCreate, so it refers to the most recently created instance of this page.
	 */
	public static ChannelBjActivity context;
	/**
	 * Upper bound of the loop in adv_action, which only runs while isNeedAction is true.
	 */
	public static int adv_count;
	/**
	 * When true, the next successful list display reports advert actions once; adv_action clears
	 * it before looping.
	 */
	public static boolean isNeedAction = false;
	/**
	 * Shared application state used here: prePage, shopImage, ImageLoadedFlag and the title-bar
	 * delete button.
	 */
	ContextApplication app;
	int brandID;
	Drawable[] drawable;
	private ImageView last;
	private int prePosition;
	private ScrollView scr;
	private ListView shopList;
	private TextView tv;
	int index = 0;
	BrandList brandList = new BrandList();
	int adv_counts = 0;
	ChannelViewAdapter dragViewAdapter;
	HttpConnectApi httpConnect;
	boolean isFirstStart = true;	 
	private List<Brand> list = new ArrayList<Brand>();
	/**
	 * Rows shown in the list. getShops replaces the whole list on the worker thread, and the
	 * handler later attaches it through listAdapter.
	 */
	public ArrayList<ListContent>  contentList = new ArrayList<ListContent>();
	/**
	 * Opens the coupon detail for a tapped row. The row's id goes into ids and shopID, preTask 2
	 * makes onPreExecute request the loading dialog, and the coupon_ok or fail result comes back
	 * through handler.
	 */
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("deprecation")
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try{
			ImageView cache = (ImageView) view.findViewById(R.id.image);
			// Cleared first so a row whose image has not finished loading does not carry over the
			// drawable of the previously tapped row.
			app.shopImage = null;
			preView = view;	
			changeListViewApperence(true, view);
			ListContent content = (ListContent) parent.getItemAtPosition(position);
			if (content != null) {
				content.getImageUrl();
				shopID = content.getId();
				app.prePage = 3;
				try{
					// ImageLoadedFlag is indexed by list position, and a value of 1 means that
					// row's image has loaded, so its drawable is reused on the next screen. An
					// out-of-range position is swallowed by the empty catch.
					if(app.ImageLoadedFlag != null){
						if(app.ImageLoadedFlag[position] == 1)
						app.shopImage = cache.getDrawable();			
					}
				}catch(Exception e){}
				mid = content.getMerchantId();
				// Shop type 20 marks an advert row. It records an advert action in mode 1 and sets
				// isadv so doGetCoupon tags the loaded coupon. A non-numeric id makes parseInt
				// throw, and the outer catch then drops the whole tap.
				if(content.getShopType() == 20){
					isadv = true;
					WidgetCoupon couponi = new WidgetCoupon();
					couponi.setId(content.getSid());
					couponi.setAdv_id(Integer.parseInt(content.getId()));
					couponi.setMid(mid);
					Commen.adv_action(ChannelBjActivity.this, couponi, 1);
				}				
				ids = content.getId();	
				// preTask must be set before execute(), because onPreExecute reads it
				// synchronously inside that call.
				preTask = 2;
				task = new Task();
				task.execute(new String[] { ChannelBjActivity.TASK_COUPON_DEDTAIL });
			}
		}catch(Exception e){}		
		}
	};
	/**
	 * Single progress dialog shared by every task; each result case in handler hides it.
	 */
	private ProgressDialog mypDialog;
	/**
	 * All message codes in this block, including SCROLL and the two ALERT codes, are distinct
	 * because handler dispatches on them in one switch.
	 */
	private  final static int RESULT_LOAD_OK = 2;
	private  final static int RESULT_FAIL = 46;
	static final int RESULT_LOAD_FASTDETAIL_OK = 26;		
	private  final static int RESULT_LOAD_FASTDETAIL_FAIL = 27;
	private  final static int RESULT_COUPON_OK = 30;
	private  final static int RESULT_COUPON_FAIL = 31;		
	private  final static int RESULT_BRAND_OK = 35;
	private  final static int RESULT_BRAND_FAIL = 36;
	private final static int RESULT_LOAD_SHOPDETAIL_OK = 16;
	private final static int RESULT_LOAD_SHOPDETAIL_FAIL = 17;
	private final static int RESULT_LOAD_SHOPLIST_OK = 13;
	private final static int RESULT_LOAD_SHOPLIST_FAIL = 14;
	private final static int RESULT_LOAD_SHOPLIST_0 = 20;
	private final static int SCROLL = 21;
	/**
	 * Task.doInBackground recognises six of these names: advert, shop detail, fast detail, coupon,
	 * brand and shop list. Any other name yields an empty string, which onPostExecute matches to
	 * nothing.
	 */
	public final static String TASK_TIME = "time";
	private final static String TASK_ADVERT = "advert";
	public final static String TASK_LOAD_SHOPDETAIL = "loadshopdetail";
	public final static String TASK_LOAD_FASTDETAIL = "loadfastdetail";
	public final static String TASK_COUPON_DEDTAIL = "coupon";
	private final static String TASK_Brand = "brand";	
	public static final String TASK_LOAD_SHOPLIST = "loadshoplist";	
	public static final String TASK_LOGIN = "login";
	public static final String TASK_LOAD_LOATION = "loadlocation";
	public static final String TASK_LOAD_TG_SHOPDETAIL = "loadtgshopdetail";
	public static final String TASK_GET_CITY_AREA="getcityarea";
	/**
	 * Both show the same loading message; onPreExecute sends ALERT_Push for preTask 9 and
	 * ALERT_LOADING for preTask 2.
	 */
	private static final int ALERT_Push = 3;
	private static final int ALERT_LOADING = 42;
	/**
	 * Built on the worker thread in getShops and attached to shopList only on the main thread in
	 * handler.
	 */
	private shoplistAdapter listAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initListView assigns tv, which getShopList uses, and initDialog
		// creates mypDialog before any task result can hide or show it. Calling getShopList
		// earlier would hit a null tv, and the catch would skip the load.
		setContentView(R.layout.channel);
		app = (ContextApplication) getApplication();		
		initAdv();
		context = this;
		initGridView();
		
		initListView();
		initDialog();
		// getShopList sets preTask to 2 for itself. Resetting it to 1 before the advert task means
		// that task's onPreExecute requests no dialog.
		preTask =1;
		getShopList();
		preTask =1;
		// The advert task is not stored in task, so the dialog's back key cancels only the task
		// last stored there.
		new Task().execute(new String []{TASK_ADVERT});
		// The shared title button reloads the list through onClick. onResume sets it up again so
		// that returning to this page restores it.
		app.delete.setVisibility(View.VISIBLE);
		app.delete.setBackgroundResource(R.drawable.title_re_selector);
		app.delete.setOnClickListener(this);
	}
	
	/**
	 * Touches on the flipper feed the gesture detector. onDown returns false, so the detector does
	 * not claim ACTION_DOWN. Long-clickable makes the flipper's own onTouchEvent accept the down,
	 * so it keeps receiving the move and up events that fling and tap detection need.
	 */
	public void initAdv(){
		mFlipper = (ViewFlipper) this.findViewById(R.id.flipper);
		mGestureDetector = new GestureDetector(this);
		mFlipper.setOnTouchListener(this); 
		mCurrentLayoutState = 0;
		mFlipper.setLongClickable(true);
		adv_img1 = (ImageView) this.findViewById(R.id.adv1);
		adv_img2 = (ImageView) this.findViewById(R.id.adv2);
		adv_img3 = (ImageView) this.findViewById(R.id.adv3);
		title = (TextView) findViewById(R.id.title);
		indexl = (ImageView) findViewById(R.id.indexl);
	}
	/**
	 * Back while the dialog is showing hides it and cancels the task stored in task. A cancelled
	 * AsyncTask skips onPostExecute, so no result message follows. Returning true consumes every
	 * key while the dialog is up.
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {			
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				try{
				mypDialog.hide();
				if(task.getStatus() == AsyncTask.Status.RUNNING){							
					task.cancel(true);						
				}
				}catch(Exception e){}
			}
			return true;
		}
	}
	
	/**
	 * AsyncTask instances run only once, which is why every caller creates a new Task.
	 * doInBackground runs on a worker thread, and onPreExecute and onPostExecute run on the main
	 * thread.
	 */
	private class Task extends AsyncTask<String, String, String> {
		protected String doInBackground(String... params) {
			return params[0].equals(TASK_ADVERT) ? doLoadAdvert()
					: params[0].equals(TASK_LOAD_SHOPDETAIL) ? getShopDetailInfo()
							: params[0].equals(TASK_LOAD_FASTDETAIL) ? getFastDetailInfo()
							: params[0].equals(TASK_COUPON_DEDTAIL ) ? doGetCoupon()
							:params[0].equals(TASK_Brand) ?doLoadBrandDetail()
							: params[0].equals(TASK_LOAD_SHOPLIST) ? getShops()
									: "";
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// getShopDetailInfo, getFastDetailInfo, doLoadBrandDetail and doGetCoupon return
			// "fail" when they fail, so their failures arrive as RESULT_FAIL, the generic network
			// message. "adv_fail" matches no branch, so a failed advert load changes nothing.
			if (result.equals("adv_ok")) {
				
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_OK;
				handler.sendMessage(msg);
			} else if (result.equals("shopdetail_fail")) {												
					Message msg = Message.obtain();
					msg.what = RESULT_LOAD_SHOPDETAIL_FAIL;
					handler.sendMessage(msg);				
			} 
			else if (result.equals("shopdetail_success")){
					Message msg = Message.obtain();
					msg.what = RESULT_LOAD_SHOPDETAIL_OK;
					handler.sendMessage(msg);	
			}
			else if (result.equals("shoptgdetail_fail")) {												
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPDETAIL_FAIL;
				handler.sendMessage(msg);				
			}
			else if (result.equals("fastdetail_success")){
					Message msg = Message.obtain();
					msg.what = RESULT_LOAD_FASTDETAIL_OK;
					handler.sendMessage(msg);	
			} 
			else if (result.equals("fastdetail_fail")) {												
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_FASTDETAIL_FAIL;
				handler.sendMessage(msg);				
			}
		else if (result.equals("fail")) {												
				Message msg = Message.obtain();
				msg.what = RESULT_FAIL;
				handler.sendMessage(msg);				
			}
		else if (result.equals("coupon_ok")) {												
				Message msg = Message.obtain();
				msg.what = RESULT_COUPON_OK;
				handler.sendMessage(msg);				
			}
		else if (result.equals("coupon_fail")) {												
				Message msg = Message.obtain();
				msg.what = RESULT_COUPON_FAIL;
				handler.sendMessage(msg);				
			}
		else if (result.equals("brand_ok")) {												
				Message msg = Message.obtain();
				msg.what = RESULT_BRAND_OK;
				handler.sendMessage(msg);				
			}
		else if (result.equals("brand_fail")) {												
				Message msg = Message.obtain();
				msg.what = RESULT_BRAND_FAIL;
				handler.sendMessage(msg);				
			}
		else if (result.equals("allshop_fail")) {												
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_FAIL;
				handler.sendMessage(msg);				
			}
		else if (result.equals("allshop_success")) {												
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_OK;
				handler.sendMessage(msg);				
			}
		else if (result.equals("allshop_0")) {												
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_0;
				handler.sendMessage(msg);				
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			// preTask 9 comes from toAdver, 2 from list loads and row taps, and 1 from onCreate,
			// which requests no dialog.
			if(preTask == 9){
				Message msg = Message.obtain();
				msg.what = ALERT_Push;
				handler.sendMessage(msg);
			}else if(preTask == 2){
				Message msg = Message.obtain();
				msg.what = ALERT_LOADING;
				handler.sendMessage(msg);
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}
	/**
	 * changeToShopActivity opens FastFoodActivity instead of ShopActivity when this equals 5.
	 */
	int  toType = 0;
	/**
	 * Hides the empty-result text and starts the shop list task with the loading dialog. It is
	 * called from onCreate and from the title button.
	 */
	public void getShopList(){		
		try{
			tv.setVisibility(View.INVISIBLE);			
			preTask = 2;
			task = new Task();
			task.execute(new String []{TASK_LOAD_SHOPLIST});
		}catch(Exception e){}
		}
	public void initListView(){		
		scr = (ScrollView)findViewById(R.id.scr);
		shopList = (ListView)findViewById(R.id.channellist);
		shopList.setItemsCanFocus(true);
	    shopList.setHeaderDividersEnabled(true);
	    // Row taps go to fileViewClickListener, which reads the tapped row through
	    // parent.getItemAtPosition.
	    shopList.setOnItemClickListener(fileViewClickListener);
	    tv = (TextView) findViewById(R.id.around_no);
	    tv.setVisibility(View.INVISIBLE);
	}	
	public void initGridView(){
	}
	public boolean dispatchTouchEvent(MotionEvent ev){
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void onDestroy() {
		// Clearing isScroll ends the carousel thread's loop after its current sleep, and removing
		// pending SCROLL messages stops queued carousel steps.
		isScroll = false;
		handler.removeMessages(SCROLL);
		super.onDestroy();
	}
	protected void onResume() {
		super.onResume();
		try{
		app.delete.setVisibility(View.VISIBLE);
		app.delete.setBackgroundResource(R.drawable.title_re_selector);
		app.delete.setOnClickListener(this);
		isFirstStart = false;
		// The 1 ms delay makes the scroll-to-top run after the work already queued on the main
		// thread, such as layout, so the ScrollView measures its content first.
		scr.postDelayed(new Runnable(){
			@Override  
		    public void run() {    
				
					scr.fullScroll(ScrollView.FOCUS_UP);  
		    }}, 1);		
		}catch(Exception e){}
	}
	
	/**
	 * Runs on the worker thread. It fetches the channel list, converts every entry into a
	 * ListContent row, and builds the adapter for the handler to attach.
	 */
	public String getShops() {
		// The result stays "allshop_fail" for a non-200 status, a null parse result or any
		// exception.
		String result = "allshop_fail";
		httpConnect = HttpConnectApi.getInstance();

		try {
			// With channelType fixed at 6 here, the type checks below always take the final
			// branch, so each row keeps the shop type sent by the server.
			ContextApplication.channelType = 6;
			HttpResponse httpResponse = httpConnect.getChannel(ContextApplication.channelType,ContextApplication.cityId);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				shopBriefList = jsonParser.getChanneltj(httpResponse);
				if (shopBriefList != null) {			
					// A new list is built only after a successful parse, so a failed request
					// leaves the previous rows in place.
					contentList = new ArrayList<ListContent>();
						for (int i = 0; i < shopBriefList.getCount(); i++) {
							ListContent content = new ListContent();
							// The id is stored as a string; the row click later parses it back to
							// an int for advert rows.
							content.setId(shopBriefList.getItem(i).getId() + "");
							// The server sends only a file name, so a fixed image path is prefixed
							// to it.
							content.setImageUrl("http://img1.images-host.example/upload/image/coupon/mobile/"+ shopBriefList.getItem(i).getImageUrl());
							content.setTile(shopBriefList.getItem(i).getName());
							content.setDes(shopBriefList.getItem(i).getLastCoupon());
							content.setDistance(shopBriefList.getItem(i).getDistance());
							content.setImtype(shopBriefList.getItem(i).getImgType());
							content.setMerchantId(shopBriefList.getItem(i).getMerchantID());
							// Every row gets the same price text.
							content.setPrice("0.0");
							if(ContextApplication.channelType == 1){
								content.setShopType(5);
							}else if(ContextApplication.channelType == 3){
								
							}
							else if(ContextApplication.channelType == 4){
								content.setShopType(7);
							}
							else if(ContextApplication.channelType == 5){
								content.setShopType(19);
							}
							else{
								content.setShopType(shopBriefList.getItem(i).getShopType());
							}
							contentList.add(content);
						}
						listAdapter = new shoplistAdapter(this,contentList, shopList, 4,true);
						// A parsed list with zero entries gives "allshop_0", which the handler
						// shows as the empty message rather than as a network error.
						if (contentList.size() > 0) {
							result = "allshop_success";
						}
						else if(contentList.size() == 0)
							result = "allshop_0";
				}
				
			
			}
			// Reached only when no exception occurs; an exception leaves httpConnect set.
			httpConnect = null;
			
		} catch (Exception ex) {
			
			
		}

		return result;
	}
	
	/**
	 * Called after the list is shown. It reports a mode 0 advert action for each of the first
	 * adv_count entries whose shop type is 20. Any exception ends the loop silently.
	 */
	public void adv_action(){
		try{
			if(isNeedAction){
				isNeedAction = false;
				for(int i=0;i<adv_count;i++){
					if(shopBriefList.getItem(i).getShopType() == 20){
						 WidgetCoupon couponi = new WidgetCoupon();
						 couponi.setId(shopBriefList.getItem(i).getSid());
						 couponi.setAdv_id(shopBriefList.getItem(i).getId());
						 couponi.setType(20);
						 couponi.setMid(shopBriefList.getItem(i).getMerchantID());
						 Commen.adv_action(this, couponi, 0);
					}					  
				}
			}
		}catch(Exception ex){}
	}
	/**
	 * Bound to the main looper, so every case may touch views. Task results, loading requests and
	 * carousel ticks all arrive here.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
				super.handleMessage(msg);
			switch (msg.what) {
			// Shows the advert area and loads one image per advert, up to three. A count above
			// three matches no branch, so no image is loaded, but the timer still starts. The
			// title text is set here only when there are three adverts.
			case RESULT_LOAD_OK:
				RelativeLayout dd = (RelativeLayout) findViewById(R.id.adv);
				dd.setVisibility(View.VISIBLE);
				try{
				if(adv_counts == 1){
					adv_img1.setVisibility(View.VISIBLE);
					asyncImageLoader.loadPortrait(adverPicList.getItem(0).getImg_url(),adv_img1);
				}
				else if(adv_counts == 2){
					adv_img1.setVisibility(View.VISIBLE);					
					adv_img2.setVisibility(View.VISIBLE);
					asyncImageLoader.loadPortrait(adverPicList.getItem(0).getImg_url(),adv_img1);		
					asyncImageLoader.loadPortrait(adverPicList.getItem(1).getImg_url(),adv_img2);
				}
				else if(adv_counts == 3){
					adv_img1.setVisibility(View.VISIBLE);					
					adv_img2.setVisibility(View.VISIBLE);
					adv_img3.setVisibility(View.VISIBLE);
					asyncImageLoader.loadPortrait(adverPicList.getItem(0).getImg_url(),adv_img1);		
					asyncImageLoader.loadPortrait(adverPicList.getItem(1).getImg_url(),adv_img2);
					asyncImageLoader.loadPortrait(adverPicList.getItem(2).getImg_url(),adv_img3);
					title.setText(adverPicList.getItem(0).getTitle());
				}
				// A single advert does not rotate; two or more start the four-second timer thread.
				if( adv_counts>= 2){
					isScroll =true;
					scroll();
				}
				
			}catch(Exception e){}
				
				break;	
			case RESULT_LOAD_FASTDETAIL_OK:
				mypDialog.hide();
				changeToFastActivity();
				break;
			case RESULT_LOAD_SHOPDETAIL_OK:
				mypDialog.hide();
				changeToShopActivity();
				break;
			case SCROLL:
				try{
					// At the last child it steps back twice and resets indexs to 0, which lands on
					// the first child when there are three. Otherwise it slides from right to left
					// to the next child. indexs must stay in step with the displayed child,
					// because the title, the indicator and the tap target are all chosen from it.
					if(mFlipper.getDisplayedChild() == mFlipper.getChildCount()-1){
		        		mFlipper.showPrevious();	  
		        		mFlipper.showPrevious();	  
		        		indexs = 0;
		        	}else{
		        		mFlipper.setInAnimation(inFromRightAnimation());
			            mFlipper.setOutAnimation(outToLeftAnimation());
		        		mFlipper.showNext();
		        		indexs++;
		        	}
					title.setText(adverPicList.getItem(indexs).getTitle());
					// Indicator image for positions 0 to 2; other values leave it unchanged.
					switch(indexs){
					case 0:
						indexl.setImageResource(R.drawable.tj1);
						break;
					case 1:
						indexl.setImageResource(R.drawable.tj2);
						break;
					case 2:
						indexl.setImageResource(R.drawable.tj3);
						break;
				   }
		         }catch(Exception e){}
				break;	
			case RESULT_LOAD_FASTDETAIL_FAIL:
				mypDialog.hide();
				// Dialogs and toasts in this handler use ChannelActivity.myActivity as their
				// context, like the progress dialog.
				new AlertDialog.Builder(ChannelActivity.myActivity)
				.setTitle("对不起").setMessage("无法获取该商店详细信息！")
				.setPositiveButton("确定",
						null).show();		
				break;
				case RESULT_LOAD_SHOPDETAIL_FAIL:
					mypDialog.hide();
					Toast.makeText(ChannelActivity.myActivity, "对不起,无法获取该商店详细信息", Toast.LENGTH_LONG).show();
				
				break;
				case RESULT_FAIL:
					mypDialog.hide();
					// checkNetState separates a missing connection from a connected but failing
					// request, and each case shows its own message.
					Position p = new Position(ChannelActivity.myActivity);
					if (!p.checkNetState()) {
						Toast.makeText(ChannelActivity.myActivity, "网络未连接，请检查您的网络设置！", Toast.LENGTH_LONG).show();
					}else
						Toast.makeText(ChannelActivity.myActivity, "网络有点不给力哦，请稍候再试", Toast.LENGTH_LONG).show();
				
				break;
			case ALERT_Push:
				mypDialog.setMessage("数据载入中...");
				mypDialog.show();
				break;
			// A ListView inside a ScrollView cannot size itself, so its height is set from the row
			// count before the page scrolls back to the top. adv_action runs once the rows exist.
			case RESULT_LOAD_SHOPLIST_OK:	
				try{
				mypDialog.hide();
				shopList.setAdapter(listAdapter);
				setListViewHeightBasedOnChildren(shopList,listAdapter.getCount());
				scr.postDelayed(new Runnable(){
					@Override  
				    public void run() {    
						
							scr.fullScroll(ScrollView.FOCUS_UP);  
				    }}, 1);
				adv_action();
				}catch(Exception e){}
				break;
			case ALERT_LOADING:
				mypDialog.setMessage("数据载入中...");
				mypDialog.show();
				break;
			case RESULT_LOAD_SHOPLIST_0:
				mypDialog.hide();
				{
				try{
					// Attaches the empty adapter and shows the no-content text. On an exception
					// the adapter is cleared instead.
					shopList.setAdapter(listAdapter);
					tv.setVisibility(View.VISIBLE);
					tv.setText("很抱歉，没有找到您要的内容");
				}catch(Exception e){
					shopList.setAdapter(null);
				}
				}
				
				break;
			case RESULT_LOAD_SHOPLIST_FAIL:
				try{
				mypDialog.hide();
				Position p2 = new Position(ChannelActivity.myActivity);
				if (!p2.checkNetState()) {
					Toast.makeText(ChannelActivity.myActivity, "网络未连接，请检查您的网络设置！", Toast.LENGTH_LONG).show();
				}else
					Toast.makeText(ChannelActivity.myActivity, "网络有点不给力哦，请稍候再试", Toast.LENGTH_LONG).show();			
					// Clears the list and shows tv with whatever text it already has, since no
					// text is set in this case.
					shopList.setAdapter(null);
					tv.setVisibility(View.VISIBLE);
				}
				catch(Exception e)
				{
					
				}
				break;
			case RESULT_COUPON_OK:
				mypDialog.hide();
				changeToCouponActivity();
				break;
			case RESULT_BRAND_OK:
				mypDialog.hide();
				toBrand();
				break;
			case RESULT_BRAND_FAIL:
				mypDialog.hide();
				new AlertDialog.Builder(ChannelActivity.myActivity)
				.setTitle("对不起").setMessage("进入品牌详情失败！")
				.setPositiveButton("确定",
						null).show();	
				break;
			case RESULT_COUPON_FAIL:
				mypDialog.hide();
				Toast.makeText(ChannelActivity.myActivity, "对不起,无法获取优惠券信息", Toast.LENGTH_LONG).show();
				
				break;
			}
		}
	};
	
	/**
	 * Written by getShops on the worker thread and read by adv_action on the main thread.
	 */
	ShopBriefList shopBriefList = null;
	AdverPicList adverPicList;
	/**
	 * Volatile because the carousel thread reads it while the main thread writes it.
	 */
	volatile boolean isScroll = true;
	private ImageView adv_img1,adv_img2,adv_img3;
	TextView title;
	private ImageView indexl;
	private ViewFlipper mFlipper;   
	GestureDetector mGestureDetector;   
	private int  mCurrentLayoutState;
	private AsyncImageLoader2 asyncImageLoader = AsyncImageLoader2.getInstance();
	/**
	 * Runs on the worker thread. adv_counts and adverPicList are replaced only when the response
	 * is 200; adv_counts changes only when the list also has at least one entry, so a failed
	 * reload keeps the previous count.
	 */
	public String doLoadAdvert() {
		String result = "adv_fail";
		try {
			httpConnect = HttpConnectApi.getInstance();
			HttpResponse httpResponse = httpConnect.getAdvert();
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				adverPicList = jsonParser
						.getAdvert(httpResponse);
				if (adverPicList != null
						&& adverPicList.getCount() > 0) {
					adv_counts = adverPicList.getCount();	
					result = "adv_ok";
					
				} 
			}
		} catch (Exception ex) {}
		return result;
	}

	/**
	 * Fetches the detail for shopID into the static ContextApplication.shopDetail before the
	 * activity switch. A non-numeric shopID makes parseInt throw, and the method returns "fail".
	 */
	public String getShopDetailInfo() {
		String result = "fail";
		httpConnect = HttpConnectApi.getInstance();

		try {
			HttpResponse httpResponse = httpConnect.getShopDetail(this,
					shopID, app.updataInfo.getClientCode(),app.updataInfo.getClientVersion());
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				ContextApplication.shopDetail = jsonParser
						.getshopdetail(httpResponse,
								Integer.parseInt(shopID),"","");
				// State "1" means success. A null parse result throws here and is caught, which
				// also gives "fail". On success every coupon in the detail is marked with ty 1.
				if (ContextApplication.shopDetail.getState().equals("1")) {
					if(ContextApplication.shopDetail.getCouponList()!=null && ContextApplication.shopDetail.getCouponList().getCount()>0)
					for(int i=0;i<ContextApplication.shopDetail.getCouponList().getCount();i++){
						ContextApplication.shopDetail.getCouponList().getItem(i).setTy(1);
					}
					result = "shopdetail_success";
				}
			} else {
				httpConnect = null;
			}
		} catch (Exception ex) {}
		return result;
	}
	
	/**
	 * Like getShopDetailInfo but uses the merchant endpoint with the current city. It marks no
	 * coupons and also returns "fail" on any error.
	 */
	public String getFastDetailInfo() {
		String result = "fail";
		httpConnect = HttpConnectApi.getInstance();

		try {
			HttpResponse httpResponse = httpConnect.getMerchantDetail(
					Integer.parseInt(shopID),ContextApplication.cityId
			);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				ContextApplication.shopDetail = jsonParser
						.getMerchantDetail(httpResponse,Integer.parseInt(shopID),"");
				if (ContextApplication.shopDetail.getState().equals("1")){
					result = "fastdetail_success";
				}
			} else {
				httpConnect = null;
			}
			
		} catch (Exception ex) {
			
		}

		return result;
	}
	
	/**
	 * Requests the detail for brandID with type argument 1. A non-null parse result stored in
	 * ContextApplication.brandDetail counts as success.
	 */
	public String doLoadBrandDetail(){
		String result = "fail";
		try {	
			httpConnect = HttpConnectApi.getInstance();
			HttpResponse httpResponse = httpConnect.getBrandDetail(brandID,1);
			if (httpResponse.getStatusLine().getStatusCode() == 200){
				JsonParser jsonParser = JsonParser.getInstance();
				ContextApplication.brandDetail = jsonParser.getBrandDetail2(httpResponse);
				if (ContextApplication.brandDetail != null) {
					result = "brand_ok";
				} 
			}
		} catch (Exception ex) {
			
		
		}
		return result;
	}
	
	public String doGetCoupon() {
		String result = "fail";
		// A local instance is used here, so this method leaves the httpConnect field untouched.
		HttpConnectApi httpConnect = HttpConnectApi.getInstance();
		boolean adv = isadv;
		isadv = false;

		try {
			HttpResponse httpResponse = httpConnect.getCouponDetail(
					ids,ContextApplication.cityId);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				ShopDetail shopDetail = jsonParser
						.getCouponDetail(httpResponse);
				if (shopDetail != null) {
					if (shopDetail.getState().equals("1")) {
						result = "coupon_ok";	
						// Only the first coupon of the response is kept. isadv is read and
						// cleared at the start of every coupon load.
						ContextApplication.coupon = shopDetail.getCouponList().getItem(0);
						// For advert rows the coupon is given ty 7, marked as not from a widget,
						// and given the merchant id of the tapped row.
						if(adv){
							ContextApplication.coupon.setFromWidget(false);
							ContextApplication.coupon.setTy(7);
							ContextApplication.coupon.setMid(mid);
						}
					}
				}
			}
		} catch (Exception ex) {}
		return result;
	}
	
	public void changeListViewApperence(boolean change, View view) {
	}
	
	
	/**
	 * Sets the list height to s rows times a fixed pixel height per density, minus 2. For example,
	 * 5 rows at 160 dpi give 5*80-2 = 398 px. Any failure, such as null layout params, leaves the
	 * height unchanged.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView,int s) {
		try{
        int totalHeight = 0;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// fixed row height per screen density
		if(dm.densityDpi == 120)
			totalHeight = s*62-2;
		else if(dm.densityDpi == 240)
			totalHeight = s*117-2;
		else if(dm.densityDpi == 160)
			totalHeight = s*80-2;
		else if(dm.densityDpi == 320)
			totalHeight = s*170-2;
		else
			totalHeight = s*80*dm.densityDpi/160-2;
		
		ViewGroup.LayoutParams params=listView.getLayoutParams();  
        params.height=totalHeight;  
        listView.setLayoutParams(params);
		}catch(Exception e){}
	}
	
	/**
	 * Back opens an exit confirmation and returns true so the key goes no further. Confirming
	 * clears the image cache, saves settings through MainActivity.group and kills the process, so
	 * lifecycle callbacks such as onDestroy do not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(ChannelActivity.myActivity)
			.setTitle("提示").setMessage("确定退出？")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int whichButton) {	
							Commen.deleteAllImageCache();
							MainActivity.group.saveSetInfo();
							android.os.Process.killProcess(android.os.Process.myPid());    
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int whichButton) {

						}
					}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * The most recent Task started by a list load, row tap or advert tap; DialogOnKeyListener
	 * cancels this one.
	 */
	public Task task;
	
	
	/**
	 * Not cancelable, so back does not dismiss it by default. DialogOnKeyListener hides it and
	 * cancels the running task instead.
	 */
	public void initDialog(){
		mypDialog = new ProgressDialog(ChannelActivity.myActivity);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mypDialog.setMessage("正在获取同城分店列表...");
					mypDialog.setIndeterminate(false);
					mypDialog.setCancelable(false);	
					mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}
	
	/**
	 * Both are set on the main thread by row taps and toAdver, then read by the next Task on its
	 * worker thread.
	 */
	private String shopID = "";
	String ids ="";
	
	/**
	 * toType selects the target screen; both branches set prePage to 1 first.
	 */
	public void changeToShopActivity(){
		app.prePage = 1;
		if(toType==5){
			Intent intent = new Intent();
			intent.setClass(this, FastFoodActivity.class);				
			startActivity(intent); 
		}else{
			Intent intent = new Intent();
			intent.setClass(this, ShopActivity.class);				
			startActivity(intent); 
		}
	}
	
	public void changeToFastActivity(){
		app.prePage = 1;
		Intent intent = new Intent();
		intent.setClass(this, FastFoodActivity.class);				
		startActivity(intent); 
	}
	
	/**
	 * Started for a result with request code 1.
	 */
	public void toBrand(){
		Intent intent = new Intent();
		intent.setClass(this, BrandGoodsActivity.class);				
		startActivityForResult(intent, 1); 
	}
	
	
	/**
	 * The "frompage" extra tells FastCouponActivity which screen opened it.
	 */
	public void changeToCouponActivity(){
		Intent intent = new Intent();
		intent.setClass(this, FastCouponActivity.class);
		intent.putExtra("frompage", "shopactivity");
		startActivity(intent);		
	}
	
	/**
	 * Only the title button's id is handled; it reloads the shop list.
	 */
	public void onClick(View v) {			
		try{
		switch(v.getId()){
		case R.id.mycoupon_deleall:			
			getShopList();
			break;
		}
		}catch(Exception e){
			
		}
	}
	/**
	 * Handles a carousel tap. Type 1 loads the shop detail for adv_url, type 2 opens coupon
	 * content and type 13 opens adv_url in WebViews. Any other type does nothing. post is the
	 * advert's index in adverPicList.
	 */
	public void toAdver(int adv_type,String adv_url,int post){
		try{
		shopID = adv_url;
		ids= adv_url;
		switch(adv_type){
				case 1:
					ContextApplication.shopType = 1;
					preTask = 9;
					task = new Task();
					task
							.execute(new String[] { ChannelBjActivity.TASK_LOAD_SHOPDETAIL });	
					break;
				case 2:							
					// A single content entry loads that coupon directly. Several entries are
					// handed to AdverListActivity through the static ContextApplication.adverList.
					// A null or empty list does nothing.
					if(adverPicList.getItem(post).getContentList()!=null && adverPicList.getItem(post).getContentList().size() ==1){
						ids = ((ListContent) adverPicList.getItem(post).getContentList().get(0)).getId();
						preTask = 9;
						task = new Task();
						task.execute(new String [] {ChannelBjActivity.TASK_COUPON_DEDTAIL });
					}else if(adverPicList.getItem(post).getContentList()!=null && adverPicList.getItem(post).getContentList().size() >1){
						ContextApplication.adverList = adverPicList.getItem(post).getContentList();
						Intent intent = new Intent();
						intent.setClass(this, AdverListActivity.class);				
						startActivity(intent);
					}
					break;				
				case 13:
					ContextApplication.from=3;
					Intent   intent=new   Intent();   
					intent.setClass(this, WebViews.class);   
					intent.putExtra("URL", adv_url);
					startActivity(intent);  
					break;	
				}
		}catch(Exception e){}
	}

	public void onTabChanged(String arg0) {
		
	}
	
	/**
	 * Each call creates a new 500 ms slide of one parent width with an accelerating start; the
	 * other three animation builders differ only in direction.
	 */
	protected Animation inFromRightAnimation() {   
		   Animation inFromRight = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_PARENT, +1.0f,TranslateAnimation.RELATIVE_TO_PARENT,  0.0f,TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);   
		   inFromRight.setDuration(500); 
		   inFromRight.setInterpolator(new AccelerateInterpolator()); 
		   return inFromRight;   
		} 
	
	protected Animation outToLeftAnimation() {   
		Animation outtoLeft = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,TranslateAnimation.RELATIVE_TO_PARENT,  -1.0f,TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);   
		outtoLeft.setDuration(500 ); 
		outtoLeft.setInterpolator(new AccelerateInterpolator());  
	    return outtoLeft;   
	}
	
	public boolean onDown(MotionEvent arg0) {
		return false;
	}
	
	protected Animation inFromLeftAnimation() {   
		Animation inFromLeft = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,TranslateAnimation.RELATIVE_TO_PARENT,  0.0f,TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);   
		inFromLeft.setDuration(500 ); 
		inFromLeft.setInterpolator(new AccelerateInterpolator()); 
	    return inFromLeft;
    }   	
	
	protected Animation outToRightAnimation() {   
		Animation outtoRight = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,TranslateAnimation.RELATIVE_TO_PARENT,  1.0f,TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,  TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);   
		outtoRight.setDuration(500); 
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
    }   
	/**
	 * Carousel position from 0 to 2, updated by SCROLL and onFling and read by onSingleTapUp to
	 * choose the advert.
	 */
	int indexs = 0;
	 /**
	  * Thresholds in pixels and pixels per second that a horizontal swipe must both exceed to
	  * count as a fling.
	  */
	 private static final int FLING_MIN_DISTANCE = 40;
	 private static final int FLING_MIN_VELOCITY = 80;
	/**
	 * A leftward swipe, for example from x 300 to x 250 (50 > 40), moves forward and wraps from
	 * the last child like SCROLL. A rightward swipe moves back, and at the first child steps
	 * forward twice and sets indexs to 2.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try{
			if(e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY){
					if(mFlipper.getDisplayedChild() == mFlipper.getChildCount()-1){
						mFlipper.showPrevious();		        		
		        		mFlipper.showPrevious();
		        		indexs = 0;
		        	}
		        	else{
		        		mFlipper.setInAnimation(inFromRightAnimation());
			            mFlipper.setOutAnimation(outToLeftAnimation());
		        		mFlipper.showNext();
		        		indexs++;
		        	}
		         }else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
		        	if(mFlipper.getDisplayedChild() != 0){
		        		mFlipper.setInAnimation(inFromLeftAnimation());
		        		mFlipper.setOutAnimation(outToRightAnimation());
		        		mFlipper.showPrevious();
		        		indexs--;
		        	}
		        	else{
		        		mFlipper.showNext();
		        		mFlipper.showNext();
		        		indexs=2;
		        	}
		        }
			// The title and indicator refresh after every fling, including one that met neither
			// threshold.
			title.setText(adverPicList.getItem(indexs).getTitle());
			switch(indexs){
			case 0:
				indexl.setImageResource(R.drawable.tj1);
				break;
			case 1:
				indexl.setImageResource(R.drawable.tj2);
				break;
			case 2:
				indexl.setImageResource(R.drawable.tj3);
				break;
		   }
		}catch(Exception e){}
		return true; 
	}
	/**
	 * Returns the detector's verdict so the flipper's own touch handling still runs when the
	 * detector declines an event.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return this.mGestureDetector.onTouchEvent(event);
	}
	
	public void onLongPress(MotionEvent arg0) {
		
	}
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}
	public void onShowPress(MotionEvent arg0) {
		
	}
	/**
	 * A tap opens the advert at the current carousel position. Positions outside 0 to 2 do
	 * nothing, and returning true consumes the tap.
	 */
	public boolean onSingleTapUp(MotionEvent arg0) {
		try{
			switch(indexs){
				case 0:
					toAdver(adverPicList.getItem(0).getTo(), adverPicList.getItem(0).getAdv_url(), 0);
					break;
				case 1:
					toAdver(adverPicList.getItem(1).getTo(), adverPicList.getItem(1).getAdv_url(), 1);
					break;
				case 2:
					toAdver(adverPicList.getItem(2).getTo(), adverPicList.getItem(2).getAdv_url(), 2);
					break;
			}
		}catch(Exception e){}
		return true;
	}
	int preTask =0;
	/**
	 * Set by a row tap on an advert row and consumed by the next doGetCoupon.
	 */
	boolean isadv =false;
	private View preView = null;
	/**
	 * Each call starts a separate thread that posts SCROLL to the main handler every four seconds
	 * until isScroll is false. Exceptions, including interruption during sleep, are printed and
	 * the loop goes on.
	 */
	public void scroll(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(isScroll){
					try {
						Thread.sleep(4000);
						Message msg = Message.obtain();
						msg.what =SCROLL;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				
				
			}
		}).start();		
	}
	/**
	 * Merchant id of the most recently tapped row, copied into advert coupons in doGetCoupon.
	 */
	int mid;
	}
