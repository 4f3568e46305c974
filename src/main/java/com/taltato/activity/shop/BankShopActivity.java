/*
 * Shows the detail page of one shop and the bank card offer that applies there. The shop comes
 * from the static ContextApplication.shopDetail, which must be set before launch, and the shop
 * image comes from app.shopImage. Tapping a coupon row puts that coupon in
 * ContextApplication.coupon and opens CouponActivity with request code 1; an "exit" result from it
 * is passed up by finishing with the same result. Bottom tab buttons switch MainActivity.tabhost
 * and finish with an "exit" result. The back button, the back key, the tab buttons and the
 * propagated exit all call gcRes before finish, which clears the shared shop state.
 */
package com.taltato.activity.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.coupon.CouponActivity;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.adapter.viewadapter.shoplistAdapter;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.BankCardDB;
import com.taltato.object.Listobject.BankList;
import com.taltato.object.baseobject.ShopDetail;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class BankShopActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemSelectedListener{
	
	/**
	 * Application object that holds state shared between pages, such as shopImage and prePage.
	 */
	ContextApplication app;
	Button back;
	private Button call,map;
	private ImageButton tabAround,tabMycoupon,tabCard,tabOther,tabSet;
	private TextView shopName,shopDes,shopAdd,shopTel,youhui;
	private ImageView shopImage;
	LinearLayout sh;
	private shoplistAdapter listAdapter;// 数据适配器对象
	/**
	 * Replaced in setShopInfo by the shared ContextApplication.shopDetail, so this initial empty
	 * object only lasts until then.
	 */
	private ShopDetail shopDetail = new ShopDetail();
	public ArrayList<ListContent> contentList = new ArrayList<ListContent>();//记录每条优惠的信息
	/**
	 * Lets onResume skip the resume that directly follows onCreate.
	 */
	boolean isFirstStart = true;
	
	/**
	 * 优惠信息点击事件
	 */
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			try{
				ImageView cache = (ImageView) view.findViewById(R.id.image);
				// Cleared first, so if the row has no coupon, app.shopImage stays null.
				app.shopImage = null;
				
				prePosition = position;
				preView = view;
				
				// The row's drawable is handed over in app.shopImage only when a coupon exists at
				// this position.
				if(shopDetail.getCouponList().getItem(position)!=null){
					app.shopImage = cache.getDrawable();
					cache.destroyDrawingCache();
					ContextApplication.coupon = shopDetail.getCouponList().getItem(position);
					ContextApplication.isShowBrand = true;
					Intent intent = new Intent();
					intent.setClass(BankShopActivity.this, CouponActivity.class);
					intent.putExtra("shopid", shopDetail.getId()+"");
					intent.putExtra("distance", shopDetail.getDistance());
					intent.putExtra("frompage", "shopactivity");
					// Request code 1 is the code onActivityResult checks for when an "exit" result
					// comes back.
					startActivityForResult(intent,1);
				}
			}catch(Exception e){
				
			}
			
		}
	};
	
	// 后台下载商家图片，成功后显示
	private class task extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			
			// getShopImage blocks on network I/O, so it runs here on the background thread.
			return getShopImage();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// getShopImage returns "ok" only after a drawable was decoded and stored in
			// app.shopImage; any failure returns "fail" and leaves the current image unchanged.
			if(result.equals("ok")){
				try{
					if(shopImage!=null){
						shopImage.setImageDrawable(app.shopImage);
					}
				}catch(Exception e){
					
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom title feature to be requested before setContentView, and
		// setFeatureInt to be called after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.bankshop);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		try{
			app = (ContextApplication) this.getApplication();
			// initView must run before setShopInfo, because setShopInfo writes into the views that
			// initView looks up.
			initView();
			setShopInfo();
		}catch(Exception e){
			
		}
		
	}
	
	public void initView(){
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("信用卡优惠");

		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		shopName = (TextView) findViewById(R.id.shopname);
		shopImage = (ImageView) findViewById(R.id.shop_image);
		shopName.setSelected(true);
		shopDes = (TextView) findViewById(R.id.shop_des);
		shopAdd = (TextView) findViewById(R.id.shopadd);
		shopAdd.setOnClickListener(this);
		shopTel = (TextView) findViewById(R.id.shoptel);
		shopTel.setOnClickListener(this);
		youhui = (TextView) findViewById(R.id.youhui);
		
		call = (Button) findViewById(R.id.shop_call);
		map = (Button) findViewById(R.id.shop_map);
		call.setOnClickListener(this);
		map.setOnClickListener(this);
		
		tabAround = (ImageButton) findViewById(R.id.shop_around);
		tabMycoupon = (ImageButton) findViewById(R.id.shop_mycoupon);
		tabCard = (ImageButton) findViewById(R.id.shop_card);
		tabOther = (ImageButton) findViewById(R.id.shop_other);
		tabSet = (ImageButton) findViewById(R.id.shop_set);
		
		//判断从哪一个tab页面进来
		try{
			// prePage names the tab the user came from: 1 marks Around, 2 marks My coupons, 4
			// marks Other. Any other value leaves every tab button unselected.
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
		}catch(Exception e){
			
		}
		
		tabAround.setOnClickListener(this);
		tabMycoupon.setOnClickListener(this);
		tabCard.setOnClickListener(this);
		tabOther.setOnClickListener(this);
		tabSet.setOnClickListener(this);
	}
	
	/**
	 * 设置商家详情
	 */
	public void setShopInfo(){
		try{
			// Any exception in this method is swallowed, so a partial fill leaves the remaining
			// views at their layout defaults.
			shopDetail = ContextApplication.shopDetail;
			if (shopDetail != null) {
				shopName.setText(shopDetail.getName());
				// The underline makes the address and phone look like links; clicking either one
				// opens the map or the dialer through onClick.
				shopAdd.setText(Html.fromHtml("<u>"+shopDetail.getAddress()+"</u>"));
				shopTel.setText(Html.fromHtml("<u>"+shopDetail.getTelephone()+"</u>"));
				youhui.setText(shopDetail.getBankcard_description());
				shopImage.setImageDrawable(app.shopImage);
				// The coordinate string is copied to a static field so the map screen can read it.
				ContextApplication.map_ll = shopDetail.getLl();
				
				/**
				 * 是否显示商家简介
				 */
				RelativeLayout l = (RelativeLayout) findViewById(R.id.shopdes);
				// An empty description or the "no description" placeholder hides the whole
				// description block, not just the text.
				if(shopDetail.getDescription().equals("")||shopDetail.getDescription().equals("暂无商家简介")){
					shopDes.setVisibility(View.GONE);
					l.setVisibility(View.GONE);
				}else{
					shopDes.setText(shopDetail.getDescription());
				}
				
				if(shopDetail.getTelephone().equals("")){
					shopTel.setClickable(false);
				}
				// A coordinate string shorter than four characters is treated as no location, so
				// the address cannot be clicked.
				if(ContextApplication.map_ll.length()<4){
					shopAdd.setClickable(false);
				}
				
			}else{
				//当无法获得商家详细信息时，提示错误
				new AlertDialog.Builder(BankShopActivity.this).setTitle("对不起").setMessage("无法获取该商店详细信息！").setPositiveButton("确定", null).show();
			}
		}catch(Exception e){
			
		}
	}
	
	
	/**
	 * 获得银行名字
	 */
	public String getBankName(int id){
		String name = "";
		try{
			// Opens the local database, creating the bank card table if it does not exist, so the
			// lookup below never runs against a missing table.
			BankCardDB dbHelper = new BankCardDB(this, "Taltato", 1);
			dbHelper.openWrite();
			// 判断数据库中是否已存在该表，若不存在则创建之。
			if (!dbHelper.isTableExits(BankCardDB.TABLE_BANK_CARD))
				dbHelper.createTable();// 建表
			BankList list = new BankList();
			Cursor cursor = dbHelper.fetchRecordN(id);
			list = list.getBankListFromCursor(cursor);
				
			cursor.close();
			dbHelper.close();

			// Builds a sentence from the first matching card name. If no record matches,
			// getItem(0) fails and the method returns the empty string.
			name = "持"+list.getItem(0).getCardName()+"获得优惠";
			
		}catch(Exception e){
			
		}
		
		return name;
	}
	
	public String getShopImage(){
		String show = "fail";
		try{
			// A URL shorter than three characters is treated as absent, and the method returns
			// "fail" without any network access.
			if(shopDetail.getImage_url().length()>=3){
				String path = shopDetail.getImage_url();
				InputStream ins = null;
				Drawable d = null;
				try {
					URL url = new URL(path);
					ins = (InputStream) url.getContent();
					d = Drawable.createFromStream(ins, "src");
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The stream is closed in finally, so it is released whether decoding
					// succeeded or threw.
					if (ins != null) {
						try {
							ins.close();
						} catch (Exception e) {
						}
					}
				}
				if (d == null) {
					show = "fail";
				} else {
					app.shopImage = d;
					show = "ok";
				}
			}
		}catch(Exception e){
			
		}
		return show;
	}

	@Override
	public void onClick(View v) {
		// Every tab case finishes with this state=exit result, which onActivityResult handlers
		// like the one below read to close their own page too.
		Bundle bd = new Bundle();
		bd.putString("state", "exit");
		Intent it = new Intent();
		it.putExtras(bd);
		switch (v.getId()) {
		case R.id.back:
			gcRes();
			finish();
			
			break;
		case R.id.shop_map:
		case R.id.shopadd:
			// The map button and the underlined address behave the same way, as do the call button
			// and the phone text below.
			Commen.map(this, shopDetail.getName());
			break;
		case R.id.shop_call:
		case R.id.shoptel:
			call();
			break;
		case R.id.shop_around:
			try{
				// Tab indexes are zero based while prePage is not, so prePage 1 matches tab 0.
				// Clicking the tab the user came from does nothing.
				if(app.prePage!=1){
					MainActivity.tabhost.setCurrentTab(0);
					setResult(RESULT_OK, it);
					gcRes();
					finish();
				}
			}catch(Exception e){
				
			}
			break;
		case R.id.shop_mycoupon:
			try{
				if(app.prePage!=2){
					MainActivity.tabhost.setCurrentTab(1);
					setResult(RESULT_OK, it);
					gcRes();
					finish();
				}
			}catch(Exception e){
				
			}
			break;
		case R.id.shop_card:
			try{
				// The card and settings tabs skip the prePage check, so they always switch and
				// finish.
				MainActivity.tabhost.setCurrentTab(2);
				setResult(RESULT_OK, it);
				gcRes();
				finish();
			}catch(Exception e){
				
			}
			break;
		case R.id.shop_other:
			try{
				if(app.prePage!=4){
					MainActivity.tabhost.setCurrentTab(3);
					setResult(RESULT_OK, it);
					gcRes();
					finish();
				}
			}catch(Exception e){
				
			}
			break;
		case R.id.shop_set:
			try{
				MainActivity.tabhost.setCurrentTab(4);
				setResult(RESULT_OK, it);
				gcRes();
				finish();	
			}catch(Exception e){
				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 拨打电话咨询
	 */
	public void call(){
		try{
			// Reads the phone number from the shared detail rather than the field. ACTION_VIEW on
			// a tel: URI opens the dialer without placing the call.
			Uri uri = Uri.parse("tel:"+ContextApplication.shopDetail.getTelephone());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}catch(Exception e){
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try{
			// From the second resume on, for example after returning from CouponActivity, the row
			// tapped last is passed back for restyling.
			if(!isFirstStart){
				changeListViewApperence(false,preView);
			}
			isFirstStart = false;
		}catch(Exception e){
			
		}
		
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gcRes();
			finish();
			// Returning true consumes the key, so the default back handling does not run a second
			// time after this finish.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}
	
	/**
	 * Set by the row click listener and used on the next onResume.
	 */
	private int prePosition;
	private View preView = null;
	
	/**
	 * 改变ListView选中行的外观
	 */
	public void changeListViewApperence(boolean change,View view){
		

	}
	
	

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					// If data is null, this throws and the exception is swallowed, so the page
					// stays open.
					String str = data.getStringExtra("state");
					if (str.equals("exit")) {
						Bundle bd = new Bundle();
						bd.putString("state", "exit");
						Intent it = new Intent();
						it.putExtras(bd);
						setResult(RESULT_OK, it);
						gcRes();
						finish();
					}
				}
			}
		}catch(Exception e){
			
		}
		
	}
	
	public void gcRes(){
		try{
			// All steps share one try block, so an exception in any step skips the steps after it.
			shopImage.destroyDrawingCache();
			shopImage = null;
			shopDetail = null;
			// Clearing the static detail means the next shop page starts without this shop's data.
			ContextApplication.shopDetail = null;
			
			listAdapter.clear();
			listAdapter = null;
			
			app = null;
			
			try {
				this.finalize();
			} catch (Throwable e) {
				
			}
		}catch(Exception e){
			
		}
	}
	
}
