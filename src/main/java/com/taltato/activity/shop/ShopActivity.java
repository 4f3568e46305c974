/*
 * Shows one shop's details from the shared ContextApplication.shopDetail, with its coupons, its
 * activities or its group deals, and lets the user call, text, map, follow or unfollow the shop
 * and open its branch list. onCreate builds the views, then ContextApplication.shopType picks one
 * of three fill methods, each of which turns the shop's items into ListContent rows for
 * couponlistAdapter. Network work runs in the inner Task AsyncTask: doInBackground picks an
 * operation from its string argument, and onPreExecute and onPostExecute post message codes to
 * handler, which shows or hides the single progress dialog and updates the follow button. Click
 * handlers must set preTask before starting a Task so the right progress message is chosen.
 * Tapping a row stores the chosen item in shared static or application fields and starts a detail
 * page with request code 1, whose "exit" result is passed back up the chain.
 */
package com.taltato.activity.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.coupon.PayCouponActivity;
import com.taltato.activity.coupon.TuangouActivity;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.activity.view.SharePopuDialog;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.adapter.viewadapter.couponlistAdapter;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.AccountInfoDB;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.CouponList;
import com.taltato.object.Listobject.GrouponList;
import com.taltato.object.baseobject.Coupon;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.object.requestobject.RenrenData;
import com.taltato.object.requestobject.RequestOtherData;
import com.taltato.position.Position;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * 商家信息
 **/

public class ShopActivity extends Activity implements View.OnClickListener ,AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener{
	
	/**
	 * Application object, cast in onCreate; it carries the shop image, image-loaded flags, the
	 * chosen group deal and the branch list between this page and others.
	 */
	ContextApplication app;
	
	private ScrollView  scr;
	
	Button back; 
	
	/**
	 * Bottom tab buttons; initView marks the one matching app.prePage as selected, and onClick
	 * uses them to switch MainActivity's tab and close this page.
	 */
	private ImageButton tabAround,tabMycoupon,tabCard,tabOther,tabSet;
	
	private TextView shopName,shopDes,shopAdd,shopTel;
	
	private TextView tv_shopdes,tv_no;
	
	public TextView list;
	
	private RelativeLayout l_shopdes;
	
	private ImageView shopImage;
	
	private RelativeLayout r_list;
	
	private RelativeLayout l_huodong;
	
	private TextView t_list,t_huodong;
	
	private Button focus,send;
	
	/**
	 * Copied from shopDetail.getId() by the fill methods; getShopList sends it as the branch query
	 * key.
	 */
	private int shopID;
	
	private GrouponList grouponList;
	
	/**
	 * Taken from shopDetail by setShopInfo and setDSShopInfo, then set to null once the rows are
	 * built.
	 */
	private CouponList couponList;
	
	Coupon coupon;
	
	private ListView couponListView;
	
	private ListView huodongListView;
	
	private couponlistAdapter listAdapter;
	
	private couponlistAdapter huoListAdapter;
	
	public String hd = "";
	
	/**
	 * Set while splitting couponList; when neither this nor isHaveCoupon is set, setShopInfo shows
	 * the tv_no text.
	 */
	private boolean isHaveHuodong = false;
	
	private boolean isHaveCoupon = false;
	
	/**
	 * One progress dialog is shared by all three network actions; handler changes its message for
	 * each DO_ code before showing it.
	 */
	private ProgressDialog mypDialog;//进度条
	
	LinearLayout sh;
	
	RelativeLayout shopmore;
	
	private HttpConnectApi httpConnect;
	
	/**
	 * Replaced in each fill method by the shared ContextApplication.shopDetail; gcRes sets both to
	 * null.
	 */
	private ShopDetail shopDetail = new ShopDetail();// 保存商家详细信息
	
	/**
	 * Rows for the coupon list: coupons of type "0", or every group deal when shopType is 3. Each
	 * fill method sets this to null at its end.
	 */
	public ArrayList<ListContent> contentList = new ArrayList<ListContent>();// 优惠券列表
	
	/**
	 * Rows for the activity list: every coupon whose type is not "0".
	 */
	public ArrayList<ListContent> huodongList = new ArrayList<ListContent>();//活动列表
	
	/**
	 * Holds the Task last started by a click, so DialogOnKeyListener can cancel it; the
	 * image-loading Task started by the fill methods is not kept here.
	 */
	public Task task;
	
	/**
	 * Keys passed to Task.execute; any other string, such as the empty one the fill methods pass,
	 * makes doInBackground load the shop image.
	 */
	private static final String  TASK_LOAD_SHOPLIST = "loadshoplist";
	
	private static final String  TASK_FOCUS = "focus";
	
	private static final String  TASK_CANCEL_FOCUS = "cancle";
	
	/**
	 * DO_ codes are sent from Task.onPreExecute to show the dialog, and RESULT_ codes from
	 * onPostExecute to hide it and report the outcome; handler switches on them.
	 */
	private static final int DO_LOAD_SHOPLIST = 5;
	
	private static final int RESULT_LOAD_SHOPLIST_OK = 13;
	
	private static final int RESULT_LOAD_SHOPLIST_FAIL = 14;
	
	private static final int RESULT_FAIL = 46;

	private static final int RESULT_FOCUS_OK = 7;
	
	private static final int RESULT_FOCUS_FAIL = 8;
	
	private static final int DO_FOCUS = 6;
	
	private static final int RESULT_CANCEL_FOCUS_OK = 10;
	
	private static final int RESULT_CANCEL_FOCUS_FAIL = 11;
	
	private static final int DO_CANCEL_FOCUS = 9;
	
	private static final int RESULT_FOCUS_CHAO = 19;
	
	/**
	 * Stored by both row-click listeners; preView is handed to changeListViewApperence from
	 * onResume and from the dialog key listener.
	 */
	private int prePosition;
	
	private View preView = null;
	
	SharePopuDialog dialog;
	
	/**
	 * Makes onResume skip its work on the first call, which follows onCreate.
	 */
	boolean isFirstStart = true;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout is set
		// with setFeatureInt only after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		app = (ContextApplication)getApplication();
		
		setContentView(R.layout.shop);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		initView();

		// Any exception while wiring lists or filling data is swallowed here, so the page may show
		// partly filled.
		try{
			
			initListView();
			
			initDialog();
			
			// shopType 3 fills group deals, 11 fills coupons with a plain address and raw
			// distance, and every other value uses the default coupon and activity fill.
			if (ContextApplication.shopType ==3)
				setTGShopInfo();
			else if (ContextApplication.shopType == 11)
				setDSShopInfo();
			else
				setShopInfo();
			
		}
		catch(Exception ee)
		{
		}
	}
	
	/**
	 * 初始化
	 */
	public void initView(){
		
		
		// Finds the views, hooks up click listeners and adapts the header row to shopType;
		// findViewById calls here need the content view set by onCreate first.
		setTitle();
		
		back=(Button)this.findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		shopName=(TextView)findViewById(R.id.shopname);
		
		tv_shopdes = (TextView)this.findViewById(R.id.sd);

		
		/** 设置商家简介是否显示 **/
		l_shopdes = (RelativeLayout)this.findViewById(R.id.sdd);

		shopName=(TextView)findViewById(R.id.shopname);
		shopImage = (ImageView)findViewById(R.id.shop_image);
		
		shopName.setSelected(true);
		shopDes=(TextView)findViewById(R.id.shopdes);
		
		scr = (ScrollView)this.findViewById(R.id.scr);
		
		shopAdd=(TextView)findViewById(R.id.shopadd);
		shopAdd.setOnClickListener(this);
		
		shopTel=(TextView)findViewById(R.id.shoptel);
		shopTel.setOnClickListener(this);
		
		shopmore = (RelativeLayout)findViewById(R.id.shop_more);
		shopmore.setOnClickListener(this);
		
		focus = (Button)findViewById(R.id.focuses);
		send = (Button)findViewById(R.id.send);
		
		tv_no = (TextView)findViewById(R.id.no);
		
		list = (TextView)findViewById(R.id.t_list);
		
		// Group-deal shops (3) relabel the list and hide the branch, follow and send controls;
		// shopType 8 hides the same controls but keeps the label from the layout; others use the
		// coupon-list label.
		if(ContextApplication.shopType == 3){
			
			list.setText("团购列表");
			
			shopmore.setVisibility(View.GONE);
			
			focus.setVisibility(View.GONE);
			
			send.setVisibility(View.GONE);
			
		}
		else if (ContextApplication.shopType == 8)
		{
			shopmore.setVisibility(View.GONE);
			focus.setVisibility(View.GONE);			
			send.setVisibility(View.GONE);
		
		}
		else
		{
			list.setText("优惠券列表");
		}
		send.setOnClickListener(this);
		tabAround = (ImageButton)this.findViewById(R.id.shop_around);
		tabMycoupon = (ImageButton)this.findViewById(R.id.shop_mycoupon);
		tabCard = (ImageButton)this.findViewById(R.id.shop_card);
		tabOther = (ImageButton)this.findViewById(R.id.shop_other);
		tabSet = (ImageButton)this.findViewById(R.id.shop_set);
		
		// Only prePage values 1 to 4 preselect a tab; any other value leaves none selected, and
		// the settings tab is never preselected.
		try{
			switch(app.prePage){
				case 1 : 
					tabAround.setSelected(true);
					break;
				case 2 : 
					tabMycoupon.setSelected(true);
					break;
				case 3 : 
					tabCard.setSelected(true);
					break;
				case 4 : 
					tabOther.setSelected(true);
					break;
				
			}
		}catch(Exception ee){}
		
		tabAround.setOnClickListener(this);
		tabMycoupon.setOnClickListener(this);
		tabCard.setOnClickListener(this);
		tabOther.setOnClickListener(this);
		tabSet.setOnClickListener(this);
		
		
	}
	
	/**
	 * 初始化
	 */
	public void initView1(){
		
		
		// Does the same lookups as initView, but sets no listeners on the address, phone or branch
		// row, never hides the follow or send buttons, and picks the list label only by whether
		// shopType is 3.
		setTitle();
		
		back=(Button)this.findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		shopName=(TextView)findViewById(R.id.shopname);
		tv_shopdes = (TextView)this.findViewById(R.id.sd);

		
		/** 设置商家简介是否显示 **/
		l_shopdes = (RelativeLayout)this.findViewById(R.id.sdd);

		shopName=(TextView)findViewById(R.id.shopname);
		shopImage = (ImageView)findViewById(R.id.shop_image);
		
		shopName.setSelected(true);
		shopDes=(TextView)findViewById(R.id.shopdes);
		
		scr = (ScrollView)this.findViewById(R.id.scr);
		
		shopAdd=(TextView)findViewById(R.id.shopadd);

		
		list = (TextView)findViewById(R.id.t_list);
		
		if(ContextApplication.shopType == 3){
			list.setText("团购列表");
		}
		else {
			list.setText("优惠券列表");
		}
		tabAround = (ImageButton)this.findViewById(R.id.shop_around);
		tabMycoupon = (ImageButton)this.findViewById(R.id.shop_mycoupon);
		tabCard = (ImageButton)this.findViewById(R.id.shop_card);
		tabOther = (ImageButton)this.findViewById(R.id.shop_other);
		tabSet = (ImageButton)this.findViewById(R.id.shop_set);
		
		try{
			switch(app.prePage){
				case 1 : 
					tabAround.setSelected(true);
					break;
				case 2 : 
					tabMycoupon.setSelected(true);
					break;
				case 3 : 
					tabCard.setSelected(true);
					break;
				case 4 : 
					tabOther.setSelected(true);
					break;
				
			}
		}catch(Exception ee){}
		
		tabAround.setOnClickListener(this);
		tabMycoupon.setOnClickListener(this);
		tabCard.setOnClickListener(this);
		tabOther.setOnClickListener(this);
		tabSet.setOnClickListener(this);
		
		
	}
	/**
	 * 设置标题
	 */
	public void setTitle(){
		// The title defaults to the shop-info text; only shopType 7 replaces it.
		TextView title=(TextView)this.findViewById(R.id.title);
		title.setText("商家信息");
		
		switch(ContextApplication.shopType){
			case 7 : title.setText("超市促销"); break;
		}
		
		
	}
	
	/**
	 * 设置商家信息和优惠券列表
	 */
	public void setShopInfo(){
		// Fills the header, splits the shop's coupons into the coupon and activity lists, sizes
		// both lists, starts the image load and sets the phone and address links; any exception
		// stops the fill silently.
		try{
			
			shopDetail = ContextApplication.shopDetail;
			
			if(shopDetail != null) {
				
				shopID = shopDetail.getId();
				
				// Branch row shows only when the server marks the shop as having more shops ("1");
				// the "isnomore" intent extra hides it regardless.
				if(shopDetail.getIsMoreShop().equals("1"))
					shopmore.setVisibility(View.VISIBLE);
				else shopmore.setVisibility(View.INVISIBLE);
				
				if(this.getIntent().getBooleanExtra("isnomore", false))
				{
					
					shopmore.setVisibility(View.INVISIBLE);
				}
				shopDetail.getLl();
				
				shopName.setText(shopDetail.getName());
				
				// Address and phone are wrapped in underline markup so they look tappable; taps
				// reach onClick, which opens the map or the dialer.
				shopAdd.setText(Html.fromHtml("<u>"+shopDetail.getAddress()+"</u>"));		
				
				shopTel.setText(Html.fromHtml("<u>"+shopDetail.getTelephone()+"</u>"));
				
				couponList = shopDetail.getCouponList();
				
				// Focus state 0 means not followed and shows the follow drawable; any other value
				// shows the unfollow one. handler flips both the state and the drawable after a
				// request succeeds.
				if(shopDetail.getFocusState() == 0)
					focus.setBackgroundResource(R.drawable.focus_selector);
				else focus.setBackgroundResource(R.drawable.qxfocus_selector);
				
				
				focus.setOnClickListener(this);
				
				
				/** 设置商家简介是否显示 **/
				if(shopDetail.getDescription().equals("") 
						|| shopDetail.getDescription().equals("暂无商家简介")) {
					// An empty description or the placeholder text hides the description text, its
					// label and its container together.
					shopDes.setVisibility(View.GONE);
					tv_shopdes.setVisibility(View.GONE);
					l_shopdes.setVisibility(View.GONE);
				}
				else shopDes.setText(shopDetail.getDescription());
				
				
					
					
					
					if(couponList != null)
					{
						// Type "0" items become coupon rows and every other type becomes activity
						// rows; the distance column shows the display end date here. Each source
						// item also gets the shop's ll value so the detail pages can read it from
						// the item.
						for(int i=0; i<couponList.getCount(); i++) {
							
							if(couponList.getItem(i).getType().equals("0"))
							{
								isHaveCoupon = true;
									
									ListContent content = new ListContent();
									content.setId(couponList.getItem(i).getId()+"");
									content.setImageUrl("http://img1.shop.example/upload/image/coupon/mobile/"+couponList.getItem(i).getImage_url());
									content.setTile(couponList.getItem(i).getName());
									content.setDes(couponList.getItem(i).getDescription());
									content.setDistance(couponList.getItem(i).getUseEndTimeShow());
									content.setPrice(couponList.getItem(i).getPrice()+"");
									
									content.setType(couponList.getItem(i).getTy());
									content.setFormName(couponList.getItem(i).getFrom()+"");
									
									contentList.add(content);
									
									couponList.getItem(i).setLl(shopDetail.getLl());
									
							}
							else {
								isHaveHuodong = true;
								ListContent content = new ListContent();
								content.setId(couponList.getItem(i).getId()+"");
								content.setImageUrl("http://img1.shop.example/upload/image/coupon/mobile/"+couponList.getItem(i).getImage_url());
								content.setTile(couponList.getItem(i).getName());
								content.setDes(couponList.getItem(i).getDescription());
								content.setDistance(couponList.getItem(i).getUseEndTimeShow());
								content.setPrice(couponList.getItem(i).getPrice()+"");
								content.setType(couponList.getItem(i).getTy());
								content.setFormName(couponList.getItem(i).getFrom()+"");
								
								huodongList.add(content);
								
								couponList.getItem(i).setLl(shopDetail.getLl());
							}
						}
					
						// Adapter mode 1 is used for both lists; because the lists sit inside a
						// ScrollView, their heights are set explicitly from the row counts.
						if(isHaveCoupon) {
							listAdapter  = new couponlistAdapter(this,contentList,couponListView,1);
					     	couponListView.setAdapter(listAdapter);
							this.setListViewHeightBasedOnChildren(couponListView,contentList.size());
						}else listViewGone();
						if(isHaveHuodong)
						{
							huoListAdapter = new couponlistAdapter(this,huodongList,huodongListView,1);
							huodongListView.setAdapter(huoListAdapter);
							this.setListViewHeightBasedOnChildren(huodongListView,huodongList.size());
						}
						else 
							this.huodongViewGone();
						if(!isHaveHuodong && !isHaveCoupon)
							tv_no.setVisibility(View.VISIBLE);
						// Scrolls to the top now and again in a posted runnable, which runs after
						// the pending layout from the new list heights, so the page opens at the
						// header.
						scr.postDelayed(new Runnable() { 				     
							@Override
							public void run() {

								scr.fullScroll(ScrollView.FOCUS_UP);

							}
							}, 1L); 
							scr.fullScroll(ScrollView.FOCUS_UP); 

							//设置couponLoadFlag为1时加载优惠券图片
							if(contentList.size()>0) {
								app.couponLoadedFlag = null;
								app.couponLoadedFlag = new int[contentList.size()];
							}
					}

					// Stored in a shared static so other screens can read the location; below, a
					// value shorter than four characters disables the address link.
					ContextApplication.map_ll = shopDetail.getLl();
					
					// Drops the working lists; from here on contentList is null for the rest of
					// the activity.
					couponList = null;
					contentList = null;
					
					// An empty-string Task loads the shop image in the background; onPostExecute
					// shows it when the result is "ok".
					new Task().execute("");
			
				
				
				// A phone of "" or the literal text "null" is cleared and made untappable.
				if(shopDetail.getTelephone().equals("") || shopDetail.getTelephone().equals("null") ) {
					shopTel.setText("");
					shopTel.setClickable(false);
				}
				
				if(ContextApplication.map_ll.length()<4) {
					shopAdd.setClickable(false);
				}
				}
			else{
				
				// With no shop detail only the coupon list is hidden, and an alert reports that
				// details could not be loaded.
				this.listViewGone();
				new AlertDialog.Builder(this).setTitle("对不起")
				.setMessage("无法获取该商店详细信息！")
				.setPositiveButton("确定", null).show();
			}
		}
		catch(Exception ee){}
		
		
	}
	
	public void setDSShopInfo(){
		// Same flow as setShopInfo, but the address is plain text, the distance column uses
		// getDistance, and the branch row, follow button, phone and empty-list text are left as
		// initView set them.
		try{
			
			shopDetail = ContextApplication.shopDetail;
			
			if(shopDetail != null) {
				
				
				shopID = shopDetail.getId();
				
				shopName.setText(shopDetail.getName());
				
				shopAdd.setText(shopDetail.getAddress());		
				
				couponList = shopDetail.getCouponList();
				
				/** 设置商家简介是否显示 **/
				if(shopDetail.getDescription().equals("") 
						|| shopDetail.getDescription().equals("暂无商家简介")) {
					shopDes.setVisibility(View.GONE);
					tv_shopdes.setVisibility(View.GONE);
					l_shopdes.setVisibility(View.GONE);
				}
				else shopDes.setText(shopDetail.getDescription());
				
				
					
					
					
					if(couponList != null)
					{
						for(int i=0; i<couponList.getCount(); i++) {
							
							if(couponList.getItem(i).getType().equals("0"))
							{
								isHaveCoupon = true;
									
									ListContent content = new ListContent();
									content.setId(couponList.getItem(i).getId()+"");
									content.setImageUrl("http://img1.shop.example/upload/image/coupon/mobile/"+couponList.getItem(i).getImage_url());
									content.setTile(couponList.getItem(i).getName());
									content.setDes(couponList.getItem(i).getDescription());
									content.setDistance(couponList.getItem(i).getDistance());
									content.setPrice(couponList.getItem(i).getPrice()+"");
									
									content.setType(couponList.getItem(i).getTy());
									content.setFormName(couponList.getItem(i).getFrom()+"");
									
									contentList.add(content);
									
									couponList.getItem(i).setLl(shopDetail.getLl());
									
							}
							else {
								isHaveHuodong = true;
								ListContent content = new ListContent();
								content.setId(couponList.getItem(i).getId()+"");
								content.setImageUrl("http://img1.shop.example/upload/image/coupon/mobile/"+couponList.getItem(i).getImage_url());
								content.setTile(couponList.getItem(i).getName());
								content.setDes(couponList.getItem(i).getDescription());
								content.setDistance(couponList.getItem(i).getDistance());
								content.setPrice(couponList.getItem(i).getPrice()+"");
								content.setType(couponList.getItem(i).getTy());
								content.setFormName(couponList.getItem(i).getFrom()+"");
								
								huodongList.add(content);
								
								couponList.getItem(i).setLl(shopDetail.getLl());
							}
						}
					
						if(isHaveCoupon) {
							listAdapter  = new couponlistAdapter(this,contentList,couponListView,1);
					     	couponListView.setAdapter(listAdapter);
							this.setListViewHeightBasedOnChildren(couponListView,contentList.size());
						}else listViewGone();
						if(isHaveHuodong)
						{
							huoListAdapter = new couponlistAdapter(this,huodongList,huodongListView,1);
							huodongListView.setAdapter(huoListAdapter);
							this.setListViewHeightBasedOnChildren(huodongListView,huodongList.size());
						}
						else 
							this.huodongViewGone();
						
						scr.postDelayed(new Runnable() { 				     
							@Override
							public void run() {

								scr.fullScroll(ScrollView.FOCUS_UP);

							}
							}, 1L); 
							scr.fullScroll(ScrollView.FOCUS_UP); 

							//设置couponLoadFlag为1时加载优惠券图片
							if(contentList.size()>0) {
								app.couponLoadedFlag = null;
								app.couponLoadedFlag = new int[contentList.size()];
							}
					}

					ContextApplication.map_ll = shopDetail.getLl();
					
					couponList = null;
					contentList = null;
					
					new Task().execute("");
			
				
			}
			else{
				
				this.listViewGone();
				new AlertDialog.Builder(this).setTitle("对不起")
				.setMessage("无法获取该商店详细信息！")
				.setPositiveButton("确定", null).show();
			}
		}
		catch(Exception ee){}
		
		
	}
	
	public void setTGShopInfo(){
		// Fills a group-deal shop: all deals go into the coupon list with adapter mode 5, the
		// activity list is hidden, and the image is taken from app.shopImage when present instead
		// of being downloaded.
		try{
			
			shopDetail = ContextApplication.shopDetail;
			
			if(shopDetail != null) {
				
				
				shopID = shopDetail.getId();
				
				shopDetail.getLl();
				
				shopName.setText(shopDetail.getName());
				// For group-deal shops the description label and its container are always hidden,
				// even after the check below has set the description text.
				TextView shopDetailTextView=(TextView)findViewById(R.id.sd);
				shopDetailTextView.setVisibility(View.GONE);
				
				/** 设置商家简介是否显示 **/
				if(shopDetail.getDescription().equals("") 
						|| shopDetail.getDescription().equals("暂无商家简介")) {
					shopDes.setVisibility(View.GONE);
					tv_shopdes.setVisibility(View.GONE);
					l_shopdes.setVisibility(View.GONE);
				}
				else shopDes.setText(shopDetail.getDescription());
				RelativeLayout linearLayout=(RelativeLayout)findViewById(R.id.sdd);
				linearLayout.setVisibility(View.GONE);
				
				shopAdd.setText(Html.fromHtml("<u>"+shopDetail.getAddress()+"</u>"));		
				
				shopTel.setText(Html.fromHtml("<u>"+shopDetail.getTelephone()+"</u>"));
				
				grouponList = shopDetail.getGrouponList();
				
				if(grouponList != null)
					{
						// No type split here: every deal becomes a row using its title and detail
						// text.
						for(int i=0; i<grouponList.getCount(); i++) {
							 {
								ListContent content = new ListContent();
								content.setId(grouponList.getItem(i).getId()+"");
								content.setImageUrl("http://img1.shop.example/upload/image/groupon/mobile/"+grouponList.getItem(i).getImage_url());
								content.setTile(grouponList.getItem(i).getTitle());
								content.setDes(grouponList.getItem(i).getDetail());
								contentList.add(content);
							}
						}
					
						listAdapter = new couponlistAdapter(this,contentList,couponListView,5);
						couponListView.setAdapter(listAdapter);
						this.setListViewHeightBasedOnChildren(couponListView,contentList.size());
					
						scr.postDelayed(new Runnable(){

							@Override
							public void run() {
								scr.fullScroll(ScrollView.FOCUS_UP);						
							}
						
						}, 1L); 
					  					
				    	// An existing but empty deal list hides the list; otherwise one
				    	// image-loaded flag is made per row.
				    	if(contentList.size()<=0) {
							listViewGone();						
						}
						else {
							//设置couponLoadFlag为1时加载优惠券图片
							app.couponLoadedFlag = null;
							app.couponLoadedFlag = new int[contentList.size()];
						}	
					}
				else
					{
						listViewGone();
					
					}
				this.huodongViewGone();
					ContextApplication.map_ll = shopDetail.getLl();					
					couponList = null;
					contentList = null;
					
					// A cached drawable is reused and also set as the share image; only without
					// one does an empty-string Task download it.
					if(app.shopImage != null) {
						shopImage.setImageDrawable(app.shopImage);
						app.shareImage = app.shopImage;
					}
					else {

						new Task().execute("");
					}
			
			}
			else{
				
				this.listViewGone();
				new AlertDialog.Builder(this).setTitle("对不起")
				.setMessage("无法获取该商店详细信息！")
				.setPositiveButton("确定", null).show();
			}
		}
		catch(Exception ee){}
		
		
	}
	
	/**
	 * 隐藏优惠券列表
	 */
	public void listViewGone(){
		// Hides the coupon list's title and container; the views are looked up on each call, and
		// any failure is ignored.
		try{
			t_list = (TextView)this.findViewById(R.id.t_list);
			t_list.setVisibility(View.GONE);
			r_list = (RelativeLayout)this.findViewById(R.id.shop_list);
			r_list.setVisibility(View.GONE);
			
		}
		catch(Exception ee){}
	}
	
	/**
	 * 隐藏活动列表
	 */
	public void huodongViewGone(){
		// Hides the activity list's title and container in the same way.
		try{
			t_huodong = (TextView)this.findViewById(R.id.t_huodong);
			t_huodong.setVisibility(View.GONE);
			l_huodong = (RelativeLayout)this.findViewById(R.id.huodong);
			l_huodong.setVisibility(View.GONE);
		}
		catch(Exception ee){}
	}
	
	/**
	 * A ListView inside a ScrollView cannot size itself to its rows, so its height is set from a
	 * fixed per-row pixel height for each density. For example, 3 rows at 240 dpi give 3*128-2 =
	 * 382 px. Other densities scale the 160 dpi row height by their density.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView,int s)
	{ 
		try{			
	    	int totalHeight = 0;
			DisplayMetrics dm = new DisplayMetrics();   
		    getWindowManager().getDefaultDisplay().getMetrics(dm);    
		    
		    if(dm.densityDpi == 120)
		    {
		    	totalHeight = s*65-2;
		    }
		    else if(dm.densityDpi == 240)
		    	totalHeight = s*128-2;
		    else if(dm.densityDpi == 160)
		    	totalHeight = s*84-2;
		    else if(dm.densityDpi == 320)
		    	totalHeight = s*170-2;
		    else
		    	totalHeight = s*84*dm.densityDpi/160-2;
	        // Integer math multiplies before dividing, e.g. 2 rows at 480 dpi give 2*84*480/160-2
	        // = 502 px. With zero rows the height is -2, which LayoutParams reads as WRAP_CONTENT.
	        ViewGroup.LayoutParams params = listView.getLayoutParams();  
	        
	        params.height = totalHeight;  	    
	        listView.setLayoutParams(params);  
		}
		catch(Exception ee){}
	}
	
	/**
	 * 初始化
	 */
	public void initListView(){
		
		// Both lists share this activity's empty scroll callbacks, but each has its own click
		// listener: coupon rows and activity rows.
		couponListView = (ListView)this.findViewById(R.id.coupon_list);		
		couponListView.setOnScrollListener(this);
		couponListView.setOnItemClickListener(this.fileViewClickListener);
		
		huodongListView = (ListView)this.findViewById(R.id.huodong_list);
		huodongListView.setOnScrollListener(this);
		huodongListView.setOnItemClickListener(this.huodongClickListener);
		
	}
	
	
		
	/**
	 * Required by AbsListView.OnScrollListener; intentionally does nothing, as does
	 * onScrollStateChanged.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	
	/**
	 * Required by AdapterView.OnItemSelectedListener; both selection callbacks are empty.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {

		
	}

	public void onNothingSelected(AdapterView<?> parent) {
		
		
	}

	/**
	 * 加载商家图片
	 * @return 成功返回ok,否则返回image_fail
	 */
	public String getShopImage(){
		
		// Runs on Task's background thread. An image URL shorter than three characters, a failed
		// download or an undecodable stream all give "image_fail", which onPostExecute ignores.
		String result = "image_fail";
		
		try{
			
			if(shopDetail.getImage_url().length()>=3){
				
				String imageUrl=shopDetail.getImage_url();
				InputStream i = null;
				Drawable d = null;
				
				try{			 
					
					URL m = new URL(imageUrl);
					
			        // URL.getContent returns the response content, cast here to a stream that
			        // Drawable.createFromStream decodes.
			        i = (InputStream) m.getContent();
			        
			        d = Drawable.createFromStream(i, "src");
	        

				}
				catch(Exception e){
					
				}
				
				if(d == null){
					
					if(i != null) i.close();
					result = "image_fail";
				}
					
				else{
					
					// The decoded image is kept in the application for both the header and
					// sharing; onPostExecute then shows app.shopImage on the UI thread.
					app.shopImage = d;
					
					app.shareImage = d;
					
					i.close();
					
					result = "ok";
				}
			 				 
				
			}
			 
		}
		catch(Exception ee){
		}
		
		return result;
		
	}
	
	
	public void onClick(View v)
	{

		// Result intent with state "exit" for the tab cases; onActivityResult here reads the same
		// convention, so a stack of detail pages closes in turn.
		Bundle bd = new Bundle();
		bd.putString("state", "exit");
		Intent it = new Intent();
		it.putExtras(bd);
		switch(v.getId())
		{
			case R.id.send : 
				
				
				sendToOther();
				break;
			case R.id.back : 
				gcRes();
				finish();
				break;
			case R.id.shopadd: 
				Commen.map(this,shopDetail.getName());
				break;
			case R.id.shoptel : 
				call();
				break;
			// The nearby, my-coupon and other tabs only act when they are not the tab this page
			// was opened from; the card and settings tabs always switch and close.
			case R.id.shop_around : 
				try{
					if(app.prePage != 1){
						
						MainActivity.tabhost.setCurrentTab(0);
				          				
						setResult(-1, it);
						gcRes();
						finish();
					}
					
				}catch(Exception ee){}
				break;
			
			case R.id.shop_mycoupon : 
				try{
					if(app.prePage != 2){
						
						MainActivity.tabhost.setCurrentTab(1);
						setResult(-1, it);
						gcRes();
						finish();
					}
					
				}catch(Exception ee){}
				break;
			case R.id.shop_card : 
				try{
					
					MainActivity.tabhost.setCurrentTab(2);
					setResult(-1, it);
					gcRes();
					finish();
					
				}catch(Exception ee){}
				break;
			case R.id.shop_other : 
				try{
					if(app.prePage != 4){
						
						MainActivity.tabhost.setCurrentTab(3);
						setResult(-1, it);
						gcRes();
						finish();
					}
					
				}catch(Exception ee){}
				break;
			case R.id.shop_set : 
				try{
					MainActivity.tabhost.setCurrentTab(4);
					setResult(-1, it);
					gcRes();
					finish();
					
				}catch(Exception ee){}
				break;
			case R.id.focuses : 
				
					// preTask must be set before execute, because onPreExecute reads it to choose
					// the progress message; focus state 0 sends a follow request, any other value
					// an unfollow.
					if(shopDetail.getFocusState()==0){
						preTask = 3;
						task = new Task();
						task.execute(TASK_FOCUS);
					}
					else{
						preTask = 4;
						task = new Task();
						task.execute(TASK_CANCEL_FOCUS);
					}
				
				break;
			case R.id.shop_more : 
				
				// Loads the branch list; on success handler opens CityBranchActivity.
				preTask = 5;
				task = new Task();
				task.execute(TASK_LOAD_SHOPLIST);
				
				
				break;
			
		}
		
		
	}
	
	public void sendToOther(){
	
		// Opens the SMS composer with the shop's name, address and phone as the body.
		Intent it=new Intent("android.intent.action.VIEW");
		it.putExtra("sms_body", shopDetail.getName()+", "+shopDetail.getAddress()+","+shopDetail.getTelephone());
		it.setType("vnd.android-dir/mms-sms");
		startActivityForResult(it,3);
	}
	
	
	public void call(){
		
		try{
			// Reads the phone from the shared ContextApplication.shopDetail rather than the field;
			// failures such as a null detail are ignored.
			Uri uri=Uri.parse("tel:"+ContextApplication.shopDetail.getTelephone());//uri指向商家的电话号码
			Intent it=new Intent("android.intent.action.VIEW",uri);
			startActivity(it);
		}
		catch(Exception ee){}
	}
	
	/**
	 * 多个同名商家
	 */
	public void moreShop(){
		
		// Opens the branch list stored in app.shopBriefList by getShopList; request code 1 lets an
		// "exit" result close this page too.
		Intent intent = new Intent();
		
		intent.setClass(ShopActivity.this,CityBranchActivity.class);
		
		startActivityForResult(intent, 1);
	}
	
	protected void onResume() { 
		super.onResume();
		
		try{
			// Skips the first call after onCreate; later resumes call changeListViewApperence,
			// whose body is empty.
			if(!isFirstStart)
				changeListViewApperence(false,preView);
			isFirstStart = false;
		}
		catch(Exception ee){}
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing the progress dialog before the window goes away keeps it from outliving the
		// activity.
		if(mypDialog != null)
			mypDialog.dismiss();
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back releases held resources before finishing and returns true so the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gcRes();
			finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Handles coupon-list taps: finds the tapped item by id in the shop's group-deal or coupon
	 * list, keeps it in shared state, then opens the matching detail page with request code 1.
	 */
	public AdapterView.OnItemClickListener fileViewClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        	try{
        		ImageView cache = (ImageView)view.findViewById(R.id.image);
        		// Cleared first so a detail page does not pick up an old image; it is set again
        		// below only when this row's image has loaded.
        		app.shopImage = null;
        		prePosition = position;
    			preView = view;
        		
        		// The row's id was written from the item's numeric id as a string, so it parses
        		// back to compare with each item.
        		int cid = Integer.parseInt(((ListContent)parent.getItemAtPosition(position)).getId());
        		
        		if(ContextApplication.shopType == 3){
        			
        			GrouponList tempList = shopDetail.getGrouponList();
        			
        			if(tempList != null)
        			{
        				if(tempList.getCount()>0)
        				{
        					// A linear scan in which the last item with a matching id wins.
        					for(int i=0; i<shopDetail.getGrouponList().getCount(); i++) {
        						if(tempList.getItem(i).getId() == cid){
        							app.groupon = tempList.getItem(i);
        						}
        					}
        					    					
        					if(app.groupon != null){
        						
        						try{
        							// A flag array shorter than the position throws, and the catch
        							// leaves app.shopImage null.
        							if(app.couponLoadedFlag!=null&&app.couponLoadedFlag[position] == 1) {
        								app.shopImage = cache.getDrawable();
        							}
        						}
        					   	catch(Exception ee){}
                				cache.destroyDrawingCache();
        						
        						Intent intent = new Intent();
        						
        						intent.setClass(ShopActivity.this,TuangouActivity.class);
        						intent.putExtra("shopid", shopDetail.getId()+"");
            					intent.putExtra("distance", shopDetail.getDistance());
            					intent.putExtra("frompage", "shopactivity");
            					startActivityForResult(intent, 1);
        					}
        				}
        			}

        			
        		}
        		else
        		
        		{
        			
        			CouponList tempList = shopDetail.getCouponList();
        			
        			if(tempList != null)
        			{
        				if(tempList.getCount()>0)
        				{
        					for(int i=0; i<shopDetail.getCouponList().getCount(); i++) {
        						if(tempList.getItem(i).getId() == cid){
        							ContextApplication.coupon = tempList.getItem(i);
        						}
        					}
        					
        					
        					if(ContextApplication.coupon != null){
        						
        						try{
        							if(app.couponLoadedFlag!=null&&app.couponLoadedFlag[position] == 1) {
        								app.shopImage = cache.getDrawable();
        							}
        						}
        					   	catch(Exception ee){}
                				cache.destroyDrawingCache();
        						
        						Intent intent = new Intent();
    							// A non-zero price opens the paid-coupon page; a zero price sets
    							// two shared flags and opens the free-coupon page.
    							if(ContextApplication.coupon.getPrice()!=0)
        							intent.setClass(ShopActivity.this, PayCouponActivity.class);
        						else {
        							ContextApplication.isShowBrand = true;
        							ContextApplication.is_zhoubian = true;
        							intent.setClass(ShopActivity.this, FastCouponActivity.class);
        						}
        						/**从商家页面传值挣好信息到优惠券详细页面 **/
        						intent.putExtra("shopid", shopDetail.getId()+"");
        						intent.putExtra("distance", shopDetail.getDistance());
        						intent.putExtra("frompage", "shopactivity");
        						
        						startActivityForResult(intent, 1);
        					}
        				}
        			}

        			
        		}
        		
        	}
        	catch(Exception ee){}
        }
	};
	
	/**
	 * Handles activity-list taps with the same lookup and navigation as fileViewClickListener,
	 * indexing the image-loaded flags by the activity row's position.
	 */
	public AdapterView.OnItemClickListener huodongClickListener = new AdapterView.OnItemClickListener(){
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        
	        	try{
	        		
	        		ImageView cache = (ImageView)view.findViewById(R.id.image);
	        		app.shopImage = null;
	        		prePosition = position;
	    			preView = view;
	        		
	        		int cid = Integer.parseInt(((ListContent)parent.getItemAtPosition(position)).getId());
	        		
	        		if(ContextApplication.shopType == 3){
	        			
	        			GrouponList tempList = shopDetail.getGrouponList();
	        			
	        			if(tempList != null)
	        			{
	        				if(tempList.getCount()>0)
	        				{
	        					for(int i=0; i<shopDetail.getGrouponList().getCount(); i++) {
	        						if(tempList.getItem(i).getId() == cid){
	        							app.groupon = tempList.getItem(i);
	        						}
	        					}
	        					    					
	        					if(app.groupon != null){
	        						
	        						try{
	        							if(app.couponLoadedFlag!=null&&app.couponLoadedFlag[position] == 1) {
	        								app.shopImage = cache.getDrawable();
	        							}
	        						}
	        					   	catch(Exception ee){}
                    				cache.destroyDrawingCache();
	        						
	        						Intent intent = new Intent();
	        						
	        						intent.setClass(ShopActivity.this,TuangouActivity.class);
	        						intent.putExtra("shopid", shopDetail.getId()+"");
	            					intent.putExtra("distance", shopDetail.getDistance());
	            					intent.putExtra("frompage", "shopactivity");
	            					startActivityForResult(intent, 1);
	        					}
	        					
	        					
	        				}
	        			}

	        			
	        		}
	        		else
	        		
	        		{
	        			CouponList tempList = shopDetail.getCouponList();
	        			
	        			if(tempList != null)
	        			{
	        				if(tempList.getCount()>0)
	        				{
	        					for(int i=0; i<shopDetail.getCouponList().getCount(); i++) {
	        						if(tempList.getItem(i).getId() == cid){
	        							ContextApplication.coupon = tempList.getItem(i);
	        						}
	        					}
	        					
	        					
	        					if(ContextApplication.coupon != null){
	        						
	        						try{
	        							if(app.couponLoadedFlag!=null&&app.couponLoadedFlag[position] == 1) {
	        								app.shopImage = cache.getDrawable();
	        							}
	        						}
	        					   	catch(Exception ee){}
                    				cache.destroyDrawingCache();
	        						
	        						Intent intent = new Intent();
	        						if(ContextApplication.coupon.getPrice()!=0)
	        							intent.setClass(ShopActivity.this, PayCouponActivity.class);
	        						else {
	        							ContextApplication.isShowBrand = true;
	        							ContextApplication.is_zhoubian = true;
	        							intent.setClass(ShopActivity.this, FastCouponActivity.class);
	        						}
	        						intent.putExtra("shopid", shopDetail.getId()+"");
	            					intent.putExtra("distance", shopDetail.getDistance());
	            					intent.putExtra("frompage", "shopactivity");
	        						startActivityForResult(intent, 1);
	        					}

	        				}
	        			}

	        			
	        		}
	        		
	        	}
	        	catch(Exception ee){}
	        }
	};
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Request 1 is every detail and branch page; only result -1 with state "exit" makes this
		// page pass "exit" on and finish.
		if(requestCode == 1 ){
			if(resultCode !=- 1)
				return;
			try{
				
				if(intent.getStringExtra("state").equals("exit")){
					
					Bundle bd = new Bundle();
					bd.putString("state", "exit");
					Intent it = new Intent();
					it.putExtras(bd);
					this.setResult(-1, it);
					gcRes();
					finish();
				}
				
			}catch(Exception ee){}
		}
		// Request 5 returns a renren login token in "param"; with state "ok" the user data is
		// fetched and the session key is saved through the share dialog.
		if(requestCode == 5 && resultCode == RESULT_OK){
			{
				
				try{
					
					String token = intent.getStringExtra("param");
					
					String state = intent.getStringExtra("state");
					
					intent.getIntExtra("type", 1);
					

					
					if(state.equals("ok")){
						
						RenrenData renrenData = null;
						HttpConnectApi	httpConnect = HttpConnectApi.getInstance();
						try{
							HttpResponse  response= httpConnect.getRenren(token);
							// A non-200 status leaves renrenData null, so the next call throws and
							// the failure toast is shown instead.
							if(response.getStatusLine().getStatusCode() == 200)
							{
								JsonParser jsonParser =JsonParser.getInstance();
								renrenData = jsonParser.getRenrenData(response);						
							}
							
							dialog.saveUserInfo(SharePopuDialog.SHARE_RENREN, renrenData.getSession_key(), renrenData.getSession_key(),"","");
							dialog.editDialog();
							
							Toast.makeText(this, "人人网认证成功，您可以将优惠信息分享到人人网了。", Toast.LENGTH_LONG).show();
							
						}
						catch(Exception ee){
							Toast.makeText(this, "人人网认证失败。", Toast.LENGTH_LONG).show();
						}
					
					}
					else Toast.makeText(this, "人人网认证失败。", Toast.LENGTH_LONG).show();
					
				}catch(Exception ee){}
			
			}
		}
		
	}
	
	
	
	/**
	 * Opens the account database for writing, creates the account table if it is missing, inserts
	 * one row and closes; any exception is swallowed.
	 */
	public void saveUserInfo(int provider, String key, String parm){
		try {
			
			AccountInfoDB dh = new AccountInfoDB(this,"Taltato",1);
			
			dh.openWrite();
			
			if(!dh.isTableExits(AccountInfoDB.TABLE_ACCOUNT))
		 		dh.createTable();
			
			dh.insertItem(provider, key, parm, "", "", 1);
			
			dh.close();				
		}
		catch (Exception ex) {
		}
		
	}
	
	/**
	 * Empty body, so the calls from onResume and from the dialog key listener change nothing.
	 */
	public void changeListViewApperence(boolean change, View view) {
		
			
	}
	
	/**
	 * Releases views, adapters and the shared shop detail before finish; the try covers every
	 * step, so the first failure, such as a null listAdapter when a shop has no coupons, skips the
	 * rest.
	 */
	public void gcRes() {
		
		try{
			
			
			couponListView.destroyDrawingCache();
			couponListView = null;
			shopImage.destroyDrawingCache();
			shopImage = null;
			shopDetail = null;
			ContextApplication.shopDetail = null;
			listAdapter.clear();
			listAdapter = null;
			app = null;
			try {
			finalize();
			} catch (Throwable tr) {}
			
			
			
		}
		catch(Exception ee){}
	}
	
	public void initDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.create();
		
		
		// The dialog can't be cancelled on its own; the back key is handled by DialogOnKeyListener
		// instead.
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage("正在获取同城分店列表...");  
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
		
		
		mypDialog.setOnKeyListener(new DialogOnKeyListener());
		
	}
	
	/**
	 * On back, hides the progress dialog and cancels the clicked Task if it is still running; it
	 * returns true for every key, so the dialog ignores all key presses.
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener{

		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
			
				try{				
					mypDialog.hide();				
					if(task.getStatus() == AsyncTask.Status.RUNNING){
						
						task.cancel(true);
						changeListViewApperence(false,preView);
					}
					
				}
				catch(Exception xx)
				{}	
			} 
			return true;
		}	
		
	}
	

	
	public String getShopList(){
		
		// Result is "true" only when the server state is "1" and at least one branch comes back;
		// every other path, including a non-200 response or an exception, stays "fail".
		String result = "fail";
		
		httpConnect = HttpConnectApi.getInstance();
		
		try {
			
			HttpResponse  response= httpConnect.getShopBranch(shopID+"");
			
			if(response.getStatusLine().getStatusCode() == 200)
			{				
				JsonParser jsonParser =JsonParser.getInstance();
				
				RequestOtherData requestOtherData = jsonParser.getShopBranch(response);
				
				
				if(requestOtherData.getState().equals("1")){
					app.shopBriefList = requestOtherData.getShoplist();
					
					if(app.shopBriefList.getCount()>0)
						result = "true";
					else{
						
						// contentList is null after the fill methods, so this size check throws
						// into the catch and the result stays "fail".
						if(contentList.size()==0&&listAdapter!=null) result = "fail";
					}
				}

			}
			else httpConnect= null;
			
		}
		catch(Exception ee){}
		
		return result;
		
	}
	
	public String doFocus(){
		
		String result = "fails";
		
		httpConnect = HttpConnectApi.getInstance();
		
		try{
			
			// The follow request carries the brand id, not the shop id, as a one-element array.
			int[] ids = {shopDetail.getBrandID()};
			
			HttpResponse  response= httpConnect.addAttention(ids);
			
			if(response.getStatusLine().getStatusCode() == 200)
			{				
				JsonParser jsonParser =JsonParser.getInstance();
				
				int r = jsonParser.getAddAttention(response);
				
				
				// Parser value 1 means followed and 2 means the follow limit is reached; any other
				// value or an exception leaves "fails", which handler reports as a network
				// problem.
				if(r == 1)
					result = "focus_true";
				else if(r == 2)
					result = "focus_chao";
				
			}
			
			httpConnect= null;
			
		}catch(Exception ee){}
		
		return result;
	}
	
	public String cancelFocus(){
		
		String result = "fails";
		
		httpConnect = HttpConnectApi.getInstance();
		
		try{
			
			// Unfollow uses the same parser as follow; only a value of 1 gives "cancel_true".
			HttpResponse  response= httpConnect.cancelAttention(shopDetail.getBrandID());
			
			if(response.getStatusLine().getStatusCode() == 200)
			{				
				JsonParser jsonParser =JsonParser.getInstance();
				
				int r = jsonParser.getAddAttention(response);
				
				
				if(r == 1)
					result = "cancel_true";
				
			}
			
			httpConnect= null;
			
		}catch(Exception ee){}
		
		return result;
	}
	
	private class Task extends AsyncTask<String,String,String>
	{
		@Override
		protected String doInBackground(String... params) {
			
			// Dispatches on the first argument; any string that is not one of the three keys loads
			// the shop image.
			return params[0].equals(TASK_LOAD_SHOPLIST) ? getShopList() :
				   params[0].equals(TASK_FOCUS) ? doFocus() :
				   params[0].equals(TASK_CANCEL_FOCUS) ? cancelFocus() : getShopImage();
		}

		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			
			// Maps each result string to a handler code; "image_fail", or any other unmatched
			// string, sends nothing.
			if(result.equals("ok")) {
				
				try{ if(shopImage!=null) shopImage.setImageDrawable(app.shopImage);}catch(Exception ee){}
			}
			else if(result.equals("true"))
			{
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_OK;
				handler.sendMessage(msg);
			}
			else if(result.equals("fail"))
			{
				Message msg = Message.obtain();
				msg.what = RESULT_LOAD_SHOPLIST_FAIL;
				handler.sendMessage(msg);
			}
			else if(result.equals("fails"))
			{
				Message msg = Message.obtain();
				msg.what = RESULT_FAIL;
				handler.sendMessage(msg);
			}
			else if(result.equals("focus_true"))
			{
				Message msg = Message.obtain();
				msg.what = RESULT_FOCUS_OK;
				handler.sendMessage(msg);
			}
			else if(result.equals("focus_chao"))
			{
				Message msg = Message.obtain();
				msg.what = RESULT_FOCUS_CHAO;
				handler.sendMessage(msg);
			}
			else if(result.equals("focus_fail"))
			{
				Message msg = Message.obtain();
				msg.what = RESULT_FOCUS_FAIL;
				handler.sendMessage(msg);
			}
			else if(result.equals("cancel_true"))
			{
				Message msg = Message.obtain();
				msg.what = RESULT_CANCEL_FOCUS_OK;
				handler.sendMessage(msg);
			}
			else if(result.equals("cancel_fail"))
			{
				Message msg = Message.obtain();
				msg.what = RESULT_CANCEL_FOCUS_FAIL;
				handler.sendMessage(msg);
			}
			
		}

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			// preTask 0, as for the image load started from the fill methods, leaves what at 0,
			// which matches no handler case.
			Message msg = Message.obtain();
			if(preTask == 3)
			  msg.what = DO_FOCUS;
			else if(preTask == 4)
			  msg.what = DO_CANCEL_FOCUS;
			else if(preTask == 5)
			  msg.what = DO_LOAD_SHOPLIST;
			handler.sendMessage(msg);
			 
		}
		 
		@Override
		protected void onProgressUpdate(String... values) {
			
			super.onProgressUpdate(values);
		}
	}
	/**
	 * Last click-started operation: 0 until the first click, 3 follow, 4 unfollow, 5 branch list.
	 */
	int preTask = 0;
	
	/**
	 * Bound to the main looper, so every case runs on the UI thread and may touch views and the
	 * dialog.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
       	
		public void handleMessage(Message message) {
       	 super.handleMessage(message);
       	 switch (message.what) {
       	   case RESULT_FAIL:
       			 mypDialog.hide();
       			 
       			// Tells a missing network apart from a slow one to choose the toast text.
       			Position position = new Position(ShopActivity.this);
				if(!position.checkNetState())
					Toast.makeText(ShopActivity.this, "网络未连接，请检查您的网络设置！",Toast.LENGTH_LONG).show();
				else Toast.makeText(ShopActivity.this, "网络有点不给力哦，请稍候再试", Toast.LENGTH_LONG).show();	
       		break;        
       		case DO_LOAD_SHOPLIST:
       		try {
       			mypDialog.setMessage("正在获取同城分店列表...");		 			
      			mypDialog.show();
       		}catch(Exception ee){}
       		break; 
       		case RESULT_LOAD_SHOPLIST_OK:
       		try {
       			 mypDialog.hide();
       			 moreShop();
       		}catch(Exception ee){}
       		break;      
       	    case RESULT_LOAD_SHOPLIST_FAIL:
       		try {
       			 mypDialog.hide();
       			 
       			new AlertDialog.Builder(ShopActivity.this).setTitle("对不起")
					.setMessage("无法获取数据！")
					.setPositiveButton("确定", null).show();
       			
       		}catch(Exception ee){}
       		break;
       		case DO_FOCUS:
       		try {
       			mypDialog.setMessage("正在发送关注请求...");		 			
      			mypDialog.show();
       		}catch(Exception ee){}
       		break;
       		case RESULT_FOCUS_OK:
       		try {
       			 mypDialog.hide();
       			 // Flips the stored state and the button so the next tap sends an unfollow, and
       			 // sets the shared isNeedLoadMyBrand flag.
       			 shopDetail.setFocusState(1);
       			 focus.setBackgroundResource(R.drawable.qxfocus_selector);
       			 
       			ContextApplication.isNeedLoadMyBrand = true;
       			 Toast.makeText(ShopActivity.this, "关注商家成功", Toast.LENGTH_SHORT).show();
       		}catch(Exception ee){}
       		break;
       		case RESULT_FOCUS_CHAO:
           		try {
           			 mypDialog.hide();
           			// Reached when the server answers the follow with parser value 2.
           			Toast.makeText(ShopActivity.this, "对不起，您最多只能关注15个商家。", Toast.LENGTH_SHORT).show();
           		}catch(Exception ee){}
           		break;
       		case RESULT_FOCUS_FAIL:
       		try {
       			mypDialog.hide();
           		Toast.makeText(ShopActivity.this, "关注商家失败", Toast.LENGTH_SHORT).show();
       		}catch(Exception ee){}
       		break;
       		
       		case DO_CANCEL_FOCUS:
       		try {
       			mypDialog.setMessage("正在发送取消关注请求...");		 			
      			mypDialog.show();
       		}catch(Exception ee){}
       		break;
       		case RESULT_CANCEL_FOCUS_OK:
       		try {
       			 mypDialog.hide();
       			 // Flips back to not-followed so the next tap sends a follow again, and sets the
       			 // same shared flag.
       			 shopDetail.setFocusState(0);
       			 focus.setBackgroundResource(R.drawable.focus_selector);
       			 
       			ContextApplication.isNeedLoadMyBrand = true;
           		Toast.makeText(ShopActivity.this, "取消关注商家成功", Toast.LENGTH_SHORT).show();
       		}catch(Exception ee){}
       		break;
       		case RESULT_CANCEL_FOCUS_FAIL:
       		try {
       			 mypDialog.hide();
       			 
           		Toast.makeText(ShopActivity.this, "取消关注商家失败", Toast.LENGTH_SHORT).show();
       		}catch(Exception ee){}
       		break;
       	 }
		}
	};



}
