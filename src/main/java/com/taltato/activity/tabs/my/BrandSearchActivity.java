/*
 * Searches brands on the server by the typed keyword, lists them with a tick toggle per row, and
 * sends the ticked brand ids as a follow request. Each network call runs in a fresh Task, whose
 * doInBackground calls doSearchBrand or doFocus and returns a status string. onPostExecute turns
 * that string into a message code for the main-looper handler, which shows or hides the shared
 * progress dialog, rebuilds the list through requestBrandList and getAdapter, or shows a toast.
 * preTask must be set before a Task is executed, because onPreExecute reads it to pick the
 * progress message. brandList, contentList and ids are shared between the worker and UI steps.
 */
package com.taltato.activity.tabs.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.adapter.viewadapter.SearchBrandListAdapter;
import com.taltato.adapter.viewadapter.shoplistAdapter;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.BrandList;
import com.taltato.object.Listobject.FocusList;
import com.taltato.object.baseobject.Brand;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class BrandSearchActivity extends Activity implements  View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemSelectedListener{
	ContextApplication app;
	
	private ProgressDialog mypDialog;
	private HttpConnectApi httpConnect;
	
	private ImageButton tabAround,tabMycoupon,tabCard,tabOther,tabSet ;
    private TextView tv;
    private Button search,back;
    private EditText Et_keyword;
    private ListView   myCouponListView;
    
    /**
     * Rebuilt from brandList by getAdapter, in the same order as the list rows, so the click
     * listener can index it by row position.
     */
    public ArrayList<Brand> contentList = new ArrayList<Brand>();
    /**
     * Ids of the ticked brands, added and removed by the row click listener and sent by doFocus.
     */
    FocusList ids = new FocusList();
    private SearchBrandListAdapter listAdapter;
    public  AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                long l) {
            // Toggles the tapped row: a selected brand is unticked and its id removed from ids,
            // otherwise it is ticked and its id added; the row's check image is swapped to match,
            // and any exception, such as a stale position, is swallowed.
            try{
                 ImageView checkBox=(ImageView)view.findViewById(R.id.check);
                 if(contentList.get(i).isSelected()){
                	 checkBox.setImageResource(R.drawable.s_2);
                	 ids.removeItem(contentList.get(i).getId());
	               	 contentList.get(i).setSelected(false); 
	               	 
                 }else{
                 	 checkBox.setImageResource(R.drawable.s_1);
                 	 ids.addItem(contentList.get(i).getId());
	               	 contentList.get(i).setSelected(true);
                 }
               }catch(Exception e){
                	
               }
        	}
        };
    private View preView = null;
	String keyword = "";
	private Task task;
	private static final int DO_SERRCH_BRAND			= 1;
	private static final int DO_FOCUS       			= 6;

	private static final int RESULT_SERRCH_BRAND_OK		= 2;
	private static final int RESULT_SERRCH_BRAND_FAIL	= 3;
	private static final int RESULT_SERRCH_BRAND_0		= 4;

	private static final int RESULT_FOCUS_OK			= 7;
	private static final int RESULT_FOCUS_FAIL			= 8;
	private static final int RESULT_FOCUS_CHAO			= 19;

	private static final String TASK_SERRCH_BRAND       	= "searchbrand";
	private static final String TASK_FOCUS	            	= "attention";
	BrandList brandList = new BrandList();
	
    /**
     * Bound to the main looper so dialog, list and toast updates run on the UI thread; each case
     * has its own try so a failure in one update leaves the handler usable.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case DO_SERRCH_BRAND:
            	try{
            	mypDialog.setMessage("正在搜索品牌...");
            	mypDialog.show();
            	}catch(Exception e){}
            	break;
            case RESULT_FOCUS_OK:
            	try{
            	mypDialog.dismiss();
             	finish();
                // Set only after a successful follow request, as a static flag on the application
                // class.
                ContextApplication.isNeedLoadMyBrand  = true;
             	Toast.makeText(BrandSearchActivity.this, "关注品牌成功", Toast.LENGTH_SHORT).show();
            	}catch(Exception e){}
            	break;
            // Reached when the server answer parses to 2 in doFocus; the dialog is hidden but the
            // screen stays open so the selection can be changed.
            case RESULT_FOCUS_CHAO:
            	try{
                	mypDialog.hide();
                 	Toast.makeText(BrandSearchActivity.this, "对不起，您最多只能关注15个品牌。", Toast.LENGTH_SHORT).show();
            	}catch(Exception e){}
            	break;
            case RESULT_FOCUS_FAIL:
            	try{
                	mypDialog.hide();
                 	Toast.makeText(BrandSearchActivity.this, "关注品牌失败", Toast.LENGTH_SHORT).show();
            	}catch(Exception e){}
            	break;
            case RESULT_SERRCH_BRAND_FAIL:
            	try{
            	mypDialog.hide();
            	// A failed search empties the list view but leaves contentList and listAdapter as
            	// they were.
            	myCouponListView.setAdapter(null);
            	Toast.makeText(BrandSearchActivity.this, "搜索品牌失败！", Toast.LENGTH_SHORT).show();
            	}catch(Exception e){}
            	break;
            case RESULT_SERRCH_BRAND_0:
            	try{
            	mypDialog.hide();
            	// brandList has a count of zero here, so getAdapter keeps the previous
            	// listAdapter: an earlier result list stays on screen, and only if none existed
            	// does the empty-state text appear.
            	requestBrandList();
            	Toast.makeText(BrandSearchActivity.this, "没有满足条件的品牌，请重新输入关键字！", Toast.LENGTH_SHORT).show();
            	}catch(Exception e){}
            	break;
            case RESULT_SERRCH_BRAND_OK:
            	try{
            	mypDialog.hide();
            	requestBrandList();
            	}catch(Exception e){}
            	break;
            case DO_FOCUS:
            	try{
            	mypDialog.setMessage("正在发送关注请求...");
            	mypDialog.show();
            	}catch(Exception e){}
            	break;
            default:
            	break;
            }
        }
    };

   int preTask = 0;
	
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The custom title feature must be requested before setContentView, and setFeatureInt can
        // only apply the title layout after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.brandsearch);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        
		app = (ContextApplication) getApplication();
		
		initListView();
		 // The dialog must exist before searchBrand, since the handler shows it as soon as the
		 // task starts; the first search uses whatever the keyword field holds at creation.
		 initDialog();
		 searchBrand();
    }

	public void searchBrand(){
	 	 preTask=DO_SERRCH_BRAND;
	  	 // A new Task is needed for every run because an AsyncTask instance can be executed only
	  	 // once.
	  	 task = new Task();
		 task.execute(TASK_SERRCH_BRAND); 	
    }
	
	public void initListView(){
		// One try covers every lookup, so an exception partway through leaves all later views
		// unbound and their listeners unset.
		try{
        TextView title = (TextView) findViewById(R.id.title);
		title.setText("更多品牌");
        back = (Button) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        search = (Button) findViewById(R.id.search);
        Et_keyword = (EditText) findViewById(R.id.key);
        search.setOnClickListener(this);

        
        tv= (TextView) findViewById(R.id.no);
        tv.setVisibility(View.GONE);

      		// This title button sends the follow request for the ticked brands, as handled in
      		// onClick.
      		Button btn = (Button) findViewById(R.id.mycoupon_deleall);
			btn.setVisibility(View.VISIBLE);
			btn.setBackgroundResource(R.drawable.title_ok_selector);
			btn.setOnClickListener(this);
        
        myCouponListView= (ListView) findViewById(R.id.brandlist);
        myCouponListView.setItemsCanFocus(true);
        myCouponListView.setHeaderDividersEnabled(true);
        myCouponListView.setDividerHeight(0);
        myCouponListView.setOnScrollListener(this);
        myCouponListView.setOnItemClickListener(fileViewClickListener);
        
        tabAround = (ImageButton) findViewById(R.id.coupon_around);
        tabMycoupon = (ImageButton) findViewById(R.id.coupon_mycoupon);
        tabCard = (ImageButton) findViewById(R.id.coupon_card);
        tabOther = (ImageButton) findViewById(R.id.coupon_other);
        tabSet = (ImageButton) findViewById(R.id.coupon_set);
        tabCard.setSelected(true);
        
        tabAround.setOnClickListener(this);
        tabMycoupon.setOnClickListener(this);
        tabCard.setOnClickListener(this);
        tabOther.setOnClickListener(this);
        tabSet.setOnClickListener(this);
		}catch(Exception e){}
	}
	
	
	public void requestBrandList(){
		try{
			getAdapter();
			if(listAdapter != null){
				 tv.setVisibility(View.GONE);
				 myCouponListView.setAdapter(listAdapter);
			}else{
				 myCouponListView.setAdapter(null);
				 tv.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){}
	}
	
    /**
     * Copies only id and name of each parsed item into new Brand objects and wraps them in a new
     * adapter; for example, 3 parsed items give 3 entries in contentList. With brandList null or
     * empty, nothing is rebuilt and the previous listAdapter, possibly null, is returned.
     */
    private SearchBrandListAdapter getAdapter(){
	     SearchBrandListAdapter adapter = null;
		 try{
			if(brandList != null && brandList.getCount()>0){
				contentList.clear();
				for(int i=0;i<brandList.getCount();i++){
					Brand content = new Brand();
					content.setId(brandList.getItem(i).getId());
					content.setName(brandList.getItem(i).getName());
					contentList.add(content);
				}
				listAdapter = new SearchBrandListAdapter(this,contentList, shoplistAdapter.MY_COUPON_ADAPTER); 
			}
			adapter = listAdapter;
		 }catch(Exception e){}
		 return adapter;
    }


	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
	}
	
	
	public void changeListViewApperence(boolean change, View view) {
	}

    public void initDialog(){
    	new AlertDialog.Builder(this).create();
    	mypDialog = new ProgressDialog(this);
    	mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	mypDialog.setMessage("正在获取同城分店列表...");
    	mypDialog.setIndeterminate(false);
    	mypDialog.setCancelable(false);
    	// The key listener consumes every key, and setCancelable(false) stops the dialog being
    	// dismissed by the usual cancel paths, so Back is handled only in DialogOnKeyListener.
    	mypDialog.setOnKeyListener(new DialogOnKeyListener());
    }

    public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
         public boolean onKey(DialogInterface dialog,  int keyCode, KeyEvent event) {
        	 // Back hides the dialog and cancels a running task; a cancelled AsyncTask does not
        	 // call onPostExecute, so no result message reaches the handler.
        	 if(keyCode==KeyEvent.KEYCODE_BACK){
        		try{
          		mypDialog.hide();
          		if(task.getStatus()==AsyncTask.Status.RUNNING)
          				task.cancel(true);
        		}catch(Exception e){}
        	 }
        	 return true;
         }
    }
    /**
     * Runs on the worker thread. It returns search_true for one or more brands, search_0 for an
     * empty parsed list, and search_fail for a non-200 status, a null parse result or any
     * exception. brandList is replaced only after a 200 response.
     */
    public String doSearchBrand() {
		String result = "search_fail";
		httpConnect = HttpConnectApi.getInstance();
    	try {
        	keyword = Et_keyword.getText().toString().trim();
    		HttpResponse response = httpConnect.searchBrand(keyword);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JsonParser jsonParser = JsonParser.getInstance();
				brandList = jsonParser.getSearchBrand(response);
				if(brandList != null){
					if(brandList.getCount()>0){
						result = "search_true";
					}else{
						result = "search_0";
					}
				}
			}
			httpConnect = null;
    	} catch (Exception e) {}
    	return result;
    }
    
    /**
     * Sends every id in ids; a parsed answer of 1 gives focus_true, 2 gives focus_chao, and any
     * other value, a non-200 status or an exception gives focus_fail.
     */
    public String doFocus() {
		String result = "focus_fail";
		httpConnect = HttpConnectApi.getInstance();
    	try {
    		HttpResponse response = httpConnect.addAttention(ids.toIntArray());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JsonParser jsonParser = JsonParser.getInstance();
				int r = jsonParser.getAddAttention(response);
				if(r == 1){
					result = "focus_true";
				}else if(r==2){
					result = "focus_chao";
				}
			}
			httpConnect = null;
    	} catch (Exception e) {}
    	return result;
    }
    
    
	 private class Task extends AsyncTask<String, String, String> {
	       protected String doInBackground(String... urls) {
	    	   // The first argument picks the job: TASK_SERRCH_BRAND runs the search, TASK_FOCUS
	    	   // runs the follow request, and anything else returns an empty string, for which
	    	   // onPostExecute sends no message.
	    	   return  urls[0].equals(TASK_SERRCH_BRAND)?doSearchBrand():(urls[0].equals(TASK_FOCUS)?doFocus():"");
	       }
	       protected void onPostExecute(String result) {
	       	super.onPostExecute(result);
	       	// Each status string maps to one handler code; the handler does the UI work when it
	       	// processes the message, after this callback returns.
	       	if(result.equals("search_true")){
				Message msg = Message.obtain();
	       	    msg.what = RESULT_SERRCH_BRAND_OK;
		        handler.sendMessage(msg);
	       	}else if(result.equals("search_fail")){
				Message msg = Message.obtain();
	       	    msg.what = RESULT_SERRCH_BRAND_FAIL;
		        handler.sendMessage(msg);
	       	}else if(result.equals("search_0")){
				Message msg = Message.obtain();
	       	    msg.what = RESULT_SERRCH_BRAND_0;
		        handler.sendMessage(msg);
	       	}else if(result.equals("focus_true")){
				Message msg = Message.obtain();
	       	    msg.what = RESULT_FOCUS_OK;
		        handler.sendMessage(msg);
	       	}else if(result.equals("focus_chao")){
				Message msg = Message.obtain();
	       	    msg.what = RESULT_FOCUS_CHAO;
		        handler.sendMessage(msg);
	       	}else if(result.equals("focus_fail")){
				Message msg = Message.obtain();
	       	    msg.what = RESULT_FOCUS_FAIL;
		        handler.sendMessage(msg);
	       	}
	       }
	       protected void onPreExecute(){
	    	   super.onPreExecute();
	    	   // Uses preTask, set by searchBrand or onClick just before execute, to post the
	    	   // matching progress message.
	    	   if(preTask == DO_SERRCH_BRAND){
					Message msg = Message.obtain();
					msg.what    = DO_SERRCH_BRAND;
					handler.sendMessage(msg);
	    	   }else if(preTask == DO_FOCUS){
					Message msg = Message.obtain();
					msg.what    = DO_FOCUS;
					handler.sendMessage(msg);
	    	   }
	       }
	       protected void onProgressUpdate(String... progress) {
	         super.onProgressUpdate(progress);
	       }
	 }
	@Override
	public void onClick(View v) {
		// Tab buttons switch the shared tab host in MainActivity to the given index and close this
		// screen; coupon_card has no case, so tapping it does nothing.
		switch(v.getId()) {
			case R.id.back:
        	finish();
        	break;
			case R.id.coupon_around:
		    	MainActivity.tabhost.setCurrentTab(0);
				finish();
				break;
			case R.id.coupon_mycoupon:
		    	MainActivity.tabhost.setCurrentTab(1);
				finish();
				break;
			case R.id.coupon_other:
		    	MainActivity.tabhost.setCurrentTab(3);
				finish();
				break;
			case R.id.coupon_set:
		    	MainActivity.tabhost.setCurrentTab(4);
				finish();
				break;
        case R.id.search:
        	InputMethodManager m = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before a new search, which reads the keyword field again in
			// doSearchBrand.
			m.hideSoftInputFromWindow(Et_keyword.getWindowToken(),0);
        	searchBrand();
        	break;
			case R.id.mycoupon_deleall:
				InputMethodManager m2 = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				m2.hideSoftInputFromWindow(Et_keyword.getWindowToken(),0);
				// With nothing ticked, an alert is shown and no request is sent.
				if(ids.getCount()<=0){
					 AlertDialog.Builder builder = new AlertDialog.Builder(BrandSearchActivity.this);
					 builder.setTitle("提示")
					 .setMessage("您未选择要关注的品牌，请重新选择。")
					 .setPositiveButton("确定", null)
					 .show();
				}else{
					preTask=DO_FOCUS;
					task = new Task();
					task.execute(TASK_FOCUS);
				}
			break;
		}
	}
	
	
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		return false;
	}
  
}
