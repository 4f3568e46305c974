/*
 * Holds process-wide app state for Android. Most fields are static, so every class reads and
 * writes the same values through the class name. The instance fields live on the Application
 * object that Android creates for the process, and other code reaches them through that object.
 * Nothing here loads or saves values. Each field starts at its initializer when the process starts
 * and keeps whatever later code assigns until the process ends. The final int groups give shared
 * integer codes for shop types, push types and pages.
 */
package com.taltato.context;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;

import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.object.Listobject.CouponIDList;
import com.taltato.object.Listobject.MessageList;
import com.taltato.object.Listobject.ShopBriefList;
import com.taltato.object.Listobject.ShopLocationList;
import com.taltato.object.baseobject.BindUser;
import com.taltato.object.baseobject.BrandDetail;
import com.taltato.object.baseobject.Coupon;
import com.taltato.object.baseobject.GongKaUser;
import com.taltato.object.baseobject.Groupon;
import com.taltato.object.baseobject.Message;
import com.taltato.object.baseobject.SelectedBankCard;
import com.taltato.object.baseobject.SetInfo;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.object.baseobject.Type;
import com.taltato.object.baseobject.UpdataInfo;
import com.taltato.object.baseobject.WidgetCoupon;
import com.taltato.object.requestobject.RequestUpdateData;

import java.util.ArrayList;

public class ContextApplication extends Application {
	public static boolean is_debug=false;
	public static boolean is_widget = false;
	public static int widget_channel_Id = 0;
	public static int isArAdvShopId=0;
	/**列表类型*/
	public static boolean is_zhoubian = false;
	/**是否收到PUSH*/
	public static boolean is_Receive_Push= true;
	/**从焦点进入**/
	public static boolean is_Show= true;
	//root节点消息总条数
	public static int readcount=0;
	/**从widget进入CarouselPagerActivity时widget的类型*/
	public static int widget_type = 0;
	public static boolean is_fast = false;
	public static boolean isGongKaLogin = false;
	/**
	 * Null until some caller assigns it, like gongKaUser below. Unlike the detail objects created
	 * further down, readers must check it before use.
	 */
	public static WidgetCoupon widgetCoupon;
	public static GongKaUser gongKaUser;
	public static int ff =0;
	/**
	 * Instance fields like this one are reached only through the application object, not through
	 * the class name like the static fields around them.
	 */
	public String preType1;
	public String preType2;
	public static double money;
	public static String psuh_typeid;
	public static String version_code= "2.5";
	//是否push进入
	public static boolean is_Push = false;
	//1该店，2替换优惠券，3创意
	public static int psuh_type = 0;
	
	/**
	 * Null until some caller assigns a list; nothing in this class creates it.
	 */
	public static ArrayList<ListContent> adverList;
	
	/**
	 * Static even though its accessors are instance methods, so setActivity on any application
	 * object changes the value every caller sees.
	 */
	private static boolean isActivity = false;
	public ShopBriefList shopBriefList;
	/**
	 * Created at class load, so it is non-null from the start. Mutating it changes what every
	 * reader sees, and assigning a new object replaces it for all of them.
	 */
	public static MessageList messageList = new MessageList();
	//所有品牌UI都藉由此brandDetail
	public static BrandDetail brandDetail = new BrandDetail(); 
	
	//所有商店UI都藉由此ShopDetail
	public static ShopDetail shopDetailB = new ShopDetail();
	public static String brandName = "";
	public static ShopLocationList shopLocationList = new ShopLocationList();
	
	/**type list共用变量*/
	private Type type;
	
	/** 0：启动时; 1:深夜从缓存启动 */
	public static int channelType = 1;
	public static int from = 0;
	public static boolean isCardSet = false;
	public static String imageUrl = "";
	public static Activity branddetail;
	public static boolean isShowBrand = false;
	public static boolean isdeleteNotice = false;
	public static boolean isChecked = false;
	public static boolean isPayed = false;
	public static int pauNum = 0;
	public static int focusCount = 0;
	public static int MAX_FOCUS_COUNT = 15;
	
	public static boolean isNeedLoadMyCoupon = false;
	public static boolean isNeedRefreshMyCoupon = false;
	public static boolean isNeedLoadMyBrand = true;
	/*** 存储地图的中心点 **/
	public static String map_ll = "";
	public static String user_ll = "";
	
	public static boolean isStarted = false;
	
	public static int count = 0;
	/** 
	 *  城市ID
	 * */
	public static int cityId = 1101;
	
	/*
	 * 
	 *  虚拟城市ID
	 *  
	 */
	
	public static int s_cityId = 1101;
	
	/**
	 * 
	 *  选择的地区ID
	 * 
	 */
	
	public static int areaId = 0;
	
	/**
	 * 
	 *  分类类型 默认为0
	 * 
	 */
	
	public static int searchType = 0;
	
	public static int vH=0;
	
	public static int vW=0;
	
	/**
	 * 分类展开条高度
	 * */
	public static int tH=0;

	/**
	 * 默认商店类型为所有
	 */
	public static int shopType = 0;

	public static boolean Pushing = false;
	
	/**
	 * Shop type codes. The values skip 1, 2 and 6, so compare against these names rather than
	 * testing a numeric range.
	 */
	public static final int SHOP_TYPE_ALL = 0;
	public static final int SHOP_TYPE_GROUPON = 3;
	public static final int SHOP_TYPE_CREITE = 4;
	public static final int SHOP_TYPE_FAST = 5;
	public static final int SHOP_TYPE_MARKET = 7;
	public static final int SHOP_TYPE_GRAP = 8;
	public static final int SHOP_TYPE_TALTATO = 9;
	public static final int SHOP_TYPE_COUPON = 10;
	public static final int SHOP_TYPE_DIANSHANG = 11;
	
	/**
	 * Codes in different groups overlap. For example, 7 is also SHOP_TYPE_MARKET and
	 * PUSH_SHANCHANG_BRAND, so a value only means something together with the group it came from.
	 */
	public static final int COUPON_TYPE_ADV = 7;
	public static final int SHOP_TYPE_ADV = 20;
	public static final int SHOP_TYPE_GONGKA = 19;
	public static final int SHOP_TYPE_THL = 90;
	
	/**
	 * The push codes cover 1 to 13 without gaps, but their declaration order differs from their
	 * numeric order: PUSH_COUPON is 2 and PUSH_SHOP is 1.
	 */
	public static final int PUSH_COUPON = 2;
	public static final int PUSH_SHOP = 1;
	public static final int PUSH_FAST = 3;
	public static final int PUSH_FAST_COUPON = 4;
	public static final int PUSH_SHANCHANG = 5;
	public static final int PUSH_SHANCHANG_HUODONG = 6;
	public static final int PUSH_SHANCHANG_BRAND = 7;
	public static final int PUSH_MARKWT = 8;
	public static final int PUSH_MARKET_HUODONG = 9;
	public static final int PUSH_MARKET_BRAND = 10;
	public static final int PUSH_DIANSHANG = 11;
	public static final int PUSH_DIANSHANG_COUPON = 12;
	public static final int PUSH_WEBVIEW = 13;
	
	public static final int AROUND_PAGE = 1;
	public static final int MYCOUPON_PAGE = 2;
	public static final int CHANNEL_PAGE = 3;
	public static final int OTHER_PAGE = 4;
	public static final int SET_PAGE = 5;
	public static final int BRAND_PAGE = 6;
	
	public static int cardCount = 0;
	
	public static boolean isUserActivity = false;
	/**
	 * The four ShopDetail fields here and above (shopDetailB, shopDetail, thlShopDetail,
	 * brandGoodsDetail) are separate instances created at class load, so filling one leaves the
	 * others untouched.
	 */
	public static BindUser bindUser = new BindUser();
	public static ShopDetail shopDetail = new ShopDetail();
	public static ShopDetail thlShopDetail = new ShopDetail();
	public static ShopDetail brandGoodsDetail = new ShopDetail();
	
	public static Coupon coupon = new Coupon();
	
	public static int GET_NO_NET = 1;

	public static String TALTATO_ID = "";
	public static String PHONE = "" ;
	public static int OrderID = 0;
	
	
	public Button delete;
	public Button typeSelect;
	public TableLayout my;
	public View view;
	public Drawable shopImage;
	public Drawable shareImage;
	public String phone = "";
	public int prePage;
	public int aroundIndex = 0;
	public int couponIndex = 0;
	public int cardIndex = 0;
	public int otherIndex = 0;
	public int setIndex = 0;
	public int shopid;
	
	/**
	 * This array and the three int arrays below are null until assigned; nothing here sizes or
	 * fills them.
	 */
	public String[] lastestCouponID;
	
	public int []ImageLoadedFlag ;
	public  int[] couponLoadedFlag;
	public int[] otherLoadedFlag;
	
	public int followers = 30;
	public boolean isGetCity = false;
	public boolean isTimeOut = false;
	public SetInfo setInfo = new SetInfo();
	
	//此标志为从"我的关注"中取得的优惠券ID列表
	public boolean isGetMyCouponIDList = false;
	
	//此标志为从我的关注中取得的优惠券，在页面显示完成时设置为false
	public boolean isLoadedMyCoupon = false;
	
	/**
	 * Held as the string "0" rather than a boolean, so checks against it must be string
	 * comparisons.
	 */
	public String isGps = "0";
	public SelectedBankCard selectedBankCard = new SelectedBankCard();
	public UpdataInfo updataInfo = new UpdataInfo();
	public RequestUpdateData requestUpdateData = new RequestUpdateData();
	public Message message = new Message();
	public Groupon groupon = new Groupon();
	public CouponIDList couponIDData = new CouponIDList();
	public boolean isNetOn= false; 
	public boolean isGpsOn = false; 
	public boolean isWifiOn = false; 
	public int getState = 0;
	public String protocol_version = "1";
	
	/**
	 * Only calls Application.onCreate. All state comes from field initializers: static ones run at
	 * class load and instance ones at construction, both before this method.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * type is instance state and null until first set. A value stored here is returned by getType
	 * to any code holding the same application object.
	 */
	public void setType(Type type) {
		this.type = type;
	}
	
	public Type getType() {
		return type;
	}
	
	public void setActivity(boolean isActivity) {
		ContextApplication.isActivity = isActivity;
	}
	
	public boolean isActivity() {
		return isActivity;
	}
	
	/**
	 * The field is also public, so writes can bypass this setter, which does no range check.
	 */
	public void setAroundIndex(int index) {
		this.aroundIndex = index;
	}
	
	
}
