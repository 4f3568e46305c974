/*
 * Runs the account management screen. It swaps between a main menu, a change-password form, an
 * invite-friends form and a reset-password form inside one layout. The "type" intent extra picks
 * the starting panel, and cengji records whether a sub-panel is open, so that the back button and
 * back key know whether to return to the menu or finish. Each submit click checks its inputs and
 * stores them in fields, then starts a fresh Task with a command string. The background method for
 * that command calls HttpConnectApi and returns a result string. onPostExecute maps that string to
 * a message code, and handler turns it into dialog, toast and panel changes.
 */
package com.taltato.activity.tabs.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.R;
import com.taltato.activity.tabs.channel.GongKaActivity;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.ActivityUserDB;
import com.taltato.database.dataoperate.CouponDB;
import com.taltato.database.dataoperate.UserInfoDB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.BindUserList;
import com.taltato.utils.DataStore;
import com.taltato.utils.Utility;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 公卡特惠 账号管理页面
 */

public class AccountActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes for handler; each RESULT_ code matches one result string checked in
	 * Task.onPostExecute.
	 */
	private static final int RESULT_LOGIN_OK = 2;
	private static final int RESULT_LOGIN_FAIL = 3;
	private static final int RESULT_CHANGE_OK = 4;
	private static final int RESULT_CHANGE_FAIL = 5;
	private static final int RESULT_CHANGE_OLD = 6;
	private static final int RESULT_INVITE_OK = 7;
	private static final int RESULT_INVITE_FAIL = 8;
	/**
	 * Posted from Task.onPreExecute so the progress dialog is shown before the request starts.
	 */
	private static final int ALERT_Login = 1;
	/**
	 * Command strings passed to Task.execute and compared in doInBackground to choose the network
	 * call.
	 */
	public static final String TASK_LOGIN = "login";
	public static final String TASK_CHANGE = "change";
	public static final String TASK_INVITE = "invite";

	public ContextApplication app;
	private RelativeLayout rl_changePwd;
	private RelativeLayout rl_invite;
	private LinearLayout ll_a;
	private LinearLayout ll_aa1;
	private LinearLayout ll_b;
	private LinearLayout ll_c;
	private LinearLayout ll_d;
	private Button back;
	private ProgressDialog mypDialog;
	private Button submit;
	private Button send;
	private Button logout;
	private Button sure;
	private TextView getPassword;
	private TextView invitenum;
	private TextView invite;
	private HttpConnectApi httpConnect;
	/**
	 * Written on the UI thread in onClick just before task.execute, then read by doChangePsd and
	 * doInvite on the background thread, so they must be set before the task starts.
	 */
	private String newpwd, oldpwd, pwd, invites;
	EditText et_email;
	private EditText et_oldpwd, et_newpwd, et_pwd, et_invite;
	TextView title;

	/**
	 * Panel level: 0 while the menu ll_a is shown, 1 while ll_b or ll_c is open; back handling and
	 * the success messages reset it to 0.
	 */
	int cengji = 0;
	/**
	 * Holds the most recently started Task so DialogOnKeyListener can cancel it.
	 */
	public Task task;
	String email;

	int count;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and installed after it;
		// R.id.title and R.id.back live in that title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.account);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);

		app = (ContextApplication)getApplication();
		app.delete.setVisibility(View.INVISIBLE);
		
		// Any exception in initView is swallowed, which leaves the later view fields null; every
		// click branch except getpwd has its own catch.
		try {
			initView();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Replaces the title only when isUserActivity is set: a GongKa login wins; otherwise bindUser
	 * eutype 1 or 2 picks the text, and any other eutype leaves the current title.
	 */
	public void setTitle(){
		if(ContextApplication.isUserActivity){
			if(ContextApplication.isGongKaLogin){
				title.setText("员工特惠登录");
			}else{
				if(ContextApplication.bindUser.getEutype()==1){
					title.setText("新浪微博登录");
				}else if(ContextApplication.bindUser.getEutype()==2){
					title.setText("开心网登录");
				}
			}
		}
	}
	
	public void initView(){
		title=(TextView)findViewById(R.id.title);
		title.setText("帐号管理");
		
		setTitle();
		
		invitenum = (TextView) findViewById(R.id.invitenum);
		
		if(ContextApplication.gongKaUser!=null){
			invitenum.setText("已邀请"+ContextApplication.gongKaUser.getInvite()+"人");
		}
		
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		et_email = (EditText) findViewById(R.id.email);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(this);

		getPassword = (TextView) findViewById(R.id.getpwd);
		getPassword.setOnClickListener(this);

		invite = (TextView) findViewById(R.id.tvinvite);
		if (ContextApplication.gongKaUser != null) {
			invite.setText("您已邀请" + ContextApplication.gongKaUser.getInvite() + "人！");
		}

		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(this);

		// A missing extra reads as 0 and shows the menu, which keeps row aa1 only for a GongKa
		// login. Any other value, such as the 1 sent by the getpwd link, shows the reset form ll_d
		// and overrides the title set above.
		if (this.getIntent().getIntExtra("type", 0) == 0) {
			if (ContextApplication.isGongKaLogin) {
				ll_a = (LinearLayout) findViewById(R.id.a);
				ll_a.setVisibility(View.VISIBLE);
				ll_d = (LinearLayout) findViewById(R.id.d);
				ll_d.setVisibility(View.GONE);
			} else {
				ll_a = (LinearLayout) findViewById(R.id.a);
				ll_a.setVisibility(View.VISIBLE);
				ll_aa1 = (LinearLayout) findViewById(R.id.aa1);
				ll_aa1.setVisibility(View.GONE);
				ll_d = (LinearLayout) findViewById(R.id.d);
				ll_d.setVisibility(View.GONE);
			}
		} else {
			ll_a = (LinearLayout) findViewById(R.id.a);
			ll_a.setVisibility(View.GONE);
			ll_d = (LinearLayout) findViewById(R.id.d);
			ll_d.setVisibility(View.VISIBLE);
			title.setText("重置密码");
		}

		// The change and invite panels always start hidden and are opened only from the menu rows.
		ll_b = (LinearLayout) findViewById(R.id.b);
		ll_b.setVisibility(View.GONE);
		ll_c = (LinearLayout) findViewById(R.id.c);
		ll_c.setVisibility(View.GONE);
		rl_changePwd = (RelativeLayout) findViewById(R.id.change);
		rl_changePwd.setOnClickListener(this);
		rl_invite = (RelativeLayout) findViewById(R.id.invite);
		rl_invite.setOnClickListener(this);
		tv_count = (TextView) findViewById(R.id.count);
		et_oldpwd = (EditText) findViewById(R.id.oldp);
		et_newpwd = (EditText) findViewById(R.id.newp);
		et_pwd = (EditText) findViewById(R.id.pwd);

		et_invite = (EditText) findViewById(R.id.invites);
		sure = (Button) findViewById(R.id.sure);
		sure.setOnClickListener(this);

		// Must run before any Task starts, because handler calls methods on mypDialog.
		initDialog();
		logout.setText("退出登录");
	}

	/**
	 * The first onResume follows onCreate, which has already set up these views; later resumes,
	 * such as the return from the reset-password screen, reapply the logout text, title and hidden
	 * delete view.
	 */
	boolean isFirstStart = true;

	@Override
	protected void onResume() {
		super.onResume();
		if (!isFirstStart) {

			logout.setText("退出登录");
			
			setTitle();
			
			app.delete.setVisibility(View.INVISIBLE);

		}
		isFirstStart = false;
	}

	TextView tv_count;

	public void onClick(View v) {

		Bundle bd = new Bundle();
		bd.putString("state", "exit");
		Intent it = new Intent();
		it.putExtras(bd);
		switch (v.getId()) {
		// Opens the change-password panel over the menu and sets cengji to 1 so back returns to
		// the menu.
		case R.id.change:
			try {
				title.setText("修改密码");
				cengji = 1;
				ll_a.setVisibility(View.GONE);
				ll_b.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
			break;
		case R.id.invite:
			try {
				cengji = 1;
				ll_a.setVisibility(View.GONE);
				ll_c.setVisibility(View.VISIBLE);
				title.setText("邀请好友");
			} catch (Exception e) {
			}

			break;
		case R.id.logout:
			try {
				// Only the positive button logs out. It clears DataStore, deletes every
				// ActivityUser row, resets the static login flags and ff, opens GongKaActivity and
				// finishes this screen.
				new AlertDialog.Builder(AccountActivity.this)
						.setTitle("提示")
						.setMessage("您确定退出登录？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										DataStore.clear(AccountActivity.this);
										delActivityUser();
										ContextApplication.isGongKaLogin=false;
										ContextApplication.isUserActivity = false;
										ContextApplication.isNeedLoadMyCoupon = false;
										ContextApplication.ff = 2;
										Intent intent = new Intent();
										intent.setClass(AccountActivity.this,
												GongKaActivity.class);
										startActivityForResult(intent, 1);
										finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();
			} catch (Exception e) {
			}
			break;
		case R.id.sure:
			try {
				// Checks run in order: old password, new password and confirmation must be
				// non-empty, new must equal the confirmation, then isPwdValid checks the
				// confirmation. Example: new "abc123" with confirmation "abc124" clears only the
				// confirmation and returns before any request is sent.
				oldpwd = et_oldpwd.getEditableText().toString().trim();
				newpwd = et_newpwd.getEditableText().toString().trim();
				pwd = et_pwd.getEditableText().toString().trim();
				if (oldpwd.equals("")) {
					Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
					et_oldpwd.requestFocus();
					return;
				}
				if (newpwd.equals("")) {
					Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
					et_newpwd.requestFocus();
					return;
				}
				if (pwd.equals("")) {
					Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();

					et_pwd.requestFocus();
					return;
				}
				if (!newpwd.equals(pwd)) {
					Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT)
							.show();
					et_pwd.setText("");
					et_pwd.requestFocus();
					return;
				}
				if (!Utility.isPwdValid(pwd)) {
					Toast.makeText(this, "密码必须由6-16个字符组成，区分大小写。",
							Toast.LENGTH_SHORT).show();
					et_pwd.setText("");
					et_pwd.requestFocus();
					return;
				}
				// getCurrentFocus can return null; the resulting exception is caught so the
				// request still starts.
				try {
					((InputMethodManager) getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), 0);
				} catch (Exception ee) {
				}
				// A fresh Task is needed because an AsyncTask instance can be executed only once.
				task = new Task();
				task.execute(TASK_CHANGE);
			} catch (Exception e) {
			}
			break;
		// Opens a second instance of this activity with type 1, which starts on the reset-password
		// form.
		case R.id.getpwd:
			Intent i = new Intent();
			i.putExtra("type", 1);
			i.setClass(AccountActivity.this, AccountActivity.class);
			startActivityForResult(i, 1);
			break;
		case R.id.send:
			try {

				invites = et_invite.getEditableText().toString().trim();
				invites = invites.replaceAll("，", ",");
				if (invites.equals("")) {
					Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
					et_invite.requestFocus();
					return;
				}
				if (!Utility.isEmails(invites)) {
					Toast.makeText(this, "您输入的邮箱地址错误，多个邮箱请用逗号隔开",
							Toast.LENGTH_SHORT).show();
					et_invite.requestFocus();
					return;
				}
				try {
					((InputMethodManager) getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), 0);
				} catch (Exception ee) {
				}
				count = invites.split(",").length;
				task = new Task();
				task.execute(TASK_INVITE);
			} catch (Exception e) {
			}
			break;
		// Submits the reset form: the single address is checked with isEmail, then TASK_LOGIN runs
		// doLogin.
		case R.id.submit:
			try {
				email = et_email.getEditableText().toString().trim();

				if (email.equals("")) {
					Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
					et_email.requestFocus();
					return;
				}
				if (!Utility.isEmail(email)) {
					Toast.makeText(this, "请输入正确的邮箱地址 ", Toast.LENGTH_SHORT)
							.show();
					et_email.requestFocus();
					return;
				}
				try {
					((InputMethodManager) getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), 0);
				} catch (Exception ee) {
				}
				task = new Task();
				task.execute(TASK_LOGIN);
			} catch (Exception e) {
			}
			break;
		case R.id.back:
			try {
				((InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
			} catch (Exception ee) {
			}

			// From a sub-panel, back restores the default and login titles, shows the menu and
			// refreshes the invite count; from the menu it finishes the activity.
			if (cengji == 1) {
				title.setText("帐号管理");
				
				setTitle();
				
				cengji = 0;
				ll_c.setVisibility(View.GONE);
				ll_b.setVisibility(View.GONE);
				ll_a.setVisibility(View.VISIBLE);
				if(ContextApplication.gongKaUser!=null){
					invitenum.setText("已邀请"+ContextApplication.gongKaUser.getInvite()+"人");
				}
			} else {

				finish();
			}

			break;
		}
	}

	/**
	 * Bound to the main looper, so every dialog, toast and view change it makes runs on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case ALERT_Login:
				mypDialog.setMessage("正在提交中...");
				mypDialog.show();
				break;
			// Only the reset result dismisses the dialog and finishes the screen; the other
			// results use hide, which keeps the same dialog for the next request.
			case RESULT_LOGIN_OK:
				mypDialog.dismiss();
				Toast.makeText(AccountActivity.this, "提交成功", Toast.LENGTH_LONG)
						.show();

				AccountActivity.this.finish();

				break;
			case RESULT_LOGIN_FAIL:
				mypDialog.hide();
				Toast.makeText(AccountActivity.this, "此帐号还未开通。",
						Toast.LENGTH_LONG).show();

				break;
			// On success the three password fields are cleared, so they start empty the next time
			// the form is opened.
			case RESULT_CHANGE_OK:

				mypDialog.hide();
				et_oldpwd.setText("");
				et_newpwd.setText("");
				et_pwd.setText("");
				title.setText("帐号管理");
				cengji = 0;
				ll_b.setVisibility(View.GONE);
				ll_c.setVisibility(View.GONE);
				ll_a.setVisibility(View.VISIBLE);
				Toast.makeText(AccountActivity.this, "恭喜您，密码修改成功", Toast.LENGTH_LONG)
						.show();

				break;
			case RESULT_CHANGE_FAIL:

				mypDialog.hide();
				Toast.makeText(AccountActivity.this, "对不起,密码修改失败",
						Toast.LENGTH_LONG).show();

				break;
			case RESULT_CHANGE_OLD:

				mypDialog.hide();
				Toast.makeText(AccountActivity.this, "对不起,您输入的旧密码有误",
						Toast.LENGTH_LONG).show();

				break;
			// Returns to the menu but leaves invitenum unchanged; that count is refreshed only by
			// back navigation.
			case RESULT_INVITE_OK:

				mypDialog.hide();
				Toast.makeText(AccountActivity.this, "邀请发送成功", Toast.LENGTH_LONG)
						.show();

				title.setText("帐号管理");
				et_invite.setText("");
				cengji = 0;
				ll_b.setVisibility(View.GONE);
				ll_c.setVisibility(View.GONE);
				ll_a.setVisibility(View.VISIBLE);
				
				break;
			case RESULT_INVITE_FAIL:

				mypDialog.hide();
				Toast.makeText(AccountActivity.this, "对不起,邀请失败",
						Toast.LENGTH_LONG).show();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * The empty body means results from the activities this screen starts for a result are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The back key repeats the back button's panel logic but skips setTitle and hiding the
	 * keyboard. It returns true so the system does not also handle the key; all other keys go to
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (cengji == 1) {
				title.setText("帐号管理");
				cengji = 0;
				ll_b.setVisibility(View.GONE);
				ll_c.setVisibility(View.GONE);
				ll_a.setVisibility(View.VISIBLE);
				if(ContextApplication.gongKaUser!=null){
					invitenum.setText("已邀请"+ContextApplication.gongKaUser.getInvite()+"人");
				}
			} else {
				finish();
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Loads the bound users from UserInfoDB and posts them to clearOvertimeCoupon. Only HTTP 200
	 * with a JSON state of 1 deletes the overdue coupon rows and returns "ok"; every other path,
	 * including exceptions, returns "fail".
	 */
	public String doClearCoupon() {
		String result = "fail";
		try {
			HttpConnectApi httpConnect = HttpConnectApi.getInstance();

			BindUserList bindUserList = new BindUserList();

			UserInfoDB dh = new UserInfoDB(this, "Taltato", 1);
			dh.openRead();

			Cursor cursor = dh.fetchAllRecords();
			bindUserList = bindUserList.getBindUserListFromCursor(cursor);
			cursor.close();
			dh.close();

			// No request is made when the table holds no bound users.
			if (bindUserList != null && bindUserList.getCount() > 0) {

				HttpResponse response = httpConnect
						.clearOvertimeCoupon(bindUserList);

				if (response.getStatusLine().getStatusCode() == 200) {
					JSONObject jsonObject = JsonParser.getJSON(response);
					if (jsonObject.getInt("state") == 1) {

						CouponDB dh1 = new CouponDB(this, "Taltato", 1);
						dh1.openWrite();
						dh1.deleteOverTimeRecords();
						dh1.close();
						result = "ok";
					}
				}
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * While the progress dialog is up, back hides it and cancels a running task with interruption.
	 * A cancelled AsyncTask does not call onPostExecute, so no result message follows. Returning
	 * true for every key means the dialog consumes all keys.
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				try {
					mypDialog.hide();
					if (task.getStatus() == Task.Status.RUNNING) {
						task.cancel(true); // 如果Task还在运行，则先取消它
					}
				} catch (Exception e) {
				}

			}
			return true;
		}
	}

	/**
	 * The spinner text set here is replaced by the ALERT_Login message before every show;
	 * setCancelable(false) leaves back to DialogOnKeyListener.
	 */
	public void initDialog() {
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在获取同城分店列表...");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
		mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}

	/**
	 * Sends the stored email to forget_pwd. The result is "login_ok" only on HTTP 200 with getPwd
	 * above 0; any other status or any exception gives "login_fail".
	 */
	public String doLogin() {
		String result = "login_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect.forget_pwd(email);
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				if (jsonParser.getPwd(response) > 0) {
					result = "login_ok";
				}
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * A state of 1 gives "pwd_ok" and 2 gives "pwd_old", which shows the wrong-old-password toast.
	 * Any other state, HTTP status or exception, including a null gongKaUser, gives "pwd_fail".
	 */
	public String doChangePsd() {
		String result = "pwd_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect.change_pwd(
					ContextApplication.gongKaUser.getUid(), oldpwd, newpwd);
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				int state = jsonParser.getState(response);
				if (state == 1) {
					result = "pwd_ok";
				} else if (state == 2) {
					result = "pwd_old";
				}
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Sends the comma-normalised address list with the user's uid; only HTTP 200 with a state of 1
	 * counts as success.
	 */
	public String doInvite() {
		String result = "invite_fail";
		httpConnect = HttpConnectApi.getInstance();
		try {
			HttpResponse response = httpConnect.invite_friend(
					ContextApplication.gongKaUser.getUid(), invites);
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser jsonParser = JsonParser.getInstance();
				if (jsonParser.getState(response) == 1) {
					result = "invite_ok";
				}
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Errors are swallowed so the logout steps after this call still run.
	 */
	public void delActivityUser() {
		try {
			ActivityUserDB dh = new ActivityUserDB(this, "Taltato", 1);
			dh.openWrite();
			dh.deleteAllRecords();
			dh.close();

		} catch (Exception e) {
		}
	}

	/**
	 * doInBackground picks the method by comparing params[0] with the task constants. An unknown
	 * command returns "", which matches no branch in onPostExecute, so the progress dialog stays
	 * on screen.
	 */
	private class Task extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return params[0].equals(TASK_LOGIN) ? AccountActivity.this
					.doLogin() : (params[0].equals(TASK_CHANGE) ? AccountActivity.this
					.doChangePsd()
					: (params[0].equals(TASK_INVITE) ? AccountActivity.this
							.doInvite()
							: ""));
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread and translates each known result string into the matching
			// RESULT_ message for handler.
			super.onPostExecute(result);
			Message msg;
			if (result.equals("login_ok")) {
				msg = Message.obtain();
				msg.what = RESULT_LOGIN_OK;
				handler.sendMessage(msg);
			} else if (result.equals("login_fail")) {
				msg = Message.obtain();
				msg.what = RESULT_LOGIN_FAIL;
				handler.sendMessage(msg);
			} else if (result.equals("pwd_ok")) {
				msg = Message.obtain();
				msg.what = RESULT_CHANGE_OK;
				handler.sendMessage(msg);
			} else if (result.equals("pwd_fail")) {
				msg = Message.obtain();
				msg.what = RESULT_CHANGE_FAIL;
				handler.sendMessage(msg);
			} else if (result.equals("pwd_old")) {
				msg = Message.obtain();
				msg.what = RESULT_CHANGE_OLD;
				handler.sendMessage(msg);
			} else if (result.equals("invite_ok")) {
				msg = Message.obtain();
				msg.what = RESULT_INVITE_OK;
				handler.sendMessage(msg);
			} else if (result.equals("invite_fail")) {
				msg = Message.obtain();
				msg.what = RESULT_INVITE_FAIL;
				handler.sendMessage(msg);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Message msg = Message.obtain();
			msg.what = ALERT_Login;
			handler.sendMessage(msg);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}
}
