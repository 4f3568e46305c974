/*
 * Builds and sends the client's HTTP POST requests. Most public methods put an operation name
 * under "op" and its fields into one JSONObject, send that JSON text as the single form field
 * "json", and post it to SERVER_URL. Three methods instead post plain form fields to outside
 * social-network endpoints. Every request method ends in executeHttpRequest, which makes a fresh
 * client with the shared maxTime timeout, routes through the system proxy when one is set, adds a
 * User-Agent and blocks until the response arrives. Each request method catches every exception
 * and returns null, so a null response covers any failure.
 */
package com.taltato.httpconnect;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.util.Log;

import com.taltato.activity.MainActivity;
import com.taltato.activity.StartActivity;
import com.taltato.activity.tabs.AroundActivity;
import com.taltato.context.Commen;
import com.taltato.context.ContextApplication;
import com.taltato.object.Listobject.BindUserList;
import com.taltato.object.Listobject.CouponIDList;
import com.taltato.object.baseobject.WidgetCoupon;
import com.taltato.openInterface.weibo4andriod.User;
import com.taltato.utils.DataStore;
import com.taltato.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callers reach it through getInstance. Its only instance state is maxTime, so every caller shares
 * one timeout value.
 */
public class HttpConnectApi {
	
	/**
	 * SERVER_URL is the single endpoint for every op-based request below. The other bases that end
	 * in a slash are prefixes for a path or id to be appended.
	 */
	public static final String HOST_URL = "http://www.coupons.example/";
	public  static final String SERVER_URL = "http://mapi.coupons.example/mobile/json_new";
	public static final String COUPON_URL = "http://mapi.coupons.example/front/coupon/detail/";
	/**
	 * Unlike the other constants, this one has no scheme prefix.
	 */
	public static final String BRAND_SERVCE_URL = "mapi.coupons.example/admin/brand_webview/display/";
	
	public static final String INVITE_URL = "http://mapi.coupons.example/front/company/invite";
	public static final String REGISTER_URL = "http://mapi.coupons.example/front/company/choose";
	/**
	 * Image base folders, split by kind (coupon, shop, groupon, bank card, advert) and by mobile
	 * or web size.
	 */
	public static final String IMG_LARGE_URL = "http://img1.coupons.example/upload/image/coupon/web/";
	public static final String IMG_COUPON_URL = "http://img1.coupons.example/upload/image/coupon/mobile/";
	public static final String IMG_SHOP_URL = "http://img1.coupons.example/upload/image/shop/mobile/";
	public static final String IMG_GROUPON_URL = "http://img1.coupons.example/upload/image/groupon/mobile/";
	public static final String IMG_G_LARGE_URL = "http://img1.coupons.example/upload/image/groupon/web/";
	public static final String IMG_BANK_URL = "http://img1.coupons.example/upload/image/bank_card/mobile/";
	public static final String IMG_ADVER_URL = "http://img1.coupons.example/upload/image/adver/";
	
	/**
	 * Set on the first getInstance call and never cleared afterwards.
	 */
	private static HttpConnectApi httpConnect;
	
	/**
	 * Connect and read timeout in milliseconds, read by the next executeHttpRequest. update lowers
	 * it to 10000 just before its own post. executeHttpRequest puts it back to 30000 only after
	 * execute returns, so if that post throws, later requests keep the 10-second limit until one
	 * of them completes.
	 */
	public int maxTime = 30000;
	
	/**
	 * Later calls all return the object made on the first call.
	 */
	public static HttpConnectApi getInstance(){
		if(httpConnect == null)
			httpConnect = new HttpConnectApi();
		return httpConnect;
	}
	
	/**
	 * Builds a new DefaultHttpClient for each call from maxTime, used for both connect and socket
	 * timeouts, so calls share no connection pool or cookie store. It returns whatever response
	 * arrives, whatever its status code, and leaves the entity for the caller to read. Any
	 * exception, such as a timeout, an unknown host or a bad proxy, is swallowed, and null is
	 * returned instead.
	 */
	public HttpResponse executeHttpRequest(HttpRequestBase httpRequest){
		HttpResponse response = null;
		try{
			
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, maxTime);
			HttpConnectionParams.setSoTimeout(params, maxTime);
			HttpClient httpclient = new DefaultHttpClient(params);
			// isWap() can only be true when the default proxy host is non-null, so this branch
			// runs exactly when Proxy.getDefaultHost() returns a host, on Wi-Fi as well as on
			// mobile. That host and port become the client's default route for this request.
			if(isWap() || Proxy.getDefaultHost() != null){// 也走 JVM 的 http.proxyHost（本机替身服务器）
				String pHost = Proxy.getDefaultHost();
				int pPort = Proxy.getDefaultPort();
				HttpHost proxy = new HttpHost(pHost, pPort);
				httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			// The header is added to the caller's request object itself, and the version string is
			// read from StartActivity at send time.
			httpRequest.addHeader("User-Agent", "Coupons android client "+StartActivity.current_version);
			response = httpclient.execute(httpRequest);
			// This is reached only when execute returns normally, so a thrown request leaves any
			// lowered timeout in place for later calls.
			maxTime = 30000;
		}catch(Exception exception){
			
		}
		
		return response;
	}
	
	/**
	 * Returns true only on a MOBILE network whose system default proxy host is set and non-empty.
	 * On WIFI, and on any other network type, the result is false whatever the proxy is. With no
	 * active network, getActiveNetworkInfo gives null, the NullPointerException at getTypeName is
	 * caught, and the result is false.
	 */
	public boolean isWap(){
		boolean isWap = false;
		try{
			// The system service is looked up through MainActivity.group, so that field must hold
			// a live context. If it doesn't, the catch below makes the result false.
			ConnectivityManager connectionManager = (ConnectivityManager)MainActivity.group.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectionManager.getActiveNetworkInfo();
			String type = info.getTypeName();
	        if(!type.equalsIgnoreCase("WIFI")){
	        	//移动网络下设置了代理即视为 WAP
	        	if (type.equalsIgnoreCase("MOBILE")) {
	        	    String proxyHost = android.net.Proxy.getDefaultHost();
		 		    // For example, type "MOBILE" with proxy host "" gives false, and type "MOBILE"
		 		    // with any non-empty host gives true.
		 		    isWap = (proxyHost != null && !proxyHost.equals("")) ? true : false;
	        	}
	        }
		}catch(Exception exception){

		}
		return isWap;
	}
	
	/**
	 * Builds a form-encoded POST from the given pairs after dropping those whose value is null.
	 * This is the plain-form style rather than the single JSON field the op methods use. If
	 * encoding fails, or one of the pairs is itself null, the exception is swallowed and the post
	 * is returned with no entity at all.
	 */
	public HttpPost createHttpPost(String uri, NameValuePair... nameValuePairs) {
		HttpPost httpPost = new HttpPost(uri);
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					stripNulls(nameValuePairs));
			httpPost.setEntity(entity);

		} catch (Exception e) {
		}
		return httpPost;
	}
	
	/**
	 * Keeps the original order. For example, (a=1, b=null, c=2) gives [a=1, c=2]. An empty vararg
	 * gives an empty list and so an empty form body. A null element, as opposed to a null value,
	 * throws at getValue.
	 */
	private List<NameValuePair> stripNulls(NameValuePair... nameValuePairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValuePairs.length; i++) {
			NameValuePair param = nameValuePairs[i];
			if (param.getValue() != null) {
				params.add(param);
			}
		}
		return params;
	}
	
	//申请 人人SessionKey
	public HttpResponse getRenren(String token)
	{   
		// Posts the token as the single oauth_token field to an outside session-key endpoint. No
		// charset is passed, so the one-argument entity constructor uses the library's default
		// encoding.
		HttpResponse response = null;
		try
		{   
			HttpPost httppost = new HttpPost("http://graph.renren.com/renren_api/session_key");
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			args.add(new BasicNameValuePair("oauth_token", token));
			
			httppost.setEntity(new UrlEncodedFormEntity(args));
			response = this.executeHttpRequest(httppost);
		}catch(Exception e){
			
		}
		return response;
	}
	
	//设置人人状态
	public HttpResponse setRenren(Bundle params){
		// Copies every Bundle key into a form field through getString, so a key whose value is not
		// a String is sent with a null value. The result of the request is returned from inside
		// the try, so the response variable is returned, still null, only when building or sending
		// throws.
		HttpResponse response = null;
		try{
			HttpPost httppost = new HttpPost("http://api.renren.com/restserver.do");
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			for(String key: params.keySet())
				args.add(new BasicNameValuePair(key, params.getString(key)));
			httppost.setEntity(new UrlEncodedFormEntity(args));
			return this.executeHttpRequest(httppost);
		}catch(Exception e){
			
		}
		return response;
	}

	//获取开心
	public HttpResponse getSessoinKey(Map<String, String> params){
		// Same key-by-key copy as setRenren, but from a Map and encoded as UTF-8. The order of the
		// form fields follows the map's key iteration order.
		HttpResponse response = null;
		try{
			HttpPost httppost = new HttpPost("http://www.kaixin001.com/rest/rest.php");
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			for(String key: params.keySet())
				args.add(new BasicNameValuePair(key, params.get(key)));
			httppost.setEntity(new UrlEncodedFormEntity(args, "UTF-8"));
			return this.executeHttpRequest(httppost);
		}catch(Exception e){
			
		}
		return response;
	}
	
    //激活
	public HttpResponse activation(Context context,Activity activity ,String client_type,String client_version,String channel_id
			,String event,String client_code){
		   // Sends the activation event with device id, phone model and screen size. getPiex is
		   // called twice: index 0 goes out as "h" and index 1 as "w", and the +"" concatenation
		   // turns both into strings. If the activity is null or getPiex throws, nothing is sent
		   // and null is returned.
		   HttpResponse response = null;
		   try {
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "activation");
			   json.put("client_type", client_type);
			   json.put("client_version", client_version);
			   json.put("channel_id", channel_id);
			   json.put("event", event);
			   json.put("client_code", client_code);
			   json.put("did", Utility.getIMEI(context));
			   json.put("mo", Utility.getPhoneType());
			   json.put("h", Utility.getPiex(activity)[0]+"");
			   json.put("w", Utility.getPiex(activity)[1]+"");
			   json.put("pv", 3);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch (Exception e) {
			  
		   }
		   return response;
	}
	
	//获取店铺接口
	public HttpResponse getAllShops(Context context,String ll,String ip,String cell_info,String wifi_info,String r,
									String type1,int type2,String bank_card_ids,String sort,String iswifi,String isgps,int city){
		// Builds the getallshops query from the position inputs (ll, ip, cell_info, wifi_info,
		// iswifi, isgps) and the search filters. The int type2 goes out under "ty", while the
		// "type2" key itself is always the string "0". city goes out as rc, and StartActivity.ck
		// is read at call time.
		HttpResponse response = null;
		try {
			HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			JSONObject json  = new JSONObject();
			json.put("op", "getallshops");
			json.put("ll", ll);
			json.put("ip", ip);
			json.put("cell_info", cell_info);
			json.put("wifi_info", wifi_info);
			json.put("r", r); //搜索半径
			json.put("type1", type1); 
			json.put("ty", type2);
			json.put("type2", "0");
			// Bank card ids are forwarded only when type2 is 0 or 4. For example, type2 = 2 with
			// ids "3,5" sends bank_card_ids as "".
			if(type2 == 0 || type2 == 4)
				json.put("bank_card_ids", bank_card_ids);
			else
			    json.put("bank_card_ids", "");
			json.put("sort", sort);
			json.put("iswifi", iswifi);
			json.put("gps", isgps);
			json.put("rc", city);
			json.put("ck", StartActivity.ck);
			json.put("did", Utility.getIMEI(context));
			json.put("pv", 6);
			args.add(new BasicNameValuePair("json", json.toString()));
			httppost.setEntity(new UrlEncodedFormEntity(args));
			response = this.executeHttpRequest(httppost);
		}catch (Exception e) {
		}
		return response;
	}
	
	//获取店铺详情
	public HttpResponse getShopDetail(Context context,String shop_id,String clc,String ver) {
		// Identity rule repeated across many methods here: when a bound user exists and
		// ContextApplication.isUserActivity is true, uid and tg come from that user's euid and
		// eutype. Otherwise uid falls back to TALTATO_ID and tg stays "0". tg is always sent as a
		// string in this pattern.
		HttpResponse response=null;
		try{
			HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			JSONObject json  = new JSONObject();
			json.put("op","getshopdetail");
			json.put("shop_id",shop_id);
			json.put("did",Utility.getIMEI(context));
			// tg starts at "0", so the fallback branch only needs to assign uid.
			String uid,tg = "0";
			if(ContextApplication.bindUser != null && ContextApplication.isUserActivity){
				uid = ContextApplication.bindUser.getEuid();
				tg = ContextApplication.bindUser.getEutype()+"";
			}else
				uid = ContextApplication.TALTATO_ID;	
			json.put("uid", uid);
			json.put("tg", tg);
			json.put("clc", clc);
			json.put("ver", ver);
			json.put("pv", 4);
			args.add(new BasicNameValuePair("json", json.toString()));
			httppost.setEntity(new UrlEncodedFormEntity(args));
			response = this.executeHttpRequest(httppost);
		}catch(Exception e){
			
		}		
		return response;
	}
	
	//获取店铺相关团购
	public HttpResponse getShopDetail_Groupon(Context context,String shop_id,String clc,String ver){
		// Same shop id, device id, clc and ver fields as getShopDetail, but with no user identity,
		// under op getshopdetail_groupon. The version comes from the shared protocol_version
		// rather than a fixed value.
		HttpResponse response = null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json = new JSONObject();  
			   json.put("op", "getshopdetail_groupon");
			   json.put("shop_id", shop_id);
			   json.put("did", Utility.getIMEI(context));
			   json.put("clc", clc);
			   json.put("ver", ver);
			   json.put("pv", StartActivity.protocol_version);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}

	//获取优惠券
	public HttpResponse getCoupon(Context context,String client_code,String coupon_id,String coupon_type,
						String shopid,String client_version,String ll) {
		// Sends coupon_id, coupon_type as ct and shopid as sid, along with the identity pair
		// chosen as in getShopDetail, the position ll and the device id. On failure it prints the
		// stack trace before returning null, unlike the methods that fail silently.
		HttpResponse response = null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json = new JSONObject();  
			   json.put("op", "getcoupon");
			   json.put("client_code", client_code);
			   json.put("coupon_id", coupon_id);
			   json.put("ct", coupon_type);
			   String uid,tg="0";
			   if(ContextApplication.bindUser != null && ContextApplication.isUserActivity){
				   uid = ContextApplication.bindUser.getEuid();
				   tg = ContextApplication.bindUser.getEutype()+"";
			   }else
				   uid = ContextApplication.TALTATO_ID;
			   json.put("uid", uid);
			   json.put("tg", tg);
			   json.put("sid", shopid);
			   json.put("client_version", client_version);
			   json.put("did", Utility.getIMEI(context));
			   json.put("ll", ll);
			   json.put("pv", StartActivity.protocol_version);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
				e.printStackTrace();
		   }
		return response;
	}
	
	//使用优惠券
	public HttpResponse useCoupon(String cc,int coupon_id){
		// Needs no context or user identity, only the code cc and the coupon id. The coupon id
		// goes out as a JSON number rather than a string.
		HttpResponse response = null;
		try {
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json = new JSONObject();  
			   json.put("op", "usecoupon");
			   json.put("cc", cc);
			   json.put("cid", coupon_id);
			   json.put("pv", StartActivity.protocol_version);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
				e.printStackTrace();
		   }
		return response;
	}
	
	//删除优惠券 传入优惠券id和优惠券code
	public HttpResponse deleteCoupon(String coupon_id,String tg,String uid,String cc){
		// The tg and uid arguments are always overwritten before use. A bound, active user
		// supplies euid and eutype; otherwise TALTATO_ID is used with tg "0". So only coupon_id
		// and cc from the caller reach the body.
		HttpResponse response = null;
		try {
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json = new JSONObject();  
			   json.put("op", "deletecoupon");
			   if(ContextApplication.bindUser != null && ContextApplication.isUserActivity){
				   uid = ContextApplication.bindUser.getEuid();
				   tg = ContextApplication.bindUser.getEutype()+"";
			   }else{
				   uid = ContextApplication.TALTATO_ID;
				   tg = 0+"";
			   }
			   json.put("uid", uid);
			   json.put("tg", tg);
			   json.put("cc", cc);
			   json.put("cid", coupon_id);
			   json.put("pv",2);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
				e.printStackTrace();
		   }
		return response;
	}
	
	//增加点击事件
	public HttpResponse shareHuodong(Context context,String target,String coupon_id,String coupon_type,String uid,String un,
			String wid,String shop_id,String telephone,String ver,String clc){
		// Posts op share_ev. Here uid, un and tg come straight from the arguments rather than from
		// ContextApplication, and wid, telephone (as tel), ver and clc are passed through
		// unchanged.
		HttpResponse response = null;
		try {
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json = new JSONObject();  
			   json.put("op", "share_ev");
			   json.put("tg", target);
			   json.put("cid", coupon_id);
			   json.put("ct", coupon_type);
			   json.put("uid", uid);
			   json.put("un", un);
			   json.put("wid", wid);
			   json.put("sid", shop_id);
			   json.put("tel", telephone);
			   json.put("ver", ver);
			   json.put("did",Utility.getIMEI(context));
			   json.put("clc",clc);
			   json.put("pv", StartActivity.protocol_version);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//分享优惠券
	public HttpResponse shareCoupon(Context context,String target,String coupon_id,String shop_id,String coupon_type,
									String client_version,String client_code){
		// Same shape as shareHuodong without the user fields: target goes out as tg,
		// client_version as ver and client_code as clc. The device id is read from the context.
		HttpResponse response = null;
		try {
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json = new JSONObject();  
			   json.put("op", "share");
			   json.put("tg", target);
			   json.put("cid", coupon_id);
			   json.put("sid", shop_id);
			   json.put("ct", coupon_type);
			   json.put("ver", client_version);
			   json.put("did",Utility.getIMEI(context));
			   json.put("clc",client_code);
			   json.put("pv", StartActivity.protocol_version);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
				e.printStackTrace();
		   }
		return response;
	}
	
	//查看优惠券详情 统计 coupon_id、coupon_type、Shop_id
	public HttpResponse browseCoupon(Context context,String coupon_id,String coupon_type,String shop_id,String client_code,String client_version){
		// Uses the same key names as shareCoupon (cid, ct, sid, clc, ver, did), but with no
		// target, under op browsecoupon.
		HttpResponse response = null;
		try {
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json = new JSONObject();  
			   json.put("op", "browsecoupon");
			   json.put("cid", coupon_id);
			   json.put("ct", coupon_type);
			   json.put("sid", shop_id);
			   json.put("clc", client_code);
			   json.put("did",Utility.getIMEI(context));
			   json.put("ver", client_version);
			   json.put("pv", StartActivity.protocol_version);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
				e.printStackTrace();
		   }
		return response;
	}
	
	//根据关键字搜索商家
	public HttpResponse getAllStoresInfoOther(Context context,String kw,String city_id,String biz_area_id,String type1,
				String type2,String bank_card_ids,String sort)
	{   
		// Keyword variant of getAllShops in which type2 arrives as a String. A null kw or type2
		// throws at equals, and null is returned without sending. UTF-8 encoding keeps non-Latin
		// keywords intact in the form body.
		HttpResponse response = null;
		try
		{   
			HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			JSONObject json  = new JSONObject();
			json.put("op", "getallstoresother");
			json.put("city_id", city_id);
			json.put("kw", kw);
			// The business-area filter is sent only for an empty keyword. For example, kw
			// "noodles" with biz_area_id "12" sends "0", while kw "" sends "12".
			if(kw.equals(""))
			    json.put("biz_area_id", biz_area_id);
			else
				json.put("biz_area_id", "0");
			json.put("type1", type1);
			json.put("type2", "0");
			json.put("ty", type2);
			// Same 0-or-4 bank card rule as getAllShops, compared as strings here, so " 4" or "04"
			// would not match.
			if(type2.equals("0") || type2.equals("4"))
				json.put("bank_card_ids", bank_card_ids);
			else
				json.put("bank_card_ids", "");
			json.put("sort", sort);
			json.put("ck", StartActivity.ck);
			json.put("did", Utility.getIMEI(context));
			json.put("pv", 7);
			args.add(new BasicNameValuePair("json", json.toString()));
			httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			response = this.executeHttpRequest(httppost);
		}catch(Exception e){
		}
		return response;
	}
	
	//获取商家的分店信息，在商家页面中点击“该商家其他分店”
	public HttpResponse getShopBranch(String shop_id){
		// Needs only the shop id, sent as sid, under op getcitybranch.
		HttpResponse response = null;
		try{   
			HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			JSONObject json  = new JSONObject();
			json.put("op", "getcitybranch");
			json.put("sid", shop_id);
			json.put("pv", StartActivity.protocol_version);
			args.add(new BasicNameValuePair("json", json.toString()));
			httppost.setEntity(new UrlEncodedFormEntity(args));
			response = this.executeHttpRequest(httppost);
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	} 
	
	//获取地区、分类等信息的更新
	public HttpResponse update(String client_code,String client_version_name,String citylist_version,
					String arealist_version,String cardlist_version,String typelist_version){
		// Posts op update with the client code and version. city_version and area_version always
		// go out as the literal 100, while card_version and type_version come from the arguments.
		HttpResponse response=null;
		try{
		// The lower timeout must be set before executeHttpRequest reads it. That method restores
		// 30000 only after execute returns.
		maxTime = 10000;
		HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
		List<NameValuePair> args = new ArrayList<NameValuePair>();
		JSONObject json  = new JSONObject();
		json.put("op", "update");
		json.put("client_code", client_code);
		json.put("client_version", client_version_name);
		json.put("city_version", 100);
		json.put("area_version", 100);
		json.put("card_version", cardlist_version);
		json.put("type_version", typelist_version);
		json.put("pv", StartActivity.protocol_version);
		args.add(new BasicNameValuePair("json", json.toString()));
		httppost.setEntity(new UrlEncodedFormEntity(args));
		response = this.executeHttpRequest(httppost);
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	}
	
	//获取银行卡列表
	public HttpResponse getCardlist(String client_code){
		// The four list getters (cards, cities, areas, types) differ only in their op string. Each
		// sends the client code as clc and the shared protocol version.
		HttpResponse response=null;
		try{
			HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			JSONObject json  = new JSONObject();
			json.put("op", "getcardlist");
			json.put("clc", client_code);
			json.put("pv", StartActivity.protocol_version);
			args.add(new BasicNameValuePair("json", json.toString()));
			httppost.setEntity(new UrlEncodedFormEntity(args));
			response = this.executeHttpRequest(httppost);
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	}
	
	//获取城市列表
	public HttpResponse getCitylist(String client_code){
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "getcitylist");
			   json.put("clc", client_code);
			   json.put("pv", StartActivity.protocol_version);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
			    e.printStackTrace();
		   }		
		return response;
	}
	
	//获取地区列表
	public HttpResponse getArealist(String client_code){
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "getarealist");
			   json.put("clc", client_code);
			   json.put("pv", StartActivity.protocol_version);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
			    e.printStackTrace();
		   }		
		return response;
	}
	
	//获取分类列表
	public HttpResponse getTypelist(String client_code){
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "gettypelist");
			   json.put("clc", client_code);
			   json.put("pv", StartActivity.protocol_version);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
			    e.printStackTrace();
		   }		
		return response;
	}
	
	
	//统计活跃情况
	public HttpResponse Liveness(Context context,String client_code,String client_version){
		// Posted under op "activity", with the client code, the version and the device id read
		// from the context.
		HttpResponse response=null;
		try{
		HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
		List<NameValuePair> args = new ArrayList<NameValuePair>();
		JSONObject json  = new JSONObject();
		json.put("op", "activity");
		json.put("client_code", client_code);
		json.put("client_version", client_version);
		json.put("did", Utility.getIMEI(context));
		json.put("pv", StartActivity.protocol_version);
		args.add(new BasicNameValuePair("json", json.toString()));
		httppost.setEntity(new UrlEncodedFormEntity(args));
		response = this.executeHttpRequest(httppost);
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	} 
	
	
	//获取当前位置信息
	public HttpResponse LocationInfo(Context context,String ll,String ip,String cell_info,String wifi_info,String iswifi){
		// Sends the same position inputs as getAllShops (ll, ip, cell_info, wifi_info, iswifi,
		// ck), with no search filters.
		HttpResponse response=null;
		try{
		HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
		List<NameValuePair> args = new ArrayList<NameValuePair>();
		JSONObject json  = new JSONObject();
		json.put("op", "locationinfo");
		json.put("ll", ll);
		json.put("ip", ip);
		json.put("cell_info", cell_info);
		json.put("wifi_info", wifi_info);
		json.put("iswifi", iswifi);
		json.put("ck", StartActivity.ck);
		json.put("did", Utility.getIMEI(context));
		json.put("pv", StartActivity.protocol_version);
		args.add(new BasicNameValuePair("json", json.toString()));
		httppost.setEntity(new UrlEncodedFormEntity(args));
		response = this.executeHttpRequest(httppost);
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	}
	
	//查询当前所在城市（需要联网查询获取城市信息）
	public HttpResponse getCityArea(String ll,String cell_info) {
		// An ll longer than three characters counts as a usable position. In that case cell_info
		// is sent blank and AroundActivity.context supplies the device id for the log line.
		// Otherwise cell_info is sent and StartActivity.context is used. For example, ll "" takes
		// the second branch. A null ll throws at length(), so nothing is sent and null is
		// returned.
		HttpResponse response = null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json = new JSONObject();  
			   json.put("op", "getcityarea");
			   json.put("ll", ll);
			   Context c;
			   String log = "  2.2 start: ";
			   if(ll.length() > 3){
				   json.put("cell_info", "");
				   c = AroundActivity.context;
				   log = "   2.2 ll :\u3000";
			   }else{
				   json.put("cell_info", cell_info);
				   c = StartActivity.context;
			   }
			   json.put("pv", StartActivity.protocol_version);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   // The full JSON is sent through Commen.sendLog before the post, prefixed with the
			   // device id and a marker for the chosen branch.
			   Commen.sendLog(Utility.getIMEI(c)+ log +json.toString());
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
				e.printStackTrace();
		   }
		return response;
	}
	
	
	//新增用户 //第三方账号信息保存
	public HttpResponse addUser(Context ctx,String target,User user){ //addUser
		// Copies the User fields into short keys. id, province and city are turned into strings
		// with +"". The access token and its secret travel in the body as tk and sc. A null user
		// throws at getId, and null is returned.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "adduser");
			   json.put("tg", target);
			   json.put("uid", user.getId()+"");
			   json.put("un", user.getScreenName());
			   json.put("gd", user.getGender());
			   json.put("prv", user.getProvince()+"");
			   json.put("ci", user.getCity()+"");
			   json.put("loc", user.getLocation());
			   json.put("blg", user.getURL());
			   json.put("im", user.getProfileImageURL());
			   json.put("crt", user.getCreatedAt_up());
			   json.put("tk", user.getToken()); //授权信息
			   json.put("sc", user.getTokenSceret());
			   json.put("did", Utility.getIMEI(ctx));
			   json.put("pv", StartActivity.protocol_version);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//改变优惠券所属
	public HttpResponse changeCouponOwner(String target,String uid,CouponIDList couponIDList){
		// Builds cnl from couponIDList, skipping every item whose status is not 0. For example,
		// statuses [0, 3, 0] give two {id, cc} entries. An empty or fully skipped list still sends
		// "cnl": [].
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "changecouponowner");
			   json.put("tg", target);
			   json.put("uid", uid);
			   JSONArray cnl = new JSONArray();
			   for(int i=0;i<couponIDList.getCount();i++){
				   if(couponIDList.getItem(i).getStatus() != 0)
					   continue;
				   JSONObject coupon = new JSONObject();
				   coupon.put("id", couponIDList.getItem(i).getId());
				   coupon.put("cc", couponIDList.getItem(i).getCode());
				   cnl.put(coupon);
			   }
			   json.put("cnl", cnl);
			   json.put("pv", StartActivity.protocol_version);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//绑定用户之后 更新优惠券信息 tg 为账号类型 yid 为绑定后的账号id
	public HttpResponse bindUser(String target,String uid,String yid,String n1,String n2){ //bindUser
		// n1 goes out as un and n2 as ln, next to the target type, the original uid and the bound
		// yid. UTF-8 encoding keeps names in any script intact.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "binduser");
			   json.put("tg", target);
			   json.put("yid", yid);
			   json.put("uid", uid);
			   json.put("un", n1);
			   json.put("ln", n2);
			   json.put("pv", StartActivity.protocol_version);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//获取用户优惠券列表 传入绑定账号列表 包括user_target和user_id
	public HttpResponse getMyCouponIDList(BindUserList bindUserList){
		// Adds one {tg, uid} object per bound account, in list order, with eutype turned into a
		// string. An empty list sends an empty usl array, and a null list throws, so null is
		// returned.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "getmycoupon");
			   JSONArray usl = new JSONArray();
			   for(int i=0;i<bindUserList.getCount();i++){
				   JSONObject user = new JSONObject();
				   user.put("tg", bindUserList.getItem(i).getEutype()+"");
				   user.put("uid", bindUserList.getItem(i).getEuid());
				   usl.put(user);
			   }
			   json.put("usl", usl);
			   json.put("pv", 2);
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//清空过期优惠券 传入绑定账号列表 包括user_target和user_id
	public HttpResponse clearOvertimeCoupon(BindUserList bindUserList){
		// Builds the same usl array as getMyCouponIDList; only the op and pv values differ.
		HttpResponse response=null;
		try{
		   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
		   List<NameValuePair> args = new ArrayList<NameValuePair>();
		   JSONObject json  = new JSONObject();
		   json.put("op", "clear_coupon");
		   JSONArray usl = new JSONArray();
		   for(int i=0;i<bindUserList.getCount();i++){
			   JSONObject user = new JSONObject();
			   user.put("tg", bindUserList.getItem(i).getEutype()+"");
			   user.put("uid", bindUserList.getItem(i).getEuid());
			   usl.put(user);
		   }
		   json.put("usl", usl);
		   json.put("pv", 1); 
		   args.add(new BasicNameValuePair("json", json.toString()));
		   httppost.setEntity(new UrlEncodedFormEntity(args));
		   response = this.executeHttpRequest(httppost);
	   }catch(Exception e){
	   }
	return response;
	}
	
	//获取我的优惠券的详情
	public HttpResponse getCouponDetail(String coupon_id,int coupon_type){
		// coupon_id is sent under the key ids, and the coupon_type integer is sent under cid.
		HttpResponse response=null;
		try{
		   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
		   List<NameValuePair> args = new ArrayList<NameValuePair>();
		   JSONObject json  = new JSONObject();
		   json.put("op", "getcoupondetail");
		   json.put("ids", coupon_id);
		   json.put("cid", coupon_type);
		   json.put("pv", 3);
		   args.add(new BasicNameValuePair("json", json.toString()));
		   httppost.setEntity(new UrlEncodedFormEntity(args));
		   response = this.executeHttpRequest(httppost);
	   }catch(Exception e){
	   }
	return response;
	}
	
	//邮箱验证
	public HttpResponse check_email(int uid){
		// Sends only the numeric user id under op check_email.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "check_email");
			   json.put("uid", uid);
			   json.put("pv",1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	/**
	 * The text cnt and its ct are posted with the caller's target as tg and userId as uid. UTF-8
	 * keeps free-text content intact.
	 */
	public HttpResponse feedBack(String cnt,String ct,String target,String userId){ //feedback
		HttpResponse response=null;
		try{
			HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			JSONObject json  = new JSONObject();
			json.put("op", "feedback");
			json.put("cnt", cnt);
			json.put("tg", target);
			json.put("ct", ct);
			json.put("uid", userId);
			json.put("pv", StartActivity.protocol_version);
			args.add(new BasicNameValuePair("json", json.toString()));
			httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			response = this.executeHttpRequest(httppost);
		}catch(Exception e){
		}
		return response;
	}
	
	public HttpResponse createOrder(double money,int detailId,int ct,int count)
	{ 		
		// Identity here depends only on bindUser being non-null, not on isUserActivity, and tg is
		// sent as an int rather than a string. The gl array always holds exactly one item, with
		// the id, ct, count and the stored phone number. tp is money exactly as given and is not
		// derived from count here.
		HttpResponse response=null;
		try{
			String id = ContextApplication.TALTATO_ID;
			int tg = 0;
			if(ContextApplication.bindUser != null){
				tg = ContextApplication.bindUser.getEutype();
				id = ContextApplication.bindUser.getEuid();
			}
			HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			JSONObject json  = new JSONObject();
			json.put("op", "createorder");
			json.put("uid", id);
			json.put("tg", tg);
			json.put("tp",money); 
			JSONArray ob=new JSONArray();
			JSONObject item=new JSONObject();
			item.put("cid", detailId);
			item.put("ct", ct);
			item.put("num", count);
			item.put("tel", ContextApplication.PHONE);
			ob.put(item);
			json.put("gl", ob);
			json.put("pv", 1);
			args.add(new BasicNameValuePair("json", json.toString()));
			httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	public HttpResponse queryOrder(int oid){ //queryorder
		// Looks up an order by its numeric id alone.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "queryorder");
			   json.put("oid", oid);
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//增加关注 多个
	public HttpResponse addAttention(int[] bid){
		// Puts every id into one bid array, in order, so one request covers several. An empty
		// array is still sent. The identity pair is chosen as in getShopDetail.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "add_attention");
			   JSONArray bids = new JSONArray();
			   for(int i=0;i<bid.length;i++)
				   bids.put(bid[i]);
			   json.put("bid",bids);
			   String tg = "0",uid;
			   if(ContextApplication.bindUser != null && ContextApplication.isUserActivity){
				   uid = ContextApplication.bindUser.getEuid();
				   tg = ContextApplication.bindUser.getEutype()+"";
			   }else
				   uid = ContextApplication.TALTATO_ID;
			   json.put("uid", uid);
			   json.put("tg", tg);
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//取消关注 一个
	public HttpResponse cancelAttention(int bid){
		// Single-id counterpart of addAttention: bid is a plain number, not an array.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "cancel_attention");
			   json.put("bid", bid);
			   String tg = "0",uid;
			   if(ContextApplication.bindUser != null && ContextApplication.isUserActivity){
				   uid = ContextApplication.bindUser.getEuid();
				   tg = ContextApplication.bindUser.getEutype()+"";
			   }else
				   uid = ContextApplication.TALTATO_ID;
			   json.put("uid", uid);
			   json.put("tg", tg);
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//获取我的关注和推荐
	public HttpResponse getPublishList(){
		// Sends only the identity pair, chosen as in getShopDetail, under op get_publish_list.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "get_publish_list");
			   String uid,tg="0";
			   if(ContextApplication.bindUser != null && ContextApplication.isUserActivity){
				   uid = ContextApplication.bindUser.getEuid();
				   tg = ContextApplication.bindUser.getEutype()+"";
			   }else
				   uid = ContextApplication.TALTATO_ID;
			   json.put("uid", uid);
			   json.put("tg", tg);
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	} 
	
	//获取品牌信息
	public HttpResponse getBrandMsg(int bid){
		// Sends the id as bid together with the identity pair.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "get_brand_msg");
			   json.put("bid", bid);
			   String uid,tg = "0";
			   if(ContextApplication.bindUser != null && ContextApplication.isUserActivity){
				   uid = ContextApplication.bindUser.getEuid();
				   tg = ContextApplication.bindUser.getEutype()+"";
			   }else
				   uid = ContextApplication.TALTATO_ID;
			   json.put("uid", uid);
			   json.put("tg", tg);
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//获取品牌详细信息
	public HttpResponse getBrandDetail(int bid,int type){
		// Same as getBrandMsg, plus the stored user position ContextApplication.user_ll as ll and
		// the type argument as ty.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "get_brand_detail");
			   json.put("bid", bid);
			   String uid,tg = "0";
			   if(ContextApplication.bindUser != null && ContextApplication.isUserActivity){
				   uid = ContextApplication.bindUser.getEuid();
				   tg = ContextApplication.bindUser.getEutype()+"";
			   }else
				   uid = ContextApplication.TALTATO_ID;
			   json.put("ll", ContextApplication.user_ll);
			   json.put("uid", uid);
			   json.put("ty", type);
			   json.put("tg", tg);
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//搜索品牌 
	public HttpResponse searchBrand(String keyword){
		// Sends the keyword as kw with the identity pair. UTF-8 keeps non-Latin keywords intact.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "search_brand");
			   json.put("kw", keyword);
			   String uid,tg = "0";
			   if(ContextApplication.bindUser != null && ContextApplication.isUserActivity){
				   uid = ContextApplication.bindUser.getEuid();
				   tg = ContextApplication.bindUser.getEutype()+"";
			   }else
				   uid = ContextApplication.TALTATO_ID;
			   json.put("uid", uid);
			   json.put("tg", tg);
			   json.put("pv", 2); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//修改消息状态为已读
	public HttpResponse readMessage(int cid){
		// Marks the item cid with the identity pair chosen as in getShopDetail.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "read_msg");
			   json.put("cid", cid);
			   String uid,tg = "0";
			   if(ContextApplication.bindUser != null && ContextApplication.isUserActivity){
				   uid = ContextApplication.bindUser.getEuid();
				   tg = ContextApplication.bindUser.getEutype()+"";
			   }else
				   uid = ContextApplication.TALTATO_ID;
			   json.put("uid", uid);
			   json.put("tg", tg);
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//绑定关注信息至账号
	public HttpResponse bindAttention(int tg,String ylid){
		// Sends two identities: the local TALTATO_ID with tg1 fixed at 0, and the account ylid
		// with the given tg as tg2.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "bind_attention");
			   
			   json.put("uid1", ContextApplication.TALTATO_ID);
			   json.put("tg1", 0);
			   
			   json.put("uid2", ylid);
			   json.put("tg2", tg);
			   
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	
	//get_channel 获取频道 cid 为地区id
	public HttpResponse getChannel(int tp,int cid){
		// tp goes out as ty and cid as cid. The JSON is logged through Commen.sendLog, with the
		// device id read from MainActivity.group, before the post is built. If that logging
		// throws, nothing is sent.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "get_channel");
			   json.put("ty", tp);
			   json.put("cid", cid);
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   Commen.sendLog(Utility.getIMEI(MainActivity.group)+"    2.2 channel :"+json.toString());
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//get_merchant_detail
	public HttpResponse getMerchantDetail(int mid,int cid){
		// aid is read from ContextApplication.areaId at call time. getMerchantDetailA below sends
		// the same body except for aid.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "get_merchant_detail");
			   json.put("mid", mid);
			   json.put("cid",cid);
			   json.put("aid",ContextApplication.areaId);
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	public HttpResponse getMerchantDetailA(int mid,int cid){//地区id 固定为"0"
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "get_merchant_detail");
			   json.put("mid", mid);
			   json.put("cid",cid);
			   json.put("aid","0");
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//获取广告语
	public HttpResponse getAdvert(){
		// The city comes from ContextApplication.cityId, which widget_action overwrites from
		// DataStore whenever it runs.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "get_adver");
			   json.put("cid",ContextApplication.cityId);
			   json.put("pv", 2); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}

	//登录
	public HttpResponse login(String email,String pwd){ //login
		// Sends email and pwd as given, plus the local TALTATO_ID as ylid, in the same body.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "login");
			   json.put("email", email);
			   json.put("pwd", pwd);
			   json.put("ylid", ContextApplication.TALTATO_ID);
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
public HttpResponse forget_pwd(String email){ //forget_pwd
		
		// Sends only the email under op forget_pwd.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "forget_pwd");
			   json.put("email", email);
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	
	//get_latest_push
	public HttpResponse get_latest_push(int cid,Context c){ //get_latest_push
		// cid is written twice, as cid and as biz_id. DataStore.fetchArea(c) runs between the two
		// puts, and if it throws, nothing is sent and null is returned.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "get_latest_push");
			   json.put("cid",cid);
			   DataStore.fetchArea(c);
			   json.put("biz_id",cid);
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
//get_push_detail
	public HttpResponse get_push_detail(int cid,int id){ //get_push_detail
		// ll is always sent empty. The request JSON is written to the debug log under the tag
		// "TCP" before the post.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "get_push_detail");
			   json.put("cid",cid);
			   json.put("id",id);
			   json.put("ll","");
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   Log.d("TCP","C: recieve: '" + json.toString()+"'");
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	
//change_pwd 修改密码
	public HttpResponse change_pwd(int uid,String opwd,String npwd){ //change_pwd
		// The numeric uid and the old and new passwords go out as uid, opwd and npwd.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "change_pwd");
			   json.put("uid",uid);
			   json.put("opwd",opwd);
			   json.put("npwd",npwd);
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}	
	
//invite_friend 邀请好友
	public HttpResponse invite_friend(int taltato_id,String email){ //invite_friend
		// taltato_id goes out as uid next to the invited email.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "invite_friend");
			   json.put("email",email);
			   json.put("uid",taltato_id);
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//widget_action
	public HttpResponse widget_action(Context context,WidgetCoupon c,int action,boolean isWidget){
		// Posts op adaction for the WidgetCoupon: its adv id as id, mid as mid and its own id as
		// sid. A null coupon throws at the first getter, and null is returned.
		HttpResponse response=null;
		try{
			 HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "adaction");
			   json.put("id",c.getAdv_id());
			   json.put("mid",c.getMid());
			   json.put("sid", c.getId());
			   // ck is 10 when the call comes from the widget and 0 otherwise.
			   if(isWidget)
				   json.put("ck",10);
			   else
				   json.put("ck",0);
			   json.put("chid", ContextApplication.widget_channel_Id);
			   // Reloads the shared ContextApplication.cityId from DataStore before sending it,
			   // which also changes the value later read by getAdvert.
			   ContextApplication.cityId = DataStore.fetchCityID(context);
			   json.put("cid",ContextApplication.cityId);
			   json.put("ll", ContextApplication.user_ll);
			   json.put("cv",StartActivity.current_version);
			   json.put("act",action);
			   json.put("did", Utility.getIMEI(context));
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
	
	//send_email
	public HttpResponse sendEmail(String toEmail,String cnt){ //send_email
		// Sends the target address and the content under op send_email, UTF-8 encoded.
		HttpResponse response=null;
		try{
			   HttpPost httppost = new HttpPost(HttpConnectApi.SERVER_URL);
			   List<NameValuePair> args = new ArrayList<NameValuePair>();
			   JSONObject json  = new JSONObject();
			   json.put("op", "send_email");
			   json.put("email", toEmail);
			   json.put("content", cnt);
			   json.put("pv", 1); 
			   args.add(new BasicNameValuePair("json", json.toString()));
			   httppost.setEntity(new UrlEncodedFormEntity(args,"UTF-8"));
			   response = this.executeHttpRequest(httppost);
		   }catch(Exception e){
		   }
		return response;
	}
}
