/*
 * Drives the app's channel screens end to end under Robolectric. Each test places the phone at a
 * GPS position, and optionally on a GSM cell, starts the app through to MainActivity, switches
 * tabs and taps buttons, list rows and banners. It then checks the views, the intents started and
 * the requests the server recorded. State is shared through ContextApplication statics, which
 * freshProcess resets around every test, and through the server's request log, which start clears
 * so that ops sees only requests made after startup. Before a tap whose intent is checked, drain
 * empties the queue of started activities, so next() returns that tap's intent.
 */
package com.taltato.channel;

import static com.taltato.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.taltato.AppHost;
import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.activity.fastfood.FastFoodActivity;
import com.taltato.activity.shop.ShopActivity;
import com.taltato.activity.shop.THLShopActivity;
import com.taltato.activity.tabs.channel.AdverListActivity;
import com.taltato.activity.tabs.channel.ChannelActivity;
import com.taltato.activity.tabs.channel.ChannelBjActivity;
import com.taltato.activity.tabs.channel.ChannelFast1Activity;
import com.taltato.activity.tabs.channel.ChannelFastActivity;
import com.taltato.activity.tabs.channel.ChannelOneActivity;
import com.taltato.activity.tabs.channel.ChannelTwoActivity;
import com.taltato.activity.tabs.channel.GongKaActivity;
import com.taltato.activity.tabs.channel.MarketListActivity;
import com.taltato.activity.tabs.channel.THLShopListActivity;
import com.taltato.activity.tabs.more.AccountActivity;
import com.taltato.activity.view.WebViews;
import com.taltato.context.ContextApplication;
import com.taltato.httpconnect.HttpConnectApi;
import com.taltato.json.JsonParser;
import com.taltato.object.baseobject.ShopDetail;

/**
 * The Channel tab and the THL channel of the More tab, each reached from the app's start
 * against the stand-in server: the Channel tab is MainActivity's third tab (tag "card").
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

	/**
	 * The account the tests log in with successfully, using password "123456"; its login records a
	 * binduser request whose uid is 90001.
	 */
	static final String STAFF = "staff@taltato.example";

	@Before
	@After
	public void freshProcess() {
		// The statics a new process starts with (the JVM runs several tests in one process).
		ContextApplication.isGongKaLogin = false;
		ContextApplication.isUserActivity = false;
		ContextApplication.bindUser = null;
		ContextApplication.gongKaUser = null;
		ContextApplication.is_fast = false;
		// channelType 1 and ff 0 are the start values; later asserts expect taps to move
		// channelType to 5 or 2 and ff to 2, so a leftover value would break those checks.
		ContextApplication.channelType = 1;
		ContextApplication.ff = 0;
	}

	@Test
	public void subTabsSwitchAndStaffTabIsBeijingOnly() throws Exception {
		// This position gets the three inner tabs, including the staff tab that the Shanghai
		// position in the error-path test lacks.
		MainActivity main = start(116.4, 39.92, null);
		ChannelActivity ch = channel(main);
		TabHost inner = ch.getTabHost();
		assertEquals("推荐", text(main, R.id.title));
		assertEquals(3, inner.getTabWidget().getTabCount());
		// Right after channel() the recommended sub-tab, index 0, is current.
		assertTrue(ch.getLocalActivityManager().getCurrentActivity() instanceof ChannelBjActivity);

		ch.findViewById(R.id.fast).performClick();
		AppHost.settle(1500);
		// The fast button selects inner tab 1.
		assertEquals(1, inner.getCurrentTab());
		assertTrue(ch.getLocalActivityManager().getCurrentActivity() instanceof ChannelFastActivity);
		// The selected button's text turns 0xff367300 and the others go back to 0xff313131, so tab
		// highlighting is checked through text colour.
		assertEquals(0xff367300, ((Button) ch.findViewById(R.id.fast)).getCurrentTextColor());
		assertEquals(0xff313131, ((Button) ch.findViewById(R.id.tuijian)).getCurrentTextColor());

		ch.findViewById(R.id.yuangong).performClick();
		AppHost.settle(1000);
		assertEquals(2, inner.getCurrentTab());
		// The staff button selects inner tab 2, whose activity is ChannelFast1Activity.
		assertTrue(ch.getLocalActivityManager().getCurrentActivity() instanceof ChannelFast1Activity);

		ch.findViewById(R.id.tuijian).performClick();
		// No settle is needed here, because only the tab index is checked.
		assertEquals(0, inner.getCurrentTab());
	}

	@Test
	public void recommendedListReportsAdsAndOpensCoupons() throws Exception {
		MainActivity main = start(116.4, 39.92, null);
		// The cast holds because the recommended sub-tab is current right after channel().
		ChannelBjActivity bj = (ChannelBjActivity) channel(main).getLocalActivityManager().getCurrentActivity();
		AdapterView<?> list = (AdapterView<?>) bj.findViewById(R.id.channellist);
		List<String> rows = rows(list);
		// the two ad rows (5004, 5010) first, then the recommended coupons of Beijing
		assertEquals("[老北京涮肉88折 全单88折(酒水除外), 美丽坊护理套餐 面部护理套餐特价, 麦香堡超值套餐立减5元 任意超值套餐立减5元, 老北京涮肉88折 全单88折(酒水除外), 星语咖啡第二杯半价 任意饮品第二杯半价, 光影影城观影立减10元 2D/3D影片立减10元]", rows.toString());
		// Each of the two ad rows sent one adaction request with act "0" while the list loaded; a
		// tap on an ad row sends act "1".
		assertEquals(2, ops("adaction", "act", "0").size());

		// an ad row: reported as a click, then its coupon opens
		drain();
		// Row 1 is the second ad row (ad 5010), so the click report and the coupon both belong to
		// it.
		tap(list, 1);
		AppHost.settle(1500);
		assertEquals("5010", ops("adaction", "act", "1").get(0).get("id").toString());
		Intent coupon = next();
		assertEquals(FastCouponActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals("shopactivity", coupon.getStringExtra("frompage"));
		assertEquals("美丽坊护理套餐", ContextApplication.coupon.getName());
		// The opened coupon is stored in ContextApplication.coupon, here with type 7.
		assertEquals(7, ContextApplication.coupon.getTy());

		// a plain coupon row
		tap(list, 4);
		AppHost.settle(1500);
		// Row 4 comes after the two ad rows and two coupons, so it is a plain coupon row; it still
		// opens FastCouponActivity.
		assertEquals(FastCouponActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("星语咖啡第二杯半价", ContextApplication.coupon.getName());
	}

	@Test
	public void bannersOpenShopListAndWebPage() throws Exception {
		MainActivity main = start(116.4, 39.92, null);
		ChannelBjActivity bj = (ChannelBjActivity) channel(main).getLocalActivityManager().getCurrentActivity();
		// The banner area is shown because this city has banners.
		assertEquals(View.VISIBLE, bj.findViewById(R.id.adv).getVisibility());
		ViewFlipper flipper = (ViewFlipper) bj.findViewById(R.id.flipper);
		TextView caption = (TextView) bj.findViewById(R.id.title);

		// banner 0: a shop
		showBanner(flipper, caption, "麦香堡王府井店");
		// Empties the started-intent queue so the next() below returns the banner's intent.
		drain();
		// A tap on the flipper opens whichever banner is currently showing.
		tap(flipper);
		AppHost.settle(1500);
		assertEquals(ShopActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("麦香堡(王府井店)", ContextApplication.shopDetail.getName());

		// banner 1: three coupons, shown in the banner list
		showBanner(flipper, caption, "周末观影美食季");
		// No drain is needed here, because the previous intent was already taken by next().
		tap(flipper);
		AppHost.settle(300);
		// The banner list is reached through AppHost.follow from bj, and the extra settle lets its
		// three rows load before they are read.
		AdverListActivity adver = AppHost.follow(bj, AdverListActivity.class).get();
		AppHost.settle(500);
		AdapterView<?> list = (AdapterView<?>) adver.findViewById(R.id.channellist);
		assertEquals("[光影影城观影立减10元 2D/3D影片立减10元, 老北京涮肉88折 全单88折(酒水除外), 麦香堡超值套餐立减5元 任意超值套餐立减5元]", rows(list).toString());
		// Row 1 is the second of the banner's three coupons.
		tap(list, 1);
		AppHost.settle(1500);
		assertEquals(FastCouponActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("老北京涮肉88折", ContextApplication.coupon.getName());

		// banner 2: a web page
		showBanner(flipper, caption, "夏日优惠活动");
		tap(flipper);
		AppHost.settle(300);
		Intent web = next();
		assertEquals(WebViews.class.getName(), web.getComponent().getClassName());
		// A web banner passes its page address in the "URL" extra.
		assertEquals("http://portal.example/event/summer.html", web.getStringExtra("URL"));
	}

	@Test
	public void fastFoodGridOpensMerchant() throws Exception {
		MainActivity main = start(116.4, 39.92, null);
		ChannelActivity ch = channel(main);
		ch.findViewById(R.id.fast).performClick();
		AppHost.settle(1500);
		ChannelFastActivity fast = (ChannelFastActivity) ch.getLocalActivityManager().getCurrentActivity();
		// The fast-food channel shows one brand per grid cell, in server order.
		AdapterView<?> grid = (AdapterView<?>) fast.findViewById(R.id.brandlist);
		assertEquals("[麦香堡, 鲜味拉面]", rows(grid).toString());
		drain();
		// Cell 1, the second brand, triggers a get_merchant_detail request for mid 113 before
		// FastFoodActivity opens.
		tap(grid, 1);
		AppHost.settle(1500);
		Map<String, Object> q = ops("get_merchant_detail", null, null).get(0);
		assertEquals("113", q.get("mid").toString());
		assertEquals(FastFoodActivity.class.getName(), next().getComponent().getClassName());
		ShopDetail merchant = ContextApplication.shopDetail;
		// The merchant detail lands in ContextApplication.shopDetail, with branches and coupons
		// already parsed.
		assertTrue(merchant.getShopLocationList().getItem(0).getName().startsWith("鲜味拉面"));
		assertEquals("鲜味拉面加量不加价", merchant.getCouponList().getItem(0).getName());
	}

	@Test
	public void staffOffersInlineLoginThenList() throws Exception {
		MainActivity main = start(116.4, 39.92, null);
		ChannelActivity ch = channel(main);
		ch.findViewById(R.id.yuangong).performClick();
		AppHost.settle(1000);
		ChannelFast1Activity staff = (ChannelFast1Activity) ch.getLocalActivityManager().getCurrentActivity();
		// Before a staff login the inline login form (gk) is shown and the coupon list is hidden.
		assertEquals(View.VISIBLE, staff.findViewById(R.id.gk).getVisibility());
		assertEquals(View.GONE, staff.findViewById(R.id.list).getVisibility());

		// an account whose mail is not verified yet: the resend panel, then the mail again
		login(staff, "newstaff@taltato.example", "654321");
		// This account's mail is not verified, so the login shows the resend panel (d) instead of
		// the list.
		AppHost.settle(1500);
		assertEquals(View.VISIBLE, staff.findViewById(R.id.d).getVisibility());
		assertEquals(View.GONE, staff.findViewById(R.id.gk).getVisibility());
		// 返回 goes back to the login form
		staff.findViewById(R.id.fanhui).performClick();
		// The back button hides the panel and shows the form again, without a server call.
		assertEquals(View.GONE, staff.findViewById(R.id.d).getVisibility());
		assertEquals(View.VISIBLE, staff.findViewById(R.id.gk).getVisibility());
		login(staff, "newstaff@taltato.example", "654321");
		AppHost.settle(1500);
		// The outbox size before resending is the index at which the new mail must appear.
		int mails = AppHost.server().outbox.size();
		staff.findViewById(R.id.resend).performClick();
		AppHost.settle(1500);
		assertEquals("重新发送验证邮件成功", toast());
		// Element 0 of an outbox entry is the recipient address.
		assertEquals("newstaff@taltato.example", AppHost.server().outbox.get(mails)[0]);
		assertEquals(View.VISIBLE, staff.findViewById(R.id.gk).getVisibility());
		// Resending leaves the staff login flag unset; only a verified login sets it.
		assertFalse(ContextApplication.isGongKaLogin);

		login(staff, STAFF, "123456");
		// The longer settle covers the login, the binduser request and the load of the staff list.
		AppHost.settle(2500);
		assertTrue(ContextApplication.isGongKaLogin);
		assertEquals(View.GONE, staff.findViewById(R.id.gk).getVisibility());
		// A successful login records a binduser request carrying the account's uid.
		assertEquals("90001", ops("binduser", null, null).get(0).get("uid").toString());
		AdapterView<?> list = (AdapterView<?>) staff.findViewById(R.id.channellist);
		assertEquals("[快乐KTV下午场5折 周一至周五下午场5折, 数码港配件8折 手机配件8折, 光影影城观影立减10元 2D/3D影片立减10元, 甜心蛋糕员工专享9折 凭员工券9折, 健身工坊单次体验券 免费体验一次]", rows(list).toString());

		drain();
		// Row 3 is the fourth staff coupon.
		tap(list, 3);
		AppHost.settle(1500);
		assertEquals(FastCouponActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("甜心蛋糕员工专享9折", ContextApplication.coupon.getName());
	}

	@Test
	public void staffLoginScreenFromMoreRoutesToAccount() throws Exception {
		MainActivity main = start(116.4, 39.92, null);
		// Reached with no user signed in, so the account row opens this login screen with ff set
		// to 2.
		GongKaActivity gk = gongKaFromMore(main);
		assertEquals("员工特惠", text(gk, R.id.title));

		// the Weibo / Kaixin login (the sign-in service is a stand-in)
		gk.findViewById(R.id.sina).performClick();
		// Opening the sina row shows a dialog with this title.
		assertEquals("登录新浪微博", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The dialog is dismissed before the login so it does not stay over the screen.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		drain();
		login(gk, STAFF, "123456");
		AppHost.settle(2500);
		Intent account = next();
		assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
		// With ff 2 the login routes to AccountActivity and finishes this screen instead of
		// showing a list.
		assertTrue(gk.isFinishing());
		assertTrue(ContextApplication.isGongKaLogin);
		// The bound user stored after this login has eutype 9.
		assertEquals(9, ContextApplication.bindUser.getEutype());
		assertEquals("90001", ops("binduser", null, null).get(0).get("uid").toString());

		// logged in: the Kaixin row now only says so
		gk.findViewById(R.id.kaixin).performClick();
		// Once logged in, the kaixin row only shows this message in a dialog.
		assertEquals("您已登录员工特惠，请退出后再绑定", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void thlCentresFromMoreOpenOneAfterAnother() throws Exception {
		MainActivity main = start(116.4, 39.92, null);
		// Tab index 4 is the More tab.
		MainActivity.tabhost.setCurrentTab(4);
		AppHost.settle(500);
		Activity more = main.getLocalActivityManager().getCurrentActivity();
		drain();
		more.findViewById(R.id.thl).performClick();
		THLShopListActivity thl = AppHost.follow(more, THLShopListActivity.class).get();
		AppHost.settle(1500);
		assertEquals("ThL体验中心", text(thl, R.id.title));
		AdapterView<?> list = (AdapterView<?>) thl.findViewById(R.id.channellist);
		assertEquals("[THL体验中心(北京王府井) 地址: 东城区王府井大街99号 电话: 010-65100023, THL体验中心(北京中关村) 地址: 海淀区中关村大街18号 电话: 010-62530024]", rows(list).toString());
		// The centre list comes from a get_merchant_detail request for mid 17509 with cid 1101.
		assertEquals("1101", ops("get_merchant_detail", "mid", "17509").get(0).get("cid").toString());
		// The no-centre message stays hidden when the list has rows.
		assertNotEquals(View.VISIBLE, thl.findViewById(R.id.no).getVisibility());

		// Each pass opens one centre, checks its two phone buttons and closes it, so the next row
		// is tapped from the list screen again.
		for (int i = 0; i < 2; i++) {
			tap(list, i);
			THLShopActivity shop = AppHost.follow(thl, THLShopActivity.class).get();
			// The shop screen's name is a prefix of its list row, which adds the address and
			// phone.
			assertTrue(rows(list).get(i).startsWith(text(shop, R.id.shopname)));
			drain();
			shop.findViewById(R.id.shoptel).performClick();
			// The shop phone button starts an intent whose data is a tel: URI built from that
			// centre's number.
			assertEquals(i == 0 ? "tel:010-65100023" : "tel:010-62530024", next().getData().toString());
			shop.findViewById(R.id.kf).performClick();
			// The kf button dials the same service number for every centre.
			assertEquals("tel:4000000000", next().getData().toString());
			shop.findViewById(R.id.back).performClick();
			// The back button finishes the shop screen.
			assertTrue(shop.isFinishing());
		}
	}

	@Test
	public void orphanScreensByExplicitIntent() throws Exception {
		MainActivity main = start(116.4, 39.92, null);
		// The Channel tab is opened first, so the screens built below start after the same loading
		// the tab bar causes.
		channel(main);
		Context app = RuntimeEnvironment.getApplication();

		// ChannelOne: the 员工特惠 cell opens the staff login (ff 0), whose login opens the channel list
		ChannelOneActivity one = Robolectric.buildActivity(ChannelOneActivity.class, new Intent(app, ChannelOneActivity.class)).setup().get();
		// These screens are not reachable from the tab bar, so they are built straight from
		// explicit intents.
		AdapterView<?> cells = (AdapterView<?>) one.findViewById(R.id.brandlist);
		assertEquals(4, cells.getAdapter().getCount());
		drain();
		// Cell 1 sets channelType to 5, opens the staff login and leaves ff at 0.
		tap(cells, 1);
		assertEquals(5, ContextApplication.channelType);
		GongKaActivity gk = AppHost.follow(one, GongKaActivity.class).get();
		assertEquals(0, ContextApplication.ff);
		login(gk, STAFF, "123456");
		AppHost.settle(2500);
		assertTrue(ContextApplication.isGongKaLogin);
		// With ff 0 a successful login opens ChannelFastActivity rather than AccountActivity.
		ChannelFastActivity fast = AppHost.follow(gk, ChannelFastActivity.class).get();
		AppHost.settle(1500);
		assertTrue(rows((AdapterView<?>) fast.findViewById(R.id.brandlist)).size() > 0);

		// ChannelTwo: its one cell (商场打折) opens the channel list
		ChannelTwoActivity two = Robolectric.buildActivity(ChannelTwoActivity.class, new Intent(app, ChannelTwoActivity.class)).setup().get();
		AdapterView<?> cell = (AdapterView<?>) two.findViewById(R.id.brandlist);
		// ChannelTwo has exactly one cell.
		assertEquals(1, cell.getAdapter().getCount());
		drain();
		tap(cell, 0);
		// That cell sets channelType to 2 before it starts ChannelFastActivity.
		assertEquals(2, ContextApplication.channelType);
		assertEquals(ChannelFastActivity.class.getName(), next().getComponent().getClassName());

		// MarketList: a merchant's branches, as the market-list task leaves them, then one branch's shop
		ShopDetail merchant = JsonParser.getInstance().getMerchantDetail(HttpConnectApi.getInstance().getMerchantDetail(106, 1101), 106, "");
		// The branches of merchant 106 are fetched and parsed outside the UI, then copied into the
		// shared list that MarketListActivity reads. Clearing first stops leftovers from being
		// shown.
		ContextApplication.shopLocationList.clear();
		for (int i = 0; i < merchant.getShopLocationList().getCount(); i++) {
			ContextApplication.shopLocationList.addItem(merchant.getShopLocationList().getItem(i));
		}
		// channelType 4 is the value under which this screen shows the title asserted below.
		ContextApplication.channelType = 4;
		MarketListActivity market = Robolectric.buildActivity(MarketListActivity.class, new Intent(app, MarketListActivity.class)).setup().get();
		assertEquals("超市促销", text(market, R.id.title));
		AdapterView<?> branches = (AdapterView<?>) market.findViewById(R.id.channellist);
		// One row per branch copied into shopLocationList, in that order.
		assertEquals("[华联超市(前门店) 地址:  东城区前门东大街3号, 华联超市(中关村店) 地址:  海淀区海淀中街15号]", rows(branches).toString());
		drain();
		tap(branches, 1);
		AppHost.settle(1500);
		assertEquals(ShopActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("华联超市(中关村店)", ContextApplication.shopDetail.getName());
		// Opening a branch from this list sets shopType to 7.
		assertEquals(7, ContextApplication.shopType);
	}

	@Test
	public void errorPaths_loginFailuresUnverifiedAccountAndEmptyLists() throws Exception {
		// a phone in Shanghai: no staff tab, one banner (a single coupon), no THL centre
		MainActivity main = start(121.4752, 31.2328, new int[] { 6120, 40217 });
		// With this cell {6120, 40217} and position, the app settles on city id 3101.
		assertEquals(3101, ContextApplication.cityId);
		ChannelActivity ch = channel(main);
		// Only two inner tabs here, and the staff button is hidden.
		assertEquals(2, ch.getTabHost().getTabWidget().getTabCount());
		assertEquals(View.GONE, ch.findViewById(R.id.yuangong).getVisibility());
		ChannelBjActivity bj = (ChannelBjActivity) ch.getLocalActivityManager().getCurrentActivity();
		drain();
		// With a single banner that is one coupon, tapping the flipper opens the coupon directly.
		tap(bj.findViewById(R.id.flipper));
		AppHost.settle(1500);
		assertEquals(FastCouponActivity.class.getName(), next().getComponent().getClassName());
		assertEquals("星语咖啡第二杯半价", ContextApplication.coupon.getName());

		// the staff login screen: empty, short, unknown, wrong, unverified (then resend)
		GongKaActivity gk = gongKaFromMore(main);
		// An empty email is rejected with a toast before any request, so no settle is needed.
		login(gk, "", "123456");
		assertEquals("邮箱不能为空", toast());
		// "123" is shorter than the required 6 to 16 characters.
		login(gk, STAFF, "123");
		assertEquals("密码必须由6-16个字符组成，区分大小写。", toast());
		login(gk, "nobody@taltato.example", "123456");
		AppHost.settle(1500);
		assertEquals("用户名不存在", toast());
		// An unknown user clears the email field (oldp).
		assertEquals("", ((EditText) gk.findViewById(R.id.oldp)).getText().toString());
		login(gk, STAFF, "000000");
		AppHost.settle(1500);
		assertEquals("密码错误", toast());
		// A wrong password clears only the password field.
		assertEquals("", ((EditText) gk.findViewById(R.id.pwd)).getText().toString());
		assertFalse(ContextApplication.isGongKaLogin);
		login(gk, "newstaff@taltato.example", "654321");
		AppHost.settle(1500);
		// As in the Channel tab, an unverified account swaps the form for the resend panel.
		assertEquals(View.VISIBLE, gk.findViewById(R.id.d).getVisibility());
		assertEquals(View.GONE, gk.findViewById(R.id.gk).getVisibility());
		assertFalse(ContextApplication.isGongKaLogin);
		int mails = AppHost.server().outbox.size();
		gk.findViewById(R.id.resend).performClick();
		AppHost.settle(1500);
		assertEquals("重新发送验证邮件成功", toast());
		assertEquals("newstaff@taltato.example", AppHost.server().outbox.get(mails)[0]);
		assertEquals(View.VISIBLE, gk.findViewById(R.id.gk).getVisibility());
		// The back button returns to the More tab, which is current again below.
		gk.findViewById(R.id.back).performClick();

		// the THL channel where the city has no centre
		Activity more = main.getLocalActivityManager().getCurrentActivity();
		// Empties earlier intents so that follow finds the THL list started by this click.
		drain();
		more.findViewById(R.id.thl).performClick();
		THLShopListActivity thl = AppHost.follow(more, THLShopListActivity.class).get();
		AppHost.settle(1500);
		// A city with no centre gets an empty list and the message in the "no" view.
		assertEquals(0, ((AdapterView<?>) thl.findViewById(R.id.channellist)).getCount());
		assertEquals("您所在的城市暂时没有ThL体验店，敬请期待！", text(thl, R.id.no));
	}

	// ------------------------------------------------------------------ the device and the app's start

	/** A returning user's start at a GPS position; cell = {lac, cid} of the GSM cell the phone is on, or null. */
	static MainActivity start(double lon, double lat, int[] cell) throws Exception {
		// The location and phone-state permissions are granted so the app can read the position
		// and the cell.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		// With a null cell the telephony settings stay untouched.
		if (cell != null) {
			TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
			shadowOf(tm).setNetworkOperator("46000");
			GsmCellLocation location = new GsmCellLocation();
			// cell[0] is the LAC and cell[1] the CID, the order setLacAndCid takes.
			location.setLacAndCid(cell[0], cell[1]);
			shadowOf(tm).setCellLocation(location);
		}
		// Sets the GPS position before startup, so the app reads it while it starts.
		AppHost.locate(lon, lat);
		MainActivity main = AppHost.startToMain();
		// Clears startup traffic, so ops counts only requests the test itself caused.
		AppHost.server().requests.clear();
		return main;
	}

	/** Opens the Channel tab as a tap on the tab bar does and lets its lists load. */
	static ChannelActivity channel(MainActivity main) {
		// Tab index 2 is the Channel tab; the tag check confirms it is "card".
		MainActivity.tabhost.setCurrentTab(2);
		AppHost.settle(2500);
		assertEquals("card", MainActivity.tabhost.getCurrentTabTag());
		return (ChannelActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The More tab's account row, which opens the staff login when no user is signed in. */
	static GongKaActivity gongKaFromMore(MainActivity main) {
		// Tab index 4 is the More tab.
		MainActivity.tabhost.setCurrentTab(4);
		AppHost.settle(500);
		Activity more = main.getLocalActivityManager().getCurrentActivity();
		drain();
		more.findViewById(R.id.account).performClick();
		// The account row sets ff to 2, which later sends a successful login to AccountActivity.
		assertEquals(2, ContextApplication.ff);
		return AppHost.follow(more, GongKaActivity.class).get();
	}

	/**
	 * Fills the email field (oldp) and the password field, then taps login; validation failures
	 * show a toast at once, while server answers need a settle.
	 */
	static void login(Activity screen, String email, String pwd) {
		((EditText) screen.findViewById(R.id.oldp)).setText(email);
		((EditText) screen.findViewById(R.id.pwd)).setText(pwd);
		screen.findViewById(R.id.login).performClick();
	}

	/** Flings the banner carousel until the caption names the wanted banner. */
	static void showBanner(ViewFlipper flipper, TextView caption, String title) {
		// At most four flings, stopping once the caption names the banner. If four are not enough,
		// the assert below fails.
		for (int i = 0; i < 4 && !title.contentEquals(caption.getText()); i++) {
			fling(flipper);
		}
		assertEquals(title, caption.getText().toString());
	}

	static void fling(View v) {
		// All four events share the down time t, step their event times by 20 ms and move the last
		// argument from 400 down to 100.
		long t = SystemClock.uptimeMillis();
		touch(v, t, t, MotionEvent.ACTION_DOWN, 400);
		touch(v, t, t + 20, MotionEvent.ACTION_MOVE, 300);
		touch(v, t, t + 40, MotionEvent.ACTION_MOVE, 200);
		touch(v, t, t + 60, MotionEvent.ACTION_UP, 100);
	}

	static void drain() {
		// Pulls queued started intents until none remain; the loop body is empty on purpose.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** The requests of one op the app sent since its start, optionally with one field's value. */
	static List<Map<String, Object>> ops(String op, String key, String value) throws Exception {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		// The request list's lock is held for the whole scan.
		synchronized (AppHost.server().requests) {
			for (Map<String, Object> q : AppHost.server().requests) {
				// A null key matches every request of the op. Otherwise the field goes through
				// String.valueOf, so a numeric mid 17509 matches "17509" and a missing field
				// becomes "null".
				if (op.equals(q.get("op")) && (key == null || value.equals(String.valueOf(q.get(key))))) {
					r.add(q);
				}
			}
		}
		return r;
	}
}
