/*
 * Shows an email-and-password sign-in form for the employee-discount account and runs either a
 * login or a resend-verification-email request on a background AsyncTask. onClick validates the
 * input, sets preTask and starts Task. Task's onPreExecute posts an ALERT message that shows the
 * shared progress dialog, doInBackground calls doLogin or doResend, and onPostExecute turns their
 * result string into a RESULT code for the main-looper handler. On a successful login the handler
 * navigates according to ContextApplication.ff, then operateAfterLoginSuccess records the account
 * in the local ActivityUserDB and UserInfoDB tables and in the static ContextApplication.bindUser.
 * The static ContextApplication fields gongKaUser, isGongKaLogin, isUserActivity and bindUser are
 * shared with other screens.
 */
package com.taltato.activity.tabs.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.R;
import com.taltato.activity.tabs.more.AccountActivity;
import com.taltato.activity.view.SharePopuDialog;
import com.taltato.activity.view.WebViews;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.ActivityUserDB;
import com.taltato.database.dataoperate.UserInfoDB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.baseobject.BindUser;
import com.taltato.utils.DabaseOperateUtils;
import com.taltato.utils.DataStore;
import com.taltato.utils.Utility;

import org.apache.http.HttpResponse;

/**
 * Only View.OnClickListener does work here; the scroll and item-selected callbacks below have
 * empty bodies.
 */
public class GongKaActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {
	
	ContextApplication app;
	
	Button back;
	TextView fanhui;
	
	/**
	 * Replaced on each login or resend click; DialogOnKeyListener cancels it when back is pressed
	 * while it is still running.
	 */
	public Task task;
	private Button login;
	private TextView register;
	private TextView getPassword;
	
	private LinearLayout reSend;  //点击登录之后验证email是否已发送
	Button bt_reSend; 		//已经收到email，重新发送验逛邮件
	/**
	 * Holds the login form; the handler and the fanhui click toggle it against reSend so that one
	 * of the two panels is visible at a time.
	 */
	private ScrollView gongka; 
	
	private ImageView del;
	private ImageView del1;
	EditText etemail;
	EditText etpwd;
	/**
	 * Both are filled with trimmed field text on the login click and read by doLogin on the
	 * background thread; the handler clears one of them after a name or password error.
	 */
	String email;
	String pwd;
	
	private RelativeLayout sina;
	private RelativeLayout kaixin;

	private ProgressDialog mypDialog;
	private HttpConnectApi httpConnect;
	/**
	 * 任务名称
	 */
	// 登录
	public static final String TASK_LOGIN = "login";
	// 重新发送验证邮件
	public static final String TASK_RESEND = "resend";
	
	/**
	 * 1 means login and 2 means resend; it must be set before execute() because onPreExecute reads
	 * it to pick the progress message.
	 */
	int preTask = 0;
	
	/**
	 * Handler message codes; they share one switch with ALERT_Login and ALERT_RE, so all seven
	 * values must stay distinct from those two.
	 */
	private static final int RESULT_LOGIN_OK = 28;
	private static final int RESULT_LOGIN_FAIL = 29;
	private static final int RESULT_LOGIN_NO_CHECK = 32;
	private static final int RESULT_RE_OK = 33;
	private static final int RESULT_RE_FAIL = 34;
	private static final int RESULT_LOGIN_NAME = 43;
	private static final int RESULT_LOGIN_MIMA = 44;
	
	private static final int ALERT_Login = 1;
	private static final int ALERT_RE = 2;
	
	/**
	 * Account type written to the local tables and to bindUser; it stays 0 until RESULT_LOGIN_OK
	 * sets it to 9.
	 */
	int type=0;
	
	SharePopuDialog sharePopuDialog;
	
	boolean isFirstStart = true; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.gongka);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		// getCurrentFocus() returns null when no view has focus, and the catch then absorbs the
		// exception so the screen still opens.
		try {
			app = (ContextApplication) getApplication();
			initView();
			initDialog();
			
			InputMethodManager imm = (InputMethodManager)this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),0); 
		} catch (Exception e) {
		}
		
	}
	
	public void initView() {
		
		setTitle();
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		fanhui = (TextView) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(this);

		login = (Button) findViewById(R.id.login);
		register = (TextView) findViewById(R.id.register);
		getPassword =(TextView) findViewById(R.id.getpwd);
		
		sina = (RelativeLayout)findViewById(R.id.sina);
		kaixin = (RelativeLayout)findViewById(R.id.kaixin);
		sina.setOnClickListener(this);
		kaixin.setOnClickListener(this);
		
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		getPassword.setOnClickListener(this);
		
		gongka = (ScrollView)findViewById(R.id.gk);
		reSend = (LinearLayout) findViewById(R.id.d);
		bt_reSend = (Button) findViewById(R.id.resend);
		bt_reSend.setOnClickListener(this);
		
		del = (ImageView) findViewById(R.id.del);
		del.setOnClickListener(this);
		del.setVisibility(View.INVISIBLE);
		
		del1 = (ImageView)findViewById(R.id.del1);
		del1.setOnClickListener(this);
		del1.setVisibility(View.INVISIBLE);
		
		etemail = (EditText)findViewById(R.id.oldp);
		etpwd = (EditText)findViewById(R.id.pwd);
		
		// Shows the del clear icon only while the email field is non-empty.
		etemail.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				 if (!etemail.getEditableText().toString().equals("")){
					 del.setVisibility(View.VISIBLE);
				 }else{
					 del.setVisibility(View.INVISIBLE);
				 }
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
		});
		// The saved email is restored after the watcher is attached, so setText fires
		// afterTextChanged and a non-empty saved email makes the clear icon visible.
		email = DataStore.fetchGongkaEmail(this);
		etemail.setText(email);
		
		etpwd.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				 if (!etpwd.getEditableText().toString().equals("")){
					 del1.setVisibility(View.VISIBLE);
				 }else{
					 del1.setVisibility(View.INVISIBLE);
				 }
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
		});
	}

	public void setTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("员工特惠");
	}
	
	/**
	 * Runs on the background thread and asks the server to resend the check email for gongKaUser's
	 * uid, which doLogin stored when the account was reported unverified. It returns "res_ok" only
	 * on HTTP 200 with JSON state 1; any other code or state, or an exception, yields "res_fail".
	 */
	public String doResend(){
		String result = "res_fail";
		HttpConnectApi httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect.check_email(ContextApplication.gongKaUser.getUid());
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser =JsonParser.getInstance();
				int statusCode = jsonParser.getState(response);
				if (statusCode == 1) {
					result = "res_ok";
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		Bundle bd = new Bundle();
		bd.putString("state", "exit");
		Intent it = new Intent();
		it.putExtras(bd);
		
		switch (v.getId()) {
		// Request code 1 is the one onActivityResult checks before passing an exit result back up.
		case R.id.getpwd:
			Intent intent3=new Intent();
			intent3.putExtra("type", 1);
			intent3.setClass(this,AccountActivity.class);
			startActivityForResult(intent3, 1);
			break;
		case R.id.sina:
			try {
				// While already logged in, the sina and kaixin entries only show an alert;
				// otherwise they open the share login dialog with argument 1 or 2.
				if(ContextApplication.isGongKaLogin){
					new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您已登录员工特惠，请退出后再绑定")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
					})
					.show();
				}else{
					sharePopuDialog = SharePopuDialog.getInstance(this, this, "", null,SharePopuDialog.SET_PAGE);
					sharePopuDialog.isLogined(1);
					sharePopuDialog.loginFor = 0;
					sharePopuDialog.shareLoginDialog(1);
				}
			} catch (Exception e) {
			}
			break;
		case R.id.kaixin:
			if(ContextApplication.isGongKaLogin){
				new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您已登录员工特惠，请退出后再绑定")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
				})
				.show();
			}else{
				sharePopuDialog = SharePopuDialog.getInstance(this, this, "", null,SharePopuDialog.SET_PAGE);
				if(!sharePopuDialog.isLogined(2)){
					try {
						sharePopuDialog.loginFor = 0;
						sharePopuDialog.shareLoginDialog(2);
					} catch (Exception e) {
					}
				}else{
					try {
						sharePopuDialog.loginFor = 0;
						sharePopuDialog.shareLoginDialog(2);
					} catch (Exception e) {
					}
				}
			}
			break;
		case R.id.del:
			etemail.setText("");
			break;
		case R.id.del1:
			etpwd.setText("");
			break;
		// Checks run in a fixed order: empty email, empty password, then Utility.isPwdValid. Each
		// failure shows a toast, moves focus and breaks before any network call, so a rejected
		// password such as "abc" never reaches the server.
		case R.id.login:
			
			pwd = etpwd.getEditableText().toString().trim();
			email = etemail.getEditableText().toString().trim();
			
			if (email.equals("")) {
				Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
				etemail.requestFocus();
				break;
			}
			if (pwd.equals("")) {
				Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				etpwd.requestFocus();
				break;
			}
			if(!Utility.isPwdValid(pwd)){
				Toast.makeText(this, "密码必须由6-16个字符组成，区分大小写。", Toast.LENGTH_SHORT).show();
				etpwd.setText("");
				etpwd.requestFocus();
				break;
			}
			// The email is saved only after validation passes, so the next visit pre-fills it even
			// if the server then rejects the login.
			DataStore.storeGongkaEmail(this, email);
			preTask = 1;
			task = new Task();
			task.execute(TASK_LOGIN);
			break;
		case R.id.register:
			try {
				// ContextApplication.from is set to 4 before the web view opens.
				ContextApplication.from = 4;
				Intent intent1 = new Intent();
				intent1.setClass(this, WebViews.class);
				intent1.putExtra("URL", "http://mapi.shop.example/front/company/choose");
				startActivity(intent1);
			} catch (Exception e) {
			}
			break;
		case R.id.resend:
			preTask = 2;
			task = new Task();
			task.execute(TASK_RESEND);
			break;
		// Returns from the resend panel to the login form without a request.
		case R.id.fanhui:
			reSend.setVisibility(View.GONE);
			gongka.setVisibility(View.VISIBLE);
			break;
		case R.id.back:
			finish();
			break;
		}
	}
	
	/**
	 * Runs on the background thread. gongKaUser is overwritten with the parsed response whatever
	 * its status, which lets doResend use its uid later. Status 1 stores the user and returns
	 * "login_ok", 3 returns "login_name", 2 returns "login_mima" and any other status returns
	 * "login_no_check". For example, status 0 leads to the resend panel. A non-200 reply, a null
	 * parse result or an exception leaves "login_fail".
	 */
	public String doLogin(){
		String result = "login_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect.login(email,pwd);
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser =JsonParser.getInstance();
				ContextApplication.gongKaUser= jsonParser.getLogin(response);
				if(ContextApplication.gongKaUser!=null){
				if (ContextApplication.gongKaUser.getStatus() == 1) {
					DataStore.storeGongKaUser(this, ContextApplication.gongKaUser);
					result = "login_ok";
				} else if (ContextApplication.gongKaUser.getStatus() == 3) {
					result = "login_name";
				} else if (ContextApplication.gongKaUser.getStatus() == 2) {
					result = "login_mima";
				} else {
					result = "login_no_check";
				 }
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Hides the soft keyboard again on every resume; a null focus is absorbed by the
			// catch, as in onCreate.
			isFirstStart = false;
			InputMethodManager imm = (InputMethodManager)this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),0); 
		} catch (Exception e) {
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	/**
	 * Only request code 1 with RESULT_OK and a "state" extra of "exit" counts. This screen then
	 * returns the same exit state to its own caller and finishes, so the exit passes back up the
	 * stack. If the extra is missing, the null comparison throws and the catch ignores the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if ((requestCode == 1) && (resultCode == RESULT_OK)) {
				if (data.getStringExtra("state").equals("exit")) {
					Bundle bd = new Bundle();
					bd.putString("state", "exit");
					Intent it = new Intent();
					it.putExtras(bd);

					setResult(RESULT_OK, it);
					finish();
				}
			}
		} catch (Exception e) {
		}
	}
	
	public void initDialog(){
		// A single dialog serves both tasks; the ALERT handler cases replace this initial message
		// before it is shown. It cannot be cancelled, so only DialogOnKeyListener closes it early.
		mypDialog = new ProgressDialog(this);
		//设置样式
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在定位...");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
			
		mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}

	/**
	 * Back hides the dialog and cancels a running task. With cancel(true), AsyncTask skips
	 * onPostExecute, so no result message follows. Returning true for every key means the dialog
	 * consumes all key events.
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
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
	
	private class Task extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// An unknown task name returns "", which matches no branch in onPostExecute, so no
			// message is sent.
			String result = "";
			if (params[0].equals(TASK_LOGIN)) {
				result = doLogin();
			}else if (params[0].equals(TASK_RESEND)) {
				result = doResend();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("login_ok")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOGIN_OK;
				handler.sendMessage(msg);
			} else if (result.equals("login_fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOGIN_FAIL;
				handler.sendMessage(msg);
			} else if (result.equals("login_no_check")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOGIN_NO_CHECK;
				handler.sendMessage(msg);
			}else if (result.equals("login_name")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOGIN_NAME;
				handler.sendMessage(msg);
			}else if (result.equals("login_mima")) {
				Message msg = Message.obtain();
				msg.what = RESULT_LOGIN_MIMA;
				handler.sendMessage(msg);
			}else if (result.equals("res_ok")) {
				Message msg = Message.obtain();
				msg.what = RESULT_RE_OK;
				handler.sendMessage(msg);
			}else if (result.equals("res_fail")) {
				Message msg = Message.obtain();
				msg.what = RESULT_RE_FAIL;
				handler.sendMessage(msg);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground. With a preTask other than 1 or 2, what
			// stays 0 and the handler ignores the message.
			Message msg = Message.obtain();
			if (preTask == 1){
				msg.what = ALERT_Login;
			}else if(preTask == 2){
				msg.what = ALERT_RE;
			}
			handler.sendMessage(msg);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}
	
	
	/**
	 * Bound to the main looper, so every dialog, view and toast change from the task happens on
	 * the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESULT_LOGIN_OK:
				mypDialog.dismiss();
				// type must be 9 before operateAfterLoginSuccess, because updateActivityUser and
				// saveUserInfo write it to the database. ff value 0 opens ChannelFastActivity, 1
				// shows a toast and 2 opens AccountActivity with type "0"; any other value leaves
				// this screen open. finish() only schedules teardown, so the state updates below
				// still run.
				type = 9;
				if (ContextApplication.ff == 0) {
					Intent intent = new Intent();
					intent.setClass(GongKaActivity.this,ChannelFastActivity.class);
					startActivity(intent);
					finish();
				} else if (ContextApplication.ff == 1){
					Toast.makeText(GongKaActivity.this, "登录成功", Toast.LENGTH_LONG).show();
					finish();
				} else if (ContextApplication.ff == 2){
					Intent intent = new Intent();
					intent.putExtra("type", "0");
					intent.setClass(GongKaActivity.this,AccountActivity.class);
					startActivityForResult(intent, 1);
					finish();
				}
				// Once this is true, the sina and kaixin clicks show the already-logged-in alert.
				ContextApplication.isGongKaLogin = true;
				DataStore.storeMessage(GongKaActivity.this, "login", "1");
				operateAfterLoginSuccess();
				
				break;
			case RESULT_LOGIN_FAIL:
				mypDialog.hide();
				Toast.makeText(GongKaActivity.this, "对不起,登录失败",
						Toast.LENGTH_LONG).show();
				break;
			// Swaps the form for the resend panel; the uid that doResend needs is already in
			// gongKaUser.
			case RESULT_LOGIN_NO_CHECK:
				mypDialog.hide();
				gongka.setVisibility(View.GONE);
				reSend.setVisibility(View.VISIBLE);
				break;
			case RESULT_RE_OK:
				mypDialog.hide();
				gongka.setVisibility(View.VISIBLE);
				reSend.setVisibility(View.GONE);
				Toast.makeText(GongKaActivity.this, "重新发送验证邮件成功",
						Toast.LENGTH_LONG).show();
				break;
			case RESULT_RE_FAIL:
				mypDialog.hide();
				Toast.makeText(GongKaActivity.this, "对不起,重新发送验证邮件失败",
						Toast.LENGTH_LONG).show();
				break;
			// Clears both the field and the cached value so a stale name is not resent.
			case RESULT_LOGIN_NAME:
				mypDialog.hide();
				etemail.setText("");
				etemail.requestFocus();
				email="";
				Toast.makeText(GongKaActivity.this, "用户名不存在",
						Toast.LENGTH_LONG).show();
				break;
			case RESULT_LOGIN_MIMA:
				mypDialog.hide();
				etpwd.setText("");
				etpwd.requestFocus();
				pwd="";
				Toast.makeText(GongKaActivity.this, "密码错误",
						Toast.LENGTH_LONG).show();
				break;
			
			case ALERT_Login:
				mypDialog.setMessage("正在登录中...");
				mypDialog.show();
				break;
			case ALERT_RE:
				mypDialog.setMessage("正在重新发送验证邮件...");
				mypDialog.show();
				break;
			}
		}
	};

	/**
	 * With no active user yet, it inserts a type-9 row and moves existing coupons to this uid;
	 * otherwise it lets updateActivityUser switch the active row. This branch must run before
	 * bindUser and isUserActivity are overwritten below, because updateActivityUser reads their
	 * previous values. It then installs a fresh bindUser with eutype 9, empty tokens and the uid,
	 * saves user info, binds, and flags coupons for reload.
	 */
	public void operateAfterLoginSuccess() {
		try {
			ContextApplication app = (ContextApplication) getApplication();
			if (!ContextApplication.isUserActivity) {//没有登录用户
				saveActivityUser();
				if (DabaseOperateUtils.isHaveCoupon(this)) {
					Commen.changeCouponOwner(true, this, 9, String.valueOf(ContextApplication.gongKaUser.getUid()));
				}
			} else { //有登录用户
				updateActivityUser();
			}
			
			ContextApplication.bindUser = new BindUser();
			ContextApplication.bindUser.setEutype(9);
			ContextApplication.bindUser.setToken("");
			ContextApplication.bindUser.setTokenSecret("");
			ContextApplication.bindUser.setEuid(String.valueOf(ContextApplication.gongKaUser.getUid()));
			ContextApplication.isUserActivity = true;
			saveUserInfo();
			Commen.bindUser(true, this, type, String.valueOf(ContextApplication.gongKaUser.getUid()), "", "");
			ContextApplication.isNeedLoadMyCoupon = true;
	
		} catch (Exception e) {

		}
	}
	
	/**
	 * Inserts a row of type 9 with empty token fields, the uid and active flag 1.
	 */
	public void saveActivityUser() {
		try {
			ActivityUserDB dh = new ActivityUserDB(this, "Taltato", 1);
			dh.openWrite();
			dh.insertItem(9, "", "", String.valueOf(ContextApplication.gongKaUser.getUid()), 1);
			dh.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * preType takes the previous bindUser eutype only when bindUser exists and isUserActivity is
	 * set. The row for the current type is updated, and bindUser is rewritten, if it exists;
	 * otherwise a new row is inserted. A different non-zero preType is then marked inactive. For
	 * example, preType 1 and type 9 leave row 9 active and set row 1 to 0. With preType 9, no row
	 * is deactivated.
	 */
	public void updateActivityUser() {
		try {
			ContextApplication app = (ContextApplication) getApplication();
			
			int preType = 0;
			if (ContextApplication.bindUser != null) {
				if (ContextApplication.isUserActivity) {
					preType = ContextApplication.bindUser.getEutype();
				}
			}
			
			ActivityUserDB dh = new ActivityUserDB(this, "Taltato", 1);
			dh.openWrite();
			
			if (dh.isUserHave_Type(type)) {
				dh.updateRecord(type, "", "", String.valueOf(ContextApplication.gongKaUser.getUid()), 1);//更新新的事项有效
				ContextApplication.bindUser.setEutype(type);
				ContextApplication.bindUser.setEuid(String.valueOf(ContextApplication.gongKaUser.getUid()));
				ContextApplication.bindUser.setToken("");
				ContextApplication.bindUser.setTokenSecret("");
			} else {
				dh.insertItem(type, "", "", String.valueOf(ContextApplication.gongKaUser.getUid()), 1);
			}
			
			if (preType != 0) {
				if (preType != type) {	//更新原有事项无效
					dh.updateActivity(preType, 0);
				}
			}
			dh.close();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Inserts the current type and uid with empty other fields into the user info table.
	 */
	public void saveUserInfo() {
		try {
			UserInfoDB dh = new UserInfoDB(this, "Taltato", 1);
			dh.openWrite();
			dh.insertItem(type, "", "", "", String.valueOf(ContextApplication.gongKaUser.getUid()));
			dh.close();
		} catch (Exception e) {

		}
	}
	
}
