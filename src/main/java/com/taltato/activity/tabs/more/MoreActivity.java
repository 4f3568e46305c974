/*
 * Serves as the "more" menu tab: each row starts another screen. Depending on the row, that is
 * account or GongKaActivity, settings, a WebViews page, SupportActivity with a type code, or the
 * shop list. onResume opens the settings screen once whenever the static isCardSet flag has been
 * raised. Back asks for confirmation before clearing the image cache, saving settings through
 * MainActivity.group and killing the process.
 */
package com.taltato.activity.tabs.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.tabs.channel.GongKaActivity;
import com.taltato.activity.tabs.channel.THLShopListActivity;
import com.taltato.activity.view.WebViews;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;

public class MoreActivity extends Activity implements View.OnClickListener {
	private RelativeLayout account,set,help,advice,about,app,thl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		initView();
	}

	@Override  
    protected void onResume() {  
        super.onResume();  
        // The flag is cleared before the launch, so returning to this tab does not open settings
        // again.
        if ( ContextApplication.isCardSet ) {
        	ContextApplication.isCardSet = false;
        	Intent intent = new Intent();
			intent.setClass(MoreActivity.this, SetActivity.class);
			startActivityForResult(intent, 0x01);
        }
    }  
	
	public void initView() {
		 account = (RelativeLayout) findViewById(R.id.account);
		 set = (RelativeLayout) findViewById(R.id.set);
		 help = (RelativeLayout) findViewById(R.id.help);
		 advice = (RelativeLayout) findViewById(R.id.advice);
		 about = (RelativeLayout) findViewById(R.id.about);
		 app = (RelativeLayout) findViewById(R.id.app);
		 thl = (RelativeLayout)findViewById(R.id.thl);
		 
		 account.setOnClickListener(this);
		 app.setOnClickListener(this);
		 set.setOnClickListener(this);
		 help.setOnClickListener(this);
		 advice.setOnClickListener(this);
		 about.setOnClickListener(this);
		 account.setOnClickListener(this);
		 thl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.advice:
			toActivity(5);
			break;
		case R.id.account:
			// While isUserActivity is false, ff is set to 2 and GongKaActivity opens in place of
			// the account screen.
			if (!ContextApplication.isUserActivity) {
				ContextApplication.ff = 2;
				Intent intent = new Intent();				
				intent.setClass(MoreActivity.this, GongKaActivity.class);
				startActivityForResult(intent, 0x01);		
			} else {
				Intent intent = new Intent();
				intent.putExtra("type", "0");
				intent.setClass(MoreActivity.this, AccountActivity.class);
				startActivityForResult(intent, 0x01);
			}
			break;
		case R.id.set:
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, SetActivity.class);
			startActivityForResult(intent, 0x01);
			break;
		case R.id.help:
			try {
				// ContextApplication.from is set before WebViews starts: 21 for help and 9 for the
				// app row.
				ContextApplication.from = 21;
				intent = new Intent();
				intent.setClass(MoreActivity.this, WebViews.class);
				intent.putExtra("URL", "http://portal.example/index_android.html");
				startActivity(intent);
			} catch (Exception ex) {

			}
			break;
		case R.id.about:
			toActivity(4);
			break;
		case R.id.thl:
			Intent in = new Intent();
			in.setClass(MoreActivity.this, THLShopListActivity.class);
			startActivity(in);
			break;
		case R.id.app:
			try {
				ContextApplication.from = 9;
				intent = new Intent();
				intent.setClass(MoreActivity.this, WebViews.class);
				intent.putExtra("URL",
						"http://portal.example/index_jptj_az.html");
				startActivity(intent);
			} catch (Exception ex) {

			}
			break;
		}

	}

	/**
	 * Starts SupportActivity with an int type extra: advice passes 5 and about passes 4.
	 */
	public void toActivity(int type) {
		try {
			Intent it = new Intent();
			it.putExtra("type", type);
			it.setClass(MoreActivity.this, SupportActivity.class);
			startActivity(it);
		} catch (Exception ex) {

		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定退出？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Commen.deleteAllImageCache();
									// Settings are saved here because the very next call kills the
									// process, with no further lifecycle callbacks to save them.
									MainActivity.group.saveSetInfo();
									Process.killProcess(Process.myPid());
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
