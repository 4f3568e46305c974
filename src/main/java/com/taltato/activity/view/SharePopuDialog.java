/*
 * One shared instance is reconfigured by each getInstance call and then drives a chain of dialogs.
 * shareSelectDialog lists targets and selectShare routes them: SMS goes to sendToOther, Renren
 * uses the static token or starts authentication, and the other targets either load a stored
 * account through isLogined or ask for a login. doLogin runs loginSina or loginKaixin on a worker
 * thread, and those save the account locally, bind it through bindAccount and move on in
 * afterLogin. editDialog collects the text, and doShare posts it on a worker thread through post
 * and then reports it with report. The fields eutype, accessToken, tokenSecret and userName carry
 * the chosen account from init, isLogined or a login through to doShare. Worker threads return
 * their results through the main-looper handler.
 */
package com.taltato.activity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.R;
import com.taltato.activity.guide.AccountSet;
import com.taltato.adapter.viewadapter.ShareListAdapter;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.AccountInfoDB;
import com.taltato.database.dataoperate.ActivityUserDB;
import com.taltato.database.dataoperate.ShareDB;
import com.taltato.database.dataoperate.UserInfoDB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.baseobject.BindUser;
import com.taltato.object.baseobject.Coupon;
import com.taltato.object.baseobject.ShareItem;
import com.taltato.openInterface.renren.RenrenAuthActivity;
import com.taltato.openInterface.weibo4andriod.Status;
import com.taltato.openInterface.weibo4andriod.User;
import com.taltato.openInterface.weibo4andriod.Weibo;
import com.taltato.utils.DabaseOperateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 分享与登录对话框：选择分享目标（新浪微博 1、开心网 2、短信 3、人人网 4），登录新浪微博或开心网并绑定账号，
 * 编辑并发送分享内容。人人网认证以请求码 5 回到宿主页面，由宿主调用 saveUserInfo、editDialog 并设置 token。
 */
public class SharePopuDialog {
	/**
	 * Page values passed to getInstance; afterLogin compares page against GUIDE_PAGE.
	 */
	public static final int COUPON_PAGE = 1;
	public static final int SET_PAGE = 2;
	public static final int GUIDE_PAGE = 3;

	/**
	 * These ids serve as eutype, as the type key for AccountInfoDB and ActivityUserDB rows, as the
	 * switch value in post, and as the type string in reports.
	 */
	public static final int SHARE_SINA = 1;
	public static final int SHARE_KAIXIN = 2;
	public static final int SHARE_MESSAGE = 3;
	public static final int SHARE_RENREN = 4;
	/** 员工特惠账号：不能发布，分享时改发短信 */
	public static final int SHARE_GONGKA = 9;

	/**
	 * getShareText cuts text to this length, the editor's counter counts down from it, and
	 * editDialog refuses longer text.
	 */
	public static final int MAX_LENGTH = 140;

	/** 人人网 session_key */
	public static String token = "";

	/**
	 * getInstance overwrites every per-call field of this single instance. A later caller
	 * therefore replaces the earlier caller's activity, content and coupon.
	 */
	private static SharePopuDialog sharePopuDialog;

	/** 1：登录后继续编辑分享内容；0：只登录（设置页、引导页、员工特惠页） */
	public int loginFor = 1;

	private Context context;
	private Activity activity;
	private String content;
	private Coupon coupon;
	private int page;

	/**
	 * 0 means no account has been chosen yet. editDialog uses eutype for the title and for routing
	 * to SMS, and doShare uses it as the post target.
	 */
	private int eutype = 0;
	private String accessToken = "";
	private String tokenSecret = "";
	private String userName = "";

	private AlertDialog selectDialog;
	private ProgressDialog mypDialog;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private SharePopuDialog() {
	}

	public static SharePopuDialog getInstance(Context context, Activity activity, String content, Coupon coupon, int page) {
		if (sharePopuDialog == null)
			sharePopuDialog = new SharePopuDialog();
		sharePopuDialog.context = context;
		sharePopuDialog.activity = activity;
		// A null content becomes "", so sendToOther never puts a null SMS body when there is no
		// coupon.
		sharePopuDialog.content = content == null ? "" : content;
		sharePopuDialog.coupon = coupon;
		sharePopuDialog.page = page;
		sharePopuDialog.loginFor = 1;
		sharePopuDialog.eutype = 0;
		sharePopuDialog.accessToken = "";
		sharePopuDialog.tokenSecret = "";
		sharePopuDialog.userName = "";
		return sharePopuDialog;
	}

	/**
	 * 分享账号
	 */
	public void init(int eutype, String token, String tokenSecret) {
		this.eutype = eutype;
		// Nulls become "", so the later token length checks and posts never see null.
		this.accessToken = token == null ? "" : token;
		this.tokenSecret = tokenSecret == null ? "" : tokenSecret;
	}

	/**
	 * 本地是否保存了该类型的账号；有则以该账号作为分享账号
	 */
	public boolean isLogined(int type) {
		boolean result = false;
		try {
			AccountInfoDB dh = new AccountInfoDB(context, "Taltato", 1);
			dh.openRead();
			Cursor cursor = dh.fetchRecord(type);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Reads the first matching row only: column 0 is the user name, column 2 the
					// token, column 3 the secret. If there is no row or an exception occurs, the
					// fields are left unchanged and false is returned.
					userName = cursor.getString(0);
					init(type, cursor.getString(2), cursor.getString(3));
					result = true;
				}
				cursor.close();
			}
			dh.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Same lookup as isLogined but with no side effects; used only to mark the list entries.
	 */
	private boolean hasAccount(int type) {
		boolean result = false;
		try {
			AccountInfoDB dh = new AccountInfoDB(context, "Taltato", 1);
			dh.openRead();
			Cursor cursor = dh.fetchRecord(type);
			if (cursor != null) {
				result = cursor.getCount() > 0;
				cursor.close();
			}
			dh.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 分享目标：share 表中的新浪微博、开心网，加上人人网和短信
	 */
	private List<ShareItem> getShareItems() {
		List<ShareItem> items = new ArrayList<ShareItem>();
		try {
			ShareDB dh = new ShareDB(context, "Taltato", 1);
			dh.openRead();
			Cursor cursor = dh.fetchAllRecords();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ShareItem item = new ShareItem();
					item.setId(cursor.getInt(0));
					item.setName(cursor.getString(1));
					item.setCheck(hasAccount(item.getId()));
					items.add(item);
				}
				cursor.close();
			}
			dh.close();
		} catch (Exception e) {
		}
		// Renren and SMS are added after the share table's rows, so they appear in the list even
		// if reading the table fails. The SMS entry's check mark is left at its default.
		ShareItem renren = new ShareItem();
		renren.setId(SHARE_RENREN);
		renren.setName("人人网");
		renren.setCheck(token != null && token.length() > 0);
		items.add(renren);
		ShareItem message = new ShareItem();
		message.setId(SHARE_MESSAGE);
		message.setName("短信");
		items.add(message);
		return items;
	}

	/**
	 * 选择分享目标
	 */
	public void shareSelectDialog() {
		final List<ShareItem> items = getShareItems();
		View view = activity.getLayoutInflater().inflate(R.layout.sharelist, null);
		ListView list = (ListView) view.findViewById(R.id.share_list);
		list.setAdapter(new ShareListAdapter(activity, items));
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The list is dismissed first because the next step opens another dialog, the SMS
				// composer or the auth activity.
				selectDialog.dismiss();
				selectShare(items.get(position).getId());
			}
		});
		selectDialog = new AlertDialog.Builder(activity).setTitle("分享到").setView(view)
				.setNegativeButton("取消", null).create();
		selectDialog.show();
	}

	private void selectShare(int type) {
		switch (type) {
		case SHARE_MESSAGE:
			sendToOther();
			break;
		case SHARE_RENREN:
			// eutype is set to Renren before branching. When authentication returns and the host
			// calls editDialog, the title and the post target are therefore Renren.
			init(SHARE_RENREN, token, "");
			if (token != null && token.length() > 0) {
				editDialog();
			} else {
				// 认证结果以请求码 5 回到宿主页面
				Intent intent = new Intent(activity, RenrenAuthActivity.class);
				activity.startActivityForResult(intent, 5);
			}
			break;
		default:
			if (isLogined(type)) {
				editDialog();
			} else {
				// Forced to 1 because a login started from the share list must continue into the
				// editor.
				loginFor = 1;
				shareLoginDialog(type);
			}
			break;
		}
	}

	/**
	 * 登录新浪微博(1)或开心网(2)
	 */
	public void shareLoginDialog(final int type) {
		View view = activity.getLayoutInflater().inflate(R.layout.denglu, null);
		final EditText name = (EditText) view.findViewById(R.id.name);
		final EditText pwd = (EditText) view.findViewById(R.id.pwd);
		// The stored name is prefilled only when it belongs to the same type. Right after
		// getInstance it is "", so the field is filled with an empty string.
		if (userName != null && eutype == type)
			name.setText(userName);
		new AlertDialog.Builder(activity).setTitle(type == SHARE_SINA ? "登录新浪微博" : "登录开心网").setView(view)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String n = name.getText().toString().trim();
						String p = pwd.getText().toString();
						if (n.length() == 0 || p.length() == 0) {
							Toast.makeText(activity, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
							return;
						}
						doLogin(type, n, p);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Login needs the network, so it runs on a plain thread. The toast and the follow-up dialog
	 * are posted back to the main thread.
	 */
	private void doLogin(final int type, final String name, final String password) {
		showProgress("正在登录...");
		new Thread() {
			public void run() {
				final boolean ok = type == SHARE_SINA ? loginSina(name, password) : loginKaixin(name, password);
				handler.post(new Runnable() {
					public void run() {
						hideProgress();
						if (ok) {
							afterLogin(type);
						} else {
							Toast.makeText(activity, "登录失败，请检查用户名和密码", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}

	private void afterLogin(int type) {
		Toast.makeText(activity, (type == SHARE_SINA ? "新浪微博" : "开心网") + "绑定成功", Toast.LENGTH_SHORT).show();
		// With loginFor 0, only the guide page hosted by AccountSet moves on to its next step; any
		// other page just gets the toast.
		if (loginFor == 1) {
			editDialog();
		} else if (page == GUIDE_PAGE && activity instanceof AccountSet) {
			((AccountSet) activity).toNextStep();
		}
	}

	/**
	 * 新浪微博登录：取得授权，上传账号信息(adduser)，保存并绑定账号
	 */
	private boolean loginSina(String name, String password) {
		try {
			// The steps run in order: Weibo login, adduser upload, local save, init, then
			// bindAccount. An exception returns false, but any step that already finished, such as
			// the upload, is not undone.
			Weibo weibo = new Weibo();
			User user = weibo.login(name, password);
			HttpConnectApi.getInstance().addUser(context, SHARE_SINA + "", user);
			saveUserInfo(SHARE_SINA, user.getScreenName(), "", user.getToken(), user.getTokenSceret());
			init(SHARE_SINA, user.getToken(), user.getTokenSceret());
			userName = user.getScreenName();
			bindAccount(SHARE_SINA, user.getId() + "", user.getScreenName(), name, user.getToken(), user.getTokenSceret());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 开心网登录：取得 session_key、用户ID和用户名，保存并绑定账号
	 */
	private boolean loginKaixin(String name, String password) {
		try {
			HttpConnectApi httpConnect = HttpConnectApi.getInstance();
			JsonParser jsonParser = JsonParser.getInstance();
			Map<String, String> params = new HashMap<String, String>();
			params.put("method", "auth.login");
			params.put("username", name);
			params.put("password", password);
			// auth.login gives the session key, users.getLoggedInUser gives the uid, and
			// users.getInfo gives the display name. An empty key or uid aborts the login; an empty
			// display name falls back to the login name.
			String sessionKey = jsonParser.getKaiXinSessionKeyData(httpConnect.getSessoinKey(params));
			if (sessionKey.length() == 0)
				return false;

			params = new HashMap<String, String>();
			params.put("method", "users.getLoggedInUser");
			params.put("session_key", sessionKey);
			String uid = jsonParser.getKaiXinUserID(httpConnect.getSessoinKey(params));
			if (uid.length() == 0)
				return false;

			params = new HashMap<String, String>();
			params.put("method", "users.getInfo");
			params.put("session_key", sessionKey);
			params.put("uids", uid);
			String showName = jsonParser.getKaiXinUserInfo(httpConnect.getSessoinKey(params));
			if (showName.length() == 0)
				showName = name;

			saveUserInfo(SHARE_KAIXIN, showName, "", sessionKey, "");
			init(SHARE_KAIXIN, sessionKey, "");
			userName = showName;
			bindAccount(SHARE_KAIXIN, uid, showName, name, sessionKey, "");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 绑定账号：设为当前账号，本地优惠券归到该账号，上传绑定
	 */
	private void bindAccount(int type, String uid, String showName, String loginName, String token, String tokenSecret) {
		try {
			int preType = 0;
			// Both values are captured before isUserActivity is set to true below. preType stays 0
			// when there was no active bound user.
			boolean wasActivity = ContextApplication.isUserActivity;
			if (ContextApplication.bindUser != null && ContextApplication.isUserActivity)
				preType = ContextApplication.bindUser.getEutype();
			ActivityUserDB dh = new ActivityUserDB(context, "Taltato", 1);
			dh.openWrite();
			if (dh.isUserHave_Type(type)) {
				dh.updateRecord(type, token, tokenSecret, uid, 1);
			} else {
				dh.insertItem(type, token, tokenSecret, uid, 1);
			}
			// When the newly active type differs from the previous one, the previous row is set to
			// inactive. For example, switching from Sina (1) to Kaixin (2) marks type 1 as 0.
			if (preType != 0 && preType != type) {
				dh.updateActivity(preType, 0);
			}
			dh.close();

			UserInfoDB userDB = new UserInfoDB(context, "Taltato", 1);
			userDB.openWrite();
			userDB.insertItem(type, loginName, "", showName, uid);
			userDB.close();

			// Local coupons are moved to the new account only when no account was active before,
			// for example on the first bind. They are not moved when switching accounts.
			if (!wasActivity && DabaseOperateUtils.isHaveCoupon(context)) {
				Commen.changeCouponOwner(true, context, type, uid);
			}

			BindUser bindUser = new BindUser();
			bindUser.setEutype(type);
			bindUser.setEuid(uid);
			bindUser.setEuname(showName);
			bindUser.setToken(token);
			bindUser.setTokenSecret(tokenSecret);
			bindUser.setActivity(true);
			ContextApplication.bindUser = bindUser;
			ContextApplication.isUserActivity = true;
			// An exception anywhere in this method is swallowed, so the login still reports
			// success even if binding stopped partway.
			Commen.bindUser(true, context, type, uid, showName, loginName);
			ContextApplication.isNeedLoadMyCoupon = true;
		} catch (Exception e) {
		}
	}

	/**
	 * 保存账号信息
	 */
	public void saveUserInfo(int type, String name, String password, String token, String tokensecret) {
		try {
			AccountInfoDB dh = new AccountInfoDB(context, "Taltato", 1);
			dh.openWrite();
			// The account table is created on the first save if it does not exist yet.
			if (!dh.isTableExits(AccountInfoDB.TABLE_ACCOUNT)) {
				dh.createTable();
			}
			dh.insertItem(type, name, password, token, tokensecret, 1);
			dh.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 编辑并发送分享内容
	 */
	public void editDialog() {
		// A staff account (SHARE_GONGKA) and SMS open the SMS composer instead of the text editor.
		if (eutype == SHARE_GONGKA || eutype == SHARE_MESSAGE) {
			sendToOther();
			return;
		}
		View view = activity.getLayoutInflater().inflate(R.layout.message, null);
		final EditText text = (EditText) view.findViewById(R.id.wcontent);
		final TextView count = (TextView) view.findViewById(R.id.count);
		text.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int c, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int c) {
			}

			public void afterTextChanged(Editable s) {
				// The count can go negative, for example 150 characters shows -10. The length
				// check on the share button catches that case.
				count.setText("还可以输入" + (MAX_LENGTH - s.length()) + "字");
			}
		});
		// The text is set after the watcher is attached, so the counter starts out correct.
		text.setText(getShareText(coupon, content));
		new AlertDialog.Builder(activity).setTitle("分享到" + getShareName(eutype)).setView(view)
				.setPositiveButton("分享", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String s = text.getText().toString().trim();
						// The trimmed text must be 1 to 140 characters long, so 141 characters are
						// refused.
						if (s.length() == 0 || s.length() > MAX_LENGTH) {
							Toast.makeText(activity, "分享内容应为1到" + MAX_LENGTH + "字", Toast.LENGTH_SHORT).show();
							return;
						}
						doShare(s);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void doShare(final String text) {
		showProgress("正在分享...");
		// The target and tokens are captured before the thread starts, so a later init or
		// getInstance call cannot redirect a post already in progress. Renren takes the static
		// token; every other type takes accessToken.
		final int type = eutype;
		final String shareToken = type == SHARE_RENREN ? token : accessToken;
		final String shareSecret = tokenSecret;
		new Thread() {
			public void run() {
				String wid = post(type, shareToken, shareSecret, text);
				if (wid != null && coupon != null) {
					// By default the report carries TALTATO_ID and the stored name. When the bound
					// account is of the type just posted to, its id and name are used instead.
					String uid = ContextApplication.TALTATO_ID;
					String un = userName;
					if (ContextApplication.bindUser != null && ContextApplication.bindUser.getEutype() == type) {
						uid = ContextApplication.bindUser.getEuid();
						un = ContextApplication.bindUser.getEuname();
					}
					report(context, type, coupon, uid, un, wid);
				}
				// Success means only that post returned an id. The outcome of report does not
				// change the toast.
				final boolean ok = wid != null;
				handler.post(new Runnable() {
					public void run() {
						hideProgress();
						Toast.makeText(activity, ok ? "分享成功" : "分享失败，请稍候再试", Toast.LENGTH_LONG).show();
					}
				});
			}
		}.start();
	}

	/**
	 * 领取优惠券后以当前绑定账号自动分享（在调用者的线程中执行）
	 */
	public static void share(Context context, Coupon coupon) {
		// Runs on the caller's thread and uses the coupon's detail as content. It does nothing
		// when no account is bound.
		try {
			BindUser user = ContextApplication.bindUser;
			if (user == null)
				return;
			String wid = post(user.getEutype(), user.getToken(), user.getTokenSecret(), getShareText(coupon, coupon.getDetail()));
			if (wid != null)
				report(context, user.getEutype(), coupon, user.getEuid(), user.getEuname(), wid);
		} catch (Exception e) {
		}
	}

	/**
	 * 发布到分享目标，返回发布的ID，失败返回 null
	 */
	private static String post(int type, String token, String tokenSecret, String text) {
		// Sina gives the status id. Kaixin's result is kept only if it is all digits. Renren gives
		// the JSON "result" field of a 200 response. Any other type, or any exception, yields
		// null.
		String wid = null;
		try {
			switch (type) {
			case SHARE_SINA:
				Weibo weibo = new Weibo();
				weibo.setToken(token, tokenSecret);
				Status status = weibo.updateStatus(text);
				wid = status.getId() + "";
				break;
			case SHARE_KAIXIN:
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "records.add");
				params.put("session_key", token);
				params.put("content", text);
				// For example, "12345" is kept as the record id, while an error message is
				// rejected.
				String result = JsonParser.getInstance().getKaiXinRShareKeyData(HttpConnectApi.getInstance().getSessoinKey(params));
				// 成功时为记录ID，失败时为错误信息
				if (result.matches("\\d+"))
					wid = result;
				break;
			case SHARE_RENREN:
				Bundle bundle = new Bundle();
				bundle.putString("method", "status.set");
				bundle.putString("session_key", token);
				bundle.putString("status", text);
				bundle.putString("format", "JSON");
				HttpResponse response = HttpConnectApi.getInstance().setRenren(bundle);
				if (response.getStatusLine().getStatusCode() == 200) {
					JSONObject json = JsonParser.getJSON(response);
					if (json != null && json.has("result"))
						wid = json.getString("result");
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			wid = null;
		}
		return wid;
	}

	/**
	 * 上报分享：share（优惠券分享到 tg）与 share_ev（发布的ID）
	 */
	private static void report(Context context, int type, Coupon coupon, String uid, String un, String wid) {
		// shareCoupon is always sent. shareHuodong needs a non-empty id, so an SMS report, which
		// passes "", sends only shareCoupon.
		try {
			ContextApplication app = (ContextApplication) context.getApplicationContext();
			String ver = app.updataInfo.getClientVersion();
			String clc = app.updataInfo.getClientCode();
			HttpConnectApi httpConnect = HttpConnectApi.getInstance();
			httpConnect.shareCoupon(context, type + "", coupon.getId() + "", coupon.getShopId() + "", coupon.getType(), ver, clc);
			if (wid.length() > 0) {
				httpConnect.shareHuodong(context, type + "", coupon.getId() + "", coupon.getType(), uid, un, wid,
						coupon.getShopId() + "", ContextApplication.PHONE, ver, clc);
			}
		} catch (Exception e) {
		}
	}

	private static String getShareText(Coupon coupon, String content) {
		if (content == null)
			content = "";
		if (coupon == null)
			return content;
		// For example, shop "A", coupon name "B" and content "C" give "[A] B。C", which is cut to
		// 140 characters if it runs longer.
		String text = "[" + coupon.getShopName() + "] " + coupon.getName() + "。" + content;
		if (text.length() > MAX_LENGTH)
			text = text.substring(0, MAX_LENGTH);
		return text;
	}

	private static String getShareName(int type) {
		switch (type) {
		case SHARE_SINA:
			return "新浪微博";
		case SHARE_KAIXIN:
			return "开心网";
		case SHARE_RENREN:
			return "人人网";
		default:
			return "";
		}
	}

	/**
	 * 短信分享
	 */
	public void sendToOther() {
		String body = content;
		// When a coupon is present, the body is built from its shop, name and validity dates, and
		// content is ignored.
		if (coupon != null) {
			body = "[" + coupon.getShopName() + "] " + coupon.getName() + "\u3002" + coupon.getUseStartTimeShow()
					+ "\u81f3" + coupon.getUseEndTimeShow() + "\u6709\u6548\u3002  \u8bf7\u5230\u3010\u661f\u6c47\u5238www.coupons.example\u3011\u4e0b\u8f7d\u4f7f\u7528";
		}
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.putExtra("sms_body", body);
		it.setType("vnd.android-dir/mms-sms");
		// The share is reported on a background thread as soon as the composer opens, whether or
		// not a message is actually sent.
		activity.startActivityForResult(it, 3);
		if (coupon != null) {
			final Context ctx = context;
			final Coupon c = coupon;
			new Thread() {
				public void run() {
					report(ctx, SHARE_MESSAGE, c, ContextApplication.TALTATO_ID, "", "");
				}
			}.start();
		}
	}

	private void showProgress(String msg) {
		try {
			// A new dialog is created on each call, so it belongs to the current activity;
			// hideProgress dismisses the most recent one.
			mypDialog = new ProgressDialog(activity);
			mypDialog.setMessage(msg);
			mypDialog.setIndeterminate(false);
			mypDialog.setCancelable(false);
			mypDialog.show();
		} catch (Exception e) {
		}
	}

	private void hideProgress() {
		try {
			// Exceptions are ignored, for example when the dialog never showed or its activity is
			// gone.
			mypDialog.dismiss();
		} catch (Exception e) {
		}
	}
}
