/*
 * Shows the user's stored coupons in a list and keeps that local store in step with a coupon ID
 * list from the server. onCreate and onResume choose one of three jobs: a full reload that
 * refetches every coupon, an incremental load of only the IDs missing locally, or a refresh that
 * rereads the local database. Each job runs in a Task; doInBackground picks the worker method by a
 * string key, and onPostExecute maps its result string to a message code. The main-looper handler
 * then shows or hides the progress dialog, the empty-state text and the adapter. getAdapter
 * rebuilds the shared fields listAdapter, contentList and couponList, while preTask tells
 * onPreExecute which dialog message to send.
 */
package com.taltato.activity.tabs.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.coupon.PayCouponActivity;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.adapter.viewadapter.shoplistAdapter;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.CouponDB;
import com.taltato.database.dataoperate.CouponIDListDB;
import com.taltato.database.dataoperate.UserInfoDB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.BindUserList;
import com.taltato.object.Listobject.CouponIDList;
import com.taltato.object.Listobject.CouponList;
import com.taltato.object.baseobject.Coupon;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.object.requestobject.CouponIDData;
import com.taltato.position.Position;
import com.taltato.utils.DabaseOperateUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * Implements the item, long-click, click, scroll and selection listener interfaces so the list and
 * the title delete button can call back into this activity. The scroll and selection callbacks are
 * empty.
 */
public class MyCouponActivity extends Activity implements
		AdapterView.OnItemLongClickListener,View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemSelectedListener{
	/**
	 * Set false at the end of the first onResume, so only later resumes run the reload and refresh
	 * checks. On that first resume onCreate has already started a load.
	 */
	boolean isFirstStart = true;
	/**我的优惠券列表*/
	private ListView myCouponListView;
	/**我的优惠券列表适配*/
	private shoplistAdapter listAdapter;
	/**我的优惠券列表*/
	public ArrayList<Coupon> myCouponList;
	/**
	 * Sorted coupons from CouponDB, rebuilt by getAdapter. Its positions match contentList and the
	 * adapter rows, so onItemClick can index it by row position.
	 */
	private CouponList couponList;

	/**
	 * Assigned in onCreate before initListView, which reads app.delete through it.
	 */
	ContextApplication app;

	/** 列表加载对话框 */
	private ProgressDialog mypDialog;
	/**列表数据状态显示*/
	private TextView tv;
	/**
	 * The most recently started Task. The dialog's back-key listener cancels it while it runs.
	 */
	public Task task;
	/** 列表长按操作对象 */
	ListContent item;

	/**
	 * Row models built by getAdapter. Each rebuild assigns a new list rather than changing this
	 * one, and onItemLongClick reads it by row position.
	 */
	public ArrayList<ListContent> contentList = new ArrayList<ListContent>();
	/**
	 * Server IDs with no local record, collected by loadMyCouponList. doLoadCoupon requests their
	 * details, and saveNewCoupon copies their codes onto the fetched coupons.
	 */
	CouponIDList moreCoupon = new CouponIDList();
	/**
	 * Comma-joined ID string last sent by doLoadCoupon.
	 */
	String idlist = "";
	
	/**
	 * Picks the ID list that saveNewCoupon matches against. doLoadCoupon sets it false, which
	 * selects moreCoupon; doReLoadMyCoupon sets it true, which selects app.couponIDData.
	 */
	public boolean isReload = false;

	public MyCouponActivity() {
	}

	/**
	 * Opens the tapped coupon. Any exception during the hand-off is swallowed, so the tap then
	 * does nothing.
	 */
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try{
				// Row position indexes couponList directly, because getAdapter builds both lists
				// in the same order.
				Coupon coupon = couponList.getItem(position);
				if (coupon != null) {
					prePosition = position;
					preView = view;
					changeListViewApperence(true, preView);
					ImageView cache = (ImageView) view.findViewById(R.id.image);
					// The row's drawable and the coupon are handed to the next screen through
					// application-wide fields, not through the intent.
					app.shopImage = null;
					app.shopImage = cache.getDrawable();
					ContextApplication.coupon = coupon;
					Intent intent = new Intent();
					// A non-zero price opens PayCouponActivity. A price of 0 opens
					// FastCouponActivity and sets is_zhoubian first.
					if (coupon.getPrice() != 0) {
						intent.setClass(MyCouponActivity.this,
								PayCouponActivity.class);
					} else {
						ContextApplication.is_zhoubian = true;
						intent.setClass(MyCouponActivity.this,
								FastCouponActivity.class);
					}
					intent.putExtra("shopid", ""+ coupon.getShopId());
					intent.putExtra("distance", ""+ coupon.getDistance());
					intent.putExtra("frompage", "mycouponactivity");
					// Both navigation indices are set to 2 before the next screen starts.
					app.aroundIndex = 2;
					app.prePage = 2;
					intent.putExtra("shopid",""+ coupon.getShopId());
					startActivity(intent);
				}
			}catch(Exception e){}
		}
	};
	/**
	 * Last tapped row view, passed to changeListViewApperence when the activity resumes.
	 */
	private View preView = null;
	/**
	 * Row position of the last long press.
	 */
	int index = 0;

	/**
	 * DO_LOAD_COUPON and DOREFRESH_COUPON come from onPreExecute and show the dialog. The other
	 * codes come from onPostExecute after a job finishes.
	 */
	private static final int DO_LOAD_COUPON = 1;
	private static final int RESULT_LOAD_COUPON_OK = 2;
	private static final int RESULT_LOAD_COUPON_FAIL = 3;
	private static final int RESULT_RE_LOAD_OK = 5;
	private static final int RESULT_RE_LOAD_FAIL = 6;
	private static final int DOREFRESH_COUPON = 9;
	private static final int RESULT_REFRESH_OK = 7;
	private static final int RESULT_REFRESH_FAIL = 8;
	private static final int RESULT_REFRESH_0 = 10;

	/**
	 * Handler:跟主界面交互更新UI!!!
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Load and reload both use this sync message, since each sets preTask to 1 before
			// starting.
			case DO_LOAD_COUPON:
				try {
					mypDialog.setMessage("正在同步优惠券...");
					mypDialog.show();
				} catch (Exception e) {
				}
				break;
			// listAdapter was built on the background thread by getAdapter and is attached here on
			// the main thread.
			case RESULT_LOAD_COUPON_OK:
				try {
					mypDialog.hide();
					tv.setVisibility(View.INVISIBLE);
					myCouponListView.setAdapter(listAdapter);
				} catch (Exception e) {
				}
				break;
			// Clears the empty-state text and detaches the list. Position.checkNetState chooses
			// between two toasts: one when there is no connection, one when the connection is
			// poor.
			case RESULT_LOAD_COUPON_FAIL:
				try {
					mypDialog.hide();
					tv.setVisibility(View.VISIBLE);
					tv.setText("");
					myCouponListView.setAdapter(null);
					Position position = new Position(MyCouponActivity.this);
					if (!position.checkNetState()) {
						Toast.makeText(MyCouponActivity.this, "网络未连接，请检查您的网络设置！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyCouponActivity.this, "网络有点不给力哦", Toast.LENGTH_SHORT).show();
						}
				} catch (Exception e) {
				}
				break;
			case RESULT_RE_LOAD_OK:
				try {
					mypDialog.hide();
					tv.setVisibility(View.INVISIBLE);
					myCouponListView.setAdapter(listAdapter);
				} catch (Exception e) {
				}
				break;
			// A failed reload leaves the current adapter and empty-state text as they were and
			// only shows the network toast.
			case RESULT_RE_LOAD_FAIL:
				try {
					mypDialog.hide();
					Position position = new Position(MyCouponActivity.this);
					if (!position.checkNetState()) {
						Toast.makeText(MyCouponActivity.this, "网络未连接，请检查您的网络设置！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyCouponActivity.this, "网络有点不给力哦", Toast.LENGTH_SHORT).show();
						}
				} catch (Exception e) {
				}
				break;
			case RESULT_REFRESH_OK:
				try{
					mypDialog.hide();
					tv.setVisibility(View.INVISIBLE);
					myCouponListView.setAdapter(listAdapter);
				}catch(Exception e){}
				break;
				
			// Used by all three jobs when the rebuilt adapter has 0 rows. It shows tv without
			// setting its text, so whatever text tv already holds stays.
			case RESULT_REFRESH_0:
				try{
					mypDialog.hide();
					myCouponListView.setAdapter(null);
					tv.setVisibility(View.VISIBLE);
				}catch(Exception e){}
				break;
				
			case RESULT_REFRESH_FAIL:
				try{
					mypDialog.hide();
					myCouponListView.setAdapter(null);
					tv.setVisibility(View.VISIBLE);
				}catch(Exception e){}
				break;
			// This case has no break and falls into default, which only breaks, so it has no
			// further effect.
			case DOREFRESH_COUPON:
				try{
					mypDialog.setMessage("正在刷新我的优惠券...");
					mypDialog.show();
				}catch(Exception e){}
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle bundle) {
		// initListView must run after app is set, because it reads app.delete. isNeedLoadMyCoupon
		// is a one-shot flag cleared before the reload it triggers.
		super.onCreate(bundle);
		setContentView(R.layout.mycoupon);
		app = (ContextApplication) getApplication();
		initListView();
		initDialog();
		if(ContextApplication.isNeedLoadMyCoupon){
			ContextApplication.isNeedLoadMyCoupon = false;
			reLoadMyCoupon();
		}else{
			loadMyCouponList();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
	    	// Shows the shared title button only for an active user. Its clicks reach onClick,
	    	// which acts only when the view id is R.id.mycoupon_deleall.
	    	if(ContextApplication.isUserActivity) {
				app.delete.setVisibility(View.VISIBLE);
			    app.delete.setBackgroundResource(R.drawable.title_re_selector);
				app.delete.setOnClickListener(this);
			}else{
				app.delete.setVisibility(View.GONE);	
			}
			// On later resumes a pending reload wins over a refresh. Each flag is cleared when it
			// is acted on.
			if(isFirstStart == false){
   	    	if(ContextApplication.isNeedLoadMyCoupon){
   	    		ContextApplication.isNeedLoadMyCoupon = false;
   	    		reLoadMyCoupon();
   	    	}
   	    	else{
   	    		//whether to refresh the list.
   	    		if(ContextApplication.isNeedRefreshMyCoupon){
   	    			requestCouponData();
   	    			ContextApplication.isNeedRefreshMyCoupon = false;
   	    		}
   	    		changeListViewApperence(false, preView);
   	    	}
			}else{
				// The first resume drops any refresh request, since onCreate has just loaded the
				// list.
				ContextApplication.isNeedRefreshMyCoupon = false;
			}
		isFirstStart = false;
		}catch(Exception e){}
	}

	/**
	 * Initial list view and bind adapter
	 */
	public void initListView() {
		// Everything is inside one try, so a failure here leaves the list listeners or tv unset
		// with no message.
		try{
		myCouponListView = (ListView) this.findViewById(R.id.mycoupon_list);
		myCouponListView.setItemsCanFocus(true);
		myCouponListView.setHeaderDividersEnabled(true);
		myCouponListView.setOnScrollListener(this);
		myCouponListView.setOnItemClickListener(fileViewClickListener);
		myCouponListView.setOnItemLongClickListener(this);
		// Registers the long-press context menu that onCreateContextMenu fills. onItemLongClick
		// returns false, so this menu still opens after it runs.
		myCouponListView.setOnCreateContextMenuListener(this);
		
		if(ContextApplication.isUserActivity) {
			app.delete.setVisibility(View.VISIBLE);
		    app.delete.setBackgroundResource(R.drawable.title_re_selector);
			app.delete.setOnClickListener(this);
		}else{
			app.delete.setVisibility(View.GONE);	
		}
   	    // Empty-state text view, hidden until a job reports 0 rows or a failure.
   	    tv = (TextView)this.findViewById(R.id.no);
		tv.setVisibility(View.INVISIBLE);
		}catch(Exception e){}
	}

	/**
	 * 删除长按选中的优惠券
	 */
	public void deleteCoupon() {
		Coupon coupon = new Coupon();
		CouponDB dh = new CouponDB(MyCouponActivity.this, "Taltato", 1);
		dh.openWrite();
		if (dh.isTableExits(CouponDB.TABLE_MYCOUPON)) {
			// Reads the record before deleting it, because the image file name and the unique code
			// come from it.
			Cursor cursor = dh.fetchRecord(Integer.parseInt(item.getId()));
			coupon = coupon.getCouponFromCursor(cursor);
			cursor.close();
			deleteCouponImage(coupon, false);
			dh.deleteRecords(Integer.parseInt(item.getId()),coupon.getUniqueCode());
	   	    }
		dh.close();
		// Starts a background refresh, then reports the removal through Commen using the deleted
		// coupon's id, user type, user ID and unique code.
		requestCouponData();
		Commen.changeLastestCouponID(app, 0, Integer.parseInt(item.getId()));
		Commen.deleteCoupon(coupon.getId()+"", coupon.getUserType(), coupon.getUserID(), coupon.getUniqueCode());
	}
	/*
	 * alertDialog.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			try{
			// A row whose date is 0 or below is deleted without confirmation. Otherwise a
			// confirmation dialog is built on MyActivity.myActivity's context.
			if (this.item.getDate() <= 0) {
				deleteCoupon();
				} else {
				new AlertDialog.Builder(MyActivity.myActivity)
						.setTitle("提示")
						.setMessage("确定删除吗？")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								try{
									deleteCoupon();
								}catch(Exception e){}
								}
							}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();
				}
			}catch(Exception e){}
			return true;
		}
		return false;
	}

	/*
	 * create the context menu.show Dialog.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Adds one entry with item id 0, which is the case onContextItemSelected handles.
		menu.setHeaderTitle("操作");
		menu.add(0, 0, 0, "删除");
	}

	/**
	 * Lets the back key close the non-cancelable progress dialog.
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) { // 判断按键动作
				try{
					mypDialog.hide();
					// cancel(true) interrupts the worker. A cancelled AsyncTask skips
					// onPostExecute, so no result message follows.
					if(task.getStatus()==AsyncTask.Status.RUNNING){
						task.cancel(true);
					}
				}catch(Exception e){}
			}
			// Returns true for every key, so the dialog consumes all key events while it shows.
			return true;
		}
	}

	/**
	 * preTask must be set before execute, because onPreExecute reads it to choose the refresh
	 * message.
	 */
	public void requestCouponData() {
		preTask = 2;
		task = (Task) new Task().execute(TASK_REFRESH);
	}
	/**
	 * Runs on the worker thread. It gives "loadok" for rows, "ok_0" for an empty store, and
	 * "loadfalse" when getAdapter leaves listAdapter null.
	 */
	public String doRequestCouponData(){
		String result = "loadfalse";
		try{
		getAdapter();
		if(listAdapter!=null){
			if(listAdapter.getCount()==0){
				result = "ok_0";
			}else{
				result = "loadok";
			}
		}
		}catch(Exception e){}
		return result;
	}
	/**
	 * 获取本地数据库为adapter
	 */
	private shoplistAdapter getAdapter() {
		// Cleared first, so any failure below leaves null and the callers report failure.
		listAdapter = null;
		try {
			CouponDB dh = new CouponDB(MyCouponActivity.this, "Taltato", 1);
			dh.openRead();
			Cursor cursor = dh.fetchAllRecords();
			couponList = new CouponList();
			couponList = couponList.getCouponListFromCursor(cursor);
			// An empty or unreadable store still yields an adapter with 0 rows, which callers turn
			// into "ok_0" instead of a failure.
			if (couponList == null || couponList.getCount() <= 0) {
				contentList = new ArrayList<ListContent>();
				listAdapter = new shoplistAdapter(MyCouponActivity.this,contentList,myCouponListView,shoplistAdapter.MY_COUPON_ADAPTER,true);
				cursor.close();
				dh.close();
   				return listAdapter;
				} else {
					// sortMyCouponList may return a list with no items. In that case the block
					// below is skipped and listAdapter stays null.
					couponList = DabaseOperateUtils.sortMyCouponList(MyCouponActivity.this, couponList);
					}
			cursor.close();
			dh.close();
			if (couponList != null &&couponList.getCount() > 0) {
				contentList = new ArrayList<ListContent>();
				// Copies each coupon into a row model, for example 3 records give 3 rows with ids
				// "12", "15" and "20" as strings. Name goes to setTile, description to setDes and
				// getDueData to setDate.
				for (int i = 0; i < couponList.getCount(); i++) {
					ListContent content = new ListContent();
					content.setId(couponList.getItem(i).getId() + "");
					content.setImageUrl(couponList.getItem(i).getImage_url());
					content.setTile(couponList.getItem(i).getName());
					content.setDes(couponList.getItem(i).getDescription());
					content.setDistance(couponList.getItem(i).getDistance());
					content.setDate(couponList.getItem(i).getDueData());
					content.setShopName(couponList.getItem(i).getShopName());
					content.setPrice(couponList.getItem(i).getPrice()+"");
					contentList.add(content);
					}
				listAdapter = new shoplistAdapter(MyCouponActivity.this,contentList,myCouponListView,shoplistAdapter.MY_COUPON_ADAPTER,true);
		   	    }
		}catch (Exception e) {}
		return listAdapter;
	}
	
	/**
	 * sync the local coupon list with the latest coupon id list
	 */
	public void loadMyCouponList() {
			try{
			// Runs the diff at most once per app session (isLoadedMyCoupon), and only after the
			// server ID list has arrived for an active user. Otherwise it just rereads the local
			// store.
			if(app.isGetMyCouponIDList&&ContextApplication.isUserActivity&&app.isLoadedMyCoupon==false){
	    		app.isLoadedMyCoupon = true;
	    		CouponIDList lastedCoupon = app.couponIDData;
	    		CouponIDList localCoupon = getLocalCoupon();
				if(lastedCoupon!=null&&lastedCoupon.getCount()>0){
					// Compares by ID string. With server {1,2,3} and local {2,4}, IDs 1 and 3 go
					// into moreCoupon.
					for(int i=0;i<lastedCoupon.getCount();i++){
						boolean isNeedLoad = true;
						if(localCoupon!=null&&localCoupon.getCount()>0){
							for(int j=0;j<localCoupon.getCount();j++){
								if(lastedCoupon.getItem(i).getId().equals(localCoupon.getItem(j).getId())){
									isNeedLoad = false;
								}
							}
							}
						if(isNeedLoad){
							moreCoupon.addItem(lastedCoupon.getItem(i));
							}
						}
					}
				// In the same example local 4 is missing from the server list, so its record is
				// deleted by id and code. When the server list is null or empty, nothing is
				// deleted.
				if(localCoupon!=null&&localCoupon.getCount()>0){
					for(int i=0;i<localCoupon.getCount();i++){
						boolean isNeedDelete = true;
						if(lastedCoupon!=null&&lastedCoupon.getCount()>0){
							for(int j=0;j<lastedCoupon.getCount();j++){
								if(lastedCoupon.getItem(j).getId().equals(localCoupon.getItem(i).getId())){
									isNeedDelete = false;
									}
								}
							} else {
							isNeedDelete = false;
							}
						if (isNeedDelete) {
							CouponDB dh = new CouponDB(MyCouponActivity.this,"Taltato", 1);
							dh.openWrite();
							dh.deleteRecords(Integer.parseInt(localCoupon.getItem(i).getId()),localCoupon.getItem(i).getCode());
							dh.close();
							}
						}
					}
		    		// The network load runs only when some ID is missing locally. Otherwise a
		    		// plain refresh shows the store.
		    		if(moreCoupon!=null&&moreCoupon.getCount()>0){
		    			preTask = 1;
		    			task = (Task) new Task().execute(TASK_LOAD_SHOPLIST);
		    		}else{
		    			requestCouponData();
		    		}
	    		}
			else {
				requestCouponData();
				}
			}catch(Exception e){}
			}
	/**
	 * Keys passed to Task.execute and matched in doInBackground.
	 */
	private static final String TASK_LOAD_SHOPLIST = "loadcoupon";
	private static final String TASK_RE_LOAD = "reload";
	private static final String TASK_REFRESH = "refresh";

	/**
	 * Runs one job on a worker thread and sends its outcome to handler.
	 */
	private class Task extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// An unknown key returns "", which matches no branch in onPostExecute, so no message
			// is sent.
			if (params[0].equals(TASK_LOAD_SHOPLIST)) {
				result = doLoadCoupon();
				} else if (params[0].equals(TASK_RE_LOAD)) {
					result = doReLoadMyCoupon();
					} else if (params[0].equals(TASK_REFRESH)) {
						result = doRequestCouponData();
						}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("ok")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_COUPON_OK;
				handler.sendMessage(msg);
			} else if (result.equals("fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_COUPON_FAIL;
				handler.sendMessage(msg);
			} else if (result.equals("re_ok")) {
				Message msg = Message.obtain();
				msg.what = RESULT_RE_LOAD_OK;
				handler.sendMessage(msg);
			} else if (result.equals("re_fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_RE_LOAD_FAIL;
				handler.sendMessage(msg);
			}
			else if(result.equals("loadfalse")){
				Message msg = Message.obtain();
				msg.what = RESULT_REFRESH_FAIL;
				handler.sendMessage(msg);
			}
			else if(result.equals("loadok")){
				Message msg = Message.obtain();
				msg.what = RESULT_REFRESH_OK;
				handler.sendMessage(msg);
			}
			else if(result.equals("ok_0")){
				Message msg = Message.obtain();
				msg.what = RESULT_REFRESH_0;
				handler.sendMessage(msg);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Message msg = Message.obtain();
			// Any value other than 1 or 2 sends a message with what 0, which the handler drops in
			// default.
			if (preTask == 1) {
				msg.what = DO_LOAD_COUPON;
			}else if(preTask==2){
				msg.what = DOREFRESH_COUPON;
			}
			handler.sendMessage(msg);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}
	/**
	 * Set by each starter just before execute: 1 for load or reload, 2 for refresh.
	 */
	public int preTask = 1; 
	/**
	 * 网络加载优惠券及图片 
	 * loadCoupon 
	 */
	public String doLoadCoupon() {
		String result = "fail";
		isReload = false;
		String ids = "";
		for(int i=0;i<moreCoupon.getCount();i++){
			if(i!=0){
				ids += ",";
		}
			ids += moreCoupon.getItem(i).getId();
	}
		idlist = ids;
		HttpConnectApi httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse httpResponse = httpConnect.getCouponDetail(ids,ContextApplication.cityId);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				ShopDetail shopDetail = jsonParser.getCouponDetail(httpResponse);
				if (shopDetail != null && shopDetail.getState().equals("1")) {
					// Saves first, then downloads the larger images. An image failure is swallowed
					// and does not change the result.
					saveNewCoupon(shopDetail.getCouponList());
					try{
					for(int i=0;i<shopDetail.getCouponList().getCount();i++){
	   				Commen.getlargerImage(shopDetail.getCouponList().getItem(i).getImage_url());
						}
					}catch(Exception e){}
					getAdapter();
					if(listAdapter!=null){
						if(listAdapter.getCount()==0){
							result = "ok_0";
						}else{
							result = "ok";
						}
					}
					} else {
						result = "fail";
						return result;
						}
				}
		} catch (Exception e) {}
		return result;
	}
	/**
	 * For each fetched coupon whose unique code is shorter than 3 characters, copies code, user
	 * type, user ID and status from the matching ID entry. It then sets that entry's id to "d" so
	 * later coupons cannot match it again.
	 */
	public void saveNewCoupon(CouponList couponlist) {

		for (int i = 0; i < couponlist.getCount(); i++) {
			if(isReload==false){
			for (int j = 0; j < moreCoupon.getCount(); j++) {
				String cid = couponlist.getItem(i).getId() + "";
				String cid2 = moreCoupon.getItem(j).getId();
				if (cid.equals(cid2)) {
					if (couponlist.getItem(i).getUniqueCode().length() < 3) {
						couponlist.getItem(i).setUniqueCode(
								moreCoupon.getItem(j).getCode());
						couponlist.getItem(i).setUserType(
								moreCoupon.getItem(j).getUserType());
						couponlist.getItem(i).setUserID(
								moreCoupon.getItem(j).getUserID());
						couponlist.getItem(i).setUseState(
								moreCoupon.getItem(j).getStatus());
								moreCoupon.getItem(j).setId("d");
						}
					}
				}}else{
					// This branch changes entries of the application-wide app.couponIDData, which
					// loadMyCouponList later reads.
					for (int j = 0; j < app.couponIDData.getCount(); j++) {
					String cid = couponlist.getItem(i).getId() + "";
					String cid2 = app.couponIDData.getItem(j).getId();
					if (cid.equals(cid2)) {
						
						if (couponlist.getItem(i).getUniqueCode().length() < 3) {
							couponlist.getItem(i).setUniqueCode(
									app.couponIDData.getItem(j).getCode());
							couponlist.getItem(i).setUserType(
									app.couponIDData.getItem(j).getUserType());
							couponlist.getItem(i).setUserID(
									app.couponIDData.getItem(j).getUserID());
							couponlist.getItem(i).setUseState(
									app.couponIDData.getItem(j).getStatus());
									app.couponIDData.getItem(j).setId("d");
							}
						}
					}
				}
			}

		// Every fetched coupon is inserted, whether or not a match was found.
		DabaseOperateUtils.insertCoupon(MyCouponActivity.this, couponlist);
		}

	/**
	 * Reads the stored ID list from CouponIDListDB. Any exception returns null.
	 */
	public CouponIDList getLastedCoupon() {
		CouponIDList couponList = null;
		try {
			couponList = new CouponIDList();
			CouponIDListDB dh = new CouponIDListDB(MyCouponActivity.this, "Taltato",1);
			dh.openRead();
			Cursor cursor = dh.fetchAllRecords();
			couponList = couponList.getCouponIDListFromCursor(cursor);
			cursor.close();
			dh.close();
		} catch (Exception e) {
			couponList = null;
		}
		return couponList;
	}
	/**
	 * IDs of coupons already in CouponDB. Any exception returns null, which loadMyCouponList
	 * treats like an empty list.
	 */
	public CouponIDList getLocalCoupon() {
		CouponIDList couponList = null;
		try {
			couponList = new CouponIDList();
			CouponDB dh = new CouponDB(MyCouponActivity.this, "Taltato", 1);
			dh.openRead();
			Cursor cursor = dh.fetchCouponIDList();
			couponList = couponList.getCouponIDListFromCursor(cursor);
			cursor.close();
			dh.close();
		} catch (Exception e) {
			couponList = null;
		}
		return couponList;
	}
	
	/**
	 * True when the store has no records and also on any read error.
	 */
	public boolean isEmpty() {
		try {
			CouponDB dh = new CouponDB(MyCouponActivity.this, "Taltato", 1);
			dh.openRead();
			Cursor cursor = dh.fetchAllRecords();
			CouponList cl = new CouponList();
			cl = cl.getCouponListFromCursor(cursor);
			cursor.close();
			dh.close();
			if (cl == null || cl.getCount() <= 0) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Required by AdapterView.OnItemSelectedListener. It does nothing, as do the scroll callbacks
	 * below.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Starts a full reload, which does nothing unless ContextApplication.isUserActivity is
		// set.
		case R.id.mycoupon_deleall:
			try{
				reLoadMyCoupon();
			}catch(Exception e){}
			break;
		}
	}
	/**
	 * Creates the coupon table if it is missing, otherwise empties it. It then deletes the cached
	 * images and refreshes the list.
	 */
	public void clear() {
		try {
			CouponDB dh = new CouponDB(MyCouponActivity.this, "Taltato", 1);
			dh.openWrite();
			if (!dh.isTableExits(CouponDB.TABLE_MYCOUPON)) {
				dh.createTable();
			} else {
				dh.deleteAllRecords();
			}
			dh.close();
			deleteCouponImage(null, true);
			requestCouponData();
		} catch (Exception e) {}
	}
	/**
	 * Like deleteCoupon but takes the record id directly and makes no server call. It also sets
	 * isNeedRefreshMyCoupon, so the next onResume refreshes again.
	 */
	public void deleteN(int id) {
		try{
		CouponDB dh = new CouponDB(MyCouponActivity.this, "Taltato", 1);
		dh.openWrite();
		if (dh.isTableExits(CouponDB.TABLE_MYCOUPON)) {
			Cursor cursor = dh.fetchRecord(id);
			Coupon coupon = new Coupon();
			coupon = coupon.getCouponFromCursor(cursor);
			cursor.close();
			deleteCouponImage(coupon, false);
			dh.deleteRecords(id,coupon.getUniqueCode());
			ContextApplication.isNeedRefreshMyCoupon = true;
		}
		dh.close();
		requestCouponData();
		}catch(Exception e){}
	}
	/**
	 * Does nothing unless external storage is mounted.
	 */
	public void deleteCouponImage(Coupon coupon, boolean isAll) {
		try {
			String sdStatus = Environment.getExternalStorageState();
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				if (isAll) {
					// Only entries directly in the taltato directory are deleted. File.delete does
					// not remove subdirectories that still hold files.
					File destDir = new File(
							Environment.getExternalStorageDirectory(), "taltato");
					if (destDir.exists()) {
						File[] list = destDir.listFiles();
						for (int i = 0; i < list.length; i++) {
							if (list[i].exists()) {
								list[i].delete();
							}
						}
					}
				} else {
					// Single-file mode needs a URL longer than 12 characters and a non-null
					// app.shopImage. For a 20-character URL the name is characters 7 to 15,
					// dropping the first 7 and last 4.
					if (coupon.getImage_url().length() > 12&& app.shopImage != null) {
						String fileNameString = coupon.getImage_url().substring(7,coupon.getImage_url().length() - 4);
						File file = new File(Environment.getExternalStorageDirectory(),"taltato/" + fileNameString);
						if (file.exists()) {
							file.delete();
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * preTask 1 makes the dialog show the sync message for the reload.
	 */
	public void reLoadMyCoupon(){
		if(ContextApplication.isUserActivity){
		try{
			preTask = 1;
			task = (Task) new Task().execute(TASK_RE_LOAD);
		}catch(Exception e){}
		}
	}
	/**
	 * isReload true makes saveNewCoupon match against app.couponIDData. The result is "re_ok",
	 * "ok_0" or "re_fail".
	 */
	public String doReLoadMyCoupon(){
		String result = "re_fail";
		isReload = true;
		try{
			HttpConnectApi httpConnect = HttpConnectApi.getInstance();
			BindUserList userList = new BindUserList();
			UserInfoDB dh = new UserInfoDB(MyCouponActivity.this, "Taltato", 1);
			dh.openRead();
			Cursor cursor = dh.fetchAllRecords();
			userList = userList.getBindUserListFromCursor(cursor);
			cursor.close();
			dh.close();
			// With no bound users, or with a non-200 response, the ID list is not refetched. The
			// step below then runs on a flag and array left by an earlier fetch, if any.
			if (userList != null && userList.getCount() > 0) {
				HttpResponse httpResponse = httpConnect.getMyCouponIDList(userList);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					JsonParser jsonParser = JsonParser.getInstance();
					CouponIDData couponIDData = new CouponIDData();
					couponIDData = jsonParser.getMyCouponIDList(httpResponse);
					// Stores the parsed list whenever parsing succeeds, even when its state is not
					// "1".
					if (couponIDData != null) app.couponIDData = couponIDData.getCouponIDList();
					// after get the MyCouponIDList, cache it on android
					if (couponIDData != null && couponIDData.getState().equals("1")) {
						app.isGetMyCouponIDList = true;
						app.lastestCouponID = new String[couponIDData.getCouponIDList().getCount()];
						for (int i = 0; i < couponIDData.getCouponIDList().getCount(); i++) {
							app.lastestCouponID[i] = couponIDData.getCouponIDList().getItem(i).getId();
							}
						} else {
							app.isGetMyCouponIDList = false;
							return result;
							}
					}
				}
			if(app.isGetMyCouponIDList){
				String ids = "";
				// Joins lastestCouponID with commas, for example ["5","9"] becomes "5,9".
				for(int i=0;i<app.lastestCouponID.length;i++){
					if(i!=0){
						ids +=","+app.lastestCouponID[i];
						}else{
						ids += app.lastestCouponID[i];
						}
					}
				httpConnect = HttpConnectApi.getInstance();
				HttpResponse httpResponse = httpConnect.getCouponDetail(ids,ContextApplication.cityId);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					JsonParser jsonParser = JsonParser.getInstance();
					ShopDetail shopDetail = jsonParser.getCouponDetail(httpResponse);
					if (shopDetail != null&& shopDetail.getState().equals("1")) {
						// The whole store is wiped only after a successful detail response, so a
						// failed request keeps the old records.
						CouponDB dh1 = new CouponDB(MyCouponActivity.this,"Taltato", 1);
						dh1.openWrite();
						dh1.deleteAllRecords();
						dh1.close();
						saveNewCoupon(shopDetail.getCouponList());
						try{
						for(int i=0;i<shopDetail.getCouponList().getCount();i++){
		   				Commen.getlargerImage(shopDetail.getCouponList().getItem(i).getImage_url());
							}
						}catch(Exception e){}
						
						getAdapter();
						if(listAdapter!=null){
							if(listAdapter.getCount()==0){
								result = "ok_0";
								return result;
							}else{
								result = "re_ok";
							}
						}
					} else {
							result = "re_fail";
							return result;
					}
				}
			}
		}catch(Exception e){}
		return result;
	}
	/**
	 * No-op: the list item appearance is not changed.
	 */
	public void changeListViewApperence(boolean change, View view) {
	}

	/**
	 * Records the pressed row for the context menu. Returning false lets the long press continue
	 * to the context menu.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		try {
			item = contentList.get(position);
			index = position;
		} catch (Exception localException) {}
		return false;
	}
	/**
	 * Row position of the last tap, set in onItemClick.
	 */
	private int prePosition;
	/*
	 * exit the alert dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation on MainActivity.group. Confirming clears the image cache,
		// saves settings and kills the process. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 这个对应系统的返回键
			new AlertDialog.Builder(MainActivity.group)
					.setTitle("提示")
					.setMessage("确定退出？")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
						Commen.deleteAllImageCache();
						MainActivity.group.saveSetInfo();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
						}
					}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}



	public void initDialog() {
		// Built on MainActivity.group's context. It is not cancelable, so back reaches
		// DialogOnKeyListener. The handler replaces this message before each show.
		mypDialog = new ProgressDialog(MainActivity.group);
		// 设置进度条风格，风格为圆形，旋转的
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 提示信息
		mypDialog.setMessage("正在获取同城分店列表...");
		// 设置ProgressDialog1 的进度条是否不明确
		mypDialog.setIndeterminate(false);
		// 设置ProgressDialog 是否可以按退回按键取消
		mypDialog.setCancelable(false);
		mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}
}
