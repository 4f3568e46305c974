/*
 * Shows one deal from app.groupon: prices, discount, end time, source, detail text, shop name,
 * address and an image. The image comes from app.shopImage when it is set. Otherwise a background
 * Task downloads it, caches it in app.shopImage and app.shareImage, and displays it. Bottom tab
 * buttons switch MainActivity.tabhost and finish with state "exit". The buy button opens the
 * deal's source URL through an ACTION_VIEW intent.
 */
package com.taltato.activity.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.view.SharePopuDialog;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.object.baseobject.Groupon;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class PurchaseActivity extends Activity implements android.view.View.OnClickListener{

	public ContextApplication app;
	private ImageView couponImage;
	Button	back;
	private TextView tv_shopName,tv_add,tv_from,tv_title,tv_notice,tv_yj,tv_save,tv_discount,tv_end;
	private Button buy;
	private Groupon groupon;
	private HttpConnectApi httpConnect;
	private ImageButton tabAround, tabMycoupon, tabCard, tabOther, tabSet;    //底部按钮
	private TextView couponPrice;
	private ProgressDialog mypDialog;
	public Task task;
	File tmpFile;
	public static final String tmpPath = "/data/data/com.taltato.activity/";
	SharePopuDialog dialog;
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);     				//标题定义
        setContentView(R.layout.tuangou);    //设置layout布局文件
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        
        app = (ContextApplication)this.getApplication();
        
        couponImage = (ImageView)findViewById(R.id.coupon_image); //get shopimage
		if (app.shopImage != null) {
			couponImage.setImageDrawable(app.shopImage);
			app.shareImage = app.shopImage;
		}
		else{
			// Starts a background download; onPostExecute shows the image if it decodes.
			preTask = 7;
			new Task().execute("image");
		}
			
    	initView();
    	setCouponInfo();
   

     } 
	
    public void initView(){
    	TextView title = (TextView) findViewById(R.id.title);
        title.setText("团购详情");
    	back=(Button)findViewById(R.id.back);    //返回
        back.setVisibility(TextView.VISIBLE);
        back.setOnClickListener(this);
        couponPrice = (TextView)findViewById(R.id.couponprice);
        tv_yj = (TextView)findViewById(R.id.yj);
        tv_save = (TextView)findViewById(R.id.js);
        tv_discount = (TextView)findViewById(R.id.dis);
        tv_end = (TextView)findViewById(R.id.coupon_end_time);
        tv_from = (TextView)findViewById(R.id.d);
        tv_title = (TextView)findViewById(R.id.coupon_detail);
        tv_notice = (TextView)findViewById(R.id.notice);
        tv_shopName = (TextView)findViewById(R.id.name);
        tv_add = (TextView)findViewById(R.id.add);
        couponImage = (ImageView)findViewById(R.id.coupon_image);

        buy  =(Button)findViewById(R.id.buy);
        buy.setOnClickListener(this);
        
		tabAround = (ImageButton)findViewById(R.id.coupon_around);
		tabMycoupon = (ImageButton)findViewById(R.id.coupon_mycoupon);
		tabCard = (ImageButton)findViewById(R.id.coupon_card);
		tabOther = (ImageButton)findViewById(R.id.coupon_other);
		tabSet = (ImageButton)findViewById(R.id.coupon_set);
		
		// Marks the tab of the page that opened this screen. Only values 1, 2 and 4 select a tab;
		// any other value selects none.
		switch(app.prePage){							//按来源页面选中标签
		case 1 : tabAround.setSelected(true); break;	//可以改变图标
		case 2 : tabMycoupon.setSelected(true); break;
		case 4 : tabOther.setSelected(true); break;}
		
		tabAround.setOnClickListener(this);
		tabMycoupon.setOnClickListener(this);
		tabCard.setOnClickListener(this);
		tabOther.setOnClickListener(this);
		tabSet.setOnClickListener(this);
		
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在定位...");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
		mypDialog.setOnKeyListener(new DialogOnKeyListener());

    }
    public void setCouponInfo(){
    	// Any exception, for example a null source name or detail, stops the remaining views from
    	// being filled, and nothing is reported.
    	try{
    		groupon = app.groupon;
    		if(groupon!=null){
	    		couponPrice.setText("￥"+groupon.getCurrentPrice());
	    		tv_yj.setText("￥ "+groupon.getOriginalPrice());
	    		tv_discount.setText(groupon.getDiscount()+"折");
	    		tv_save.setText("￥"+groupon.getSave());
	    		tv_end.setText(groupon.getactivityEndTimeShow());
	    		tv_from.setText("["+groupon.getFromName()+"]");
	    		String s = "";
	    		// Pads the title with five spaces per character of the source name. Example: a
	    		// 3-character name gives 15 spaces.
	    		for(int i=0;i<groupon.getFromName().length();i++)
	    			s+="     ";
	    		tv_title.setText(s+groupon.getTitle());
	    		// Replaces each literal "/n" in the detail text with a real line break.
	    		String not = groupon.getDetail().replaceAll("/n", "\n");
	    		tv_notice.setText(not);
	    		tv_shopName.setText(groupon.getShopName());
	    		tv_add.setText(groupon.getShopAdress());
	    		 if(app.shopImage!=null){
	    			 couponImage.setImageDrawable(app.shopImage);
	    			 app.shareImage = app.shopImage;
	    		 }
	    		else {
	    			preTask = 7;
	    			new Task().execute("image");} 
 

    		}
    	}catch(Exception e){}
    }
    
    @Override
	public void onClick(View v){
    	// The "exit" result is built before the switch but only the tab buttons set it; back
    	// finishes without a result.
    	Bundle bd = new Bundle();
		bd.putString("state", "exit");
		Intent it = new Intent();
		it.putExtras(bd);
		switch(v.getId()){
		case(R.id.back):    //返回
	        finish();
	        
	        break;
		case (R.id.coupon_around): { //周边
				// The around, my-coupon and other tabs finish only when they differ from the page
				// that opened this screen, so tapping the source tab does nothing.
				if (app.prePage != 1){
						MainActivity.tabhost.setCurrentTab(0);
						setResult(Activity.RESULT_OK, it);
						finish();
				}
				break;
		}
		case (R.id.coupon_mycoupon):{ //我的优惠
				if (app.prePage != 2){
					MainActivity.tabhost.setCurrentTab(1);
					setResult(Activity.RESULT_OK, it);
					finish();
				}
				break;
		}
		case (R.id.coupon_card):{
			
			MainActivity.tabhost.setCurrentTab(2);
			setResult(Activity.RESULT_OK, it);
			finish();
			break;
		}
		case (R.id.coupon_other):{
				if (app.prePage != 4){
					MainActivity.tabhost.setCurrentTab(3);
					setResult(Activity.RESULT_OK, it);
					finish();
				}
				break;
		}
		case (R.id.coupon_set): {
				MainActivity.tabhost.setCurrentTab(4);
				setResult(Activity.RESULT_OK, it);
				finish();
				break;
		}
		case(R.id.buy):    //购买
	        toBuy();
	        break;
		}
    }
    
    public void toBuy(){
    	
    	try{
    		// A null URL, or no app able to view it, throws and is ignored, so the tap does
    		// nothing.
    		Uri uri = Uri.parse(groupon.getFromUrl());
    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        	startActivity(intent);    	
    	}catch(Exception e){}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{ 
		return super.onKeyDown(keyCode, event);
	}
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener{
		public boolean onKey(DialogInterface dialog, int KeyCode, KeyEvent event){			
			if(KeyCode==KeyEvent.KEYCODE_BACK)
			{
				try{
					mypDialog.hide();
					// task is never assigned here, so this reference is null and the catch absorbs
					// the failure after the dialog is hidden.
					if(task.getStatus() == AsyncTask.Status.RUNNING)
						task.cancel(true);
				}catch(Exception e){
					
				}
			}
			return true;
		}		
	}
	
	/**
	 * Reports a view of this deal with its id, type, shop id, client code and client version. The
	 * response and any error are ignored, and it always returns "".
	 */
	public String browesCoupon(){
		httpConnect = HttpConnectApi.getInstance();
		try{
			httpConnect.browseCoupon(this,(groupon.getId()+""), groupon.getType(), 
															(groupon.getShopId()+""), app.updataInfo.getClientCode(), app.updataInfo.getClientVersion());
		}catch(Exception e){}
		return "";
	
	}
	int preTask = 0;
	public String getShopImage(){
		String result = "image_fail";
		try{
		// Image names shorter than 3 characters skip the download and keep "image_fail".
		if(groupon.getImage_url().length()>=3){
			String src = "http://img1.deals.example/upload/image/coupon/mobile/"+groupon.getImage_url();
			Drawable d=null;
			InputStream is = null;
			try {
				URL url = new URL(src);

				is = (InputStream) url.getContent();
				// A stream that cannot be decoded leaves d null, which becomes "image_fail" below.
				d = Drawable.createFromStream(is, "src");

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try { if (is != null) is.close(); } catch (Exception e) {}
			}
			if (d == null)
				result = "image_fail";
			else {
				// Cached on the application so onCreate and setCouponInfo use it instead of
				// downloading again.
				app.shopImage = d;
				app.shareImage = d;

				result = "image_ok";
			}
		}
		}catch(Exception e){}
		return result;
	}
	/**
	 * doInBackground picks the work by command string: "image" downloads the picture and "browes"
	 * reports the view. Any other command returns "".
	 */
	private class Task extends AsyncTask<String, String, String>{


		protected String doInBackground(String... params) {
			String result = "";
			if(params[0].equals("image"))
				result = getShopImage();
			else if(params[0].equals("browes"))
				result = browesCoupon();
			return result;
		}
		protected void onProgressUpdate(String... values) {		//通知界面更新进度
			super.onProgressUpdate(values); 
		}
		@Override
		protected void onPostExecute(String result) {		//onPostExecute方法用于在执行完后台任务后更新UI,显示结果
			super.onPostExecute(result); 

			// Only "image_ok" changes the view. A failed download leaves the image unchanged, and
			// the "" from the browse command is ignored.
			if(result.equals("image_ok")){

					try{
					if(couponImage!=null){
						couponImage.setImageDrawable(app.shopImage);

					}
					}catch(Exception e){}

			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
		}
	}  
}
