/*
 * Shows a list of shops for the current channel, built from the application-wide shop location
 * list, with tab buttons that send the user back to a tab of the main tab host. Tapping a row
 * stores its image URL and shop ID in fields, then runs an AsyncTask that fetches the shop detail
 * over HTTP on a worker thread and parses it into ContextApplication.shopDetail. The task reports
 * success or failure to a main-looper Handler, which drives one shared progress dialog and, on
 * success, opens ShopActivity for result with request code 1. When that activity returns an "exit"
 * state, this activity passes the same result to its own caller and finishes.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.shop.ShopActivity;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.adapter.viewadapter.mlistAdapter;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class MarketListActivity extends Activity implements View.OnClickListener
,AbsListView.OnScrollListener,AdapterView.OnItemSelectedListener {
	/**
	 * Set in onCreate from getApplication(); the methods below read and write its prePage,
	 * shopImage, ImageLoadedFlag and updataInfo.
	 */
	ContextApplication app;
	Button back;
	/**
	 * Replaced on every row tap, so the dialog key listener can only cancel the most recent task.
	 */
	public Task task;
	private HttpConnectApi httpConnect;
	private ListView shopList;
	public ArrayList<ListContent> contentList = new ArrayList<ListContent>();
	private mlistAdapter listAdapter;	
	private TextView tv;
	private ProgressDialog mypDialog;
	private ImageButton tabAround;
	private ImageButton tabMycoupon;
	private ImageButton tabCard;
	private ImageButton tabOther;
	private ImageButton tabSet;
	int preTask=0;//0：此前无任务 1：当前定位任务 2：上一次是item选择任务
	/**
	 * imageUrl and shopID are written by the click listener on the UI thread and read later by
	 * getShopDetailInfo on the worker thread.
	 */
	String imageUrl="";
	private int prePosition;
	private View preView=null;
	private static final int ALERT_POSITIONING = 1;
	private static final int ALERT_LOADING = 2;
	private static final String TASK_LOAD_SHOPDETAIL = "loadshopdetail";
	private static final int RESULT_LOAD_SHOPDETAIL_OK = 16;
	private static final int RESULT_LOAD_SHOPDETAIL_FAIL = 17;
	private String shopID="";
	/**
	 * Clears app.shopImage first so a drawable from an earlier tap never carries over. It reuses
	 * the row's drawable only when ImageLoadedFlag marks that position as 1, then sets preTask to
	 * 2 so onPreExecute shows the loading dialog.
	 */
	public AdapterView.OnItemClickListener fileViewClickListener=new AdapterView.OnItemClickListener(){
	    @Override
	    public void onItemClick(AdapterView<?> parentView, 
	            View childView, int position, long id) { 
	    	try{
	    	imageUrl = "";
	    	ImageView cache = (ImageView)childView.findViewById(R.id.image);
	    	app.shopImage = null;
	    	preView = childView;
	    	prePosition = position;
	    	changeListViewApperence(true,childView);
	        ListContent content = (ListContent)parentView.getItemAtPosition(position);
	        if(content !=null){
                imageUrl = content.getImageUrl();
                shopID = content.getId();
                app.prePage=3;
                try{
                	// ImageLoadedFlag is indexed by list position; the inner catch lets the tap go
                	// on without a cached image if the index is out of range.
                	if(app.ImageLoadedFlag!=null){
		                if(app.ImageLoadedFlag[position]==1){
		                	app.shopImage = cache.getDrawable();
		                }
                	}
                }catch(Exception e){}
                preTask=2;
	        	// A new Task is created each time because an AsyncTask instance can be executed
	        	// only once.
	        	task = new Task();
	        	task.execute(TASK_LOAD_SHOPDETAIL);
	        }
	    	}catch(Exception e){}
	    }
	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout is set
		// with setFeatureInt afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.channellist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		// initListView must run before getShopList because the adapter is attached to shopList; an
		// exception at any step leaves the screen only partly set up.
		try{
			app = (ContextApplication) getApplication();
			initView();
			initListView();
			initDialog();
			getShopList();
		}catch(Exception e){
		}
	}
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
		// Marks the third tab (tab host index 2) as the current one.
		tabCard.setSelected(true);
		tabAround.setOnClickListener(this);
		tabMycoupon.setOnClickListener(this);
		tabCard.setOnClickListener(this);
		tabOther.setOnClickListener(this);
		tabSet.setOnClickListener(this);
	}
	public void initListView(){
		shopList = (ListView) findViewById(R.id.channellist);
		shopList.setItemsCanFocus(true);
		shopList.setHeaderDividersEnabled(true);
		shopList.setOnScrollListener(this);
		shopList.setOnItemClickListener(fileViewClickListener);
		tv = (TextView) findViewById(R.id.around_no);
		tv.setVisibility(View.INVISIBLE);
	}
	public void initDialog(){
		// One dialog serves both the positioning and the loading messages; it is not cancelable,
		// so only DialogOnKeyListener or the handler closes it.
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在定位...");
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
		mypDialog.setOnKeyListener(
				new DialogOnKeyListener());
	}
	
    public void setTitle(){
    	TextView title = (TextView)findViewById(R.id.title);
    	// Channel types 1 to 4 pick the title text; any other value leaves the text from the title
    	// layout.
    	switch(ContextApplication.channelType){
	    	case 1:
	    		title.setText("快餐");
	    		break;
	    	case 2:
	    		title.setText("商场打折");
	    		break;
	    	case 3:
	    		title.setText("电商");
	    		break;
	    	case 4:
	    		title.setText("超市促销");
	    		break;
    	}
    	
    }
	
	public void getShopList(){
		// A null or empty list returns early, so the list gets no adapter and contentList keeps
		// its previous rows.
		if(ContextApplication.shopLocationList==null || 
				ContextApplication.shopLocationList.getCount()<=0){
			return;
		}
	        // Cleared first so that rebuilding does not duplicate rows.
	        contentList.clear();
	        for(int i = 0;i<ContextApplication.shopLocationList.getCount();i++){
		      ListContent content = new ListContent();
		      content.setId(ContextApplication.shopLocationList.getItem(i).getShopID()+"");
		      // Every row gets the same image URL, price "0.0" and shop type 0, and the shop
		      // address goes into the distance slot; the numeric shop ID becomes a string through
		      // +"".
		      content.setImageUrl(ContextApplication.imageUrl);
		      content.setTile(ContextApplication.shopLocationList.getItem(i).getName());
		      content.setDistance(ContextApplication.shopLocationList.getItem(i).getShopAddress());
		      content.setPrice("0.0");
		      content.setDistance(ContextApplication.shopLocationList.getItem(i).getShopAddress());
		      content.setShopType(0);
		      contentList.add(content); 
	        }
	    	listAdapter = new mlistAdapter(this,
	    			contentList,shopList,4,true);
	    	shopList.setAdapter(listAdapter);
	}
	
	@Override
	public void onClick(View v) {
		// The "exit" result intent is built for every click, and only the tab cases use it.
		Bundle bd  = new Bundle();
		bd.putString("state", "exit");
		Intent it = new Intent();
		it.putExtras(bd);
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.shop_around:
			try{
				// The around, coupon and other tabs switch only when prePage differs from their
				// page number (1, 2, 4); for example, with prePage 1, tapping around does nothing.
				// The card and set tabs always switch, and the catch covers a null static tabhost.
				if(app.prePage!=1){
					MainActivity.tabhost.setCurrentTab(0);
					setResult(RESULT_OK, it);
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
					finish();
				}
			}catch(Exception e){
				
			}
			break;
		case R.id.shop_card:
			try{
					MainActivity.tabhost.setCurrentTab(2);
					setResult(RESULT_OK, it);
					finish();
			}catch(Exception e){
				
			}
			break;
		case R.id.shop_other:
			try{
				if(app.prePage!=4){
					MainActivity.tabhost.setCurrentTab(3);
					setResult(RESULT_OK, it);
					finish();
				}
			}catch(Exception e){
				
			}
			break;
		case R.id.shop_set:
			try{
					MainActivity.tabhost.setCurrentTab(4);
					setResult(RESULT_OK, it);
					finish();
			}catch(Exception e){
				
			}
			break;
				
		}
	}	
	
    @Override  
    protected void onResume() { 
    	super.onResume();
    	try{
    		isFirstStart = false;
    	}catch(Exception e){}
    }  
    
    @Override
    protected void onDestroy() {
    	if(mypDialog!=null){
    		mypDialog.dismiss();
    	}
    	super.onDestroy();
    }
    
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
		boolean result = false;
	    // Back finishes without calling setResult, so the caller receives RESULT_CANCELED and not
	    // the "exit" state.
	    if(keyCode == KeyEvent.KEYCODE_BACK)  
	    {  
	    	finish();
	    	result = true;
	    } 
	    else  
	    {  
	    	result = super.onKeyDown(keyCode, event);  
	    }  
		return result;
	}  
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}	
	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	boolean isFirstStart = true;
    @Override  
    protected void onActivityResult(int requestCode,int resultCode,Intent data)  {  
    	try{
    		// Request code 1 matches changeToShopActivity. A result without a "state" extra throws
    		// inside the try and is ignored, while an "exit" state is passed up the chain
    		// unchanged.
    		if (requestCode==1 && resultCode==RESULT_OK&&data.getStringExtra("state").equals("exit")) {
    			Bundle bd  = new Bundle();
    			bd.putString("state", "exit");
    			Intent it = new Intent();
    			it.putExtras(bd);
    			setResult(RESULT_OK, it);
    			finish();
    		}
    	}catch(Exception e){}
    }  
    // Item highlighting is currently disabled
    public void changeListViewApperence(boolean change,View view){

    }	
   public class DialogOnKeyListener implements DialogInterface.OnKeyListener{
      	 @Override  
      	 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
      		    // Back hides the dialog and cancels a running task; returning true for every key
      		    // means the dialog never closes on a key by itself.
      		    if(keyCode == KeyEvent.KEYCODE_BACK)  
      		    {  
      		       
      		    	try{
	      		    	mypDialog.hide();
	   		    		// If no row was tapped yet, task is null and the catch absorbs the failure
	   		    		// after the dialog is hidden.
	   		    		if(task.getStatus()==AsyncTask.Status.RUNNING)  
	   		        	{  
	   		    			task.cancel(true);
	   		    			changeListViewApperence(false,preView);
	     		        }  
      		    	}catch(Exception e){}
      		    } 
      	      	return true;  
      	    }  		
   }
   
   /**
    * Bound to the main looper so dialog and navigation work runs on the UI thread.
    */
   private final Handler handler = new Handler(Looper.getMainLooper()) {
	   @Override
	   public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {
	          case ALERT_POSITIONING:
	        	  mypDialog.show();
	        	  break;
	          case ALERT_LOADING:
	        	  // This replaces the dialog text for good, so a later ALERT_POSITIONING shows the
	        	  // loading text too.
	        	  mypDialog.setMessage("数据载入中...");
	        	  mypDialog.show();
	        	  break;
	          case RESULT_LOAD_SHOPDETAIL_OK:
	        	  mypDialog.hide();
	        	  changeListViewApperence(false,null);
	        	  changeToShopActivity();
	        	  break;
	          case RESULT_LOAD_SHOPDETAIL_FAIL:
	        	  mypDialog.hide();
	        	  changeListViewApperence(false,null);
        		  // On failure the user stays on the list with an alert and no navigation happens.
        		  new AlertDialog.Builder(MarketListActivity.this).setTitle("对不起").setMessage("无法获取该商店详细信息！").setPositiveButton("确定", null).show();
        		  changeListViewApperence(false,preView);
	        	  break;
	        	
	        	}
	        }  		    
   };
   
  
   /**
    * params[0] selects the work; any name other than TASK_LOAD_SHOPDETAIL returns "", so
    * onPostExecute sends no message and the dialog stays as it is.
    */
   private class Task extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
	    	String result = "";
	        String methodName = params[0];
	        if(methodName.equals(TASK_LOAD_SHOPDETAIL)){
	        	result = getShopDetailInfo();
	        }
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		    // These strings must match the values returned by getShopDetailInfo.
		    if(result.equals("shopdetail_success")){
				 Message msg = Message.obtain();
				 msg.what = RESULT_LOAD_SHOPDETAIL_OK;
			     handler.sendMessage(msg);
		    }else if(result.equals("shopdetail_fail")){
				 Message msg = Message.obtain();
				 msg.what = RESULT_LOAD_SHOPDETAIL_FAIL;
			     handler.sendMessage(msg);
		    }
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With preTask 0 no loading dialog is shown.
			if(preTask==1||preTask==2){
				 Message msg = Message.obtain();
				 msg.what = ALERT_LOADING;
			     handler.sendMessage(msg);
			}
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}	
	 public String getShopDetailInfo(){
		 // The result stays at fail unless the status is HTTP 200 and the parsed state equals "1".
		 // Any exception keeps fail; for example, a shopID of "abc" makes parseInt throw.
		 String result = "shopdetail_fail";
		 httpConnect = HttpConnectApi.getInstance();
		    	try{	   
		    		HttpResponse response = 
		    		httpConnect.getShopDetail(this,shopID,app.updataInfo.getClientCode(),app.updataInfo.getClientVersion());
		    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		    			JsonParser jsonParser = JsonParser.getInstance();
		    			// The static shopDetail is overwritten even when its state is not "1".
		    			ContextApplication.shopDetail = jsonParser.getshopdetail(response,Integer.parseInt(shopID),"",imageUrl);
		    			if(ContextApplication.shopDetail.getState().equals("1")){
		    				ContextApplication.shopDetail.setImage_url(imageUrl);
		    				result = "shopdetail_success";//获取商店详情成功
		    			}		    			
		    		}else{
		    			httpConnect = null;
		    			result = "shopdetail_fail";
		    		}
		    	}catch(Exception e){
		    	}
	    	return result;
      }	
      public void changeToShopActivity(){
       	// shopType and prePage are set before the launch, and request code 1 ties the returned
       	// result to onActivityResult.
       	ContextApplication.shopType = 7;
   		app.prePage=3;
		Intent intent = new Intent();
		intent.setClass(this,ShopActivity.class);
		startActivityForResult(intent,1);
 
      }	
}
