/*
 * Shows a shop list for a channel, gated behind an email and password login form that replaces the
 * list until the static flag ContextApplication.isGongKaLogin is set. Every network call runs in
 * the inner AsyncTask Task, which picks a worker method by a string key. The worker returns a
 * string flag, and onPostExecute maps that flag to a message code for the main-looper handler. The
 * handler hides the shared progress dialog and then updates the views or opens another screen.
 * Callers set preTask before executing a Task, because onPreExecute reads it to choose the loading
 * message. The worker methods leave their results in fields of this class and static fields of
 * ContextApplication, and the handler later reads them on the UI thread.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.activity.shop.ShopActivity;
import com.taltato.activity.tabs.more.AccountActivity;
import com.taltato.activity.view.WebViews;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.adapter.viewadapter.shoplistAdapter;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.ActivityUserDB;
import com.taltato.database.dataoperate.UserInfoDB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.ShopBriefList;
import com.taltato.object.baseobject.BindUser;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.position.Position;
import com.taltato.utils.DabaseOperateUtils;
import com.taltato.utils.DataStore;
import com.taltato.utils.Utility;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * The scroll and item-selected callbacks have empty bodies, so only onClick and the separate
 * fileViewClickListener react to the user.
 */
public class ChannelFast1Activity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemSelectedListener{

	/**
	 * The application object. It holds the shared title button delete, prePage, ImageLoadedFlag,
	 * shopImage and updataInfo used below.
	 */
	ContextApplication app;
	
	/**
	 * A single spinner dialog built in initDialog and reused for every loading state. The handler
	 * only hides it between tasks, and onDestroy dismisses it.
	 */
	private ProgressDialog mypDialog;
	/**
	 * Bound to the main looper, so every message is handled on the UI thread after the current
	 * callback returns, even when it is sent from onPostExecute.
	 */
	private final Handler handler= new Handler(Looper.getMainLooper()) {
	    
	     @Override
	     public void handleMessage(Message msg) {
	         super.handleMessage(msg);
	         
	         // Switches on the codes declared further down. A code with no case here is dropped
	         // without effect.
	         switch(msg.what){
	         // ALERT_LOADING sets its own message text before showing the dialog.
	         // ALERT_POSITIONING shows whatever text was set last, which starts as the text from
	         // initDialog.
	         case ALERT_LOADING:
	        	 mypDialog.setMessage("\u6570\u636e\u8f7d\u5165\u4e2d...");
	        	 mypDialog.show();
		         break;
	         case ALERT_POSITIONING:
				 mypDialog.show();
	        	 break;
	         // Hides the spinner first, so the alert does not sit under it. The positive button
	         // has a null listener, so it only closes the alert.
	         case ALERT_NO_CONNECT:
	        	mypDialog.hide();
				new AlertDialog.Builder(ChannelActivity.myActivity)
				.setTitle("\u65e0\u7f51\u7edc\u8fde\u63a5")
				.setMessage("\u8bf7\u68c0\u67e5wifi\uff0c\u79fb\u52a8\u7f51\u7edc\u662f\u5426\u6253\u5f00\u3002")
				.setPositiveButton("\u786e\u5b9a", null)
				.show();
 	        	break;
 	        // listAdapter was built on the worker thread in getShops and is attached only here, on
 	        // the UI thread. Any exception from the views is swallowed.
 	        case RESULT_LOAD_SHOPLIST_OK:
 	        	try{
 	        		mypDialog.hide();
	 	        	shopList.setAdapter(listAdapter);
	            }catch(Exception exception){
	            	
	            }
					
	        	break;
	        // Position.checkNetState chooses between two toasts: one for no network and one for a
	        // network that is up but failing. The list is then emptied and the tv placeholder is
	        // shown.
	        case RESULT_LOAD_SHOPLIST_FAIL:
	        	try{
	        		mypDialog.hide();
					Position position=new Position(ChannelActivity.myActivity);
					if (!position.checkNetState()) {
						Toast.makeText(ChannelActivity.myActivity, "\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e\uff01", Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(ChannelActivity.myActivity, "\u7f51\u7edc\u6709\u70b9\u4e0d\u7ed9\u529b\u54e6\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5", Toast.LENGTH_LONG).show();
					}
					shopList.setAdapter(null);
					tv.setVisibility(View.VISIBLE);
	        	}catch(Exception e){
	        		
	        	}
				break;
	        // A zero-length result still attaches the new, empty adapter, then shows tv with
	        // replacement text. If that throws, the adapter is cleared instead.
	        case RESULT_LOAD_SHOPLIST_0:
	        	mypDialog.hide();
	        	try{
	        		shopList.setAdapter(listAdapter);
	        		tv.setVisibility(View.VISIBLE);
	        		tv.setText("\u5f88\u62b1\u6b49\uff0c\u6ca1\u6709\u627e\u5230\u60a8\u8981\u7684\u5185\u5bb9");
	        	}catch(Exception e){
	        		shopList.setAdapter(null);
	        	}
	        	break;
				// getShopDetailInfo has already stored ContextApplication.shopDetail by the time
				// this message arrives, and changeToShopActivity opens the next screen.
				case RESULT_LOAD_SHOPDETAIL_OK:
				 mypDialog.hide();
				changeListViewApperence(false,null);
				changeToShopActivity();
				  break;
				case RESULT_LOAD_SHOPDETAIL_FAIL:
					mypDialog.hide();
					changeListViewApperence(false,null);
					new AlertDialog.Builder(ChannelActivity.myActivity)  
					.setTitle("\u5bf9\u4e0d\u8d77")
					.setMessage("\u65e0\u6cd5\u83b7\u53d6\u8be5\u5546\u5e97\u8be6\u7ec6\u4fe1\u606f\uff01")
					.setPositiveButton("\u786e\u5b9a", null)
					.show();			
					changeListViewApperence(false,preView);
	        	break;
	        // doGetCoupon has already stored the first coupon of the reply in
	        // ContextApplication.coupon before this code is sent.
	        case RESULT_COUPON_OK:
	        	mypDialog.hide();
				changeToCouponActivity();
	        	break;
	        case RESULT_COUPON_FAIL:
	        	mypDialog.hide();
				Toast.makeText(ChannelActivity.myActivity, "\u5bf9\u4e0d\u8d77,\u65e0\u6cd5\u83b7\u53d6\u4f18\u60e0\u5238\u4fe1\u606f", Toast.LENGTH_LONG).show();
	        	break;
	        case RESULT_LOAD_FASTDETAIL_OK:
	        	mypDialog.hide();
				changeListViewApperence(false,null);
				changeToShopActivity();
	        	break;
	        case RESULT_LOAD_FASTDETAIL_FAIL:
	        	mypDialog.hide();
				changeListViewApperence(false,null);
				new AlertDialog.Builder(ChannelActivity.myActivity)  
				.setTitle("\u5bf9\u4e0d\u8d77")
				.setMessage("\u65e0\u6cd5\u83b7\u53d6\u8be5\u5546\u5e97\u8be6\u7ec6\u4fe1\u606f\uff01")
				.setPositiveButton("\u786e\u5b9a", null)
				.show();

			changeListViewApperence(false,preView);
        		break;
        	// A market list with one or more locations opens the same ShopActivity screen as a
        	// shop detail.
        	case RESULT_LOAD_MARKETLIST_OK:
	        	mypDialog.hide();
				changeListViewApperence(false,null);
				changeToShopActivity();
	        	break;
	        case RESULT_LOAD_MARKETLIST_FAIL:
	        	mypDialog.hide();
				changeListViewApperence(false,null);
				new AlertDialog.Builder(ChannelActivity.myActivity)  
				.setTitle("\u5bf9\u4e0d\u8d77")
				.setMessage("\u65e0\u6cd5\u83b7\u53d6\u8be5\u8d85\u5e02\u4fe1\u606f\uff01")
				.setPositiveButton("\u786e\u5b9a", null)
				.show();
			changeListViewApperence(false,preView);
        		break;
	        // The listener below has an empty onClick, so the button only closes the alert.
	        case RESULT_LOAD_MARKETLIST_0:
	        	mypDialog.hide();
				changeListViewApperence(false,null);
				new AlertDialog.Builder(ChannelActivity.myActivity)  
				.setTitle("\u5bf9\u4e0d\u8d77")
				.setMessage("\u5f53\u524d\u57ce\u5e02\u6682\u672a\u5f00\u901a\u6b64\u9879\u670d\u52a1\uff0c\u656c\u8bf7\u671f\u5f85\uff01")
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
	 	        break;
				// Reached when doLogin sees a status other than 1, 2 or 3. It hides the login form
				// and shows the resend panel, which bt_reSend drives.
				case RESULT_LOGIN_NO_CHECK:
					mypDialog.hide();
					etpwd.setText("");
					gongka.setVisibility(View.GONE);	
					reSend.setVisibility(View.VISIBLE);
					break;
				// A successful resend swaps the resend panel back out for the login form.
				case RESULT_RE_OK:
					mypDialog.hide();
					gongka.setVisibility(View.VISIBLE);	
					reSend.setVisibility(View.GONE);
						Toast.makeText(ChannelActivity.myActivity, "\u91cd\u65b0\u53d1\u9001\u9a8c\u8bc1\u90ae\u4ef6\u6210\u529f", Toast.LENGTH_LONG).show();
					break;
				case RESULT_RE_FAIL:
						mypDialog.hide();
						Toast.makeText(ChannelActivity.myActivity, "\u5bf9\u4e0d\u8d77,\u91cd\u65b0\u53d1\u9001\u9a8c\u8bc1\u90ae\u4ef6\u5931\u8d25", Toast.LENGTH_LONG).show();
					break;
				// Status 3 from doLogin. Both the field text and the cached email are cleared, so
				// the next login attempt must read a new value.
				case RESULT_LOGIN_NAME:
					mypDialog.hide();
					etemail.setText("");
					etemail.requestFocus();
					email = "";
						Toast.makeText(ChannelActivity.myActivity, "\u7528\u6237\u540d\u4e0d\u5b58\u5728", Toast.LENGTH_LONG).show();
					break;
				// Status 2 from doLogin. For example, a reply with status 2 becomes "login_mima",
				// then this code, and the password field is cleared and focused.
				case RESULT_LOGIN_MIMA:
					mypDialog.hide();
					etpwd.setText("");
					etpwd.requestFocus();
					pwd = "";
							Toast.makeText(ChannelActivity.myActivity, "\u5bc6\u7801\u9519\u8bef", Toast.LENGTH_LONG).show();
					break;
				case ALERT_Login:
					mypDialog.setMessage("\u6b63\u5728\u767b\u5f55\u4e2d...");
					mypDialog.show();
					break;
				// Order matters here: the list load starts first and runs in the background, and
				// then the static login flag and the stored "login" value are set. Finally
				// operateAfterLoginSuccess writes the user records.
				case RESULT_LOGIN_OK:
					mypDialog.hide();
					etpwd.setText("");
					app.delete.setVisibility(View.VISIBLE);
					getShopList();
					aroundList.setVisibility(View.VISIBLE);
					gongka.setVisibility(View.GONE);
					ContextApplication.isGongKaLogin = true;
					DataStore.storeMessage(ChannelActivity.myActivity, "login", "1");
					operateAfterLoginSuccess();//登录成功后的操作
					break;
				case RESULT_LOGIN_FAIL:
					mypDialog.hide();
						Toast.makeText(ChannelActivity.myActivity, "\u5bf9\u4e0d\u8d77,\u767b\u5f55\u5931\u8d25", Toast.LENGTH_LONG).show();
					break;
				// doLogin, doResend, doGetCoupon, getShopDetailInfo and getFastDetailInfo all
				// return the plain "fail" flag when they fail, so each of those failures ends in
				// one of these two network toasts.
				case RESULT_FAIL:
						mypDialog.hide();
							Position position=new Position(ChannelActivity.myActivity);
							if (!position.checkNetState()) {
								Toast.makeText(ChannelActivity.myActivity, "\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e\uff01", Toast.LENGTH_LONG)
										.show();
							} else {
								Toast.makeText(ChannelActivity.myActivity, "\u7f51\u7edc\u6709\u70b9\u4e0d\u7ed9\u529b\u54e6\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5", Toast.LENGTH_LONG).show();
							}
					break;
	         }
	     }
	 };
	 
	 /**
	  * Replaced by a new list on each run of getShops, so an adapter already on screen keeps the
	  * list it was built with.
	  */
	 public ArrayList<ListContent> contentList = new ArrayList<ListContent>();
	 private ListView shopList;
	 private RelativeLayout aroundList;
	 /**
	  * Rebuilt by getShops on the worker thread and attached by the handler.
	  */
	 private shoplistAdapter listAdapter;
	 /**
	  * The placeholder shown when a list load fails or returns nothing. getShopList hides it at
	  * the start of each load.
	  */
	 private TextView tv;
	 /**
	  * Assigned only in initView.
	  */
	 private ImageButton tabAround,tabCard,tabOther,tabSet;
		private ImageButton tabMycoupon;
	 
	 Button back,typeSelect;
	 
	 /**
	  * Values used only as msg.what inside this class. Each maps to one case in the handler
	  * switch.
	  */
	 private final static int ALERT_NO_CONNECT = 0;	
	 private final static int ALERT_POSITIONING = 1;	
	 private final static int ALERT_LOADING = 2;	
	 private final static int RESULT_LOAD_SHOPLIST_OK = 13;
	 private final static int RESULT_LOAD_SHOPLIST_FAIL = 14;
	 private final static int RESULT_LOAD_SHOPLIST_0 = 20;
	 private final static int RESULT_LOAD_SHOPDETAIL_OK = 16;
	 private final static int RESULT_LOAD_SHOPDETAIL_FAIL = 17;
	private final static int RESULT_LOAD_FASTDETAIL_OK = 26;
	private final static int RESULT_LOAD_FASTDETAIL_FAIL= 27;
	private final static int RESULT_LOAD_MARKETLIST_OK = 28;
	private final static int RESULT_LOAD_MARKETLIST_FAIL = 29;
	private final static int RESULT_LOAD_MARKETLIST_0= 30;
	private final static int RESULT_COUPON_FAIL = 31;
	private final static int RESULT_COUPON_OK = 32;
	private final static int RESULT_LOGIN_NO_CHECK = 42;
	private final static int RESULT_LOGIN_NAME = 43;
	private final static int RESULT_LOGIN_MIMA = 44;
	private final static int ALERT_Login = 47;
	private final static int RESULT_LOGIN_OK = 48;
	private final static int RESULT_LOGIN_FAIL = 49;
	private final static int RESULT_FAIL = 46;
	private final static int RESULT_RE_OK = 53;
	private final static int RESULT_RE_FAIL = 54;

	 /**
	  * Keys that doInBackground compares against its first parameter to choose a worker method.
	  */
	 private final static String TASK_LOAD_SHOPLIST = "loadshoplist";
	 private final static String TASK_LOAD_SHOPDETAIL = "loadshopdetail";
	 private final static String TASK_LOAD_FASTDETAIL = "loadfastdetail";
	 private final static String TASK_LOAD_MARKETLIST = "loadmarketlist";
	 public static final String TASK_COUPON_DEDTAIL = "coupon";
	 public static final String TASK_LOGIN = "login"; 
	 public static final String TASK_RESEND = "resend";

	 /**
	  * The most recently started Task. Each new request overwrites it, so the back-key listener
	  * can cancel only the latest one.
	  */
	 public Task task;
	 private HttpConnectApi httpConnect;
		private LinearLayout register,reSend;
		Button bt_reSend;
		TextView fanhui;
		EditText etemail,etpwd;
		private ImageView del,del1;
		private Button login;
		private TextView getPassword;
		private ScrollView gongka;
		/**
		 * Counts the gains and losses of focus on the two login fields. When the count falls to
		 * zero or below, the soft keyboard is hidden and the count is reset to 0, so it never
		 * stays negative.
		 */
		int hasFocusCount=0;
		View.OnFocusChangeListener onFocusChangeListener=new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hasFocusCount++;
				} else {
					hasFocusCount--;
					if (hasFocusCount <= 0) {
						try{
						InputMethodManager imm = (InputMethodManager) getApplicationContext()
								.getSystemService(INPUT_METHOD_SERVICE);
						// getCurrentFocus returns null when no view has focus. The resulting
						// exception is swallowed and the keyboard stays as it is.
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
						}catch(Exception e){}
						hasFocusCount=0;
					}
				}
			}
		};
		/**
		 * Set before each Task runs: 1 for a list load, 2 for a coupon or resend request, and 3
		 * for a login. onPreExecute reads it to pick the dialog text.
		 */
		int preTask = 0;
		/**
		 * Filled from the fields in onClick and read by doLogin on the worker thread.
		 */
		String email,pwd;
	  @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.channellist2);
			try{
			app = (ContextApplication) getApplication();
			initListView();	
			initDialog();
			// Without a login, the list is hidden, the login form is shown and the shared title
			// button is hidden. With a login, the list load starts at once.
			if(!ContextApplication.isGongKaLogin){
				aroundList.setVisibility(View.GONE);
				gongka.setVisibility(View.VISIBLE);	
				app.delete.setVisibility(View.GONE);
			}else{
				app.delete.setVisibility(View.VISIBLE);
				getShopList();
			}
			}catch(Exception e){}
	}
	  
	/**
	 * Sets the title and wires the back button and the five tab buttons to onClick.
	 */
	public void initView(){
			setTitle();
	
			back = (Button)findViewById(R.id.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(this);
	
			tabAround = (ImageButton)findViewById(R.id.shop_around);
			tabMycoupon = (ImageButton)findViewById(R.id.shop_mycoupon);
			tabCard = (ImageButton)findViewById(R.id.shop_card);
			tabOther = (ImageButton)findViewById(R.id.shop_other);
			tabSet = (ImageButton)findViewById(R.id.shop_set);
			
			// Marks the card tab as the current tab.
			tabCard.setSelected(true);
			
			tabAround.setOnClickListener(this);
			tabMycoupon.setOnClickListener(this);
			tabCard.setOnClickListener(this);
			tabOther.setOnClickListener(this);
			tabSet.setOnClickListener(this);
	}
	
	
	/**
	 * Looks up the list and login form views and attaches this activity as the click listener.
	 */
	public void initListView(){
		shopList = (ListView)findViewById(R.id.channellist);
		shopList.setItemsCanFocus(true);
		shopList.setHeaderDividersEnabled(true);
		shopList.setOnScrollListener(this);
		shopList.setOnItemClickListener(fileViewClickListener);
		
		tv = (TextView)findViewById(R.id.around_no);
		// Stays invisible until a load fails or returns zero items.
		tv.setVisibility(View.INVISIBLE);

		aroundList = (RelativeLayout) findViewById(R.id.list);
		
		gongka = (ScrollView) findViewById(R.id.gk);

		reSend = (LinearLayout) findViewById(R.id.d);
		bt_reSend = (Button) findViewById(R.id.resend);
		bt_reSend.setOnClickListener(this);
		login = (Button) findViewById(R.id.login);
		register = (LinearLayout) findViewById(R.id.register);
		
		getPassword = (TextView) findViewById(R.id.getpwd);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		getPassword.setOnClickListener(this);

		del = (ImageView) findViewById(R.id.del);
		del.setOnClickListener(this);
		del.setVisibility(View.INVISIBLE);
		del1 = (ImageView) findViewById(R.id.del1);
		del1.setOnClickListener(this);
		del1.setVisibility(View.INVISIBLE);
		etemail = (EditText) findViewById(R.id.oldp);
	
		etpwd = (EditText) findViewById(R.id.pwd);

		fanhui = (TextView) findViewById(R.id.fanhui);//返回附近
		fanhui.setOnClickListener(this);

		// 监听edittext输入的变化 等于时 设置del不显示，否则 显示 可删除
		etemail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon del is visible only while the email field holds text. The
				// password watcher below treats del1 the same way.
				if (etemail.getEditableText().toString().equals("")) {
					del.setVisibility(View.INVISIBLE);
				} else {
					del.setVisibility(View.VISIBLE);
				}
			}
		});
		// The watcher is attached before this setText, so a non-empty saved email also makes del
		// visible right away.
		email = DataStore.fetchGongkaEmail(this);
		// 把已登录了的账户显示在输框 
		etemail.setText(email);
		// 监听edittext输入的变化 等于时 设置del不显示，否则 显示 可删除
		etpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (etpwd.getEditableText().toString().equals("")) {
					del1.setVisibility(View.INVISIBLE);
				} else {
					del1.setVisibility(View.VISIBLE);
				}

			}

		});
		
		// Both fields share one listener, so hasFocusCount covers the pair.
		etemail.setOnFocusChangeListener(onFocusChangeListener);
		etpwd.setOnFocusChangeListener(onFocusChangeListener);
		
	}
	
		
		/**
		 * Must run before any handler message, because every case calls mypDialog. The dialog uses
		 * ChannelActivity.myActivity as its context, and because it is not cancelable only
		 * DialogOnKeyListener reacts to the back key.
		 */
		public void initDialog(){
		    mypDialog=new ProgressDialog(ChannelActivity.myActivity);
	        mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        mypDialog.setMessage("\u6b63\u5728\u5b9a\u4f4d...");
	        mypDialog.setIndeterminate(false); 
	        mypDialog.setCancelable(false);
	        mypDialog.setOnKeyListener(new DialogOnKeyListener());
		}
		
		/**
		 * Returns true for every key, so the spinner consumes all key presses. On back it hides
		 * the spinner and cancels a running Task. With cancel(true), AsyncTask does not call
		 * onPostExecute, so the handler receives no result. A null task throws inside the try and
		 * is ignored.
		 */
		public class DialogOnKeyListener implements DialogInterface.OnKeyListener{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode==KeyEvent.KEYCODE_BACK){  
					try{
					mypDialog.hide();
					if (task.getStatus() == AsyncTask.Status.RUNNING)
					{
						task.cancel(true);
						changeListViewApperence(false,preView);
					}
					}catch(Exception e){
						
					}
				}
				return true;
			}	
		  }
		
		

		/**
		 * Maps channelType 1 to 5 to fixed title strings. Any other value leaves the layout's
		 * title text unchanged.
		 */
		public void setTitle(){
			TextView title = (TextView)findViewById(R.id.title);	
			switch(ContextApplication.channelType){
			case 1:
				title.setText("\u5feb\u9910");
				break;
			case 2:
				title.setText("\u5546\u573a\u6253\u6298");
				break;
			case 3:
				title.setText("\u7535\u5546");
				break;
			case 4:
				title.setText("\u8d85\u5e02\u4fc3\u9500");
				break;
			case 5:
				title.setText("\u5458\u5de5\u7279\u60e0");
				break;
			}
		}


		/**
		 * Setting preTask to 1 makes onPreExecute show the loading text. Exceptions from creating
		 * or executing the task are swallowed.
		 */
		public void getShopList(){
			try
				{ 
				tv.setVisibility(View.INVISIBLE);

				preTask = 1;
				task = new Task();
				task.execute(TASK_LOAD_SHOPLIST);
		
				}catch(Exception e){
					
				}
		}
		
		/**
		 * The body is empty, so the calls from the handler, the item click and the back-key
		 * listener change nothing on screen.
		 */
		public void changeListViewApperence(boolean change,View view){
		}
		
	    /**
	     * Runs on the worker thread. A 200 reply is parsed into the static gongKaUser, and its
	     * status picks the flag: 1 stores the user and gives "login_ok", 3 gives "login_name", 2
	     * gives "login_mima", and any other value gives "login_no_check". A non-200 reply, a null
	     * user or an exception gives "fail".
	     */
	    public String doLogin(){
	    	String flag = "fail";
	    	
	    	httpConnect = HttpConnectApi.getInstance();
	    	try {
	    		
	    		HttpResponse httpResponse = httpConnect.login(email,pwd);
	    		
	    		if(httpResponse.getStatusLine().getStatusCode()==200){
	    			
	    			JsonParser jsonParser = JsonParser.getInstance();
	    			ContextApplication.gongKaUser = jsonParser.getLogin(httpResponse);
	    			if(ContextApplication.gongKaUser!=null){
	    				if(ContextApplication.gongKaUser.getStatus()==1){
		    				DataStore.storeGongKaUser(this, ContextApplication.gongKaUser);
	    					flag = "login_ok";
	    					
	    				}else if(ContextApplication.gongKaUser.getStatus()== 3){
	    					flag = "login_name";
	    				}else if(ContextApplication.gongKaUser.getStatus() == 2){
	    					flag = "login_mima";
	    				}else{
	    					flag = "login_no_check";
	    				}
	    			}
	    			
	    		}
			} catch (Exception e) {

			}
	    	return flag;
	    }
	    
	    /**
	     * Uses the uid from the user that the last login stored, which the resend panel needs
	     * because it appears only after "login_no_check". If gongKaUser is null, the exception
	     * gives "fail". Only a state of 1 gives "res_ok".
	     */
	    public String doResend(){
	    	
	    	String string = "fail";
	    	HttpConnectApi httpConnect = HttpConnectApi.getInstance();
			try {
				HttpResponse httpResponse = httpConnect.check_email(ContextApplication.gongKaUser.getUid());
    			if(httpResponse.getStatusLine().getStatusCode()==200){
    				JsonParser jsonParser = JsonParser.getInstance();
	    			if(jsonParser.getState(httpResponse)==1){
	    				string = "res_ok";
	    			}
    			}
			} catch (Exception e) {
				
			}
			return string;
			
	    }
	    
	    

	  /**
	   * Builds a result intent with state "exit" up front. Only the tab cases pass it to
	   * setResult.
	   */
	  @Override
		public void onClick(View v) {
				Bundle bd = new Bundle();
				bd.putString("state", "exit");
				Intent it=new Intent();
				it.putExtras(bd);
			switch(v.getId()){
		
			// Request code 1 routes the reply to onActivityResult, which finishes this screen when
			// the reply carries state "exit".
			case R.id.getpwd:
				Intent intent1 = new Intent();
				intent1.putExtra("type", 1);
				intent1.setClass(this, AccountActivity.class);
				startActivityForResult(intent1, 1);
				
				break;
			case R.id.del:
				etemail.setText("");
				break;
			case R.id.del1:
				etpwd.setText("");
				break;
			// The checks run in order: empty email, then empty password, then Utility.isPwdValid.
			// Only the first failing check shows its toast. The email is saved before the server
			// answers, so it is pre-filled next time even if the login fails.
			case R.id.login:
			    pwd = etpwd.getEditableText().toString().trim();
				 email = etemail.getEditableText().toString().trim();
				if (email.equals("")) {
					Toast.makeText(ChannelActivity.myActivity, "\u90ae\u7bb1\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
					etemail.requestFocus();
					break;
				}
				if (pwd.equals("")) {
					Toast.makeText(ChannelActivity.myActivity, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01", Toast.LENGTH_SHORT).show();
					etpwd.requestFocus();
					break;
				}else
				if (!Utility.isPwdValid(pwd)) {
					Toast.makeText(ChannelActivity.myActivity,
							"\u5bc6\u7801\u5fc5\u987b\u75316-16\u4e2a\u5b57\u7b26\u7ec4\u6210\uff0c\u533a\u5206\u5927\u5c0f\u5199\u3002", Toast.LENGTH_SHORT).show();
					etpwd.setText("");
					etpwd.requestFocus();
					break;
				}else{
				
				
					DataStore.storeGongkaEmail(this, email);
					preTask = 3;
					task = new Task();
					task.execute(TASK_LOGIN);	
				}
				break;
			// Sets ContextApplication.from to 4 and opens WebViews with a fixed URL extra.
			// Exceptions are swallowed.
			case R.id.register:
				try{
				ContextApplication.from =4;
 		        Intent intent= new Intent();
	 			intent.setClass(this,WebViews.class);
	 			intent.putExtra("URL", "http://mapi.coupons.example/front/company/choose");
	 			startActivity(intent);}catch(Exception e){}
				break;
			// Setting preTask to 2 shows the loading text rather than the login text.
			case R.id.resend:
				preTask = 2;
				task = new Task();
				task.execute(TASK_RESEND);
				break;
			
			// Switches from the resend panel back to the login form without a network call.
			case R.id.fanhui:
				reSend.setVisibility(View.GONE);
				gongka.setVisibility(View.VISIBLE);
				break;
			case R.id.back:
				this.finish();
				break;
		
			// Each tab case switches MainActivity's tab, returns RESULT_OK (-1) with the exit
			// bundle and finishes. The around, mycoupon and other tabs do nothing when app.prePage
			// is already 1, 2 or 4. For example, with prePage 2 a tap on mycoupon is ignored,
			// while the card and set tabs always switch.
			case R.id.shop_around:
				try{
				if(app.prePage!=1){
					MainActivity.tabhost.setCurrentTab(0);
					this.setResult(-1,it);
					finish();
				}}catch(Exception e){}
				break;
			case R.id.shop_mycoupon:
				try{
				if(app.prePage!=2){
					MainActivity.tabhost.setCurrentTab(1);
					this.setResult(-1,it);
					finish();
				}}catch(Exception e){}
	
				break;
			case R.id.shop_card:
				try{
				MainActivity.tabhost.setCurrentTab(2);
				this.setResult(-1,it);
				finish();}catch(Exception e){}
				break;
			case R.id.shop_other:
				try{
				if(app.prePage!=4){
					MainActivity.tabhost.setCurrentTab(3);
					this.setResult(-1,it);
					finish();
				}}catch(Exception e){}
				break;
			case R.id.shop_set:
				try{
				MainActivity.tabhost.setCurrentTab(4);
				this.setResult(-1,it);
				finish();}catch(Exception e){}
				break;
			// Reloads the shop list without clearing any other state.
			case R.id.mycoupon_deleall:
				
					 getShopList();
				
				break;
		
			}
		}
		
		/**
		 * Cleared on every onResume.
		 */
		boolean isFirstStart = true;
	  @Override
		protected void onResume() {
			super.onResume();
			try{
			isFirstStart=false;
			app.delete.setVisibility(View.VISIBLE);
			app.delete.setBackgroundResource(R.drawable.title_re_selector);
			app.delete.setOnClickListener(this);
			if(!ContextApplication.isGongKaLogin){
				aroundList.setVisibility(View.GONE);
				gongka.setVisibility(View.VISIBLE);	
				app.delete.setVisibility(View.GONE);
			}else if(ContextApplication.isGongKaLogin&&gongka.getVisibility()==View.VISIBLE){
				aroundList.setVisibility(View.VISIBLE);
				gongka.setVisibility(View.GONE);	
				app.delete.setVisibility(View.VISIBLE);
				getShopList();
			}
			}catch(Exception e){}
		}
	  
	  /**
	   * Back finishes without setting a result. Other keys get the default handling.
	   */
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		  boolean ret=false;
	  	if (keyCode==KeyEvent.KEYCODE_BACK){
	  		this.finish();
	  		ret=true;
	  	}else{
	  		ret=super.onKeyDown(keyCode, event);
	  	}
	    return ret;
	  }

	  /**
	   * The handler only hides the dialog, so it is dismissed here so that it does not stay
	   * attached to a window after the activity ends.
	   */
	  @Override
	  protected void onDestroy() {
		  if(mypDialog!=null){
			  mypDialog.dismiss();
		  }
		  super.onDestroy();
	  }

	 /**
	  * Records the tapped row in imageUrl, shopID, ids and preView, then starts a coupon detail
	  * request. If the item is null, getId throws, the exception is caught, and no task starts.
	  */
	 public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
	try{
					imageUrl = "";
					ImageView bmImage = (ImageView)view.findViewById(R.id.image);
					app.shopImage = null;
					preView = view;
					changeListViewApperence(true,view);
			        ListContent listContent = (ListContent) parent.getItemAtPosition(position);
			        if(listContent!=null){
			        	imageUrl = listContent.getImageUrl();
			        	shopID= listContent.getId();
			        	app.prePage = 3;
			        	try{
						// The drawable is copied only when the image for that position is marked
						// loaded (1). A position beyond the array throws, and that exception is
						// ignored.
						if(app.ImageLoadedFlag!=null&&app.ImageLoadedFlag[position]==1){
							app.shopImage = bmImage.getDrawable();
						}}catch(Exception e){}
			    	}
			        ids = listContent.getId();
			        preTask = 2;
					task = new Task();
					task.execute(TASK_COUPON_DEDTAIL);
	}catch(Exception e){}
		}
		};
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		/**
		 * imageUrl, preView, ids and shopID are set by the item click and read by the worker
		 * methods on another thread.
		 */
		String imageUrl = "";
		private View preView = null;
		String ids = "";
		private String shopID = "";
		/**
		 * Copied into ContextApplication.shopType by changeToShopActivity.
		 */
		int type = 0;
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
		/**
		 * Both AccountActivity and ShopActivity are started with request code 1. An "exit" reply
		 * from either is passed back up with RESULT_OK and finishes this screen. A null data
		 * throws, and the exception is ignored.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			try{
		        if(requestCode == 1 && resultCode == -1 && data.getStringExtra("state").equals("exit")){
		    		Bundle bd = new Bundle();
		    		bd.putString("state", "exit");
		    		Intent it=new Intent();
		    		it.putExtras(bd);
		    		this.setResult(-1,it);
		    		finish();
		        }
			}catch(Exception e){}
		}
		
		
		boolean isFast = false;
		
			/**
			 * Sets channelType to 7 before the request, so the shopType branches below compare
			 * against 7 and none of them match. A null list, a non-200 reply or an exception
			 * leaves the flag at "allshop_fail".
			 */
			public String getShops(){
				String flag = "allshop_fail";
				httpConnect = HttpConnectApi.getInstance();
				try {
					ContextApplication.channelType=7;
					HttpResponse httpResponse = httpConnect.getChannel(ContextApplication.channelType,ContextApplication.cityId);
	
					if(httpResponse.getStatusLine().getStatusCode()==200){
						
						JsonParser jsonParser = JsonParser.getInstance();
			
						ShopBriefList shopBriefList = jsonParser.getChanneltj(httpResponse);
						
						if (shopBriefList != null) {
	
							// Replaced by a new list filled on the background thread, so an adapter
							// on screen keeps its own list. The new adapter is attached later on the
							// UI thread by the RESULT_LOAD_SHOPLIST_OK or _0 handler.
							this.contentList = new ArrayList<ListContent>();
	
							for (int i = 0; i < shopBriefList.getCount(); i++) {
								ListContent content = new ListContent();
								// Converts the numeric id to a String by concatenation, because
								// the click handler later reads it back as a String.
								content.setId(shopBriefList.getItem(i).getId()+"");
								// The image URL is a fixed prefix plus the file name from the
								// reply.
								content.setImageUrl("http://img1.coupons.example/upload/image/coupon/mobile/"+ shopBriefList.getItem(i).getImageUrl());
								content.setTile(shopBriefList.getItem(i).getName());
								content.setDes(shopBriefList.getItem(i).getLastCoupon());
								content.setDistance(shopBriefList.getItem(i).getDistance());
								content.setImtype(shopBriefList.getItem(i).getImgType());
								content.setPrice("0.0");
								if(ContextApplication.channelType==1){
									content.setShopType(5);
								}else if(ContextApplication.channelType==2){
	
								}else if(ContextApplication.channelType==3){
									
								}else if(ContextApplication.channelType==4){
									content.setShopType(7);
								}else if(ContextApplication.channelType==5){
									content.setShopType(19);
								}
								this.contentList.add(content);
							}
							
		                       // The adapter is built here on the worker thread, and the handler
		                       // attaches it on the UI thread.
		                       listAdapter = new shoplistAdapter(this, contentList, shopList, 4,true);
	
								// A count above 0 gives "allshop_success". Otherwise the count is
								// 0 and the flag becomes "allshop_0".
								if (contentList.size() > 0) {
									flag = "allshop_success";
									
								} else if (contentList.size() == 0) {
									flag = "allshop_0";
								}
				
						}
	
					}
					httpConnect =null;
				} catch (Exception e) {
					
				}
				return flag;
			}
			/**
			 * shopID is parsed with Integer.parseInt, so an empty or non-numeric id throws, and
			 * the method returns "fail". Success requires a 200 reply and a state of "1", after
			 * which the row's image URL is written into the static shopDetail.
			 */
			public String getShopDetailInfo(){
				String flag = "fail";
				httpConnect = HttpConnectApi.getInstance();
				try{
					HttpResponse httpResponse = httpConnect.getShopDetail(this, shopID, app.updataInfo.getClientCode(), app.updataInfo.getClientVersion());
					
					if(httpResponse.getStatusLine().getStatusCode()==200){
						
						JsonParser jsonParser = JsonParser.getInstance();
						ContextApplication.shopDetail = jsonParser.getshopdetail(httpResponse,Integer.parseInt(shopID),"",imageUrl);
						
						if(ContextApplication.shopDetail.getState().equals("1")){
							ContextApplication.shopDetail.setImage_url(imageUrl);
							flag = "shopdetail_success";
						}
					}else{
						httpConnect = null;
					}
					}catch(Exception e){
						
					}
				return flag;
			}
			
			/**
			 * The same flow as getShopDetailInfo, but it calls getMerchantDetail with the city id,
			 * and success returns "fastdetail_success".
			 */
			public String getFastDetailInfo(){
				String flag = "fail";
				httpConnect = HttpConnectApi.getInstance();
				try{
					HttpResponse httpResponse = httpConnect.getMerchantDetail(Integer.parseInt(shopID),ContextApplication.cityId);
					
					if(httpResponse.getStatusLine().getStatusCode()==200){
						
						JsonParser jsonParser = JsonParser.getInstance();
						ContextApplication.shopDetail = jsonParser.getMerchantDetail(httpResponse,Integer.parseInt(shopID),imageUrl);
						
						if(ContextApplication.shopDetail.getState().equals("1")){
							ContextApplication.shopDetail.setImage_url(imageUrl);
							flag = "fastdetail_success";
						}
					}else{
						httpConnect = null;
					}
					}catch(Exception e){
						
					}
				return flag;
			}
			
			/**
			 * The static shopLocationList is cleared only after the reply's state is "1", so a
			 * failed request leaves the previous locations in place. One or more copied locations
			 * gives "ml_success", and none gives "ml_0".
			 */
			public String getMarketList(){
				String flag = "ml_fail";
				httpConnect = HttpConnectApi.getInstance();
				try{
					HttpResponse httpResponse = httpConnect.getMerchantDetail(Integer.parseInt(shopID),ContextApplication.cityId);
					
					if(httpResponse.getStatusLine().getStatusCode()==200){
						
						JsonParser jsonParser = JsonParser.getInstance();
						ShopDetail shopDetail = jsonParser.getMerchantDetail(httpResponse,Integer.parseInt(shopID),imageUrl);
						
						if(shopDetail.getState().equals("1")){
							
							ContextApplication.shopLocationList.clear();
							
							for(int i = 0;i<shopDetail.getShopLocationList().getCount();i++){
								ContextApplication.shopLocationList.addItem(shopDetail.getShopLocationList().getItem(i));
							}
							
							if(ContextApplication.shopLocationList!=null&&ContextApplication.shopLocationList.getCount()>0){
								
								flag ="ml_success";
							}else if(ContextApplication.shopLocationList!=null&&ContextApplication.shopLocationList.getCount()==0){
								flag = "ml_0";
							}
						}
					}else{
						httpConnect = null;
					}
					}catch(Exception e){
						
					}
				return flag;
			}
			
			/**
			 * Requests the coupon detail for the tapped id and city. Only a non-null detail with
			 * state "1" stores its first coupon and gives "coupon_ok". Anything else gives "fail".
			 */
			public String doGetCoupon(){
				String flag = "fail";
				HttpConnectApi httpConnect = HttpConnectApi.getInstance();
				try {
					HttpResponse httpResponse = httpConnect.getCouponDetail(ids,ContextApplication.cityId);
	
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						JsonParser jsonParser = JsonParser.getInstance();
						ShopDetail shopDetail = jsonParser
								.getCouponDetail(httpResponse);
	
						if (shopDetail != null
								&& shopDetail.getState().equals("1")) {
							ContextApplication.coupon = shopDetail.getCouponList().getItem(0);
							flag = "coupon_ok";
						}
					}
				} catch (Exception e) {
	
				}
				return flag;
			}
			
			/**
			 * Request code 1 makes an "exit" reply from ShopActivity close this screen through
			 * onActivityResult.
			 */
			public void changeToShopActivity(){
				app.prePage = 3;
				ContextApplication.shopType = type;
				Intent intent = new Intent();
				intent.setClass(this, ShopActivity.class);
				startActivityForResult(intent,1);
			}
			
			/**
			 * Started without a result, so FastCouponActivity never closes this screen.
			 */
			public void changeToCouponActivity(){
				Intent intent = new Intent();
				intent.setClass(this, FastCouponActivity.class);
				intent.putExtra("frompage","shopactivity");
				startActivity(intent);
			}
			
		    /**
		     * A non-static inner class, so it calls the worker methods and fields of this activity
		     * directly.
		     */
		    private class Task extends AsyncTask<String, String, String>{     	
		    	
				@Override
				protected String doInBackground(String... params) {
					// The nested conditionals compare params[0] with each key in turn. An unknown
					// key returns an empty string, which matches no flag in onPostExecute.
					return params[0].equals(TASK_LOAD_SHOPLIST)?getShops():params[0].equals(TASK_LOAD_SHOPDETAIL)?
							getShopDetailInfo():params[0].equals(TASK_LOAD_FASTDETAIL)?getFastDetailInfo():params[0].equals(TASK_LOAD_MARKETLIST)?getMarketList()
									:params[0].equals(TASK_RESEND)?  doResend(): params[0].equals(TASK_LOGIN)?
											doLogin(): params[0].equals(TASK_COUPON_DEDTAIL)?doGetCoupon():"";
				}		    
	
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);

					// Maps each flag to exactly one handler code. A flag matched by no branch
					// sends nothing, and the handler then leaves the spinner as it is.
					if (result.equals("allshop_fail")) {
						Message msg = Message.obtain();
						msg.what = RESULT_LOAD_SHOPLIST_FAIL;
						handler.sendMessage(msg);
					} else if (result.equals("allshop_success")) {
						Message msg = Message.obtain();
						msg.what = RESULT_LOAD_SHOPLIST_OK;
						handler.sendMessage(msg);
					} else if (result.equals("allshop_0")) {
						Message msg = Message.obtain();
						msg.what = RESULT_LOAD_SHOPLIST_0;
						handler.sendMessage(msg);
					} else if (result.equals("shopdetail_success")) {
						Message msg = Message.obtain();
						msg.what = RESULT_LOAD_SHOPDETAIL_OK;
						handler.sendMessage(msg);
					} else if (result.equals("shopdetail_fail")) {
						Message msg = Message.obtain();
						msg.what = RESULT_LOAD_SHOPDETAIL_FAIL;
						handler.sendMessage(msg);

					} else if (result.equals("coupon_ok")) {
						Message msg = Message.obtain();
						msg.what = RESULT_COUPON_OK;
						handler.sendMessage(msg);

					} else if (result.equals("coupon_fail")) {
						Message msg = Message.obtain();
						msg.what = RESULT_COUPON_FAIL;
						handler.sendMessage(msg);
					}else if(result.equals("fastdetail_success")){
						Message msg = Message.obtain();
						msg.what =RESULT_LOAD_FASTDETAIL_OK;
						handler.sendMessage(msg);
					}else if(result.equals("fastdetail_fail")){
						Message msg = Message.obtain();
						msg.what =RESULT_LOAD_FASTDETAIL_FAIL;	
						handler.sendMessage(msg);
					}else if(result.equals("ml_success")){
						Message msg = Message.obtain();
						msg.what =RESULT_LOAD_MARKETLIST_OK;	
						handler.sendMessage(msg);
					}else if(result.equals("ml_fail")){
						Message msg = Message.obtain();
						msg.what = RESULT_LOAD_MARKETLIST_FAIL;
						handler.sendMessage(msg);
					}else if(result.equals("ml_0")){
						Message msg = Message.obtain();
						msg.what = RESULT_LOAD_MARKETLIST_0;
						handler.sendMessage(msg);
					}else if(result.equals("login_ok")){
						Message msg = Message.obtain();
						msg.what =RESULT_LOGIN_OK;
						handler.sendMessage(msg);
					}else if(result.equals("login_fail")){
						Message msg = Message.obtain();
						msg.what = RESULT_LOGIN_FAIL;
						handler.sendMessage(msg);
					}else if(result.equals("login_no_check")){
						Message msg = Message.obtain();
						msg.what = RESULT_LOGIN_NO_CHECK;
						handler.sendMessage(msg);
					}else if(result.equals("res_ok")){
						Message msg = Message.obtain();
						msg.what = RESULT_RE_OK;
						handler.sendMessage(msg);
					}else if(result.equals("res_fail")){
						Message msg = Message.obtain();
						msg.what = RESULT_RE_FAIL;
						handler.sendMessage(msg);
					}else if(result.equals("login_name")){
						Message msg = Message.obtain();
						msg.what =RESULT_LOGIN_NAME;
						handler.sendMessage(msg);
					}else if(result.equals("login_mima")){
						Message msg = Message.obtain();
						msg.what = RESULT_LOGIN_MIMA;
						handler.sendMessage(msg);
					}else if(result.equals("fail")){
						Message msg = Message.obtain();
						msg.what = RESULT_FAIL;
						handler.sendMessage(msg);
					}
				}
	
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// preTask 1 or 2 shows the loading text, and 3 shows the login text. Any other
					// value starts the task with no dialog.
					if(preTask==1||preTask==2){
					  	Message msg = Message.obtain();
						msg.what = ALERT_LOADING;
						handler.sendMessage(msg);
					}else if(preTask==3){
						Message msg = Message.obtain();
						msg.what = ALERT_Login;
						handler.sendMessage(msg);
					}
				}
	
				@Override
				protected void onProgressUpdate(String... values) {
					super.onProgressUpdate(values);
				}
				
		    };
		    
			/**
			 * Writes the local user records after a login. updateActivityUser must run before
			 * bindUser is replaced below, because it reads the previous eutype from it. The new
			 * bindUser gets type 9, the uid and empty tokens. After that, saveUserInfo and
			 * Commen.bindUser run, and the flag is set that makes the coupon list reload.
			 */
			public void operateAfterLoginSuccess() {
				try {
					ContextApplication application = (ContextApplication) getApplication();
					if (!ContextApplication.isUserActivity) {
						saveActivityUser();
						if (DabaseOperateUtils.isHaveCoupon(this)) {
						Commen.changeCouponOwner( true, this, 9, ContextApplication.gongKaUser.getUid()+"");
						}
					} else {
						updateActivityUser();
					}

					ContextApplication.bindUser  = new BindUser();
					ContextApplication.bindUser.setEutype(9);
					ContextApplication.bindUser.setToken("");
					ContextApplication.bindUser.setTokenSecret("");
					ContextApplication.bindUser.setEuid(ContextApplication.gongKaUser.getUid()+"");
					
					ContextApplication.isUserActivity = true;
					saveUserInfo();//保存当前
				
					Commen.bindUser( true, this, 9, ContextApplication.gongKaUser.getUid()+"" , "", "");
					ContextApplication.isNeedLoadMyCoupon = true;// 登陆成功后load组内的优惠券
				} catch (Exception e) {
				}
			}
			
			/**
			 * Inserts a type 9 row carrying the logged-in uid and 1 as its last value.
			 */
			public void saveActivityUser() {
				try {
					ActivityUserDB dh = new ActivityUserDB(this, "Taltato", 1);
					dh.openWrite();
						dh.insertItem(9, "", "", ContextApplication.gongKaUser.getUid()+"", 1);
					dh.close();
				} catch (Exception e) {
				}
			}
			
			/**
			 * Reads the previous eutype only while a user is active. If a type 9 row exists, it
			 * updates both that row and bindUser. Otherwise it inserts a new row. For example, if
			 * the previous type was 5, updateActivity(5, 0) is then called for that type. A
			 * previous type of 0 or 9 skips that call.
			 */
			public void updateActivityUser() {
				try {
					ContextApplication application = (ContextApplication) getApplication();
					int preType = 0;
					
					if (ContextApplication.bindUser != null &&ContextApplication. isUserActivity) {
						preType = ContextApplication.bindUser.getEutype();
					}
					ActivityUserDB dh = new ActivityUserDB(this, "Taltato", 1);
					dh.openWrite();
					if (dh.isUserHave_Type(9)) {
						dh.updateRecord(9, "", "", ContextApplication.gongKaUser.getUid()+"", 1);
						ContextApplication.bindUser.setEutype(9);
						ContextApplication.bindUser.setEuid(ContextApplication.gongKaUser.getUid()+"");
						ContextApplication.bindUser.setToken("");
						ContextApplication.bindUser.setTokenSecret("");
					} else {
						dh.insertItem(9, "", "", ContextApplication.gongKaUser.getUid()+"", 1);
					}
					if (preType != 0 && preType != 9) {
						dh.updateActivity(preType, 0);
					}
					dh.close();
				} catch (Exception e) {
				}
			}
			
			/**
			 * Inserts one type 9 row with the uid as its last value and empty strings for the
			 * rest.
			 */
			public void saveUserInfo() {
				try {
				
					UserInfoDB dh = new UserInfoDB(this, "Taltato", 1);
					
					dh.openWrite();
					dh.insertItem(9,"", "","",ContextApplication.gongKaUser.getUid()+"");
					dh.close();
				} catch (Exception e) {
				}
				
			}

}
