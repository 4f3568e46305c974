/*
 * Turns HTTP responses from the coupon service into the app's model objects. Every parse method
 * first passes the response to the static getJSON, which reads the whole body into one JSONObject.
 * The method then copies fixed short keys into a request, detail or list object. Failures usually
 * yield null, an empty string or 0 instead of an exception. Several list parsers also write static
 * fields on activity and widget classes, so calling them changes shared UI state as well as
 * returning a result.
 */
package com.taltato.json;

import com.taltato.activity.tabs.AroundActivity;
import com.taltato.activity.tabs.SearchResultActivity;
import com.taltato.activity.tabs.channel.ChannelBjActivity;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.object.Listobject.AdverPicList;
import com.taltato.object.Listobject.BankList;
import com.taltato.object.Listobject.BindUserList;
import com.taltato.object.Listobject.BizAreaList;
import com.taltato.object.Listobject.BrandList;
import com.taltato.object.Listobject.CityList;
import com.taltato.object.Listobject.CouponIDList;
import com.taltato.object.Listobject.CouponList;
import com.taltato.object.Listobject.GrouponList;
import com.taltato.object.Listobject.MessageList;
import com.taltato.object.Listobject.ShopBriefList;
import com.taltato.object.Listobject.ShopLocationList;
import com.taltato.object.Listobject.TypeList;
import com.taltato.object.Listobject.WidgetList;
import com.taltato.object.baseobject.AdvertPic;
import com.taltato.object.baseobject.BankCard;
import com.taltato.object.baseobject.BindUser;
import com.taltato.object.baseobject.BizArea;
import com.taltato.object.baseobject.Brand;
import com.taltato.object.baseobject.BrandDetail;
import com.taltato.object.baseobject.City;
import com.taltato.object.baseobject.Coupon;
import com.taltato.object.baseobject.CouponID;
import com.taltato.object.baseobject.GongKaUser;
import com.taltato.object.baseobject.Groupon;
import com.taltato.object.baseobject.Message;
import com.taltato.object.baseobject.PushDetail;
import com.taltato.object.baseobject.ShopBrief;
import com.taltato.object.baseobject.ShopDetail;
import com.taltato.object.baseobject.ShopLocation;
import com.taltato.object.baseobject.Type;
import com.taltato.object.baseobject.WidgetCoupon;
import com.taltato.object.requestobject.CouponIDData;
import com.taltato.object.requestobject.RenrenData;
import com.taltato.object.requestobject.RequestActivityData;
import com.taltato.object.requestobject.RequestAroundData;
import com.taltato.object.requestobject.RequestBankData;
import com.taltato.object.requestobject.RequestCityAreaData;
import com.taltato.object.requestobject.RequestCityData;
import com.taltato.object.requestobject.RequestGetCouponData;
import com.taltato.object.requestobject.RequestOrderData;
import com.taltato.object.requestobject.RequestOtherData;
import com.taltato.object.requestobject.RequestQueryOrderData;
import com.taltato.object.requestobject.RequestTypeData;
import com.taltato.object.requestobject.RequestUpdateData;
import com.taltato.object.requestobject.ResquestBizAreaData;
import com.taltato.widget.widgetProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	
	/**
	 * Holds the shared instance; it stays null until getInstance is first called.
	 */
	private static JsonParser jsonParser;
	
	public JsonParser(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call. The
	 * constructor is public, so separate instances can still exist. No parse method reads instance
	 * fields, so any instance gives the same results.
	 */
	public static JsonParser getInstance(){
		if(jsonParser == null){
			jsonParser = new JsonParser();
		}
		return jsonParser;
	}
	
	
	
	
	/**
	 * 把请求到的数据转换成 json格式
	 * @return 如果 resopnse 格式错误  引发异常return null
	 */
	public static JSONObject getJSON(HttpResponse resopnse){
		
		// Starts as null so that every failure path below returns null; callers must check the
		// result before reading keys from it.
		JSONObject jsonObject = null;
		BufferedReader br = null;
		try {
			HttpEntity entity = resopnse.getEntity();
			InputStreamReader isr = new InputStreamReader(entity.getContent());
			br = new BufferedReader(isr);
			// readLine strips line terminators and the pieces are joined with no separator.
			// Newlines between JSON tokens vanish harmlessly, but a newline inside a string value
			// is removed from that value.
			StringBuffer sb = new StringBuffer();
			String result = br.readLine();
			while(result!=null){
				sb.append(result);
				result = br.readLine();
			}
			String temp = sb.toString();
			// A body wrapped in an array is unwrapped by cutting off its first and last
			// characters, so "[{\"state\":\"1\"}]" becomes "{\"state\":\"1\"}" and can be parsed
			// as one object.
			if(temp.startsWith("[")){
				temp = temp.substring(1, temp.length() - 1);
			}
			// Parsing here throws for text that is not a JSON object, for example an empty body;
			// the catch below then turns that into a null result.
			jsonObject = new JSONObject(temp);
			
			isr.close();
			br.close();
		} catch (Exception e) {
			// Any exception counts as a failure, including a response with no entity or an I/O
			// error while reading, so callers see null rather than an exception.
			jsonObject = null;
		} finally {
			// The reader is closed again here so that it is also released when an exception
			// skipped the close calls inside the try block.
			if(br != null){
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
		
		return jsonObject;
	}

	

	/**
	 * Returns null when the body cannot be parsed or when any of the three keys below is absent.
	 */
	public RenrenData getRenrenData(HttpResponse resopnse){
		
		JSONObject jsonObject = null;
		RenrenData data = null;
		JSONObject temp = null;
		try {
			data = new RenrenData();
			jsonObject = getJSON(resopnse);
			if(jsonObject == null) return null;
			// The session values sit in a nested "renren_token" object and the id sits in a nested
			// "user" object, so both nested objects must exist.
			temp = jsonObject.getJSONObject("renren_token");
			data.setSession_key(temp.getString("session_key"));
			data.setSession_secret(temp.getString("session_secret"));
			
			temp = jsonObject.getJSONObject("user");
			data.setId(temp.getString("id"));
		
		} catch (JSONException e) {
			data = null;
		}
		
		return data;
	}
	
	/**
	 * Returns the "result" string or an empty string. A null from getJSON makes the has call throw
	 * NullPointerException, which the broad catch also turns into an empty string.
	 */
	public String getKaiXinSessionKeyData(HttpResponse resopnse){
		JSONObject jsonObject = null;
		String s = "";
		try {
			jsonObject = getJSON(resopnse);
			if(jsonObject.has("result")){
				s = jsonObject.getString("result");
			}
		} catch (Exception e) {
			s = "";
		}
		return s;
	}

	
	/**
	 * Falls back from "result" to the "msg" field of a nested "error" object. If neither key
	 * exists, the method returns an empty string, the same value it returns on a parse failure.
	 */
	public String getKaiXinRShareKeyData(HttpResponse resopnse){
		JSONObject jsonObject = null;
		String s = "";
		try {
			jsonObject = getJSON(resopnse);
			if(jsonObject.has("result")){
				s = jsonObject.getString("result");
			}else if(jsonObject.has("error")){
				// The "error" value must be an object here; any other type throws and is caught,
				// which gives an empty string.
				JSONObject json = jsonObject.getJSONObject("error");
				s = json.getString("msg");
			}
		} catch (Exception e) {
			s = "";
		}
		return s;
	}
	
	/**
	 * Reads the top-level "result" key; any JSONException, including an absent key, gives an empty
	 * string.
	 */
	public String getKaiXinUserID(HttpResponse resopnse){
		String s = "";
		try {
			JSONObject json = getJSON(resopnse);
			// Only JSONException is caught, so a null from getJSON is checked here and gives an
			// empty string.
			if(json == null) return "";
			s = json.getString("result");
		} catch (JSONException e) {
			s = "";
		}
		return s;
	}
	
	/**
	 * Reads the top-level "name" key, with the same empty-string fallbacks as getKaiXinUserID.
	 */
	public String getKaiXinUserInfo(HttpResponse resopnse){
		String s = "";
		try {
			JSONObject json = getJSON(resopnse);
			if(json == null) return "";
			s = json.getString("name");
		} catch (JSONException e) {
			s = "";
		}
		return s;
	}
	
	/**
	 * 解析客户端信息及绑定用户列表
	 */
	public RequestActivityData getActivityData(HttpResponse resopnse){
		// Returns null on a parse failure or when any required key below is absent. A partly
		// filled object is never returned, because data is reset in the catch.
		JSONObject jsonObject = null;
		RequestActivityData data = null;
		try {
			data = new RequestActivityData();
			jsonObject = getJSON(resopnse);
			if(jsonObject == null) return null;
			// The server key "yid" is stored through setTaltato_id; "state" and "client_code" are
			// copied as strings.
			data.setState(jsonObject.getString("state"));
			data.setClient_code(jsonObject.getString("client_code"));
			data.setTaltato_id(jsonObject.getString("yid"));
			JSONArray jsonArray =  new JSONArray();
			
			
			// The "usl" array is required even when the user has no bindings; an absent key throws
			// and discards the header values already read.
			jsonArray = jsonObject.getJSONArray("usl");
			BindUserList bindUserList = new BindUserList();
			for(int i = 0; i < jsonArray.length(); i ++){
				JSONObject jo = jsonArray.getJSONObject(i);
				BindUser bindUser = new BindUser();
				// "tg" is read as a string and converted with parseInt, so a value sent as "2" or
				// as 2 both end up as the int 2.
				bindUser.setEutype(Integer.parseInt(jo.getString("tg")));
				bindUser.setEuid(jo.getString("uid"));
				bindUser.setEuname(jo.getString("un"));
				
				bindUserList.addItem(bindUser);
			}
			data.setBindUserList(bindUserList);
			
		} catch (JSONException e) {
						
			data = null;
		}
		return data;
	} 
	
	/**
	 * 解析店铺列表
	 * @param type 为 5 时解析 mtl 品牌列表, 否则解析 spl 店铺列表
	 */
	public RequestAroundData getShopListData(HttpResponse resopnse, int type) {
		// Returns null only when parsing fails. A response whose state is not "1" still yields an
		// object holding just the state, with no list.
		JSONObject jsonObject = null;
		RequestAroundData aroundData = null;
		try {
			aroundData = new RequestAroundData();
			jsonObject = getJSON(resopnse);
			if(jsonObject == null) return null;
			aroundData.setState(jsonObject.getString("state"));
			// State is compared as a string, so a numeric 1 in the JSON still matches, because
			// getString converts it to "1".
			if(aroundData.getState().equals("1")){//请求成功
				aroundData.setLl(jsonObject.getString("ll"));
				
				
                ShopBriefList shopList = new ShopBriefList();
				
				// The "adl" entries are optional. Any error inside this block is swallowed, so
				// entries read before the error stay in the list and parsing moves on to the main
				// list.
				try {
					JSONArray jsonArray = new JSONArray();
					jsonArray = jsonObject.getJSONArray("adl");
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jo = jsonArray.getJSONObject(i);
						ShopBrief shopBrief = new ShopBrief();
						// For these entries, "id" goes to sid and "cid" goes to id. Shop type 20
						// and a fixed image-host prefix on "im" set them apart from the main
						// entries that follow in the same list.
						shopBrief.setSid(jo.getInt("id"));
						shopBrief.setId(jo.getInt("cid"));
						shopBrief.setImgType(jo.getInt("dstype"));
						shopBrief.setName(jo.getString("nm"));
						shopBrief.setLastCoupon(jo.getString("cn"));
						shopBrief.setImageUrl("http://img1.coupons.example/upload/image/shop/mobile/" + jo.getString("im"));
						shopBrief.setDistance(jo.getString("dis"));
						shopBrief.setShopType(20);
						shopBrief.setMerchantID(jo.getInt("mid"));

						shopList.addItem(shopBrief);
					}
					// This writes static fields on AroundActivity. At this point the list holds
					// only "adl" entries, so adv_count equals their number, for example 2 when two
					// entries were read.
					if(shopList.getCount() > 0){
						AroundActivity.isNeedAction = true;
						AroundActivity.adv_count = shopList.getCount();
					}
				} catch (Exception e1) {
				}
				
				// Type 5 reads the "mtl" brand array; every other type reads the "spl" shop array.
				// Both branches require their array, and an absent one throws and makes the whole
				// result null.
				if(type != 5 ){
				JSONArray jsonArray = new JSONArray();
				jsonArray = jsonObject.getJSONArray("spl");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				ShopBrief shopBrief = new ShopBrief();
				shopBrief.setId(Integer.parseInt(jo.getString("id")));
				shopBrief.setImageUrl(jo.getString("im"));
				shopBrief.setName(jo.getString("nm"));
				shopBrief.setLastCoupon(jo.getString("cn"));
				shopBrief.setDistance(jo.getString("dis"));
				shopBrief.setShopType(jo.getInt("ty"));
				shopBrief.setMerchantID(jo.getInt("mid"));
				try{
					// An absent or non-integer "dstype" falls back to image type 0 instead of
					// failing the whole response.
					shopBrief.setImgType(jo.getInt("dstype"));
				}catch(Exception e){
					shopBrief.setImgType(0);
				}
				// Concatenation with "" turns the double into text: 12.5 becomes "12.5", and a
				// whole number such as 12 becomes "12.0".
				shopBrief.setPrice(jo.getDouble("prc")+"");
				
				// The steps run in order. If "t1" fails, neither type1 nor the real bank id is
				// set, and bankId becomes 0. If only "bk" fails, type1 keeps its parsed value and
				// bankId becomes 0.
				try{
					shopBrief.setType1(Integer.parseInt(jo.getString("t1")));
					shopBrief.setBankId(Integer.parseInt(jo.getString("bk")));
				}catch(Exception e){
					shopBrief.setBankId(0);
				}
				
				
				shopList.addItem(shopBrief);
			}
				}else{//品牌列表的处理
					JSONArray jsonArray = new JSONArray();
					jsonArray = jsonObject.getJSONArray("mtl");
					for (int i = 0; i < jsonArray.length(); i++){
							JSONObject jo = jsonArray.getJSONObject(i);
							ShopBrief shopBrief = new ShopBrief();
							shopBrief.setId(Integer.parseInt(jo.getString("id")));
							shopBrief.setImageUrl(jo.getString("im"));
							shopBrief.setName(jo.getString("nm"));
							JSONArray jsonArray2 = new JSONArray();
							// Each brand carries its own nested "spl" array of locations. It
							// becomes a ShopLocationList attached to that brand, and an absent
							// nested array fails the whole response.
							jsonArray2 = jo.getJSONArray("spl");
							ShopLocationList shopLocationList = new ShopLocationList();
							for(int j = 0;j < jsonArray2.length(); j++){
								JSONObject jos = jsonArray2.getJSONObject(j);
								ShopLocation shopLocation = new ShopLocation();
								shopLocation.setShopID(jos.getInt("id"));
								shopLocation.setShopAddress(jos.getString("add"));
								shopLocation.setLl(jos.getString("ll"));
								shopLocation.setTel(jos.getString("tel"));
								shopLocation.setName(jos.getString("nm"));
								
								shopLocationList.addItem(shopLocation);
							}
							shopBrief.setShopLocationLsit(shopLocationList);
							shopList.addItem(shopBrief);
					}
				}

				// The single list holds the ad entries first, then the shops or brands, in server
				// order.
				aroundData.setShoplist(shopList);
			}

		} catch (JSONException e) {
			aroundData = null;
		}
		return aroundData;
	}
	
	public RequestOtherData getAllStoresInfoOther(HttpResponse resopnse){
		// Unlike getShopListData, this method does not check state before reading the lists, so a
		// response without "spl" gives null.
		JSONObject jsonObject = null;
		RequestOtherData data = null;
		try {
			data = new RequestOtherData();
			jsonObject = getJSON(resopnse);
			data.setState(jsonObject.getString("state"));
			JSONArray jsonArray = new JSONArray();
			// "spl" is fetched before the optional "adl" block. If it is absent, the method fails
			// before any ads are read, yet the ad entries still appear first in the list.
			jsonArray = jsonObject.getJSONArray("spl");
			ShopBriefList shopList = new ShopBriefList();
			
			try {
				JSONArray jsonArray2 = new JSONArray();
				jsonArray2 = jsonObject.getJSONArray("adl");
				for(int i=0;i<jsonArray2.length();i++){
					JSONObject jo = jsonArray2.getJSONObject(i);
					ShopBrief shopBrief = new ShopBrief();
					shopBrief.setSid(jo.getInt("id"));
					shopBrief.setId(jo.getInt("cid"));
					shopBrief.setImgType(jo.getInt("dstype"));
					shopBrief.setName(jo.getString("nm"));
					shopBrief.setLastCoupon(jo.getString("cn"));
					shopBrief.setImageUrl("http://img1.coupons.example/upload/image/shop/mobile/" + jo.getString("im"));
					shopBrief.setShopType(20);
					shopBrief.setMerchantID(jo.getInt("mid"));
							
					shopList.addItem(shopBrief);
				}
				// Sets the static ad flags on SearchResultActivity rather than AroundActivity. The
				// count again covers only the "adl" entries.
				if(shopList.getCount() > 0){
					SearchResultActivity.isNeedAction = true;
					SearchResultActivity.adv_count = shopList.getCount();
				}
			} catch (Exception e1) {
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				ShopBrief shopBrief = new ShopBrief();
				shopBrief.setId(Integer.parseInt(jo.getString("id")));
				shopBrief.setImageUrl(jo.getString("im"));
				shopBrief.setName(jo.getString("nm"));
				shopBrief.setLastCoupon(jo.getString("cn"));
				// These three reads share one try. If "bk" fails, shop type 0 and an empty
				// distance are set, and the merchant id is never read. If "ty" or "mid" fails, the
				// bank id from "bk" is overwritten with 0.
				try{
					shopBrief.setBankId(Integer.parseInt(jo.getString("bk")));
					shopBrief.setShopType(jo.getInt("ty"));
					shopBrief.setMerchantID(jo.getInt("mid"));
				}catch(Exception e){
					shopBrief.setBankId(0);
					shopBrief.setShopType(0);
					shopBrief.setDistance("");
				}
				try{
					shopBrief.setImgType(jo.getInt("dstype"));
					// For shop types other than 3 and 4, the id read from "id" is replaced by
					// "cid". For example, ty 1 with cid 88 ends with id 88, while ty 4 keeps its
					// own "id".
					if(shopBrief.getShopType() != 4 && shopBrief.getShopType() != 3){
					    shopBrief.setId(jo.getInt("cid"));
					}
				}catch(Exception e){
					// This also runs when "dstype" was read but "cid" then failed, so an entry
					// with dstype 2, ty 1 and no "cid" ends with image type 0.
					shopBrief.setImgType(0);
				}
					
				shopList.addItem(shopBrief);
			}

			data.setShoplist(shopList);
		} catch (JSONException e) {
			data = null;
		}
		return data;
	}
	/**
	 * 串店铺的信息
	 */
	public RequestOtherData getShopBranch(HttpResponse resopnse){
		JSONObject jsonObject = null;
		RequestOtherData data = null;
		try {
			data = new RequestOtherData();
			jsonObject = getJSON(resopnse);
			// No state check is made. The list is built from "spl" whatever the state, and an
			// absent "spl" gives null.
			data.setState(jsonObject.getString("state"));
			JSONArray jsonArray = new JSONArray();
			jsonArray = jsonObject.getJSONArray("spl");
			ShopBriefList shopList = new ShopBriefList();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				ShopBrief shopBrief = new ShopBrief();
				shopBrief.setId(Integer.parseInt(jo.getString("id")));
				shopBrief.setImageUrl(jo.getString("im"));
				shopBrief.setName(jo.getString("nm"));
				shopBrief.setLastCoupon(jo.getString("cn"));
				// The "add" value is stored through setDistance, so readers of this list find the
				// branch address in the distance field.
				shopBrief.setDistance(jo.getString("add"));
				shopList.addItem(shopBrief);
			}

			data.setShoplist(shopList);
		} catch (JSONException e) {
			data = null;
		}
		return data;
	}
	
	/**
	 * 得到店铺详情
	 */
	public ShopDetail getshopdetail(HttpResponse resopnse, int id, String distance, String imaurl){
		JSONObject jsonObject = null;
		ShopDetail shopDetail = null;
		try {
			// id, distance and imaurl come from the caller, not from the response. They are copied
			// onto the detail and onto every coupon below.
			shopDetail = new ShopDetail();
			jsonObject = getJSON(resopnse);
			shopDetail.setId(id);
			shopDetail.setState(jsonObject.getString("state"));
			shopDetail.setName(jsonObject.getString("nm"));
			shopDetail.setAddress(jsonObject.getString("add"));
			// Only the file name in "img" comes from the server; a fixed image-host prefix is put
			// in front of it.
			shopDetail.setImage_url("http://img1.coupons.example/upload/image/shop/mobile/" + jsonObject.getString("img"));
			shopDetail.setDescription(jsonObject.getString("des"));
			shopDetail.setTelephone(jsonObject.getString("tel"));
			shopDetail.setBankcard_description(jsonObject.getString("cde"));
			shopDetail.setLl(jsonObject.getString("ll"));
			shopDetail.setBrandID(jsonObject.getInt("merchant_id"));
			shopDetail.setFocusState(jsonObject.getInt("at"));
			shopDetail.setIsMoreShop(jsonObject.getString("cb"));
			shopDetail.setDistance(distance);
			// The shop description is read once here and reused for every coupon's shop
			// description below.
			String des = shopDetail.getDescription();

			JSONArray jsonArray = new JSONArray();
			jsonArray = jsonObject.getJSONArray("cnl");
			CouponList couponList = new CouponList();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				Coupon coupon = new Coupon();
				// Every key in this loop is required. One absent key in any coupon throws and
				// makes the whole detail null, not just that coupon.
				coupon.setId(Integer.parseInt(jo.getString("id")));
				coupon.setImageUrl(jo.getString("im"));
				coupon.setName(jo.getString("nm"));
				coupon.setDetail(jo.getString("det"));
				coupon.setDescription(jo.getString("des"));
				coupon.setTotalNum(jo.getString("to"));
				coupon.setRemaind_num(jo.getString("re"));
				coupon.setStartTime(jo.getString("ast"));
				coupon.setActivityEndTime(jo.getString("aed"));
				coupon.setGetStartTime(jo.getString("rst"));
				coupon.setGetEndTime(jo.getString("red"));
				coupon.setUseStartTime(jo.getString("st"));
				coupon.setUseEndTime(jo.getString("ed"));
				coupon.setType(jo.getString("ct"));
				coupon.setShopId(id);
				// Shop name, address and telephone are copied from the top-level object onto each
				// coupon, so each coupon can be shown without its parent detail.
				coupon.setShopName(jsonObject.getString("nm"));
				coupon.setShopdes(des);
				coupon.setShopAdress(jsonObject.getString("add"));
				coupon.setTelephone(jsonObject.getString("tel"));
				coupon.setBid(jo.getInt("bid"));
				coupon.setFrom(jo.getString("from"));
				coupon.setUrl(jo.getString("url"));
				coupon.setTy(jo.getInt("ty"));
				// "prc" is read as a string and converted with Double.parseDouble, so "9.9"
				// becomes 9.9.
				coupon.setPrice(Double.parseDouble(jo.getString("prc")));
				coupon.setShopIma(imaurl);
				coupon.setDistance(distance);
				couponList.addItem(coupon);
			}

			shopDetail.setCouponList(couponList);
		} catch (JSONException e) {
			shopDetail = null;
		}

		return shopDetail;
	}
	
	public ShopDetail getshopdetail_Groupon(HttpResponse resopnse, int id){
		JSONObject jsonObject = null;
		ShopDetail shopDetail = null;
		try {
			shopDetail = new ShopDetail();
			jsonObject = getJSON(resopnse);
			// Unlike getshopdetail, no image URL or coupon list is set. This method fills a
			// groupon list from "gpl" instead.
			shopDetail.setId(id);
			shopDetail.setState(jsonObject.getString("state"));
			shopDetail.setName(jsonObject.getString("nm"));
			shopDetail.setAddress(jsonObject.getString("add"));
			shopDetail.setDescription(jsonObject.getString("des"));
			shopDetail.setTelephone(jsonObject.getString("tel"));
			shopDetail.setLl(jsonObject.getString("ll"));
			shopDetail.setIsMoreShop(jsonObject.getString("cb"));
			JSONArray jsonArray = new JSONArray();
			jsonArray = jsonObject.getJSONArray("gpl");
			GrouponList grouponList = new GrouponList();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				Groupon groupon = new Groupon();
				groupon.setId(Integer.parseInt(jo.getString("id")));
				groupon.setImageUrl(jo.getString("im"));
				groupon.setTitle(jo.getString("ttl"));
				groupon.setDetail(jo.getString("det"));
				groupon.setFromName(jo.getString("src"));
				groupon.setFromUrl(jo.getString("url"));
				groupon.setOriginalPrice(jo.getString("opr"));
				groupon.setActivityEndTime(jo.getString("ed"));
				groupon.setCurrentPrice(jo.getString("npr"));
				groupon.setDiscount(jo.getString("dct"));
				// The name and address set on the detail above are copied onto every groupon, so
				// they must be set before this loop runs.
				groupon.setShopName(shopDetail.getName());
				groupon.setShopAdress(shopDetail.getAddress());
				grouponList.addItem(groupon);
			}

			shopDetail.setGrouponList(grouponList);
		} catch (Exception e) {
			// Any exception gives null here, including a null from getJSON and a failed number
			// conversion of "id".
			shopDetail = null;
		}

		return shopDetail;
	}

	
	
	
	/**
	 * 得到优惠券的编号
	 */
	public RequestGetCouponData getCoupon(HttpResponse resopnse){
		JSONObject jsonObject = null;
		RequestGetCouponData data = null;
		try {
			// Returns null when parsing fails or when either "state" or the coupon code "cc" is
			// absent.
			data = new RequestGetCouponData();
			jsonObject = getJSON(resopnse);
			data.setState(jsonObject.getString("state"));
			data.setCode(jsonObject.getString("cc"));
		} catch (Exception e) {
			data = null;
		}
		return data;
	}
	
	public int getUseCoupon(HttpResponse resopnse){
		JSONObject jsonObject = null;
		int i = 0;
		try {
			jsonObject = getJSON(resopnse);
			// Returns the numeric state. 0 is also returned on any failure, so a failure cannot be
			// told apart from a state of 0.
			i = jsonObject.getInt("state");
		} catch (Exception e) {
			i = 0;
		}
		return i;
	}
	
	public RequestUpdateData getUpdate(HttpResponse resopnse){
		JSONObject jsonObject = null;
		RequestUpdateData data = null;
		try {
			data = new RequestUpdateData();
			jsonObject = getJSON(resopnse);
			data.setState(jsonObject.getString("state"));
			// The six update values are only read when state is "1". Any other state gives an
			// object holding just the state.
			if(data.getState().equals("1")){
			    data.setClientUpdate(jsonObject.getString("cl"));
			    data.setCityUpdate(jsonObject.getString("ci"));
			    data.setAreaUpdate(jsonObject.getString("ar"));
			    data.setCardUpdate(jsonObject.getString("ca"));
			    data.setTypeUpdata(jsonObject.getString("ty"));
			    data.setFensiUpdata(jsonObject.getString("fl"));
			}
		} catch (Exception e) {
			data = null;
		}
		return data;
	}
	
	public RequestBankData getcardlist(HttpResponse resopnse){
		JSONObject jsonObject = null;
		RequestBankData requestBankData = null;
		try {
			// Returns null on failure. Otherwise the result holds the state, the "ver" version
			// string and one BankCard per "cal" entry.
			requestBankData = new RequestBankData();
			jsonObject = getJSON(resopnse);
			requestBankData.setState(jsonObject.getString("state"));
			requestBankData.setVersion(jsonObject.getString("ver"));
			JSONArray jsonArray = new JSONArray();
			jsonArray = jsonObject.getJSONArray("cal");
			BankList BankList = new BankList();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				BankCard bankCard = new BankCard();
				bankCard.setId(Integer.parseInt(jo.getString("id")));
				bankCard.setImageUrl(jo.getString("im"));
				// The "ty" key is stored as the bank name and "cnm" as the card name.
				bankCard.setBankName(jo.getString("ty"));
				bankCard.setCardName(jo.getString("cnm"));
				BankList.addItem(bankCard);
			}

			requestBankData.setBankList(BankList);
		} catch (JSONException e) {
			requestBankData = null;
		}
		return requestBankData;
	}
	
	public RequestCityData getCitylist(HttpResponse resopnse){
		JSONObject jsonObject = null;
		RequestCityData requestCityData = null;
		try {
			requestCityData = new RequestCityData();
			jsonObject = getJSON(resopnse);
			requestCityData.setState(jsonObject.getString("state"));
			requestCityData.setVersion(jsonObject.getString("ver"));
			JSONArray jsonArray = new JSONArray();
			// Each "cil" entry gives a City with an id parsed from the string "id" and a name from
			// "nm"; an absent entry key makes the whole result null.
			jsonArray = jsonObject.getJSONArray("cil");
			CityList cityList = new CityList();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				City city = new City();
				city.setId(Integer.parseInt(jo.getString("id")));
				city.setName(jo.getString("nm"));
				cityList.addItem(city);
			}

			requestCityData.setCityList(cityList);
		} catch (JSONException e) {
			requestCityData = null;
		}
		return requestCityData;
	}
	
	public ResquestBizAreaData getArealist(HttpResponse resopnse){
		JSONObject jsonObject = null;
		ResquestBizAreaData resquestBizAreaData = null;
		try {
			resquestBizAreaData = new ResquestBizAreaData();
			jsonObject = getJSON(resopnse);
			resquestBizAreaData.setState(jsonObject.getString("state"));
			resquestBizAreaData.setVersion(jsonObject.getString("ver"));
			JSONArray jsonArray = new JSONArray();
			jsonArray = jsonObject.getJSONArray("arl");
			BizAreaList bizAreaList = new BizAreaList();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				BizArea bizArea = new BizArea();
				bizArea.setId(Integer.parseInt(jo.getString("id")));
				// Each area keeps its city id parsed from "cid", and its name comes from the "bin"
				// key.
				bizArea.setCityId(Integer.parseInt(jo.getString("cid")));
				bizArea.setName(jo.getString("bin"));
				bizAreaList.addItem(bizArea);
			}

			resquestBizAreaData.setBizAreaist(bizAreaList);
		} catch (JSONException e) {
			resquestBizAreaData = null;
		}
		return resquestBizAreaData;
	}
	
	public RequestTypeData getTypelist(HttpResponse resopnse){
		JSONObject jsonObject = null;
		RequestTypeData requestTypeData = null;
		try {
			requestTypeData = new RequestTypeData();
			jsonObject = getJSON(resopnse);
			requestTypeData.setState(jsonObject.getString("state"));
			requestTypeData.setVersion(jsonObject.getString("ver"));
			JSONArray jsonArray = new JSONArray();
			jsonArray = jsonObject.getJSONArray("tyl");
			TypeList typeList = new TypeList();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				Type type = new Type();
				// The type id comes from the "cd" key, not "id", and the name comes from "tyn".
				type.setId(Integer.parseInt(jo.getString("cd")));
				type.setName(jo.getString("tyn"));
				typeList.addItem(type);
			}

			requestTypeData.setTypeList(typeList);
		} catch (JSONException e) {
			requestTypeData = null;
		}
		return requestTypeData;
	}
	
	public String getLiveness(HttpResponse resopnse){
		JSONObject jsonObject = null;
		String state = null;
		try {
			jsonObject = getJSON(resopnse);
			// Returns the state string, or null when parsing fails or "state" is absent.
			state = jsonObject.getString("state");
		} catch (JSONException e) {
			state = null;
		}
		return state;
	}
	
	public RequestCityAreaData getCityArea(HttpResponse resopnse){
		JSONObject jsonObject = null;
		RequestCityAreaData requestCityAreaData = null;
		try {
			requestCityAreaData = new RequestCityAreaData();
			jsonObject = getJSON(resopnse);
			requestCityAreaData.setState(jsonObject.getString("state"));
			// Both ids arrive as strings and are converted with parseInt, so "12" becomes 12.
			requestCityAreaData.setCityId(Integer.parseInt(jsonObject.getString("cid")));
			requestCityAreaData.setAreaId(Integer.parseInt(jsonObject.getString("aid")));
		} catch (JSONException e) {
			requestCityAreaData = null;
		}
		return requestCityAreaData;
	}

	
	
	
	//登陆逻辑
	
	public GongKaUser getLogin(HttpResponse resopnse){
		JSONObject jsonObject = null;
		GongKaUser gongKaUser = null;
		try {
			gongKaUser = new GongKaUser();
			jsonObject = getJSON(resopnse);
			int state = jsonObject.getInt("state");
			
			// Maps the numeric state to a user. State 1 fills uid, invite and the server's "sts"
			// status. State 0 gives status 2, and state 2 gives status 3. Any other state gives
			// null, for example state 5.
			if(state == 1){
				  gongKaUser.setUid(jsonObject.getInt("uid"));
				  gongKaUser.setInvite(jsonObject.getInt("invite"));
				  gongKaUser.setStatus(jsonObject.getInt("sts"));
			}else if(state == 0){
				gongKaUser.setStatus(2);
			}else if(state == 2){
				gongKaUser.setStatus(3);
			}else {
				gongKaUser = null;
			}
		} catch (JSONException e) {
			gongKaUser = null;
		}
		return gongKaUser;
	}
	
	public int getPwd(HttpResponse resopnse){
		JSONObject jsonObject = null;
		int state = 0;
		try {
			jsonObject = getJSON(resopnse);
			// Returns the numeric state, or 0 when parsing fails.
			state = jsonObject.getInt("state");
		} catch (JSONException e) {
			state = 0;
		}
		return state;
	}
	
	public int getState(HttpResponse resopnse){
		JSONObject jsonObject = null;
		int state = 0;
		try {
			jsonObject = getJSON(resopnse);
			// Same as getPwd: the numeric state, or 0 on failure.
			state = jsonObject.getInt("state");
		} catch (JSONException e) {
			state = 0;
		}
		return state;
	}
	
	public int getLastestPush(HttpResponse resopnse){
		JSONObject jsonObject = null;
		int state = 0;
		try {
			jsonObject = getJSON(resopnse);
			// The push id "pid" is returned only when state is 1. 0 is returned for any other
			// state and for failures, so 0 means there is no usable push.
			if(jsonObject.getInt("state") == 1){
			    state = jsonObject.getInt("pid");
			}
		} catch (JSONException e) {
			state = 0;
		}
		return state;
	}
	
	public PushDetail getPushDetail(HttpResponse resopnse){
		JSONObject jsonObject = null;
		PushDetail pushDetail = null;
		try {
			pushDetail = new PushDetail();
			jsonObject = getJSON(resopnse);
			// Only state 1 produces a PushDetail. Any other state or an absent key gives null.
			if(jsonObject.getInt("state") == 1){
			   pushDetail.setType(jsonObject.getInt("ty"));
			   pushDetail.setTypeID(jsonObject.getString("tyid"));
			   pushDetail.setDes(jsonObject.getString("des"));
			   pushDetail.setTitle(jsonObject.getString("title"));
			}else{
				pushDetail = null;
			}
		} catch (JSONException e) {
			pushDetail = null;
		}
		return pushDetail;
	}
	
	public String getChangeCouponOwner(HttpResponse resopnse){
		JSONObject jsonObject = null;
		String state = null;
		try {
			jsonObject = getJSON(resopnse);
			// Returns the state string, or null on failure.
			state = jsonObject.getString("state");
		} catch (JSONException e) {
			state = null;
		}
		return state;
	}
	
	public CouponIDData getMyCouponIDList(HttpResponse resopnse){
		CouponIDData data = null;
		JSONObject jsonObject = null;
		try {
			jsonObject = getJSON(resopnse);
			data = new CouponIDData();
			// No state check is made. The "cnl" array must be present even for a non-success
			// state, or the result is null.
			data.setState(jsonObject.getString("state"));
			
				JSONArray jsonArray = new JSONArray();
				jsonArray = jsonObject.getJSONArray("cnl");
				CouponIDList couponIDList = new CouponIDList();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					CouponID couponID = new CouponID();
					couponID.setId(jo.getString("id"));
					couponID.setCode(jo.getString("cc"));
					couponID.setShopName(jo.getString("snm"));
					couponID.setAdd(jo.getString("add"));
					couponID.setUserType(jo.getString("tg"));
					couponID.setUserID(jo.getString("uid"));
					// "cst" must be an integer or integer-like value, while every other field is
					// kept as a string.
					couponID.setStatus(jo.getInt("cst"));
					couponIDList.addItem(couponID);
				}
				data.setCouponIDList(couponIDList);
			
		} catch (Exception e) {
			data = null;
		}
		return data;
	}
	
	public String getBindUser(HttpResponse resopnse){
		JSONObject jsonObject = null;
		String state = null;
		try {
			jsonObject = getJSON(resopnse);
			// Returns the state string, or null on failure.
			state = jsonObject.getString("state");
		} catch (JSONException e) {
			state = null;
		}
		return state;
	}
	
	public String getFeedback(HttpResponse resopnse){
		JSONObject jsonObject = null;
		String state = null;
		try {
			jsonObject = getJSON(resopnse);
			// Returns the state string, or null on failure.
			state = jsonObject.getString("state");
		} catch (JSONException e) {
			state = null;
		}
		return state;
	}
	
	public RequestOrderData getCreateOrder(HttpResponse resopnse){
		JSONObject jsonObject = null;
		RequestOrderData data = null;
		try {
			data = new RequestOrderData();
			jsonObject = getJSON(resopnse);
			// Both state and the order id "oid" are required integers; if either is absent, the
			// result is null.
			data.setState(jsonObject.getInt("state"));
			data.setOrderID(jsonObject.getInt("oid"));
		} catch (JSONException e) {
			data = null;
		}
		return data;
	}
	
	public RequestQueryOrderData getQueryOrder(HttpResponse resopnse){
		JSONObject jsonObject = null;
		RequestQueryOrderData requestQueryOrderData = null;
		try {
			requestQueryOrderData = new RequestQueryOrderData();
			jsonObject = getJSON(resopnse);
			requestQueryOrderData.setState(jsonObject.getInt("state"));
			requestQueryOrderData.setOrder_status(jsonObject.getInt("ost"));
			JSONArray jsonArray = new JSONArray();
			// "cdl" is a plain array of strings; each element becomes one code, in server order.
			jsonArray = jsonObject.getJSONArray("cdl");
			List<String> codes = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				codes.add(jsonArray.getString(i));
			}
			requestQueryOrderData.setCodes(codes);
			
			
		} catch (JSONException e) {
			requestQueryOrderData = null;
		}
		return requestQueryOrderData;
	}
	
	public ShopDetail getCouponDetail(HttpResponse resopnse){
		JSONObject jsonObject = null;
		ShopDetail shopDetail = null;
		try {
			shopDetail = new ShopDetail();
			jsonObject = getJSON(resopnse);
			// Unlike getshopdetail, the shop id and shop name come from each coupon entry ("sid"
			// and "mname"), not from the caller or the top level.
			shopDetail.setState(jsonObject.getString("state"));
			JSONArray jsonArray = new JSONArray();
			jsonArray = jsonObject.getJSONArray("cnl");
			CouponList couponList = new CouponList();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each coupon is parsed in its own try, so an entry with an absent required key is
				// skipped and the other coupons are still returned.
				try{
				JSONObject jo = jsonArray.getJSONObject(i);
				Coupon coupon = new Coupon();
				coupon.setId(Integer.parseInt(jo.getString("id")));
				coupon.setImageUrl(jo.getString("im"));
				coupon.setName(jo.getString("nm"));
				coupon.setDetail(jo.getString("det"));
				coupon.setDescription(jo.getString("des"));
				coupon.setShopId(jo.getInt("sid"));
				coupon.setTotalNum(jo.getString("to"));
				coupon.setRemaind_num(jo.getString("re"));
				coupon.setStartTime(jo.getString("ast"));
				coupon.setActivityEndTime(jo.getString("aed"));
				coupon.setGetStartTime(jo.getString("rst"));
				coupon.setGetEndTime(jo.getString("red"));
				coupon.setUseStartTime(jo.getString("st"));
				coupon.setUseEndTime(jo.getString("ed"));
				coupon.setType(jo.getString("ct"));
				coupon.setShopdes(jo.getString("sdes"));
				coupon.setShopAdress(jo.getString("add"));
				coupon.setShopName(jo.getString("mname"));
				// These optional reads stop at the first one that throws. For example, without
				// "ty" the telephone and "ll" are kept, but ty, price, url, from and bid stay
				// unset.
				try{
					coupon.setTelephone(jo.getString("tel"));
					coupon.setLl(jo.getString("ll"));
					coupon.setTy(jo.getInt("ty"));
					coupon.setPrice(jo.getDouble("prc"));
					coupon.setUrl(jo.getString("url"));
					coupon.setFrom(jo.getString("from"));
					coupon.setBid(jo.getInt("bid"));
				}catch (Exception e) {
				}
				// Locations are set on the coupon only if every "spl" entry parses. One bad
				// location drops the whole location list for that coupon, while the coupon itself
				// is kept.
				try{
					JSONArray locatios = new JSONArray();
					locatios = jo.getJSONArray("spl");
					ArrayList<ShopLocation> ls = new ArrayList<ShopLocation>();
					for(int m = 0; m < locatios.length(); m ++){
						JSONObject ltemp = locatios.getJSONObject(m);
						ShopLocation shopLocation = new ShopLocation();
						shopLocation.setShopID(ltemp.getInt("id"));
						shopLocation.setName(ltemp.getString("snm"));
						shopLocation.setImg(ltemp.getString("img"));
						shopLocation.setLl(ltemp.getString("ll"));
						shopLocation.setShopAddress(ltemp.getString("add"));
						shopLocation.setTel(ltemp.getString("tel"));
						ls.add(shopLocation);
					}
					coupon.setLocations(ls);
				}catch (Exception e) {
				}
				couponList.addItem(coupon);
				}catch (Exception e) {
				}
			}
			shopDetail.setCouponList(couponList);
		} catch (Exception e) {
			shopDetail = null;
		}
		return shopDetail;
	}
	
	public int getAddAttention(HttpResponse resopnse){
		JSONObject jsonObject = null;
		int state = 0;
		try {
			jsonObject = getJSON(resopnse);
			// Returns the numeric state, or 0 on failure.
			state = jsonObject.getInt("state");
		} catch (JSONException e) {
			state = 0;
		}
		return state;
	}
	
	public BrandList getPublishList(HttpResponse resopnse){
		JSONObject jsonObject = null;
		BrandList brandList = null;
		try {
			brandList = new BrandList();
			jsonObject = getJSON(resopnse);
			int state = jsonObject.getInt("state");
			// Only state 1 builds the list. Any other state gives null, and so does any exception,
			// including a null from getJSON.
			if(state == 1){
			JSONArray jsonArray = new JSONArray();
			jsonArray = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				Brand brand = new Brand();
				brand.setId(jo.getInt("bid"));
				brand.setName(jo.getString("nm"));
				brand.setImage_url(jo.getString("img"));
				brand.setDescription(jo.getString("des"));
				brand.setTotal(jo.getInt("tn"));
				// "tn" is stored as the total and "un" as the unread count, both as integers.
				brand.setUnreadCount(jo.getInt("un"));
				brandList.addItem(brand);
			}
			}else{
				brandList = null;
			}
		} catch (Exception e) {
			brandList = null;
		}
		return brandList;
	}
	
	public MessageList getMessageList(HttpResponse resopnse){
		JSONObject jsonObject = null;
		MessageList messageList = null;
		try {
			messageList = new MessageList();
			jsonObject = getJSON(resopnse);
			int state = jsonObject.getInt("state");
			if(state == 1){
			JSONArray jsonArray = new JSONArray();
			jsonArray = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				Message message = new Message();
				message.setCouponID(jo.getInt("cid"));
				message.setStatus(jo.getInt("status"));
				// Price is read as an int here, so a value such as 9.9 is cut to 9 by getInt.
				message.setPrice(jo.getInt("prc"));
				message.setContent(jo.getString("content"));
				message.setTime(jo.getInt("time"));
				messageList.addItem(message);
			}
			}else{
				messageList = null;
			}
		} catch (Exception e) {
			messageList = null;
		}
		return messageList;
	}
	
	public BrandDetail getBrandDetail(HttpResponse resopnse){
		JSONObject jsonObject = null;
		BrandDetail brandDetail = null;
		try {
			brandDetail = new BrandDetail();
			jsonObject = getJSON(resopnse);
			int state = jsonObject.getInt("state");
			if(state == 1){
				brandDetail.setId(jsonObject.getInt("bid"));
				brandDetail.setName(jsonObject.getString("nm"));
				brandDetail.setImage_url(jsonObject.getString("img"));
				brandDetail.setDescription(jsonObject.getString("des"));
				brandDetail.setFollowers(jsonObject.getInt("num"));
				// The VIP service value is a fixed host path followed by the brand id, so bid 42
				// yields that path ending in "/42". It is not prefixed with a scheme.
				brandDetail.setVipService("mapi.coupons.example/admin/brand_webview/display/" + jsonObject.getInt("bid"));
				MessageList messageList = new MessageList();
			    JSONArray jsonArray = new JSONArray();
			    jsonArray = jsonObject.getJSONArray("cpl");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					Message message = new Message();
					// Each "cpl" entry becomes a Message. Any absent key fails the whole brand
					// detail, which then becomes null.
					message.setCouponID(jo.getInt("cid"));
					message.setStatus(jo.getInt("status"));
					message.setContent(jo.getString("content"));
					message.setTime(jo.getInt("time"));
					message.setShopID(jo.getInt("sid"));
					messageList.addItem(message);
				}
				brandDetail.setMessageList(messageList);
				
			}else{
				brandDetail = null;
			}
		} catch (Exception e) {
			brandDetail = null;
		}
		return brandDetail;
	}
	
	public BrandDetail getBrandDetail2(HttpResponse resopnse){
		JSONObject jsonObject = null;
		BrandDetail brandDetail = null;
		try {
			brandDetail = new BrandDetail();
			jsonObject = getJSON(resopnse);
			int state = jsonObject.getInt("state");
			if(state == 1){
				brandDetail.setId(jsonObject.getInt("bid"));
				brandDetail.setName(jsonObject.getString("nm"));
				brandDetail.setImage_url(jsonObject.getString("img"));
				brandDetail.setDescription(jsonObject.getString("des"));
				brandDetail.setFollowers(jsonObject.getInt("num"));
				// Differs from getBrandDetail by reading the follow state "at" and by mapping the
				// "cpl" entries differently below.
				brandDetail.setIsAttention(jsonObject.getInt("at"));
				brandDetail.setVipService("mapi.coupons.example/admin/brand_webview/display/" + jsonObject.getInt("bid"));
				MessageList messageList = new MessageList();
			    JSONArray jsonArray = new JSONArray();
			    jsonArray = jsonObject.getJSONArray("cpl");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					Message message = new Message();
					message.setCouponID(jo.getInt("cid"));
					// The Message fields are reused for other data. "cnm" goes to name, "snm" goes
					// to content, and the "img" value is stored as the url.
					message.setName(jo.getString("cnm"));
					message.setContent(jo.getString("snm"));
					message.setUrl(jo.getString("img"));
					message.setShopID(jo.getInt("sid"));
					messageList.addItem(message);
				}
				brandDetail.setMessageList(messageList);
				
			}else{
				brandDetail = null;
			}
		} catch (Exception e) {
			brandDetail = null;
		}
		return brandDetail;
	}
	
	public BrandList getSearchBrand(HttpResponse resopnse){
		JSONObject jsonObject = null;
		BrandList brandList = null;
		try {
			brandList = new BrandList();
			jsonObject = getJSON(resopnse);
			int state = jsonObject.getInt("state");
			if(state == 1){
			JSONArray jsonArray = new JSONArray();
			
			// Search results come from "bl", and each result carries only an id from "bid" and a
			// name from "bnm".
			jsonArray = jsonObject.getJSONArray("bl");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				Brand brand = new Brand();
				brand.setId(jo.getInt("bid"));
				brand.setName(jo.getString("bnm"));
				brandList.addItem(brand);
			}
			}else{
				brandList = null;
			}
		} catch (Exception e) {
			brandList = null;
		}
		return brandList;
	}
	
	

	public ShopBriefList getChannel(HttpResponse resopnse){
		JSONObject jsonObject = null;
		ShopBriefList shopList = null;
		try {
			shopList = new ShopBriefList();
			jsonObject = getJSON(resopnse);
			// A state other than "1" returns an empty list rather than null; only exceptions give
			// null.
			if(jsonObject.getString("state").equals("1")){
			JSONArray jsonArray = new JSONArray();
			jsonArray = jsonObject.getJSONArray("mtl");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				ShopBrief shopBrief = new ShopBrief();
				shopBrief.setId(Integer.parseInt(jo.getString("id")));
				shopBrief.setImageUrl(jo.getString("im"));
				shopBrief.setName(jo.getString("nm"));
				// "cnm" is stored as the last coupon text and "add" in the distance field,
				// following the field reuse in getShopBranch.
				shopBrief.setLastCoupon(jo.getString("cnm"));
				shopBrief.setDistance(jo.getString("add"));
				try{
					shopBrief.setImgType(jo.getInt("dstype"));
				}catch(Exception e){
					shopBrief.setImgType(0);
				}
				shopList.addItem(shopBrief);
			}
			}
		} catch (Exception e) {
			shopList = null;
		}
		return shopList;
	}
	
	public ShopBriefList getChanneltj(HttpResponse resopnse){
		JSONObject jsonObject = null;
		ShopBriefList shopList = null;
		try {
			shopList = new ShopBriefList();
			jsonObject = getJSON(resopnse);
			// Like getChannel, a state other than "1" yields an empty list. Ad entries from "adl"
			// come first, then the required "cnl" entries.
			if(jsonObject.getString("state").equals("1")){
			try {
				JSONArray jsonArray = new JSONArray();
				jsonArray = jsonObject.getJSONArray("adl");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jo = jsonArray.getJSONObject(i);
					ShopBrief shopBrief = new ShopBrief();
					shopBrief.setId(jo.getInt("id"));
					shopBrief.setImgType(jo.getInt("dstype"));
					shopBrief.setName(jo.getString("nm"));
					shopBrief.setLastCoupon(jo.getString("des"));
					shopBrief.setImageUrl(jo.getString("im"));
					shopBrief.setShopType(20);
					shopBrief.setMerchantID(jo.getInt("mid"));	
					shopList.addItem(shopBrief);
				}
				// This writes the static ad flags on ChannelBjActivity; the count covers only the
				// "adl" entries read so far.
				if(shopList.getCount() > 0){
					ChannelBjActivity.isNeedAction = true;
					ChannelBjActivity.adv_count = shopList.getCount();
				}
			} catch (Exception e1) {
			}
			JSONArray jsonArray = new JSONArray();
			// Unlike the optional ads, an absent "cnl" throws and makes the whole result null.
			jsonArray = jsonObject.getJSONArray("cnl");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				ShopBrief shopBrief = new ShopBrief();
				shopBrief.setId(Integer.parseInt(jo.getString("id")));
				shopBrief.setImageUrl(jo.getString("im"));
				shopBrief.setName(jo.getString("nm"));
				shopBrief.setLastCoupon(jo.getString("des"));
				try{
					shopBrief.setImgType(jo.getInt("dstype"));
				}catch(Exception e){
					shopBrief.setImgType(0);
				}
				shopList.addItem(shopBrief);
			}
			}
		} catch (Exception e) {
			shopList = null;
		}
		return shopList;
	}

	public ShopDetail getMerchantDetail(HttpResponse resopnse, int id, String imaurl){
		JSONObject jsonObject = null;
		ShopDetail shopDetail = null;
		try {
			shopDetail = new ShopDetail();
			jsonObject = getJSON(resopnse);
			shopDetail.setId(id);
			// Only state and name are required at the top level; both the location list and the
			// coupon list are optional.
			shopDetail.setState(jsonObject.getString("state"));
			shopDetail.setName(jsonObject.getString("nm"));
			try{
				  JSONArray shopJsonArray = new JSONArray();
					shopJsonArray = jsonObject.getJSONArray("spl");
					ShopLocationList shopLocationList = new ShopLocationList();
					for(int i = 0; i < shopJsonArray.length(); i ++){
						// Each location has its own try, so a bad entry is skipped. If "spl"
						// itself is absent, the detail has no location list at all.
						try{
						JSONObject temp = shopJsonArray.getJSONObject(i);
						ShopLocation shopLocation = new ShopLocation();
						shopLocation.setShopID(temp.getInt("sid"));
						shopLocation.setShopAddress(temp.getString("add"));
						shopLocation.setLl(temp.getString("ll"));
						shopLocation.setTel(temp.getString("tel"));
						shopLocation.setName(temp.getString("nm"));
						shopLocationList.addItem(shopLocation);
						}catch(Exception e){}
					}
					shopDetail.setShopLocationList(shopLocationList);
			}catch(Exception e){}
			
			JSONArray jsonArray = new JSONArray();
			CouponList couponList = new CouponList();
			
			// An error in any coupon stops this loop. Coupons added before the error stay in the
			// list, which is still set on the detail below.
			try{
			    jsonArray = jsonObject.getJSONArray("cnl");
				for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						Coupon coupon = new Coupon();
						coupon.setId(Integer.parseInt(jo.getString("id")));
						coupon.setImageUrl(jo.getString("im"));
						coupon.setName(jo.getString("nm"));
						coupon.setDetail(jo.getString("det"));
						coupon.setDescription(jo.getString("des"));
						coupon.setTotalNum(jo.getString("to"));
						coupon.setRemaind_num(jo.getString("re"));
						coupon.setStartTime(jo.getString("ast"));
						coupon.setActivityEndTime(jo.getString("aed"));
						coupon.setGetStartTime(jo.getString("rst"));
						coupon.setGetEndTime(jo.getString("red"));
						coupon.setUseStartTime(jo.getString("st"));
						coupon.setUseEndTime(jo.getString("ed"));
						coupon.setType(jo.getString("ct"));
						coupon.setShopId(id);
						// The shop name starts as the top-level "nm" and is overwritten by the
						// first location's name when the block below reaches that step.
						coupon.setShopName(jsonObject.getString("nm"));
						// ty is fixed at 1 for every coupon here instead of being read from the
						// response.
						coupon.setTy(1);
						// These steps stop at the first one that throws. For example, without
						// "prc" the telephone, "ll" and address from the first location are never
						// copied onto the coupon.
						try{
							coupon.setPrice(jo.getDouble("prc"));
							coupon.setTelephone(shopDetail.getShopLocationList().getItem(0).getTel());
							coupon.setLl(shopDetail.getShopLocationList().getItem(0).getLl());
							coupon.setShopName(shopDetail.getShopLocationList().getItem(0).getName());
							coupon.setShopAdress(shopDetail.getShopLocationList().getItem(0).getShopAddress());
						}catch (Exception e) {
						}
						coupon.setShopIma(imaurl);
						couponList.addItem(coupon);
				}
			}catch(Exception e){
				
			}
			shopDetail.setCouponList(couponList);
		} catch (JSONException e) {
			shopDetail = null;
		}

		return shopDetail;
	}
	
	
	/**
	 * 得到推荐图文信息
	 */
	public AdverPicList getAdvert(HttpResponse resopnse) {
		JSONObject jsonObject = null;
		AdverPicList adverPicList = null;
		try {
			adverPicList = new AdverPicList();
			jsonObject = getJSON(resopnse);
			// A state other than "1" returns an empty list; any exception, including one from a
			// single bad item, returns null.
			if(jsonObject.getString("state").equals("1")){
			JSONArray jsonArray = new JSONArray();
			jsonArray = jsonObject.getJSONArray("asl");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				AdvertPic advertPic = new AdvertPic();
				advertPic.setId(Integer.parseInt(jo.getString("id")));
				advertPic.setType(Integer.parseInt(jo.getString("ty")));
				// Only the file name comes from "im"; a fixed advert image-host prefix is put in
				// front of it.
				advertPic.setImg_url("http://img1.coupons.example/upload/image/adver/" + jo.getString("im"));
				advertPic.setAdv_url(jo.getString("url"));
				advertPic.setTitle(jo.getString("title"));
				advertPic.setTo(jo.getInt("to"));
				advertPic.setAdv_url(jo.getString("url"));
				ArrayList<ListContent> contentList = new ArrayList<ListContent>();
				JSONArray jsonspl = new JSONArray();
				// Every advert must have a "spl" array, even an empty one. getJSONArray throws
				// when the key is absent, and the whole list becomes null.
				jsonspl = jo.getJSONArray("spl");
				if(jsonspl != null && jsonspl.length()>0){
					for(int m = 0; m < jsonspl.length(); m ++){
						JSONObject temp = jsonspl.getJSONObject(m);
						ListContent listContent = new ListContent();
						listContent.setId(temp.getString("cid"));
						// Each content item gets a fixed coupon image-host prefix in front of
						// "img", and "cnm" becomes its title.
						listContent.setImageUrl("http://img1.coupons.example/upload/image/coupon/mobile/" + temp.getString("img"));
						listContent.setTile(temp.getString("cnm"));
						listContent.setDes(temp.getString("des"));
						listContent.setImtype(temp.getInt("dstype"));
						contentList.add(listContent);
					}
				}
				advertPic.setContentList(contentList);
				adverPicList.addItem(advertPic);
			}
			}
		} catch (Exception e) {
			adverPicList = null;
		}
		return adverPicList;
	}

	public WidgetList getWidget(HttpResponse resopnse) {
		JSONObject jsonObject = null;
		WidgetList widgetList = null;
		try {
			widgetList = new WidgetList();
			jsonObject = getJSON(resopnse);
			// A state other than "1" gives null here, unlike getChannel and getAdvert, which
			// return an empty list.
			if(jsonObject.getString("state").equals("1")){
				try{
					// The "ll" value is written to the static field widgetProvider.ll before the
					// ads are read. If "ll" is absent, the whole ad block is skipped.
					widgetProvider.ll = jsonObject.getString("ll");
					JSONArray jsonArray = new JSONArray();
					jsonArray = jsonObject.getJSONArray("adl");
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jo = jsonArray.getJSONObject(i);
						WidgetCoupon widgetCoupon = new WidgetCoupon();
						widgetCoupon.setId(jo.getInt("id"));
						widgetCoupon.setAdv_id(jo.getInt("cid"));
						widgetCoupon.setDstype(jo.getInt("dstype"));
						widgetCoupon.setTitle(jo.getString("nm"));
						widgetCoupon.setDescribe(jo.getString("cn"));
						widgetCoupon.setImg_url("http://img1.coupons.example/upload/image/shop/mobile/" + jo.getString("im"));
						widgetCoupon.setDis(jo.getString("dis"));
						// Ad entries get type 20, while the "spl" entries below take their type
						// from "ty". This mirrors the shop type 20 used in the shop lists.
						widgetCoupon.setType(20);
						widgetCoupon.setMid(jo.getInt("mid"));
						widgetList.addItem(widgetCoupon);
					}
				}catch(Exception e){}
				
				JSONArray jsonArray = new JSONArray();
				// "spl" is required; an absent key, or an absent key in any entry, makes the whole
				// widget list null.
				jsonArray = jsonObject.getJSONArray("spl");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jo = jsonArray.getJSONObject(i);
					int type = jo.getInt("ty");
					WidgetCoupon widgetCoupon = new WidgetCoupon();
					widgetCoupon.setId(jo.getInt("id"));
					widgetCoupon.setAdv_id(jo.getInt("cid"));
					widgetCoupon.setTitle(jo.getString("nm"));
					widgetCoupon.setDescribe(jo.getString("cn"));
					widgetCoupon.setImg_url("http://img1.coupons.example/upload/image/shop/mobile/" + jo.getString("im"));
					widgetCoupon.setDis(jo.getString("dis"));
					widgetCoupon.setType(type);
					widgetCoupon.setMid(jo.getInt("mid"));
					widgetList.addItem(widgetCoupon);
				}
			}else{
				widgetList = null;
			}
		} catch (JSONException e) {
			widgetList = null;
		}
		return widgetList;
	}
	
	public WidgetList getWidgetAction(HttpResponse resopnse) {
		JSONObject jsonObject = null;
		WidgetList widgetList = null;
		try {
			widgetList = new WidgetList();
			jsonObject = getJSON(resopnse);
			if(jsonObject.getString("state").equals("1")){				
				JSONArray jsonArray = new JSONArray();
				// Reads only "spl", with no ad block and no "cid" or "dstype". Any non-success
				// state or parse error gives null.
				jsonArray = jsonObject.getJSONArray("spl");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jo = jsonArray.getJSONObject(i);
					WidgetCoupon widgetCoupon = new WidgetCoupon();
					widgetCoupon.setId(jo.getInt("id"));
					widgetCoupon.setTitle(jo.getString("nm"));
					widgetCoupon.setDescribe(jo.getString("cn"));
					widgetCoupon.setImg_url("http://img1.coupons.example/upload/image/shop/mobile/" + jo.getString("im"));
					widgetCoupon.setDis(jo.getString("dis"));
					widgetCoupon.setType(jo.getInt("ty"));
					widgetCoupon.setMid(jo.getInt("mid"));
					widgetList.addItem(widgetCoupon);
				}
			}else{
				widgetList = null;
			}
		} catch (JSONException e) {
			widgetList = null;
		}
		return widgetList;
	}


}
