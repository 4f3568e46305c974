/*
 * Lists the shops where the current coupon can be used, read from
 * ContextApplication.coupon.getLocations(), so a coupon must be set before launch. onCreate finds
 * the title, back button and list views, then marks the page as a widget entry when the "tab"
 * extra is 4, which hides the back button. It then calls requestCouponListData, which asks
 * getAdapter to turn each ShopLocation into an FFSListContent row and shows either the list or the
 * empty-state text. onClick handles the back button and tab button ids, switching
 * MainActivity.tabhost and finishing with a state=exit result.
 */
package com.taltato.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.adapter.contentadapter.FFSListContent;
import com.taltato.adapter.viewadapter.FastShopAdapter;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.object.baseobject.ShopLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 商店列表的页面
 */
public class CityBranch1Activity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener{

	ContextApplication app;
	private TextView tv;
	private ListView shopList;
	private HttpConnectApi httpConnect;
	Button back;
	private FastShopAdapter listAdapter;
	/**
	 * Rebuilt from scratch on every getAdapter call, one entry per coupon location.
	 */
	public ArrayList<FFSListContent> contentList = new ArrayList<FFSListContent>();//记录每条门店的信息
	
	/**
	 * Set when the page is opened from the widget; the back button is hidden in that case.
	 */
	boolean isWidget = false;
	
	List<ShopDetail> shops = new ArrayList<ShopDetail>();
	
	/**
	 * 门店列表点击事件
	 */
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.channellist1);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		try{
			app = (ContextApplication) this.getApplication();
			initView();
			initListView();
			/**
			 * 判断是否从widget进入
			 */
			if(getIntent().getIntExtra("tab", 0)==4){
				isWidget = true;
				back.setVisibility(View.GONE);
			}
			requestCouponListData();
		}catch(Exception e){
			
		}
		
	}
	
	public void initView(){
		setTitle();

		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}
	
	public void initListView(){
		shopList = (ListView) findViewById(R.id.channellist);
		// Lets focusable views inside a row receive focus instead of only the row itself.
		shopList.setItemsCanFocus(true);
		shopList.setHeaderDividersEnabled(true);
		shopList.setOnScrollListener(this);
		shopList.setOnItemClickListener(fileViewClickListener);
		tv = (TextView) findViewById(R.id.around_no);
		// Kept invisible until requestCouponListData decides between the list and this text.
		tv.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * 显示当前优惠的适用门店列表
	 */
	public void requestCouponListData(){
		
		try{
			getAdapter();
			// An empty location list still produces an adapter, so this text appears only when
			// building failed before any adapter existed, for example when the coupon is null.
			if(listAdapter!=null){
				tv.setVisibility(View.GONE);
				shopList.setAdapter(listAdapter);
			}else{
				shopList.setAdapter(null);
				tv.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * 获得商家列表适配器
	 */
	private FastShopAdapter getAdapter() {
		try{
			// Cleared first so that repeated calls do not append duplicate rows.
			contentList.clear();
			ArrayList<ShopLocation> location = ContextApplication.coupon.getLocations();
			// Rows keep the order of the locations; for example, three locations give three rows
			// with name, address, id, phone and coordinates.
			for (int i = 0; i < ContextApplication.coupon.getLocations().size(); i++) {
				FFSListContent content = new FFSListContent();
				content.setName(location.get(i).getName());
				content.setAdd(location.get(i).getShopAddress());
				content.setId(location.get(i).getShopID());
				content.setTel(location.get(i).getTel());
				content.setLl(location.get(i).getLl());
				contentList.add(content);
			}

				listAdapter = new FastShopAdapter(this, contentList,shopList);

		}catch(Exception e){
			
		}
		// Returns the field, so after a failure it still holds the adapter from an earlier call,
		// or null if there was none.
		return listAdapter;
		
	}
	
	/**
	 * 设置标题
	 */
	public void setTitle(){
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("适用门店");
	}

	@Override
	public void onClick(View v) {
		Bundle bd = new Bundle();
		bd.putString("state", "exit");
		Intent it = new Intent();
		it.putExtras(bd);
		switch (v.getId()) {

		case R.id.back:
			// Back only finishes and sets no result, unlike the tab cases below.
			finish();
			break;
		case R.id.shop_around:
			try{
				// prePage is one based and tab indexes are zero based; a click on the tab the user
				// came from does nothing.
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
		default:
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes the back key so that the default handling does not finish the page a second
			// time.
			finish();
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

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
}
