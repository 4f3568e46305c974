/*
 * Opens a single web page with a custom title that switches to a loading text at each page start
 * and back to the screen name when the page finishes. Links load inside this view, and the back
 * key walks the page history before it closes the screen.
 */
package com.taltato.activity.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.context.ContextApplication;

/**
 * Shows the web page of the "URL" extra. The title follows ContextApplication.from, which the
 * caller sets before starting this screen.
 */
public class WebViews extends Activity {
	
	private WebView web;
	private TextView title;
	private String name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The WebView is built in code and becomes the whole content. The title feature is still
		// requested before setContentView.
		web = new WebView(this);
		setContentView(web);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		title = (TextView) findViewById(R.id.title);
		// The name is kept in a field so that onPageFinished can restore the title after the
		// loading text.
		name = getTitleName(ContextApplication.from);
		title.setText(name);
		Button back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps link clicks inside this view
				// instead of passing them to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				title.setText("正在加载...");
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				title.setText(name);
			}
		});
		String url = getIntent().getStringExtra("URL");
		// Without a URL extra, the screen shows an empty view under the title.
		if (url != null && url.length() > 0) {
			web.loadUrl(url);
		}
	}
	
	/**
	 * 1 coupon source, 2 group-buy page, 3 advert or push page, 4 register, 9 recommended apps,
	 * 21 help.
	 */
	private String getTitleName(int from) {
		switch (from) {
		case 1:
			return "优惠来源";
		case 2:
			return "团购详情";
		case 3:
			return "活动详情";
		case 4:
			return "注册";
		case 9:
			return "精品推荐";
		case 21:
			return "帮助";
		default:
			// Any other value, for example 5, shows the app name.
			return getString(R.string.app_name);
		}
	}
	
	/**
	 * Back goes back in the page history first, then closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After two link clicks, Back returns through both pages before the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
			web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
