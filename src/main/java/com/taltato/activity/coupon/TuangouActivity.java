/*
 * Shows the detail page for the group-buy deal held in the application's shared `groupon` object.
 * The user can open the deal's source page in `WebViews`, email the deal link, view a larger image
 * in a popup, or jump to another main tab and finish. Background work goes through the inner
 * `Task`, which picks a method by its first string parameter and returns a status string that
 * `onPostExecute` turns into UI feedback. The `preTask`, `email` and `large` fields carry state
 * between the UI thread and the background thread. They must be set before `Task.execute` and read
 * only after the matching result arrives.
 */
package com.taltato.activity.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.view.SharePopuDialog;
import com.taltato.activity.view.WebViews;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.baseobject.Groupon;
import com.taltato.utils.ButtonHandler;
import com.taltato.utils.DataStore;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.apache.http.HttpResponse;

public class TuangouActivity extends Activity implements OnClickListener {
	/**
	 * Key passed to `Task` by the image click; `doInBackground` matches it to `getLargeImage`,
	 * separately from the `"image"` key used for the shop image.
	 */
	private static final String IMAGE = "image1";
	public ContextApplication app;
	private Groupon groupon;
	public AlertDialog dlg;
	private TextView tv_title;
	private TextView couponPrice;
	private TextView tv_yj;
	private TextView tv_save;
	private TextView tv_from;
	private TextView tv_notice;
	private TextView tv_shopName;
	private TextView tv_add;
	private Button buy;
	private Button bt_email;
	Button back;
	private HttpConnectApi httpConnect;
	private EditText view = null;
	/**
	 * Set just before each `Task` starts; only the value 44 is checked, in `onPreExecute`, to show
	 * the progress dialog while the large image loads, while 2 (email) shows nothing.
	 */
	int preTask = 0;
	/**
	 * Most recently started background task, kept so the back key in the progress dialog can
	 * cancel it.
	 */
	public Task task;
	File tmpFile;
	public static final String tmpPath = "/data/data/com.taltato.activity/";
	SharePopuDialog dialog;
	private ProgressDialog mypDialog;
	private ImageButton tabAround,tabMycoupon,tabCard,tabOther,tabSet;
	/**
	 * Written by `getLargeImage` on the background thread and read by `openLargerImage` after
	 * `onPostExecute` receives `large_ok`.
	 */
	Drawable large = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before `setContentView`, and `setFeatureInt`
		// can only be applied after it, so these three calls stay in this order.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tuangou);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		app = (ContextApplication) getApplication();
		initView();
		// `initView` must run first because `setCouponInfo` writes into the text views it looks
		// up.
		setCouponInfo();
	}

	/**
	 * 初始化
	 */
	public void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("团购详情");
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		couponPrice = (TextView) findViewById(R.id.couponprice);
		tv_yj = (TextView) findViewById(R.id.yj);
		tv_save = (TextView) findViewById(R.id.js);
		tv_from = (TextView) findViewById(R.id.d);
		tv_title = (TextView) findViewById(R.id.coupon_detail);
		tv_notice = (TextView) findViewById(R.id.notice);
		tv_shopName = (TextView) findViewById(R.id.name);
		tv_add = (TextView) findViewById(R.id.add);
		buy = (Button) findViewById(R.id.buy);
		buy.setOnClickListener(this);
		bt_email = (Button) findViewById(R.id.send);
		bt_email.setOnClickListener(this);
		tabAround = (ImageButton) findViewById(R.id.coupon_around);
		tabMycoupon = (ImageButton) findViewById(R.id.coupon_mycoupon);
		tabCard = (ImageButton) findViewById(R.id.coupon_card);
		tabOther = (ImageButton) findViewById(R.id.coupon_other);
		tabSet = (ImageButton) findViewById(R.id.coupon_set);
		// Highlights the tab for the page the user came from: 1, 2 and 4 map to the around,
		// my-coupon and other tabs, and any other value leaves no tab selected.
		switch(app.prePage){
		case 1:
			tabAround.setSelected(true);
			break;
		case 2:
			tabMycoupon.setSelected(true);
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
		// The dialog cannot be cancelled, so the back key reaches `DialogOnKeyListener`, which is
		// the only code path that hides it early and cancels the task.
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在定位...");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
		mypDialog.setOnKeyListener(new DialogOnKeyListener());
	}

	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {

		/**
		 * Returns true for every key, so the dialog consumes all key events; on back it hides the
		 * dialog and cancels a running task, and if no task was started the exception from the
		 * null `task` is caught.
		 */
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
	 * Builds the email dialog prefilled with the stored address; confirming with a non-empty
	 * address stores it and starts `Task` with the `"email"` key, which reads the shared `email`
	 * field.
	 */
	public void editDialog() {
		try {
			String title = "确定";

			dlg = new AlertDialog.Builder(this).create();
			dlg.setButton(title, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Input is trimmed, so a value of only spaces counts as empty, shows a toast
					// and keeps focus on the field instead of sending.
					email = view.getText().toString().trim();
					if (email.equals("")) {
						Toast.makeText(TuangouActivity.this, "请填写您的邮箱",
								Toast.LENGTH_SHORT).show();
						view.requestFocus();
					} else {
						DataStore.storeTGEmail(TuangouActivity.this, email);
						// Value 2 keeps `onPreExecute` from showing the progress dialog while the
						// email is sent.
						preTask = 2;
						task = new Task();
						task.execute(new String[] { "email" });
					}
				}
			});
			dlg.setButton2("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dlg.dismiss();
				}
			});
			dlg.setTitle("请填写邮箱，我们会把该团购网址发送给您");
			view = new EditText(this);
			email = DataStore.fetchTGEmail(this);
			view.setText(email);
			view.setMinLines(2);
			dlg.setView(view);
			try {
				// Reaches into the `AlertDialog`'s private `mAlert` object and replaces its
				// `mHandler` with a `ButtonHandler` wrapping `dlg`, so button messages go through
				// that class; if either field is absent the exception is ignored and default
				// handling remains.
				Field field = dlg.getClass().getDeclaredField("mAlert");
				field.setAccessible(true);
				// 获得mAlert变量的值
				Object obj = field.get(dlg);
				field = obj.getClass().getDeclaredField("mHandler");
				field.setAccessible(true);
				// 修改mHandler变量的值，使用新的ButtonHandler类
				field.set(obj, new ButtonHandler(dlg));
			} catch (Exception e) {
			}
			dlg.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Copies the shared `groupon` into the views; when it is null the layout's default texts stay.
	 * Prices get the yuan suffix, and the title is prefixed with the shop name in brackets, e.g.
	 * shop `A` and title `B` give `[A]B`.
	 */
	public void setCouponInfo() {
		try {
			groupon = app.groupon;
			if (groupon != null) {
				couponPrice.setText(groupon.getCurrentPrice() + "元");
				tv_yj.setText(groupon.getOriginalPrice() + "元");
				tv_save.setText(groupon.getSave() + "元");
				String name = "[" + groupon.getShopName() + "]";
				tv_title.setText(name + groupon.getTitle());
				// Turns literal `/n` sequences in the detail text into real line breaks, so `a/nb`
				// shows on two lines.
				String str = groupon.getDetail().replaceAll("/n", "\n");
				tv_notice.setText(str);
				tv_shopName.setText(groupon.getShopName());
				tv_add.setText(groupon.getShopAdress());
			}
		} catch (Exception e) {

		}
	}

	public void onClick(View v) {
		// The result intent carries `state=exit` and is returned with `RESULT_OK` whenever a tab
		// button closes this page.
		Bundle bundle=new Bundle();
		bundle.putString("state", "exit");
		Intent intent=new Intent();
		intent.putExtras(bundle);
		switch (v.getId()) {
		case R.id.send:// 点击发送
			editDialog();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.coupon_around:
			// Tab buttons switch `MainActivity`'s tab host by position 0 to 4 and finish, except
			// when the target equals `prePage`, in which case the click does nothing.
			if(app.prePage!=1){
				MainActivity.tabhost.setCurrentTab(0);
				setResult(RESULT_OK,intent);
				finish();
			}
			break;
		case R.id.coupon_mycoupon:
			if(app.prePage!=2){
				MainActivity.tabhost.setCurrentTab(1);
				setResult(RESULT_OK,intent);
				finish();
			}
			break;
		case R.id.coupon_card:
			MainActivity.tabhost.setCurrentTab(2);
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.coupon_other:
			if(app.prePage!=4){
				MainActivity.tabhost.setCurrentTab(3);
				setResult(RESULT_OK,intent);
				finish();
			}
			break;
		case R.id.coupon_set:
			MainActivity.tabhost.setCurrentTab(4);
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.coupon_image:// 点击大图
			preTask = 44;
			task = new Task();
			task.execute(new String[] { IMAGE });
			break;
		case R.id.buy:// 查看原团购网页
			toBuy();
			break;

		default:
			break;
		}
	}

	public void toBuy() {
		try {
			// The static `from` flag is set to 2 before `WebViews` opens the deal's source URL; a
			// null `groupon` throws here and the exception is swallowed, so nothing opens.
			ContextApplication.from = 2;
			Intent intent = new Intent();
			intent.setClass(this, WebViews.class);
			intent.putExtra("URL", groupon.getFromUrl());
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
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

	String email;

	/**
	 * A single task type runs every background job, selected by the first parameter; its string
	 * result is handled on the UI thread in `onPostExecute`.
	 */
	private class Task extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			if (params[0].equals("image")) {
				return getShopImage();
			} else if (params[0].equals("browes")) {// 浏览数+1
				return browesCoupon();
			} else if (params[0].equals(IMAGE)) {
				return getLargeImage();
			} else if (params[0].equals("email")) {
				return doSendEmail();
			}
			// An unrecognised key returns an empty string, which matches no branch in
			// `onPostExecute`.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Nothing to update here, since `getShopImage` has already stored the drawable on the
			// application object.
			if (result.equals("image_ok")) {

			} else if (result.equals("large_fail")) {
				mypDialog.hide();
				AlertDialog al = new AlertDialog.Builder(TuangouActivity.this)
						.setTitle("对不起").setMessage("无法查看大图！")
						.setPositiveButton("确定", null).show();
			} else if (result.equals("large_ok")) {
				mypDialog.hide();
				openLargerImage();
			} else if (result.equals("email_ok")) {
				mypDialog.hide();
				Toast.makeText(TuangouActivity.this, "发送成功",
						Toast.LENGTH_SHORT).show();
				// Only a successful send dismisses the email dialog from here.
				dlg.dismiss();
			} else if (result.equals("email_fail")) {
				Toast.makeText(TuangouActivity.this, "额，发送失败了",
						Toast.LENGTH_SHORT).show();
				mypDialog.hide();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (preTask == 44) {
				mypDialog.setMessage("正在载入大图...");
				mypDialog.show();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

		}

	}

	/**
	 * Reports a view of this deal to the server using its id, type, shop id and the client code
	 * and version; failures are ignored and the return value is always empty.
	 */
	public String browesCoupon() {
		httpConnect = HttpConnectApi.getInstance();
		try {
			httpConnect.browseCoupon(this, groupon.getId() + "",
					groupon.getType(), groupon.getShopId() + "",
					app.updataInfo.getClientCode(),
					app.updataInfo.getClientVersion());
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 发送邮件
	 */
	public String doSendEmail() {
		// Stays `email_fail` unless the server answers HTTP 200 and the parsed JSON state equals
		// 1; the body is greeting, deal title, source URL and a footer line.
		String data = "email_fail";
		try {
			httpConnect = HttpConnectApi.getInstance();
			String content = "您好，您收藏的团购信息:   ";
			String copyRight = "                    来自示例优惠( http://www.coupon-app.example )";
			String title = groupon.getTitle();
			content = content + title + "     ,    " + groupon.getFromUrl()
					+ copyRight;
			HttpResponse response = httpConnect.sendEmail(email, content);
			if (response.getStatusLine().getStatusCode() == 200) {
				JsonParser parser = JsonParser.getInstance();
				int state = parser.getState(response);
				if (state == 1) {
					data = "email_ok";
				}
			}
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * 获取店铺图片
	 */
	public String getShopImage() {
		String data = "image_fail";
		try {
			// An `image_url` shorter than 3 characters is treated as no image, so the result stays
			// `image_fail` without any network request.
			if (groupon.getImage_url().length() < 3) {

			} else {
				final String SHOP_IMAGE_URL = "http://img1.coupon-app.example/upload/image/coupon/mobile/";
				String path = SHOP_IMAGE_URL + groupon.getImage_url();
				InputStream is = null;
				Drawable image = null;

				try {
					URL url = new URL(path);
					is = (InputStream) url.getContent();
					image = Drawable.createFromStream(is, "src");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null drawable means the download or decoding failed; the stream is closed only
				// if it was opened.
				if (image == null) {
					if (is != null) {
						is.close();
					}
					data = "image_fail";
				} else {
					// 将图片存放app里
					app.shopImage = image;
					app.shareImage = image;
					is.close();
					data = "image_ok";
				}

			}
		} catch (Exception e) {

		}
		return data;
	}

	/*
	 * 获取大店铺图片
	 */
	public String getLargeImage() {
		String data = "large_fail";
		try {
			// Same short-name rule as `getShopImage`, but a missing image yields `large_fail`,
			// which shows a "cannot view large image" alert.
			if (groupon.getImage_url().length() < 3) {

			} else {
				final String SHOP_IMAGE_URL = "http://img1.coupon-app.example/upload/image/groupon/web/";
				String path = SHOP_IMAGE_URL + groupon.getImage_url();
				InputStream is = null;
				Drawable image = null;

				try {
					URL url = new URL(path);
					is = (InputStream) url.getContent();
					image = Drawable.createFromStream(is, "src");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (image == null) {
					if (is != null) {
						is.close();
					}
					data = "large_fail";
				} else {
					// Stored in the field instead of being returned, because `openLargerImage`
					// runs later on the UI thread and reads it from there.
					large = image;
					is.close();
					data = "large_ok";
				}

			}
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * 打开大图
	 */
	private void openLargerImage() {
		try {
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewGroup layout = (ViewGroup) inflater.inflate(
					R.layout.largeimage, null, true);
			ImageView image = (ImageView) layout.findViewById(R.id.image);
			image.setImageDrawable(large);
			// The popup fills the screen and is focusable, and a background drawable is set below;
			// tapping anywhere on the image layout dismisses it.
			final PopupWindow popupWindow = new PopupWindow(layout,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, // 参数为PopupWindow的宽度和高度
					true);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}

			});

			// 构建一个背景
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.PopupAnimation);
			View view = findViewById(R.id.coupon_page);
			// Shown centred over the `coupon_page` view with no offset, then updated so the
			// animation style and background take effect.
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			popupWindow.update();
		} catch (Exception e) {

		}
	}

}
