/*
 * Shows a list of promoted shops from the shared application list and, when a row is tapped,
 * fetches that item's coupon detail in the background and then opens the coupon screen. Each
 * network job runs in the inner Task, chosen by a task-name string. doInBackground returns a
 * status word, onPostExecute turns that word into a message code, and the main-looper handler then
 * hides or shows the progress dialog, shows alerts or starts the next activity. Fetched data
 * travels through static fields of ContextApplication (shop detail, coupon, location list), so a
 * fetch must finish before its screen opens. The preTask field must be set before a Task is
 * executed, because onPreExecute reads it to decide whether to show the loading dialog.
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.activity.shop.ShopActivity;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.adapter.viewadapter.shoplistAdapter;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.ShopBriefList;
import com.taltato.object.baseobject.ShopDetail;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * The scroll and selection callbacks it implements have empty bodies; clicks are handled in
 * onClick and row taps in fileViewClickListener.
 */
public class AdverListActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemSelectedListener
{

	//Attributes about AlertDialog
	private static final int ALERT_NO_CONNECT = 0;//the alert tell that can't connect to the network
	/**
	 * Makes the handler show the progress dialog with whatever message it currently holds, while
	 * ALERT_LOADING first switches the message to the loading text.
	 */
	private static final int ALERT_POSITIONING = 1;//the alert tell that is loading location information
	private static final int ALERT_LOADING = 2;
	/**
	 * The RESULT_ codes and the ALERT_ codes share the handler's msg.what space, so every value
	 * must stay distinct, since one switch cannot hold two equal case labels.
	 */
	private static final int RESULT_LOAD_SHOPLIST_OK = 13;//load shop list successfully
	private static final int RESULT_LOAD_SHOPLIST_FAIL = 14;//load shop list fail
	private static final int RESULT_LOAD_SHOPLIST_0 = 20;//shop list is empty
	private static final int RESULT_LOAD_SHOPDETAIL_OK = 16;//load shop information successfully
	private static final int RESULT_LOAD_SHOPDETAIL_FAIL = 17;//load shop information fail
	private static final int RESULT_LOAD_FASTDETAIL_OK = 26;//load rapid food information successfully
	private static final int RESULT_LOAD_FASTDETAIL_FAIL = 27;//load rapid food information fail
	private static final int RESULT_LOAD_MARKETLIST_OK = 28;//load market information successfully
	private static final int RESULT_LOAD_MARKETLIST_FAIL = 29;//load market information fail
	private static final int RESULT_LOAD_MARKETLIST_0 = 30;//商超数量为零
	private static final int RESULT_COUPON_OK = 32;//coupon information
	private static final int RESULT_COUPON_FAIL = 31;//coupon information
	
	/**
	 * Task names are matched with equals in doInBackground; a name matching none of them yields an
	 * empty result, which onPostExecute ignores, so no message is posted.
	 */
	public static final String TASK_COUPON_DEDTAIL = "coupon";
	
	private static final String TASK_LOAD_SHOPLIST = "loadshoplist";//load shop list
	private static final String TASK_LOAD_SHOPDETAIL = "loadshopdetail";//load shop detail information
	private static final String TASK_LOAD_FASTDETAIL = "loadfastdetail";//load rapid food detail information
	private static final String TASK_LOAD_MARKETLIST = "loadmarketlist";//load market list
	
	/**
	 * Reassigned from HttpConnectApi.getInstance() at the start of each fetch and set to null
	 * afterwards on some paths; doGetCoupon uses its own local variable instead.
	 */
	private HttpConnectApi httpConnect;
	/**
	 * Created once in initDialog and reused: the handler only hides and shows it, and onDestroy
	 * dismisses it.
	 */
	private ProgressDialog mypDialog;//ProgressDialog
	private ListView shopList;//shop list
	private shoplistAdapter listAdapter;//shoplistAdapter
	private TextView tv;
	/**
	 * Filled by getShops on the background thread; the adapter built there wraps this same list.
	 */
	public ArrayList<ListContent> contentList = new ArrayList<ListContent>();
	public Task task;
	/**
	 * Set just before each Task starts: 1 for a shop list load, 2 for a coupon load. onPreExecute
	 * shows the loading dialog only for these two values.
	 */
	int preTask = 0;
	ContextApplication app;
	/**
	 * imageUrl, ids and shopID are copied from the tapped row's ListContent and read later by the
	 * background fetches, so a tap must set them before its Task runs.
	 */
	String imageUrl = "";
	Button back;
	/**
	 * Remembers the last tapped row so the failure and cancel paths can pass it back to
	 * changeListViewApperence.
	 */
	private View preView = null;	
	String ids = "";
	private String  shopID = "" ;
	/**
	 * Resets the shared shop image, records the row's id and image URL, reuses the row's drawable
	 * when its image has loaded, then starts a coupon fetch. Any exception in these steps is
	 * swallowed.
	 */
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id)
		{
			try
			{
				imageUrl = "";
				ImageView cache = (ImageView)view.findViewById(R.id.image);
				// Cleared first so app.shopImage does not keep the previous row's image when this
				// row's image has not loaded.
				app.shopImage = null;
				preView = view;
				changeListViewApperence(true,view);
				ListContent content = (ListContent) adapterView
						.getItemAtPosition(position);
				if (content != null)
				{
					imageUrl = content.getImageUrl();
					shopID = content.getId();
					// prePage 3 records this screen as the origin; onClick compares prePage
					// against 1, 2 and 4.
					app.prePage = 3;
					try
					{
						// ImageLoadedFlag is indexed by list position, and a value of 1 means that
						// row's image finished loading, so its drawable is handed on instead of
						// being fetched again. An index past the array's end is caught by the
						// inner try.
						if(app.ImageLoadedFlag!=null)
						{
							if(app.ImageLoadedFlag[position]==1)
								app.shopImage = cache.getDrawable();
						}
					}
					catch (Exception e){}
				}
				ids = content.getId();
				// preTask 2 makes onPreExecute show the loading dialog before doGetCoupon runs.
				preTask = 2;
				task = new Task();
				task.execute(TASK_COUPON_DEDTAIL);
			}
			catch (Exception e)
			{

			}
		}
	};
	/**
	 * Copied into ContextApplication.shopType by changeToShopActivity; nothing here changes it
	 * from 0.
	 */
	int type = 0;
	boolean isFirstStart = true;//是否是第一次进入
	boolean isFast = false;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView and the title layout
		// set after it, as Android requires for FEATURE_CUSTOM_TITLE.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.channellist1);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		try
		{
			// app must be set first, because the adapter below reads app.adverList and the row
			// listener writes to app.
			app = (ContextApplication)this.getApplication();
			initView();// init component controls
			initListView();
			initDialog();
			// The list starts on app.adverList; getShops later builds a new listAdapter over
			// contentList, and the handler attaches it on success.
			listAdapter = new shoplistAdapter(AdverListActivity.this,
					app.adverList, shopList,4,true);
			shopList.setAdapter(listAdapter);
		}
		catch (Exception e)
		{
			
		}
	}

	public void initView()
	{
		setTitle();
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	public void initListView()
	{
		shopList = (ListView) findViewById(R.id.channellist);
		shopList.setItemsCanFocus(true);
		shopList.setHeaderDividersEnabled(true);
		shopList.setOnScrollListener(this);
		shopList.setOnItemClickListener(fileViewClickListener);
		tv = (TextView) this.findViewById(R.id.around_no);
		tv.setVisibility(View.INVISIBLE);
	}

	public void initDialog()
	{
		// The dialog is built on ChannelActivity.myActivity rather than on this activity, as is
		// the Toast in the coupon failure case.
		mypDialog = new ProgressDialog(ChannelActivity.myActivity);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在定位...");
		mypDialog.setIndeterminate(false);// boolean 是否不明确
		// Because back cannot cancel it, DialogOnKeyListener takes over the back key to hide the
		// dialog and stop a running Task.
		mypDialog.setCancelable(false);//  设置是否可以通过点击对话框的后退按钮取消
		mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}

	/**
	 * Set title
	 */
	public void setTitle()
	{
		TextView title = (TextView) this.findViewById(R.id.title);							
		title.setText("专题展示");
	}

	/**
	 * Starts the shop list load with preTask 1 so the loading dialog shows; isFast becomes true
	 * for every channelType other than 5.
	 */
	public void getShopList()
	{
		try
		{
			if(ContextApplication.channelType==5)
				isFast = false;
			else
				isFast = true;
			tv.setVisibility(View.INVISIBLE);
			preTask = 1;
			task = new Task();
			task.execute(TASK_LOAD_SHOPLIST);
		}catch(Exception e){};
	}

	/**
	 * Has an empty body, so every call to it, including those from the failure and cancel paths,
	 * has no visible effect.
	 */
	public void changeListViewApperence(boolean change,View view)
	{

	}

	/**
	 * One instance per fetch: an AsyncTask can execute only once, which is why each caller builds
	 * a new Task before calling execute.
	 */
	private class Task extends AsyncTask<String, String, String>//background task should implement two functions:doInBackground & onPostExecute 
	{
		@Override
		protected String doInBackground(String... params)// to do some background task,return the result to onPostExecute
		{
			// Dispatches on the first parameter. Only the returned status word crosses back to the
			// UI thread, while the fetched data itself goes into fields.
			return params[0].equals(TASK_LOAD_SHOPLIST) ? getShops()//get shop list
					:params[0].equals(TASK_LOAD_SHOPDETAIL) ? getShopDetailInfo()//get detail information of shop
					:params[0].equals(TASK_LOAD_FASTDETAIL) ? getFastDetailInfo()//get detail information of rapid food
					:params[0].equals(TASK_LOAD_MARKETLIST) ? getMarketList()
					:params[0].equals(TASK_COUPON_DEDTAIL) ? doGetCoupon()
					:""; 
		}

		@Override
		protected void onPostExecute(String result)// handle the result,which is return by doInBackground
		{
			// Runs on the UI thread and only converts each status word into a message code and
			// posts it, so all UI work happens in handleMessage. A word not listed here, such as
			// the empty string, posts nothing.
			super.onPostExecute(result);
			if (result.equals("allshop_fail"))// load shop fail
			{
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_FAIL;
				handler.sendMessage(msg);
			}
			else if (result.equals("allshop_success"))// load shop success
			{
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_OK;
				handler.sendMessage(msg);
			}
			else if (result.equals("allshop_0"))// shop list is empty
			{
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_0;
				handler.sendMessage(msg);
			}
			else if (result.equals("shopdetail_success"))//获取商家基本信息及促销信息成功
			{
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPDETAIL_OK;
				handler.sendMessage(msg);
			}
			else if (result.equals("shopdetail_fail"))//获取商家基本信息及促销信息失败
			{
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPDETAIL_FAIL;
				handler.sendMessage(msg);
			}
			else if (result.equals("coupon_ok"))//获取优惠券信息成功
			{
				Message msg = Message.obtain();
				msg.what = RESULT_COUPON_OK;
				handler.sendMessage(msg);
			}
			else if (result.equals("coupon_fail"))//获取优惠券信息失败
			{
				Message msg = Message.obtain();
				msg.what = RESULT_COUPON_FAIL;
				handler.sendMessage(msg);
			}
			else if (result.equals("fastdetail_success"))//获取快餐简单详细信息成功
			{
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_FASTDETAIL_OK;
				handler.sendMessage(msg);
			}
			else if (result.equals("fastdetail_fail"))//获取快餐简单详细信息失败
			{
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_FASTDETAIL_FAIL;
				handler.sendMessage(msg);
			}
			else if (result.equals("ml_success"))//获取市场列表成功
			{
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_MARKETLIST_OK;
				handler.sendMessage(msg);
			}
			else if (result.equals("ml_fail"))//获取市场列表失败
			{
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_MARKETLIST_FAIL;
				handler.sendMessage(msg);
			}
			else if (result.equals("ml_0"))//市场列表为空
			{
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_MARKETLIST_0;
				handler.sendMessage(msg);
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Only list loads (1) and coupon loads (2) switch the dialog to its loading text;
			// other values start the Task with no dialog.
			if(preTask==1||preTask==2)
			{
				Message msg = Message.obtain();
				msg.what = ALERT_LOADING;
				handler.sendMessage(msg);
			}
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Bound to the main looper, so its cases may touch views and dialogs whichever thread posts
	 * the message.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case RESULT_LOAD_SHOPLIST_OK:
					// On success the adapter built by getShops is attached, replacing the one set
					// in onCreate.
					try{mypDialog.hide();shopList.setAdapter(listAdapter);}catch(Exception e){}
					break;
				// Empty list: the alert's confirm button closes this activity, and meanwhile the
				// list shows the new empty adapter and the around_no text becomes visible.
				case RESULT_LOAD_SHOPLIST_0:
					mypDialog.hide();
					new AlertDialog.Builder(AdverListActivity.this)
					.setTitle("对不起")
					.setMessage("" + "当前城市暂未开通此项服务，敬请期待！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							AdverListActivity.this.finish();
						}
					}).show();
					try{shopList.setAdapter(listAdapter);tv.setVisibility(View.VISIBLE);}
					catch(Exception e){shopList.setAdapter(null);}
					break;
				// On failure the list is emptied by removing its adapter, and the around_no text
				// is shown.
				case RESULT_LOAD_SHOPLIST_FAIL://load shop fail
					try{
						mypDialog.hide();
						new AlertDialog.Builder(AdverListActivity.this)
						.setTitle("对不起")
						.setMessage("" + "无法获取数据！")
						.setPositiveButton("确定", null)
						.show();
						shopList.setAdapter(null);
						tv.setVisibility(View.VISIBLE);
					}catch(Exception e){}
					break;
				// The shop screen opens only after getShopDetailInfo has stored
				// ContextApplication.shopDetail.
				case RESULT_LOAD_SHOPDETAIL_OK://load shop information success
					mypDialog.hide();
					changeListViewApperence(false,null);
					changeToShopActivity();
					break;
				case RESULT_LOAD_SHOPDETAIL_FAIL://load shop information fail
					mypDialog.hide();
					changeListViewApperence(false,null);
					new AlertDialog.Builder(AdverListActivity.this)
					.setTitle("对不起")
					.setMessage("" + "无法获取该商店详细信息！")
					.setPositiveButton("确定", null)
					.show();
					changeListViewApperence(false,preView);
					break;
				// ContextApplication.coupon was set by doGetCoupon before this message was posted,
				// so the coupon screen opens with it already in place.
				case RESULT_COUPON_OK://load coupon success
					mypDialog.hide();
					changeToCouponActivity();
					break;
				case RESULT_COUPON_FAIL://load coupon fail
					mypDialog.hide();
					Toast.makeText(ChannelActivity.myActivity, "对不起,无法获取优惠券信息", Toast.LENGTH_LONG).show();
					break;
				case RESULT_LOAD_FASTDETAIL_OK://load rapid food detail information success
					mypDialog.hide();
					changeListViewApperence(false,null);
					changeToShopActivity();
					break;
				case RESULT_LOAD_FASTDETAIL_FAIL://load rapid food detail information fail
					mypDialog.hide();
					changeListViewApperence(false,null);
					new AlertDialog.Builder(AdverListActivity.this)
					.setTitle("对不起")
					.setMessage("" + "无法获取该商店详细信息！")
					.setPositiveButton("确定", null)
					.show();
					changeListViewApperence(false,preView);
					break;
				// Market list success also opens the shop screen, after getMarketList has refilled
				// ContextApplication.shopLocationList.
				case RESULT_LOAD_MARKETLIST_OK://load market list success
					mypDialog.hide();
					changeListViewApperence(false,null);
					changeToShopActivity();
					break;
				case RESULT_LOAD_MARKETLIST_FAIL://load market list fail
					mypDialog.hide();
					changeListViewApperence(false,null);
					new AlertDialog.Builder(AdverListActivity.this)
					.setTitle("对不起")
					.setMessage("" + "无法获取该超市信息！")
					.setPositiveButton("确定", null)
					.show();
					changeListViewApperence(false,preView);
					break;
				// Same closing alert as an empty shop list: confirming it finishes this activity.
				case RESULT_LOAD_MARKETLIST_0://market list is empty
					mypDialog.hide();
					changeListViewApperence(false,null);
					new AlertDialog.Builder(AdverListActivity.this)
					.setTitle("对不起")
					.setMessage("" + "当前城市暂未开通此项服务，敬请期待！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							AdverListActivity.this.finish();
						}
					}).show();
					break;
				case ALERT_NO_CONNECT:
					mypDialog.hide();
					new AlertDialog.Builder(AdverListActivity.this)
					.setTitle("无网络连接").setMessage("请检查wifi，移动网络是否打开。").setPositiveButton("确定", null).show();
					break;
				case ALERT_POSITIONING:
					mypDialog.show();
					break;
				case ALERT_LOADING:
					mypDialog.setMessage("数据载入中...");
					mypDialog.show();
					break;
			}
		}
	};

	/**
	 * DialogOnKeyListener
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener
	{

		/**
		 * Returns true for every key, so the dialog consumes all key events. Back also hides it
		 * and cancels a running Task with interruption; once cancelled, the Task's onPostExecute
		 * does not run, so no result message follows.
		 */
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				try
				{
					mypDialog.hide();
					if (task.getStatus() == AsyncTask.Status.RUNNING)
					{
						task.cancel(true);
						changeListViewApperence(false,preView);
					}
				}catch(Exception e){}
			}
			return true;
		}
	}
	
	/**
	 * Request code 1 is the one onActivityResult checks to pass an exit result further back.
	 */
	public void changeToShopActivity()
	{
		// Sets the static shopType from type before launching, so it is in place before the next
		// screen starts.
		app.prePage = 3;
		ContextApplication.shopType = type;
		Intent intent = new Intent();
		intent.setClass(AdverListActivity.this, ShopActivity.class);
		startActivityForResult(intent, 1);
	}
	
	public void changeToCouponActivity()
	{
		Intent intent = new Intent();
		intent.setClass(AdverListActivity.this, FastCouponActivity.class);
		intent.putExtra("frompage", "shopactivity");
		// Started without a request code, so no result from the coupon screen reaches
		// onActivityResult.
		startActivity(intent);
	}

	@Override
	public void onClick(View v)
	{
		// The exit bundle is built for every click, including back, but only the tab cases attach
		// it as this activity's result.
		Bundle bd = new Bundle();
		bd.putString("state", "exit");
		Intent it = new Intent();
		it.putExtras(bd);
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.shop_around:
			try
			{
				// prePage records the tab this screen was opened from. When it matches the tapped
				// tab (1 for tab 0, 2 for tab 1, 4 for tab 3) nothing happens, while the card and
				// set tabs switch unconditionally.
				if (app.prePage != 1)
				{
					MainActivity.tabhost.setCurrentTab(0);
					this.setResult(RESULT_OK, it);
					this.finish();
				}

			}catch(Exception e){}
			break;
		case R.id.shop_mycoupon:
			try
			{
				if (app.prePage != 2)
				{
					MainActivity.tabhost.setCurrentTab(1);
					this.setResult(RESULT_OK, it);
					this.finish();
				}
			}catch(Exception e){}
			break;
		case R.id.shop_card:
			try
			{
				MainActivity.tabhost.setCurrentTab(2);
				this.setResult(RESULT_OK, it);
				this.finish();
			}catch(Exception e){}
			break;
		case R.id.shop_other:
			try
			{
				if (app.prePage != 4)
				{
					MainActivity.tabhost.setCurrentTab(3);
					this.setResult(RESULT_OK, it);
					this.finish();

				}
			}catch(Exception e){}
			break;
		case R.id.shop_set:
			try
			{
				MainActivity.tabhost.setCurrentTab(4);
				this.setResult(RESULT_OK, it);
				this.finish();
			}catch(Exception e){}
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			
			// Cleared on the first resume, so it stays true only until the screen first becomes
			// visible.
			isFirstStart = false;
		}catch(Exception e){}
	}
	
	@Override
	protected void onDestroy()
	{
		// Dismissing rather than hiding releases the dialog window before the activity is
		// destroyed; the catch covers a dialog that was never created because onCreate failed
		// early.
		try{mypDialog.dismiss();}catch(Exception e){}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes directly, without the exit result the tab buttons set.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3)
	{
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try{
		// Only a return from the shop screen (request 1) with state exit passes the same exit
		// result up and closes this screen; null data or a missing extra throws and is ignored.
		if (requestCode == 1 && resultCode == RESULT_OK
				&& data.getStringExtra("state").equals("exit"))
		{
			Bundle bd = new Bundle();
			bd.putString("state", "exit");
			Intent it = new Intent();
			it.putExtras(bd);
			this.setResult(RESULT_OK, it);
			this.finish();
		}
		}catch(Exception e){}
	}
	
	public String getShops()
	{
		// Starts as failure, so any exception, non-200 status or null parse result returns
		// allshop_fail.
		String result = "allshop_fail";
		httpConnect = HttpConnectApi.getInstance();
		try
		{
			// Forcing channelType to 5 makes the request use channel 5 with the current city, and
			// makes the shop-type chain below pick 19 for every item.
			ContextApplication.channelType = 5;
			//根据频道类型获取促销的商家列表 
			HttpResponse response = httpConnect.getChannel(ContextApplication.channelType,ContextApplication.cityId);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				JsonParser jsonParser = JsonParser.getInstance();
				ShopBriefList shopBriefList =jsonParser.getChannel(response);
				
				if (shopBriefList != null)
				{
					contentList.clear();
					for (int i = 0; i < shopBriefList.getCount(); i++)
					{
						ListContent content = new ListContent();
						content.setId(shopBriefList.getItem(i).getId()+"");
						// Each server image name is prefixed with a fixed base path to form the
						// full image address.
						content.setImageUrl("http://img1.coupon-app.example/upload/image/shop/mobile/"+shopBriefList.getItem(i).getImageUrl());
						content.setTile(shopBriefList.getItem(i).getName());
						content.setDes(shopBriefList.getItem(i).getLastCoupon());
						content.setDistance(shopBriefList.getItem(i).getDistance());
						content.setImtype(shopBriefList.getItem(i).getImgType());
						content.setPrice("0.0");
						if(ContextApplication.channelType==1)
							content.setShopType(5);
						else if(ContextApplication.channelType==4)
							content.setShopType(7);
						else if(ContextApplication.channelType==5)
							content.setShopType(19);
						contentList.add(content);
					}
					// The new adapter is only attached later by the handler on the UI thread,
					// because views must not be touched from this background thread.
					listAdapter = new shoplistAdapter(
							AdverListActivity.this, contentList, shopList,4,true);
					// A list with at least one item counts as success and an empty one as
					// allshop_0; for example, a reply with 3 shops gives allshop_success.
					if (contentList.size() > 0)
					{
						result = "allshop_success";
					}
					else if(contentList.size()==0)
						result = "allshop_0";
				}
			}
			httpConnect = null;
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	public String getShopDetailInfo()
	{
		String result = "shopdetail_fail";
		httpConnect = HttpConnectApi.getInstance();
		try
		{
			HttpResponse response = httpConnect.getShopDetail(this,
					shopID, app.updataInfo.getClientCode(), app.updataInfo.getClientVersion());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				JsonParser jsonParser = JsonParser.getInstance();
				// shopID comes from the last tapped row; if it is not an integer, parseInt throws
				// and the result stays shopdetail_fail.
				ContextApplication.shopDetail =  jsonParser.getshopdetail(response, Integer.parseInt(shopID),
						"",imageUrl);
				// Only a parsed state of "1" counts as success, and then the image URL is set
				// again from the tapped row.
				if (ContextApplication.shopDetail.getState().equals("1"))
				{
					ContextApplication.shopDetail.setImage_url(imageUrl);
					result = "shopdetail_success";
				}
			}
			else
			{
				httpConnect = null;
			}
		}
		catch (Exception e)
		{
			
		}
		return result;
	
	}
	
	public String getFastDetailInfo()
	{
		// Same flow as getShopDetailInfo, but through the merchant detail request with the city id
		// and the merchant detail parser.
		String result = "fastdetail_fail";
		httpConnect = HttpConnectApi.getInstance();
		try
		{
			HttpResponse response = httpConnect.getMerchantDetail(
					Integer.parseInt(shopID),ContextApplication.cityId);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				JsonParser jsonParser = JsonParser.getInstance();
				ContextApplication.shopDetail = jsonParser.getMerchantDetail(response,
						Integer.parseInt(shopID),imageUrl);
				if (ContextApplication.shopDetail.getState().equals("1"))
				{
					ContextApplication.shopDetail.setImage_url(imageUrl);
					result = "fastdetail_success";
				}
			}
			else
				httpConnect = null;
		}
		catch (Exception e)
		{
			
		}
		return result;
	}
	
	public String getMarketList()
	{
		String result = "ml_fail";
		httpConnect = HttpConnectApi.getInstance();
		try
		{
			// Uses the same merchant detail request as getFastDetailInfo but keeps only the
			// returned location list.
			HttpResponse response = httpConnect.getMerchantDetail(
					Integer.parseInt(shopID),ContextApplication.cityId);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				JsonParser jsonParser = JsonParser.getInstance();
				ShopDetail shopDetail = jsonParser.getMerchantDetail(response,
						Integer.parseInt(shopID),imageUrl);
				if (shopDetail.getState().equals("1"))
				{
					// The shared location list is cleared and then refilled item by item, so
					// locations from an earlier fetch do not mix in.
					ContextApplication.shopLocationList.clear();
					for (int j = 0; j < shopDetail.getShopLocationList().getCount(); j++)
					{
						ContextApplication.shopLocationList.addItem(shopDetail
								.getShopLocationList().getItem(j));
					}
					// At least one location gives ml_success and none gives ml_0, while a state
					// other than "1" leaves ml_fail.
					if(ContextApplication.shopLocationList!=null&&ContextApplication.shopLocationList.getCount()>0)
						result = "ml_success";
					else if(ContextApplication.shopLocationList!=null&&ContextApplication.shopLocationList.getCount()==0)
						result = "ml_0";
				}
			}
			else
				httpConnect = null;
		}
		catch (Exception e)
		{
			
		}
		return result;
	}
	
	/**
	 * 获取优惠券详细信息
	 * 
	 * @return 执行结果
	 */
	public String doGetCoupon()
	{
		String result = "coupon_fail";
		// A local variable is used here, so coupon fetches leave the httpConnect field untouched.
		HttpConnectApi httpConnect = HttpConnectApi.getInstance();
		try
		{
			// ids holds the id of the row tapped in fileViewClickListener.
			HttpResponse response = httpConnect.getCouponDetail(ids,
					ContextApplication.cityId);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				JsonParser jsonParser = JsonParser.getInstance();
				ShopDetail shopDetail = jsonParser.getCouponDetail(response);
				if (shopDetail != null)
				{
					if (shopDetail.getState().equals("1"))
					{
						// Only the first coupon of the returned list is stored for the coupon
						// screen.
						ContextApplication.coupon = shopDetail.getCouponList()
								.getItem(0);
						result = "coupon_ok";
					}
				}
			}
		}
		catch (Exception e)
		{
			
		}
		return result;
	}
}
