/*
 * Shows one coupon taken from a static application field and lets the user buy, use, delete,
 * share, call or map it, or jump to another main tab. onCreate picks one of two layouts by the
 * coupon's ty value, binds the views, then fills them and sets the action button's mode in
 * payState. Network and image work runs in the inner Task, which dispatches on a string key. Its
 * onPreExecute picks a progress message from preTask, and onPostExecute turns result strings into
 * handler codes, so progress and result dialogs are handled in one switch on the main thread.
 * Saved-coupon state lives in a CouponDB table that several methods open, create if missing, then
 * close.
 */
package com.taltato.activity.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.pay.PlaceOrder;
import com.taltato.activity.shop.ShopActivity;
import com.taltato.activity.view.SharePopuDialog;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.AccountInfoDB;
import com.taltato.database.dataoperate.CouponDB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.CouponList;
import com.taltato.object.baseobject.Coupon;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.object.requestobject.RenrenData;
import com.taltato.utils.DabaseOperateUtils;
import com.taltato.utils.Utility;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpResponse;

public class PayCouponActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Keys passed as params[0] to Task.doInBackground. The same method also matches the literals
	 * "image" and "browes", which have no constants.
	 */
	private final static String TASK_LOAD_SHOPDETAIL="loadshopdetail";
	private final static String TASK_USE_COUPON="usecoupon";
	//操作结果
private final static int RESULT_LOAD_SHOPDETAIL_OK=16;
private final static int RESULT_LOAD_SHOPDETAIL_FAIL=17;
private final static int RESULT_LOAD_IMAGE_OK=18;
private final static int RESULT_LOAD_IMAGE_FAIL=19;
private final static int RESULT_USE_0=5;
private final static int RESULT_USE_1=6;
private final static int RESULT_USE_2=7;	
	//图片
private final static String IMAGE="image1";	
	//弹出窗口类型
private final static int ALERT_POSITIONING=1;
private final static int ALERT_LOADING=2;
private final static int ALERT_CHECK=33;
private final static int ALERT_IMAGE=8;
public final static String tmpPath="/data/data/com.taltato.activity/";	//暂存目录		
File tmpFile;
	
/**
 * Action-button mode. It is set by setCouponInfo, setCouponInfo1, changePayCouponState and
 * onActivityResult, and read only by operateCoupon.
 */
int payState=0;
//权限用户按钮状态 0为use,1为delete,-1为get
private boolean canDelete=false;
//是否可删除已保存的优惠券
private Coupon coupon;
private HttpConnectApi httpConnect;

Button back;
public ContextApplication app;

private TextView couponName,shopName,couponDes,couponEndTime,price,couponAddress,couponCode,couponCc;
private ImageView couponImage;
private Button get,call,share,map;
private ImageButton tabAround,tabMycoupon,tabCard,tabOther,tabSet;
//底栏按钮
private ProgressDialog mypDialog;
//正在加载窗口
private String shopId;

/**
 * Bound to the main looper, so every case may touch views and the shared mypDialog. Most result
 * cases hide that dialog before showing their own.
 */
private final Handler handler = new Handler(Looper.getMainLooper()){
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what){
        
        case ALERT_POSITIONING:
        	mypDialog.show();
	         break;
        case ALERT_LOADING:
        	mypDialog.setMessage("数据载入中...");
        	mypDialog.show();
        	break;
        case RESULT_USE_0:
        	mypDialog.hide();
        	new AlertDialog.Builder(PayCouponActivity.this)
    	   	 .setTitle("对不起")
    	   	 .setMessage("该优惠券无法使用！")
    	   	 .setPositiveButton("确定", null)
    	   	 .show();
        	break;
        case RESULT_USE_1:
        	mypDialog.hide();
        	 new AlertDialog.Builder(PayCouponActivity.this)
        	   	 .setTitle("恭喜您")
        	   	 .setMessage("该优惠券有效，使用成功！")
        	   	 .setPositiveButton("确定", null)
        	   	 .show();
        	// Both a fresh use and an already-used reply mark the coupon used locally and turn the
        	// button into delete mode.
        	changePayCouponState();
        	break;
        case RESULT_USE_2:
        	mypDialog.hide();
        	new AlertDialog.Builder(PayCouponActivity.this)
    	   	 .setTitle("提示")
    	   	 .setMessage("该优惠券已被使用")
    	   	 .setPositiveButton("确定", null)
    	   	 .show();
        	changePayCouponState();
        	break;
        case ALERT_CHECK:
        	mypDialog.setMessage("正在查询优惠券有效性...");
        	mypDialog.show();
        	break;
        case RESULT_LOAD_SHOPDETAIL_OK:
        	//载入商家详细信息成功
        	mypDialog.hide();
        	changeToShopActivity();
        	break;
        case RESULT_LOAD_SHOPDETAIL_FAIL:
        	//载入商家详细信息失败
        	mypDialog.hide();	
        	Toast.makeText(PayCouponActivity.this, "无法获取大图", Toast.LENGTH_SHORT).show();
        	break;
        case RESULT_LOAD_IMAGE_FAIL:
        	mypDialog.hide();
        	new AlertDialog.Builder(PayCouponActivity.this)
    	   	 .setTitle("对不起")
    	   	 .setMessage("无法获取该商店详细信息！")
    	   	 .setPositiveButton("确定", null)
    	   	 .show();
        	break;
        case RESULT_LOAD_IMAGE_OK:
        	mypDialog.hide();
        	openLargerImage();
        	break;
        case ALERT_IMAGE:
        	mypDialog.setMessage("正在载入大图...");
        	mypDialog.show();
        	break;
       
        }
    }
};
/**
 * Chooses the progress dialog in Task.onPreExecute: 0 shows loading, 6 shows the validity check,
 * 44 shows large-image loading. Any other value, such as the 7 set before the thumbnail load,
 * shows nothing. Callers set it before each execute.
 */
int preTask=0;
/**
 * One AsyncTask class for every background job. A String key selects the work method, and that
 * method's returned String selects what happens back on the UI thread.
 */
private class Task extends AsyncTask<String, String, String>{

	@Override
	protected String doInBackground(String... params) {
		if(params[0].equals(TASK_LOAD_SHOPDETAIL))
			return getShopDetailInfo();
		else if(params[0].equals(TASK_USE_COUPON))
			return useCoupon();
		else if(params[0].equals("image"))
			return getShopImage();
		else if(params[0].equals("browes"))
			return browesCoupon();
		else if(params[0].equals(IMAGE))
			return getLargeImage();
		// An unknown key, and "browes" through browesCoupon, yield "" and so match no branch in
		// onPostExecute.
		return "";
	}
	
	@Override
	protected void onPostExecute(String result){
		super.onPostExecute(result);
		if(result.equals("shopdetail_fail")){
			//载入商家详细信息失败
			Message msg=Message.obtain();
			msg.what=RESULT_LOAD_SHOPDETAIL_FAIL;
			handler.sendMessage(msg);
		}else if(result.equals("shopdetail_success")){
			//载入商家详细信息成功
			Message msg=Message.obtain();
			msg.what=RESULT_LOAD_SHOPDETAIL_OK;
			handler.sendMessage(msg);
		}else if(result.equals("use_0")){
			Message msg=Message.obtain();
			msg.what=RESULT_USE_0;
			handler.sendMessage(msg);
		}else if(result.equals("use_1")){
			Message msg=Message.obtain();
			msg.what=RESULT_USE_1;
			handler.sendMessage(msg);
		}else if(result.equals("use_2")){
			Message msg=Message.obtain();
			msg.what=RESULT_USE_2;
			handler.sendMessage(msg);
		}else if(result.equals("image_ok")){
			try {
				if(couponImage!=null)
					couponImage.setImageDrawable(app.shopImage);
			} catch (Exception e) {
				
			}
		}else if(result.equals("large_fail")){
			//载入大图失败
			Message msg=Message.obtain();
			msg.what=RESULT_LOAD_IMAGE_FAIL;
			handler.sendMessage(msg);
		}else if(result.equals("large_ok")){
			Message msg=Message.obtain();
			msg.what=RESULT_LOAD_IMAGE_OK;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(preTask==0){
			Message msg=Message.obtain();
			msg.what=ALERT_LOADING;
			handler.sendMessage(msg);
		}
		if(preTask==6){
			Message msg=Message.obtain();
			msg.what=ALERT_CHECK;
			handler.sendMessage(msg);
		}
		if(preTask==44){
			Message msg=Message.obtain();
			msg.what=ALERT_IMAGE;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
}

	/**
	 * Holds the last task started from a click or a confirm dialog, so the dialog key listener can
	 * cancel it. The thumbnail load in setCouponInfo is not stored here.
	 */
	public Task task;
public void onCreate(Bundle savedInstanceState) {        
    super.onCreate(savedInstanceState);
    coupon=new Coupon();
    app=(ContextApplication) getApplication();
    // The fresh Coupon from the line above is replaced at once by the application's static coupon,
    // which must already be set before this activity starts.
    coupon=ContextApplication.coupon;
    
   	// The custom title feature has to be requested before setContentView. The title layout is
   	// applied only after the content view is set.
   	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
   	
   	// A ty of 3 uses the dianshangcoupon layout and the initView1 and setCouponInfo1 pair. Those
   	// skip the address, call, share and map widgets.
   	if(coupon.getTy()==3){
	    setContentView(R.layout.dianshangcoupon);
	   	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
	    initView1();
   	}else{
   		setContentView(R.layout.paycoupon);
   		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
   		initView();
   	}
   	LinearLayout d=(LinearLayout) findViewById(R.id.coupon_page);
   	d.setOnClickListener(this);
   	
   	if(coupon.getTy()==3)
   		setCouponInfo1();
   	else
   		setCouponInfo();
}

/**
 * Binds the full paycoupon layout, including the call, map and share buttons. The tab matching
 * app.prePage is highlighted, and prePage 2 also reveals the coupon code fields.
 */
public void initView(){
	((TextView)findViewById(R.id.title)).setText("优惠券信息");
	
    back=(Button)findViewById(R.id.back);
    back.setVisibility(View.VISIBLE);
    back.setOnClickListener(this);
    
    couponName=(TextView)findViewById(R.id.couponname);
    shopName=(TextView)findViewById(R.id.shopname);
    couponDes=(TextView)findViewById(R.id.coupon_detail);
    couponEndTime=(TextView)findViewById(R.id.coupon_end_time);
    couponAddress=(TextView)findViewById(R.id.shopadd);
    couponImage=(ImageView)findViewById(R.id.coupon_image);
    couponCode=(TextView)findViewById(R.id.coupon_code);
    couponCc=(TextView)findViewById(R.id.coupon_cc);
    price=(TextView)findViewById(R.id.price);
    
    get=(Button)findViewById(R.id.coupon_get);
    call=(Button)findViewById(R.id.coupon_call);
    share=(Button)findViewById(R.id.coupon_share);
    map=(Button)findViewById(R.id.coupon_map);
    
    get.setOnClickListener(this);
    call.setOnClickListener(this);
    map.setOnClickListener(this);
    couponImage.setOnClickListener(this);
    
    
    tabAround=(ImageButton)findViewById(R.id.coupon_around);
    tabMycoupon=(ImageButton)findViewById(R.id.coupon_mycoupon);
    tabCard=(ImageButton)findViewById(R.id.coupon_card);
    tabOther=(ImageButton)findViewById(R.id.coupon_other);
    tabSet=(ImageButton)findViewById(R.id.coupon_set);
    switch(app.prePage){
		case 1:
			tabAround.setSelected(true);
			break;
		case 2:
			tabMycoupon.setSelected(true);
			couponCode.setVisibility(View.VISIBLE);
			couponCc.setVisibility(View.VISIBLE);
			break;
		case 4:
			tabOther.setSelected(true);
			break;
		}
    tabAround.setOnClickListener(this);
    tabMycoupon.setOnClickListener(this);
    tabCard.setOnClickListener(this);
    tabOther.setOnClickListener(this);
    tabSet.setOnClickListener(this);
    // The shared progress dialog cannot be cancelled by touch. Its key listener hides it on back
    // and cancels the stored task.
    mypDialog=new ProgressDialog(this);
    mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    mypDialog.setMessage("正在定位...");
    mypDialog.setIndeterminate(false);
    mypDialog.setCancelable(false);
    mypDialog.setOnKeyListener(new DialogOnKeyListener());
}

/**
 * Same binding as initView, but without couponAddress, call, share and map, which stay null for
 * this layout.
 */
public void initView1(){
	((TextView)findViewById(R.id.title)).setText("优惠券信息");
	
    back=(Button)findViewById(R.id.back);
    back.setVisibility(View.VISIBLE);
    back.setOnClickListener(this);
    
    couponName=(TextView)findViewById(R.id.couponname);
    shopName=(TextView)findViewById(R.id.shopname);
    couponDes=(TextView)findViewById(R.id.coupon_detail);
    couponEndTime=(TextView)findViewById(R.id.coupon_end_time);
    couponImage=(ImageView)findViewById(R.id.coupon_image);
    couponCode=(TextView)findViewById(R.id.coupon_code);
    couponCc=(TextView)findViewById(R.id.coupon_cc);
    price=(TextView)findViewById(R.id.price);
    
    get=(Button)findViewById(R.id.coupon_get);
    get.setOnClickListener(this);
    couponImage.setOnClickListener(this);
    
    tabAround=(ImageButton)findViewById(R.id.coupon_around);
    tabMycoupon=(ImageButton)findViewById(R.id.coupon_mycoupon);
    tabCard=(ImageButton)findViewById(R.id.coupon_card);
    tabOther=(ImageButton)findViewById(R.id.coupon_other);
    tabSet=(ImageButton)findViewById(R.id.coupon_set);
    switch(app.prePage){
		case 1:
			tabAround.setSelected(true);
			break;
		case 2:
			tabMycoupon.setSelected(true);
			couponCode.setVisibility(View.VISIBLE);
			couponCc.setVisibility(View.VISIBLE);
			break;
		case 4:
			tabOther.setSelected(true);
			break;
		}
    tabAround.setOnClickListener(this);
    tabMycoupon.setOnClickListener(this);
    tabCard.setOnClickListener(this);
    tabOther.setOnClickListener(this);
    tabSet.setOnClickListener(this);
    mypDialog=new ProgressDialog(this);
    mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    mypDialog.setMessage("正在定位...");
    mypDialog.setIndeterminate(false);
    mypDialog.setCancelable(false);
    mypDialog.setOnKeyListener(new DialogOnKeyListener());
}

@Override
protected void onResume() {
	super.onResume();
	try{
    	   coupon=ContextApplication.coupon;
	    }catch(Exception e){}
}

/**
 * Fills the views and chooses the button mode. A missing "frompage" extra throws inside the inner
 * try, so canDelete keeps its prior value. Any other exception ends the outer try silently, and
 * the later steps are skipped.
 */
public void setCouponInfo(){
	try{
		shopId=coupon.getShopId()+"";
        try{
	     	String fromPage=getIntent().getStringExtra("frompage");
	     	if(fromPage.equals("shopactivity"))
	     		canDelete=false;
	     	else if(fromPage.equals("mycouponactivity"))
	     		canDelete=true;
	    }catch(Exception e){}
	    
        //初始化数据
        if(coupon!=null){
        		// Coupons of type "2" hide the share button. For other types it is shown and given
        		// this listener.
        		if(coupon.getType().equals("2"))
        				share.setVisibility(View.GONE);
        		else{
		       		 share.setVisibility(View.VISIBLE);
		       	 	share.setOnClickListener(this);
        		}
        		couponName.setText(coupon.getName());
        		couponName.setSelected(true);
        		couponDes.setText(coupon.getDetail());
        		price.setText("￥ "+coupon.getPrice());
  			   	shopName.setText(coupon.getShopName());
  			   	couponAddress.setText(coupon.getShopAdress());
  			   	if(app.prePage==2){
  			   		couponCode.setText(coupon.getUniqueCode());
  			   	}
  			   	try{
  			   		couponEndTime.setText(coupon.getUseEndTimeShow());
  			   	}catch(Exception e){}
  			   	
  			   	int state=isSaveCoupon();
  			   	// Shop view: a remaining count of 0 or below, for example "0", marks the button
  			   	// sold out and unclickable, otherwise it becomes a purchase button with payState
  			   	// -1. My-coupons view: saved state 1 gives delete mode. Saved state 0 gives use
  			   	// mode, or marks the coupon used at once when getDueData is 0 or below. A state of
  			   	// -1 leaves the button as laid out.
  			   	if(canDelete==false){
  			   		if(Integer.parseInt(coupon.getRemaindNum())<=0){
  			   			get.setText("已售完");
  			   			get.setTextColor(0xFF636363);
  			   			get.setBackgroundResource(R.drawable.yilingqu);
  			   			get.setClickable(false);
  			   		}else{
  			   			get.setText(" 抢 购 ");
  			   			payState=-1;
  			   		}
  			   	}else
  			   	{
  			   	if(state==1){	//已购买
  			   		get.setText(" 删 除 ");
  			   		payState=1;
  			   	}else if(state==0){
  			   		if(coupon.getDueData()<=0){
  			   			changePayCouponState();
  			   		}else{
  			   			get.setText(" 使 用 ");
  			   			payState=0;
  			   		}
  			   	}
  			   	}
  			   	
  			   	// A cached shop image is reused and also shared for posting. Otherwise the
  			   	// thumbnail is fetched with preTask 7, so no progress dialog appears.
  			   	if(app.shopImage!=null){
  			   		couponImage.setImageDrawable(app.shopImage);
  			   		app.shareImage=app.shopImage;
  			   	}else{
  			   		this.preTask=7;
  			   		new Task().execute(new String[]{"image"});
  			   	}
  			   	// An empty telephone string disables and greys the call button.
  			   	if(coupon.getTelephone().equals("")){
  			   		call.setClickable(false);
  			   		call.setTextColor(0xFF636363);
  			   		call.setBackgroundResource(R.drawable.bt_tel1);
  			   	}
  			   		
  			   	// The coordinate string is also stored globally. One shorter than four characters
  			   	// disables the map button.
  			   	ContextApplication.map_ll=coupon.getLl();
  			   	if(ContextApplication.map_ll.length()<4){
  			   		map.setClickable(false);
  			   		map.setTextColor(0xFF636363);
  			   		map.setBackgroundResource(R.drawable.bt_map1);
  			   	}
        }
	}catch(Exception e){}
}

/**
 * Mirror of setCouponInfo for the ty 3 layout, without the share, telephone and map handling.
 */
public void setCouponInfo1(){
	try{
		shopId=coupon.getShopId()+"";
        try{
	     	String fromPage=getIntent().getStringExtra("frompage");
	     	if(fromPage.equals("shopactivity"))
	     		canDelete=false;
	     	else if(fromPage.equals("mycouponactivity"))
	     		canDelete=true;
	    }catch(Exception e){}
	    
        //初始化数据
        if(coupon!=null){
        		couponName.setText(coupon.getName());
        		couponName.setSelected(true);
        		couponDes.setText(coupon.getDetail());
        		price.setText("￥ "+coupon.getPrice());
  			   	shopName.setText(coupon.getShopName());
  			   	if(app.prePage==2){
  			   		couponCode.setText(coupon.getUniqueCode());
  			   	}
  			   	try{
  			   		couponEndTime.setText(coupon.getUseEndTimeShow());
  			   	}catch(Exception e){}
  			   	
  			   	int state=isSaveCoupon();
  			   	if(canDelete==false){
  			   		if(Integer.parseInt(coupon.getRemaindNum())<=0){
  			   			get.setText("已售完");
  			   			get.setTextColor(0xFF636363);
  			   			get.setBackgroundResource(R.drawable.yilingqu);
  			   			get.setClickable(false);
  			   		}else{
  			   			get.setText(" 抢 购 ");
  			   			payState=-1;
  			   		}
  			   	}else
  			   	{
  			   	if(state==1){	//已购买
  			   		get.setText(" 删 除 ");
  			   		payState=1;
  			   	}else if(state==0){
  			   		if(coupon.getDueData()<=0){
  			   			changePayCouponState();
  			   		}else{
  			   			get.setText(" 使 用 ");
  			   			payState=0;
  			   		}
  			   	}
  			   	}
  			   	
  			   	if(app.shopImage!=null){
  			   		couponImage.setImageDrawable(app.shopImage);
  			   		app.shareImage=app.shopImage;
  			   	}else{
  			   		this.preTask=7;
  			   		new Task().execute(new String[]{"image"});
  			   	}
  			   		
  			   	
        }
	}catch(Exception e){}
}

/**
 * Shows the image that getLargeImage stored in large in a full-screen focusable popup centred on
 * the coupon page. Any failure, including a missing image, is swallowed.
 */
private void openLargerImage(){
	try {
		View menuView=(ViewGroup) ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.largeimage, null,true);
		ImageView image=(ImageView) menuView.findViewById(R.id.image);
		image.setImageDrawable(large);
	    
		PopupWindow popupWindow=new PopupWindow(menuView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT,true);
		// The popup gets a background drawable so it can be dismissed by a touch outside it or by
		// the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//设置动画效果	 需要style文件夹下写相应动画效果实现	
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation((View) findViewById(R.id.coupon_page), Gravity.CENTER, 0, 0);
		//刷新状态
		popupWindow.update();
	} catch (Exception e) {}
}

/**
 * Clears the cached shop image so the next page loads its own. It starts ShopActivity with request
 * code 1, whose exit result onActivityResult passes back up the stack.
 */
public void changeToShopActivity(){
	try{
		app.shopImage=null;
		app.setAroundIndex(1);
		Intent intent=new Intent();
		intent.setClass(PayCouponActivity.this, ShopActivity.class);
		startActivityForResult(intent, 1);
		
	}catch(Exception e){
		 new AlertDialog.Builder(PayCouponActivity.this)
		   	 .setTitle("对不起")
		   	 .setMessage("无法获取该商店详细信息！")
		   	 .setPositiveButton("确定", null)
		   	 .show();
	}
}

SharePopuDialog dialog;	
public void onClick(View v) {
	// The "exit" extra is built for every click, but only the tab branches return it, as RESULT_OK
	// (-1), so that the activity which launched this one can close too.
	Bundle bd=new Bundle();
	bd.putString("state", "exit");
	Intent it=new Intent();
	it.putExtras(bd);
	switch(v.getId()){
	    case R.id.back:
		    finish();
		    break;
	    case R.id.coupon_around:
	    	// Tapping the tab this page was opened from (prePage 1, 2 or 4) does nothing. The card
	    	// and set tabs have no such check.
	    	if(app.prePage==1)
	    		break;
	    	MainActivity.tabhost.setCurrentTab(0);
	    	setResult(-1,it);
	    	finish();
	    	break;
	    case R.id.coupon_mycoupon:
	    	if(app.prePage==2)
	    		break;
	    	MainActivity.tabhost.setCurrentTab(1);
	    	setResult(-1,it);
	    	finish();
	    	break;
	    case R.id.coupon_card:
	    	MainActivity.tabhost.setCurrentTab(2);
	    	setResult(-1,it);
	    	finish();
	    	break;
	    case R.id.coupon_other:
	    	if(app.prePage==4)
	    		break;
	    	MainActivity.tabhost.setCurrentTab(3);
	    	setResult(-1,it);
	    	finish();
	    	break;
	    case R.id.coupon_set:
	    	MainActivity.tabhost.setCurrentTab(4);
	    	setResult(-1,it);
	    	finish();
	    	break;
	    case R.id.coupon_image:
	    	// A tap on the thumbnail loads the large image with preTask 44, so the large-image
	    	// dialog shows. The large_ok result then opens the popup through the handler.
	    	preTask=44;
	    	task=new Task();
	    	task.execute(new String[]{IMAGE});
	    	break;
	    case R.id.coupon_get:
	    	operateCoupon();
	    	break;
	    case R.id.coupon_call:
	    	call();
	    	break;
	    case R.id.coupon_map:
	    	Commen.map(PayCouponActivity.this,coupon.getShopName());
			break;
		case R.id.coupon_share:
			try{
				String content=coupon.getDetail();
		    	dialog=SharePopuDialog.getInstance(this,this,content,coupon,SharePopuDialog.COUPON_PAGE);
		   		// When an active bound user exists, its type, token and secret go straight to the
		   		// share editor. Otherwise the user first chooses where to share.
		   		if(ContextApplication.isUserActivity&&ContextApplication.bindUser!=null){
		   			dialog.init(ContextApplication.bindUser.getEutype(), ContextApplication.bindUser.getToken(), ContextApplication.bindUser.getTokenSecret());
		   			dialog.editDialog();
		   		}else
		   			dialog.shareSelectDialog(); 
			}catch(Exception e){}
	    	break;
	}
}

Drawable large=null;

/**
 * Dispatches on payState: 1 asks to delete, -1 starts a purchase, and anything else (0) asks to
 * confirm use and then runs TASK_USE_COUPON. A remaining count of exactly "0" blocks all three,
 * unless the coupon was opened from My coupons (canDelete).
 */
public void operateCoupon(){
	try{
		// The table is ensured before any branch. dh is closed at the end of the try, but an
		// exception before that skips the close and shows the failure dialog.
		CouponDB dh=new CouponDB(PayCouponActivity.this,"Taltato", 1);
		dh.openWrite();
		//如果表MyCoupon不存在就创建该表
		if(!dh.isTableExits(CouponDB.TABLE_MYCOUPON)){
			dh.createTable();
		}
		if(coupon!=null){
			if(canDelete||!coupon.getRemaindNum().equals("0")){
			    if(payState==1){
			    	new AlertDialog.Builder(PayCouponActivity.this)
					   	 .setTitle("提示")
					   	 .setMessage("确定删除吗？")
					   	 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									try{
										
										// Confirmed delete. It updates the latest-ID list, asks
										// the server to delete, removes the local record, and
										// gives back one unit of stock: a remaining count of "5"
										// becomes "6". It then flags My coupons for refresh,
										// removes the cached image file and closes the page. A
										// failure at any step stops the remaining steps silently.
										Commen.changeLastestCouponID(app, 0, coupon.getId());
										//服务器端操作
										Commen.deleteCoupon(coupon.getId()+"", coupon.getUserType(), coupon.getUserID(), coupon.getUniqueCode());
										//数据库操作
										CouponDB dh=new CouponDB(PayCouponActivity.this, "Taltato", 1);
										dh.openWrite();
										dh.deleteRecords(coupon.getId(),coupon.getUniqueCode());
										coupon.setRemaind_num(Integer.parseInt(coupon.getRemaindNum())+1+"");
										dh.close();
										ContextApplication.isNeedRefreshMyCoupon=true;
										deleteCouponImage();
										finish();
									}catch(Exception e){}
								}
							})
					   	 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									
								}
							})
					   	 .show();
			    }else if(payState==-1){
			    	toBuy();
			    }else{
			    	new AlertDialog.Builder(PayCouponActivity.this)
				   	 .setTitle("提示")
				   	 .setMessage("请在消费时出示该券，并由商家进行操作，点击“确定”后，该优惠券将就此失效。您确定使用吗？")
				   	 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								
								  // preTask 6 makes the validity-check dialog appear. useCoupon's
								  // result then reaches the handler as RESULT_USE_0, 1 or 2.
								  preTask=6;
								  task=new Task();
					   			  task.execute(new String[]{TASK_USE_COUPON});
							}
						})
				   	 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								
							}
						})
				   	 .show();
			    }
			  
		    }else{	//优惠券已被领取完
		    	 new AlertDialog.Builder(PayCouponActivity.this)
		    	  	 .setTitle("提示")
		    		 .setMessage("该优惠券已被领取空。")
		    		 .setPositiveButton("确定", null)
		    		 .show();
		    }
		}
	    dh.close();
	}catch(Exception e){
		new AlertDialog.Builder(PayCouponActivity.this)
   	 .setTitle("提示")
   	 .setMessage("领取优惠券失败。")
   	 .setPositiveButton("确定", null)
   	 .show();
	}
}



/**
 * Opens the order page with request code 7. Its "ok" result is handled in onActivityResult.
 */
public void toBuy() {
	try {
		Intent intent = new Intent(this,PlaceOrder.class);
		startActivityForResult(intent, 7);
	}catch(Exception e){}
}

/**
 * Stores the coupon locally as a one-item list. In delete mode the button reads delete, otherwise
 * it is greyed as bought and made unclickable. Last, the coupon image is saved.
 */
public void saveCoupon(){
	try{
		CouponList couponlist=new CouponList();
		couponlist.addItem(coupon);
		DabaseOperateUtils.insertCoupon(PayCouponActivity.this, couponlist);	//更新本地数据库
		if(canDelete)
			get.setText(" 删 除 ");
		else{
			get.setText("已购买");
			get.setBackgroundResource(R.drawable.yilingqu);
	  		get.setTextColor(0xFF636363);
	  		get.setClickable(false);
		}
		DabaseOperateUtils.saveCouponImage(coupon, PayCouponActivity.this);
	}catch(Exception e){}
	
}

/**
 * Runs only when the image name is longer than 12 characters and a shop image is cached. It drops
 * the first 7 and last 4 characters of the name and deletes that file under taltato/ on external
 * storage if the storage is mounted.
 */
public void deleteCouponImage(){
	try {
		if(coupon.getImage_url().length()>12&&app.shopImage!=null){
			String fileNameString=coupon.getImage_url().substring(7,coupon.getImage_url().length()-4);
//    这里设置文件的路径，没有存跟目录，直接确定SD卡就可以
//  Environment.getExternalStorageDirectory()得到的是SD卡存储的路径
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(Environment.getExternalStorageDirectory(), "taltato/"+fileNameString);
				if(file.exists())
					file.delete();
			}
		}
	} catch (Exception e) {
		
	}
}

/**
 * Returns the value of isPaySaveRecord for this coupon's id and unique code, which setCouponInfo
 * reads as 1 = saved, 0 = unused. It returns -1 when the coupon is null or any database step
 * throws.
 */
public int isSaveCoupon(){
	try{
		CouponDB dh=new CouponDB(PayCouponActivity.this,"Taltato", 1);
		dh.openWrite();
		//如果表MyCoupon不存在就创建该表
		if(!dh.isTableExits(CouponDB.TABLE_MYCOUPON)){
			dh.createTable();
		}
		if(coupon!=null){
			int saved=dh.isPaySaveRecord(coupon.getId(), coupon.getUniqueCode());
			dh.close();
			return saved;
		}
		dh.close();
	}catch(Exception e){
	}
	return -1;
}

/**
 * Works only when the user is active and the ID list has been fetched. Type 0 copies every entry
 * not equal to the ID into an array one shorter: ["3","8","9"] minus 8 gives ["3","9"]. Type 1
 * appends the ID. Any other type, or a thrown exception, leaves app.lastestCouponID as it was,
 * because it is replaced only after temp is built.
 */
public void changeLastestCouponID(int changeType,int couponID){
	try{
		String[] temp=null;
		if(ContextApplication.isUserActivity&&app.isGetMyCouponIDList){
			int i;
			if(changeType==0){		//删除
				int index=0;
				temp=new String[app.lastestCouponID.length-1];
				for(i=0;i<app.lastestCouponID.length;i++){
					if(!app.lastestCouponID[i].equals(couponID+"")){
						temp[index]=app.lastestCouponID[i];
						index++;
					}
				}
			}else if(changeType==1){	//添加
				int index=0;
				temp=new String[app.lastestCouponID.length+1];
				for(i=0;i<app.lastestCouponID.length;i++){
					temp[index]=app.lastestCouponID[i];
					index++;
				}
				temp[index]=couponID+"";
			}
			app.lastestCouponID=new String[temp.length];
			for(i=0;i<temp.length;i++)
				app.lastestCouponID[i]=temp[i];
		}
		
	}catch(Exception e){}
}

/**
 * Opens the SMS composer with the shop name, coupon name and validity period as its body, using
 * request code 3.
 */
public void sendToOther(){
	Intent it=new Intent("android.intent.action.VIEW");
	it.putExtra("sms_body", "["+coupon.getShopName()+"] "+coupon.getName()+"。"+coupon.getUseStartTimeShow()+"至"+coupon.getUseEndTimeShow()+"有效。  请到【惠享券www.shopdeals.example】下载使用");
	it.setType("vnd.android-dir/mms-sms");
	startActivityForResult(it, 3);
}

public void call(){
	try {
		// A VIEW intent on a tel: URI opens the dialer with the number filled in rather than
		// placing the call.
		Uri uri=Uri.parse("tel:"+coupon.getTelephone());
		Intent it=new Intent("android.intent.action.VIEW",uri);
		startActivity(it);
	} catch (Exception e) {
		
	}
}

public boolean onKeyDown(int keyCode, KeyEvent event) {
	return super.onKeyDown(keyCode, event);
}

@Override
protected void onDestroy() {
	// The progress dialog is dismissed before destruction so its window is not left attached to a
	// finished activity.
	if(mypDialog!=null){
		mypDialog.dismiss();
	}
	super.onDestroy();
}

protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Request 1 (ShopActivity): an OK result carrying state "exit" is passed on as this activity's
	// own exit result, so the whole chain closes. A null data intent is absorbed by the catch.
	if(requestCode==1){
		if(resultCode!=-1)
			return;
		try{
			if(data.getStringExtra("state").equals("exit")){
				Bundle bd=new Bundle();
				bd.putString("state", "exit");
				Intent it=new Intent();
				it.putExtras(bd);
				setResult(-1,it);
				finish();
			}
		}catch(Exception e){}
	}
	
	// Request 7 (order page): only non-ty-3 coupons with an OK "ok" result are saved and switched
	// to use mode.
	if(requestCode==7){
		if(resultCode!=-1)
			return;
		
		try{
			if(coupon.getTy()!=3){
			if(data.getStringExtra("state").equals("ok")){
				// Saved as one of my coupons (delete mode), then switched to use mode.
				canDelete=true;
				saveCoupon();
				payState=0;
  		   		get.setText(" 使 用 ");
			}
			}
		}catch(Exception e){}
	}
	
	// Request 5: the "param" extra is exchanged for session data, and the session key is stored as
	// both name and password and as the static share token. Any failure, including a non-200 reply
	// that leaves renrenData null, ends in the failure toast.
	if(requestCode==5&&resultCode==-1){
		try{
			RenrenData renrenData=null;
			String token=data.getStringExtra("param");
			if(data.getStringExtra("state").equals("ok")){
				HttpConnectApi httpConnect=HttpConnectApi.getInstance();
				try{
					HttpResponse response=httpConnect.getRenren(token);
					if(response.getStatusLine().getStatusCode()==200){
						JsonParser jsonParser=JsonParser.getInstance();
						renrenData=jsonParser.getRenrenData(response);
					}
					dialog.saveUserInfo(SharePopuDialog.SHARE_RENREN, renrenData.getSession_key(), renrenData.getSession_key(),"" ,"");
			    	dialog.editDialog();
			    	SharePopuDialog.token=renrenData.getSession_key();
					Toast.makeText(PayCouponActivity.this, "人人网认证成功，您可以将优惠信息分享到人人网了。", Toast.LENGTH_LONG).show();
				}catch(Exception e){
					Toast.makeText(PayCouponActivity.this, "人人网认证失败。", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(PayCouponActivity.this, "人人网认证失败。", Toast.LENGTH_LONG).show();
			}
		}catch(Exception e){}
	}
}

/**
 * Ensures the account table exists and inserts one row with the given credentials and a final flag
 * of 1. Errors are swallowed.
 */
public void saveUserInfo(int type,String name,String password,String token,String tokensecret){
	try{
		AccountInfoDB dh=new AccountInfoDB(PayCouponActivity.this,"Taltato", 1);
		dh.openWrite();
		//如果表account不存在就创建该表
		if(!dh.isTableExits(AccountInfoDB.TABLE_ACCOUNT)){
			dh.createTable();
		}
		dh.insertItem(type,name,password,token,tokensecret, 1);
		dh.close();
	}catch(Exception e){}
}

/**
 * Starts as "use_0", so a network error, a non-200 status or an unknown state code all report the
 * coupon as unusable. Server states 0, 1 and 2 map to the matching handler codes.
 */
public String useCoupon(){
	String result="use_0";
	httpConnect=HttpConnectApi.getInstance();
	try{
		HttpResponse response=httpConnect.useCoupon(coupon.getUniqueCode(), coupon.getId());
		if(response.getStatusLine().getStatusCode()==200){
			JsonParser jsonParser=JsonParser.getInstance();
			int state=jsonParser.getUseCoupon(response);
			if(state==0)
				result="use_0";
			else if(state==1)
				result="use_1";
			else if(state==2)
				result="use_2";
		}
	}catch(Exception e){}
	return result;
}

/**
 * The button switches to delete mode before any database work, so the screen changes even if the
 * update below throws. The coupon is then stored with use state 1.
 */
public void changePayCouponState(){
	try{
			payState=1;
  			get.setText(" 删 除 ");
  			
  		CouponDB dh=new CouponDB(PayCouponActivity.this,"Taltato", 1);
		dh.openWrite();
		//如果表MyCoupon不存在就创建该表
		if(!dh.isTableExits(CouponDB.TABLE_MYCOUPON)){
			dh.createTable();
		}
		coupon.setUseState(1);
		dh.updateItem(coupon);
		dh.close();
	}catch(Exception e){
  		
  }
}

/**
 * Reports a view of this coupon to the server. The response is ignored, and the empty return makes
 * onPostExecute do nothing.
 */
public String browesCoupon(){
	httpConnect=HttpConnectApi.getInstance();
	try{
		httpConnect.browseCoupon(PayCouponActivity.this, coupon.getId()+"", coupon.getType(), coupon.getShopId()+"", app.updataInfo.getClientCode(),app.updataInfo.getClientVersion());
	}catch(Exception e){}
	return "";
}

/**
 * Requests details for shopId, which must parse as an integer for the parser call. Only a 200
 * reply whose parsed state is "1" is stored globally, with the coupon's shop image URL copied in,
 * and yields "shopdetail_success". Every other path returns the fail string.
 */
public String getShopDetailInfo(){
	String result="shopdetail_fail";
	  	httpConnect=HttpConnectApi.getInstance();
	  	
      	ShopDetail shopDetail=new ShopDetail();
     	try{
     		HttpResponse response=httpConnect.getShopDetail(PayCouponActivity.this, shopId, app.updataInfo.getClientCode(),app.updataInfo.getClientVersion());
     		if(response.getStatusLine().getStatusCode()==200){
     			JsonParser jsonParser=JsonParser.getInstance();
     			shopDetail=jsonParser.getshopdetail(response, Integer.parseInt(shopId), coupon.getDistance(), coupon.getShopIma());
     			if(shopDetail.getState().equals("1")){
     				ContextApplication.shopDetail=shopDetail;
     				ContextApplication.shopDetail.setImage_url(coupon.getShopIma());
     				result="shopdetail_success";
     			}else
     				result="shopdetail_fail";
     		}else
     				result="shopdetail_fail";
     	}catch(Exception e){}
  	
	return result;
}

/**
 * Needs an image name of at least 3 characters. On success the drawable becomes both the cached
 * shop image and the share image, and "image_ok" makes onPostExecute place it in the view. A
 * download or decode error leaves d null and yields "image_fail".
 */
public String getShopImage(){
	String result="image_fail";
	try {
			if(coupon.getImage_url().length()>=3){
				String imageUrl="http://img1.shopdeals.example/upload/image/coupon/mobile/"+coupon.getImage_url();
				InputStream i=null;
				Drawable d=null;
				try{
					URL  m=new URL(imageUrl);
					i=(InputStream) m.getContent();
					d=Drawable.createFromStream(i, "src");
				}catch(Exception e){
					e.printStackTrace();
				}
				if(d==null){
					if(i!=null) i.close();
					result="image_fail";
				}else{
					app.shopImage=d;
					app.shareImage=d;
					i.close();
					result="image_ok";
				}
			}
		} catch (Exception e) {}
	return result;
}



/**
 * Same flow as getShopImage but from the web-size image path, storing the result in large for
 * openLargerImage rather than in the application cache.
 */
public String getLargeImage(){
	String result="large_fail";
	try {
			if(coupon.getImage_url().length()>=3){
				String imageUrl="http://img1.shopdeals.example/upload/image/coupon/web/"+coupon.getImage_url();
				InputStream i=null;
				Drawable d=null;
				try{
					URL  m=new URL(imageUrl);
					i=(InputStream) m.getContent();
					d=Drawable.createFromStream(i, "src");
				}catch(Exception e){
					e.printStackTrace();
				}
				if(d==null){
					if(i!=null) i.close();
					result="large_fail";
				}else{
					large=d;
					i.close();
					result="large_ok";
				}
			}
		} catch (Exception e) {}
	return result;
}

/**
 * Returns true for every key, so the progress dialog consumes all key presses. Back hides it and
 * cancels the stored task if it is running. When no task is stored, the exception is caught and
 * only the hide takes effect.
 */
public class DialogOnKeyListener implements DialogInterface.OnKeyListener{

	public boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			try{
				mypDialog.hide();
				if(task.getStatus()==AsyncTask.Status.RUNNING)
					task.cancel(true);
		    }catch(Exception e){}
		}
		return true;
	}
	
}
}
