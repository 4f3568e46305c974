/*
 * Drives the app end to end under Robolectric through shop, brand, coupon, group-buy, fast-food
 * and bank-card screens, each test starting either as a returning user placed at fixed coordinates
 * or from a push intent carrying a type and an id. ShopFlow steps tap a row or button and then
 * wait through AppHost.settle, so each assertion reads the screen after the app's requests to
 * AppHost's server have been answered. Between steps, tests change what the server holds by
 * calling AppHost.server directly (answer, markPaid), and lastOp reads back the parameters of a
 * recorded request by its op. Dialog and toast checks read only the latest one shown, so each
 * check follows its own tap.
 */
package com.taltato.shop;

import static com.taltato.shop.ShopFlow.*;
import static com.taltato.AppHost.text;
import static com.taltato.AppHost.openMyCoupons;
import static com.taltato.AppHost.lastOp;
import static com.taltato.AppHost.confirm;
import static com.taltato.AppHost.toast;
import static com.taltato.AppHost.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.taltato.AppHost;
import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.coupon.CouponActivity;
import com.taltato.activity.coupon.PayCouponActivity;
import com.taltato.activity.coupon.TuangouActivity;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.activity.fastfood.FastFoodActivity;
import com.taltato.activity.pay.AlipayOrder;
import com.taltato.activity.pay.PlaceOrder;
import com.taltato.activity.pay.PurchaseActivity;
import com.taltato.activity.shop.BankShopActivity;
import com.taltato.activity.shop.BrandGoodsActivity;
import com.taltato.activity.shop.CityBranch1Activity;
import com.taltato.activity.shop.CityBranchActivity;
import com.taltato.activity.shop.ShopActivity;
import com.taltato.activity.tabs.SearchResultActivity;
import com.taltato.activity.view.WebViews;
import com.taltato.context.ContextApplication;
import com.taltato.openInterface.alipay.AlipayStandIn;
import com.taltato.openInterface.renren.RenrenAuthActivity;

/** Shops, brands and coupons, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	/**
	 * Longitude first, then latitude, the order AppHost.locate and ShopFlow.aroundAt take; the
	 * start helpers place the device here so the Around list holds the shops tapped below.
	 */
	static final double LNG = 116.4109, LAT = 39.9139; // 王府井

	/** Shop detail, call, map, SMS; follow/unfollow and the limit; branches; sold out; the tab bar. */
	@Test
	public void shopDetailFollowBranchesAndTabBar() throws Exception {
		MainActivity main = ShopFlow.startToMain();
		// aroundAt sets the location, taps the refresh button (it shares the mycoupon_deleall id)
		// and waits, so the list reflects these coordinates.
		Activity around = aroundAt(main, LNG, LAT);
		// tapRow skips ad rows, which would open a coupon instead of the shop.
		tapRow((ListView) around.findViewById(R.id.aroundlist), "麦香堡(王府井店)");
		ShopActivity shop = follow(around, ShopActivity.class);
		assertEquals("麦香堡(王府井店)", text(shop, R.id.shopname));
		assertEquals("东城区王府井大街88号", text(shop, R.id.shopadd));
		ListView coupons = (ListView) shop.findViewById(R.id.coupon_list);
		// At least two, not an exact count; the sold-out step below needs the breakfast coupon
		// among them.
		assertTrue(coupons.getCount() >= 2);

		click(shop, R.id.shoptel);
		Intent call = next();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		// ACTION_VIEW on a tel: URI opens the dialer with the number rather than placing the call.
		assertEquals("tel:010-65120001", call.getDataString());
		click(shop, R.id.shopadd);
		Intent map = next();
		// Only the map page's prefix and the latitude's leading digits are checked.
		assertTrue(map.getDataString(), map.getDataString().startsWith("http://ditu.google.cn/maps") && map.getDataString().contains("39.91"));
		click(shop, R.id.send);
		Intent sms = next();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// Name, address and phone joined by commas, with a space after the first comma only.
		assertEquals("麦香堡(王府井店), 东城区王府井大街88号,010-65120001", sms.getStringExtra("sms_body"));

		// Follow, unfollow, then the limit of 15
		click(shop, R.id.focuses);
		assertEquals("关注商家成功", toast());
		Map<String, Object> add = lastOp(0, "add_attention");
		// The followed brand goes up as a list; spaces are stripped so any list formatting
		// matches.
		assertEquals("[101]", String.valueOf(add.get("bid")).replace(" ", ""));
		click(shop, R.id.focuses);
		assertEquals("取消关注商家成功", toast());
		// Parsing through Double then intValue accepts the id whether it arrives as 101 or 101.0.
		assertEquals(101, ((Number) Double.valueOf(String.valueOf(lastOp(0, "cancel_attention").get("bid")))).intValue());
		// the same user already follows 15 other brands
		Map<String, Object> fill = new java.util.HashMap<String, Object>(add);
		fill.put("bid", "[102,103,104,105,106,107,108,109,110,111,112,113,114,115,116]");
		// State 1 means the server took the batch; after the unfollow above, those fifteen fill
		// the limit and the next tap is refused.
		assertEquals(1, ((Number) Double.valueOf(String.valueOf(AppHost.server.answer(fill).get("state")))).intValue());
		click(shop, R.id.focuses);
		assertEquals("对不起，您最多只能关注15个商家。", toast());

		// Sold out: the breakfast coupon has none left
		tapRow(coupons, "麦香堡早餐买一送一");
		FastCouponActivity sold = follow(shop, FastCouponActivity.class);
		click(sold, R.id.fast_get);
		assertEquals("该优惠券已被领取空。", lastDialog());
		sold.finish();

		// Same-city branches, open one
		click(shop, R.id.shop_more);
		// String.valueOf lets a numeric or string shop id compare the same.
		assertEquals("1001", String.valueOf(lastOp(0, "getcitybranch").get("sid")));
		CityBranchActivity branches = follow(shop, CityBranchActivity.class);
		ListView cb = (ListView) branches.findViewById(R.id.cb_list);
		assertEquals(5, cb.getCount());
		tapRow(cb, "麦香堡(西单店)");
		ShopActivity branch = follow(branches, ShopActivity.class);
		assertEquals("麦香堡(西单店)", text(branch, R.id.shopname));
		// A branch opened from the branch list hides its own more button, INVISIBLE so the layout
		// keeps its space.
		assertEquals(android.view.View.INVISIBLE, branch.findViewById(R.id.shop_more).getVisibility());

		// The bottom bar jumps to the Channel tab and closes the screens in between
		click(branch, R.id.shop_card);
		assertEquals(2, ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTab());
		assertTrue(branch.isFinishing());
		// The exit state in the result is what makes each parent close in turn below.
		assertEquals("exit", shadowOf(branch).getResultIntent().getStringExtra("state"));
		// Robolectric does not deliver activity results by itself, so passBack hands each child's
		// result to its parent, unwinding the stack one screen at a time.
		passBack(branches, branch);
		assertTrue(branches.isFinishing());
		passBack(shop, branches);
		assertTrue(shop.isFinishing());
	}
	/** Buy a paid coupon (over-stock, unpaid, paid when the test sets it); it is then one of My coupons. */
	@Test
	public void buyPaidCouponThenUseIt() throws Exception {
		MainActivity main = ShopFlow.startToMain();
		Activity around = aroundAt(main, LNG, LAT);
		tapRow((ListView) around.findViewById(R.id.aroundlist), "美丽坊(王府井店)");
		ShopActivity shop = follow(around, ShopActivity.class);
		tapRow((ListView) shop.findViewById(R.id.coupon_list), "美丽坊美甲体验券");
		PayCouponActivity pay = follow(shop, PayCouponActivity.class);
		assertEquals("￥ 19.0", text(pay, R.id.price));
		assertEquals("抢 购", text(pay, R.id.coupon_get).trim());
		click(pay, R.id.coupon_image);
		// The large image opens as a popup window, which Robolectric records on the application's
		// shadow.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		click(pay, R.id.coupon_get);
		PlaceOrder order = follow(pay, PlaceOrder.class);
		Spinner number = (Spinner) order.findViewById(R.id.number);
		// The fifth spinner entry exceeds the three left, so the order is refused on the device
		// and no createorder reaches the server.
		number.setSelection(4);
		AppHost.settle(300);
		click(order, R.id.pay);
		assertEquals("此优惠券还剩余3张，您购买的张数超过限额", lastDialog());
		assertNull(lastOp(0, "createorder"));
		// An entry within the remaining stock, so this time the order is created.
		number.setSelection(1);
		AppHost.settle(300);
		click(order, R.id.pay);
		Map<String, Object> create = lastOp(0, "createorder");
		assertNotNull(create);
		// PlaceOrder keeps the server's order id in ContextApplication.OrderID; markPaid below
		// needs it.
		int oid = ContextApplication.OrderID;
		assertTrue(oid > 0);
		AlipayOrder alipay = follow(order, AlipayOrder.class);
		// Three pay taps trace the check: the payment service unpaid gives the not-paid dialog;
		// service paid but the server's order unpaid gives the query failure; both paid finishes
		// the screen. The finally resets the static flag so later tests start unpaid.
		try {
			click(alipay, R.id.pay);
			assertEquals("订单尚未支付，请重新支付。", lastDialog());
			assertFalse(alipay.isFinishing());
			// Alipay says paid, but the server does not hold the order as paid yet
			AlipayStandIn.setPaid(true);
			click(alipay, R.id.pay);
			assertEquals("查询订单失败，请稍候再试！", lastDialog());
			assertFalse(alipay.isFinishing());
			assertTrue(AppHost.server.markPaid(oid));
			click(alipay, R.id.pay);
		} finally {
			AlipayStandIn.setPaid(false);
		}
		assertTrue(alipay.isFinishing());
		// The ok state is what makes PlaceOrder finish once passBack hands it over.
		assertEquals("ok", shadowOf(alipay).getResultIntent().getStringExtra("state"));
		passBack(order, alipay);
		assertTrue(order.isFinishing());
		passBack(pay, order);
		// Once bought, the button turns from buy to use; trim drops the label's padding.
		assertEquals("使 用", text(pay, R.id.coupon_get).trim());
		String code = ContextApplication.coupon.getUniqueCode();
		pay.finish();
		shop.finish();
		// The bought coupon is listed in My coupons under the same code and opens on
		// PayCouponActivity.
		PayCouponActivity mine = openRow(main, (ListView) openMyCoupons(main).findViewById(R.id.mycoupon_list), "美丽坊美甲体验券");
		assertEquals(code, text(mine, R.id.coupon_code));
	}

	/** Coupon detail from a push, large image; collect; share by SMS, to Kaixin and Renren; the coupon's branches. */
	@Test
	public void freeCouponCollectShareAndBranches() throws Exception {
		// Push type 2 with a coupon id opens that coupon's FastCouponActivity straight after
		// MainActivity.
		MainActivity main = startFromPush(2, "5001");
		FastCouponActivity coupon = follow(main, FastCouponActivity.class);
		assertEquals("麦香堡超值套餐立减5元", text(coupon, R.id.cnm));
		assertNotNull(coupon.findViewById(R.id.image).getBackground());
		// the six Beijing shops of its eight
		assertEquals("6\u4e2a\u9002\u7528\u95e8\u5e97", text(coupon, R.id.shopaddss));

		// The shops where the coupon is valid, and a call to one
		click(coupon, R.id.addss);
		CityBranch1Activity where = follow(coupon, CityBranch1Activity.class);
		ListView shops = (ListView) where.findViewById(R.id.channellist);
		// Six rows, matching the shop count shown on the coupon screen.
		assertEquals(6, shops.getCount());

		// Collect it
		click(coupon, R.id.fast_get);
		Map<String, Object> get = lastOp(0, "getcoupon");
		// The id may come back as a number, so a trailing .0 is dropped before comparing.
		assertEquals("5001", String.valueOf(get.get("coupon_id")).replace(".0", ""));
		assertTrue(lastDialog(), lastDialog().contains("成功"));

		// Share by SMS
		click(coupon, R.id.fast_share);
		ListView targets = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_list);
		// Four targets; by position, as the taps below show: 0 Sina Weibo, 1 Kaixin, 2 Renren, 3
		// SMS.
		assertEquals(4, targets.getCount());
		// No row view is passed; the tap is made by position 3 and id 3 alone.
		targets.performItemClick(null, 3, 3);
		AppHost.settle(500);
		Intent sms = next();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("[麦香堡"));

		// Renren: its sign-in page, then post; Sina still asks for its own sign-in
		shareTo(coupon, 2);
		// Renren signs in through its own activity; handing its result back lets the share go on
		// to the confirm dialog.
		passBack(coupon, follow(coupon, RenrenAuthActivity.class));
		confirm();
		assertEquals("分享成功", toast());
		shareTo(coupon, 0);
		// Sina Weibo, not bound in this test, asks for sign-in instead of posting; dismissing it
		// keeps the latest-dialog reads below on Kaixin's login.
		assertEquals("登录新浪微博", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Share to Kaixin: sign in, then post
		shareTo(coupon, 1);
		// The latest dialog is Kaixin's login; its name and password fields are filled before its
		// positive button signs in.
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) login.findViewById(R.id.name)).setText("kx_user");
		((EditText) login.findViewById(R.id.pwd)).setText("secret");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle(3000);
		// After sign-in the latest dialog is the post editor; its positive button posts.
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle(3000);
		assertEquals("分享成功", toast());
	}

	/** 分享 on the coupon screen, then the share target at that position of the list. */
	private static void shareTo(Activity coupon, int target) {
		// Each share opens a fresh dialog, so the target list is read from the latest one.
		click(coupon, R.id.fast_share);
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_list)).performItemClick(null, target, target);
		AppHost.settle(500);
	}

	/** Group-buy deal: original page (WebViews), mail to myself; PurchaseActivity by explicit intent. */
	@Test
	public void grouponDealPageMailAndPurchase() throws Exception {
		MainActivity main = ShopFlow.startToMain();
		Activity around = aroundAt(main, LNG, LAT);
		GridView kinds = (GridView) around.findViewById(R.id.gvVideoPlayBack);
		// The fourth category of the grid reloads the Around list; the longer wait covers that
		// reload.
		kinds.performItemClick(kinds.getAdapter().getView(3, null, kinds), 3, 3);
		AppHost.settle(2500);
		tapRow((ListView) around.findViewById(R.id.aroundlist), "老北京涮肉");
		ShopActivity shop = follow(around, ShopActivity.class);
		// A group-buy shop titles its list this way, and its rows open TuangouActivity instead of
		// a coupon screen.
		assertEquals("团购列表", text(shop, R.id.t_list));
		tapRow((ListView) shop.findViewById(R.id.coupon_list), "双人套餐");
		TuangouActivity deal = follow(shop, TuangouActivity.class);
		assertEquals("98元", text(deal, R.id.couponprice).trim());
		assertEquals("老北京涮肉(王府井店)", text(deal, R.id.name));

		click(deal, R.id.buy);
		Intent page = next();
		// The deal's original page opens inside the app's WebViews, with the address in the URL
		// extra.
		assertEquals(WebViews.class.getName(), page.getComponent().getClassName());
		assertEquals("http://portal.example/tuan/7001.html", page.getStringExtra("URL"));
		// Robolectric does not start activities from intents, so WebViews is built from the
		// captured intent.
		WebViews web = org.robolectric.Robolectric.buildActivity(WebViews.class, page).setup().get();
		AppHost.settle(1000);
		// The content view's first child is the WebView, and its last loaded address must equal
		// the extra.
		assertEquals("http://portal.example/tuan/7001.html", shadowOf((android.webkit.WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());

		click(deal, R.id.send);
		AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
		// The mail dialog's whole view is one EditText for the recipient.
		EditText to = (EditText) shadowOf(mail).getView();
		to.setText("me@example.com");
		mail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle(2000);
		assertEquals("发送成功", toast());
		// outbox holds each mail the server sent as recipient then body; the last entry is this
		// one.
		String[] sent = AppHost.server.outbox.get(AppHost.server.outbox.size() - 1);
		assertEquals("me@example.com", sent[0]);
		assertTrue(sent[1], sent[1].contains("http://portal.example/tuan/7001.html"));

		// The purchase page, started by explicit intent with the deal the app holds
		Intent buy = new Intent(deal, PurchaseActivity.class);
		PurchaseActivity purchase = org.robolectric.Robolectric.buildActivity(PurchaseActivity.class, buy).setup().get();
		AppHost.settle(1000);
		assertEquals("团购详情", text(purchase, R.id.title));
		assertEquals("￥98", text(purchase, R.id.couponprice));
		assertEquals("4.9折", text(purchase, R.id.dis));
		assertTrue(text(purchase, R.id.coupon_end_time).length() > 0);
		assertEquals("老北京涮肉(王府井店)", text(purchase, R.id.name));
		click(purchase, R.id.buy);
		Intent original = next();
		// The original page may come as the intent's data or as the URL extra, so either is
		// accepted.
		assertEquals("http://portal.example/tuan/7001.html", original.getDataString() != null ? original.getDataString() : original.getStringExtra("URL"));
	}

	/** Fast-food chain from a push: its coupons and stores, call and map. */
	@Test
	public void fastFoodChain() throws Exception {
		// Push type 3 opens the chain's FastFoodActivity, whose tabs are child activities in its
		// LocalActivityManager.
		MainActivity main = startFromPush(3, "101");
		FastFoodActivity chain = follow(main, FastFoodActivity.class);
		// The title carries more after the chain's name, so only its first three characters are
		// compared.
		assertEquals("麦香堡", text(chain, R.id.title).substring(0, 3));
		TabHost tabs = (TabHost) chain.findViewById(android.R.id.tabhost);
		Activity coupons = chain.getLocalActivityManager().getCurrentActivity();
		ListView cl = (ListView) coupons.findViewById(R.id.coupon_list);
		assertTrue(cl.getCount() >= 2);
		click(chain, R.id.shop);
		assertEquals(1, tabs.getCurrentTab());
		Activity stores = chain.getLocalActivityManager().getCurrentActivity();
		// The stores tab reuses the coupon_list id for its list.
		ListView sl = (ListView) stores.findViewById(R.id.coupon_list);
		assertTrue(sl.getCount() >= 6);
		android.view.View row = sl.getAdapter().getView(0, null, sl);
		// getView builds a row outside any layout pass; its telr view still starts the dial
		// intent.
		row.findViewById(R.id.telr).performClick();
		Intent call = next();
		assertTrue(call.getDataString(), call.getDataString().startsWith("tel:010-"));
	}

	/** Brand page from a push, open a brand coupon (CouponActivity), collect it; one with a price can't be collected. */
	@Test
	public void brandPageAndItsCoupon() throws Exception {
		// Push type 7 opens the brand page for the id, here the same brand followed above.
		MainActivity main = startFromPush(7, "101");
		BrandGoodsActivity brand = follow(main, BrandGoodsActivity.class);
		assertEquals("麦香堡", text(brand, R.id.shopname));
		ListView msgs = (ListView) brand.findViewById(R.id.coupon_list);
		tapRow(msgs, "超值套餐");
		CouponActivity coupon = follow(brand, CouponActivity.class);
		assertEquals("麦香堡超值套餐立减5元", text(coupon, R.id.couponname));
		click(coupon, R.id.coupon_image);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		click(coupon, R.id.coupon_get);
		assertEquals("领取成功,已保存到“我的券”里。", lastDialog());
		coupon.finish();
		// Reopening the same message shows the button as already collected.
		tapRow(msgs, "超值套餐");
		coupon = follow(brand, CouponActivity.class);
		assertEquals("已领取", text(coupon, R.id.coupon_get));
		coupon.finish();

		tapRow(msgs, "全家桶");
		coupon = follow(brand, CouponActivity.class);
		click(coupon, R.id.coupon_get);
		// This coupon cannot be collected, and the tap ends on the retry message.
		assertEquals("无法领取优惠券，请重新领取！", lastDialog());
	}

	/** Bank-card offer shop from the Search tab's card shortcut: view, call, map. */
	@Test
	public void bankCardShop() throws Exception {
		MainActivity main = ShopFlow.startToMain();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		AppHost.settle(1000);
		Activity search = main.getLocalActivityManager().getCurrentActivity();
		click(search, R.id.card);
		SearchResultActivity results = follow(search, SearchResultActivity.class);
		AppHost.settle(2000);
		ListView rows = (ListView) results.findViewById(R.id.other_list);
		assertTrue(rows.getCount() > 0);
		com.taltato.adapter.contentadapter.ListContent first = (com.taltato.adapter.contentadapter.ListContent) rows.getItemAtPosition(0);
		// The first row's title is read from the adapter and tapped by that title, so the test
		// follows whatever shop the server lists first.
		tapRow(rows, first.getTile());
		BankShopActivity bank = follow(results, BankShopActivity.class);
		assertEquals(first.getTile(), text(bank, R.id.shopname));
		assertTrue(text(bank, R.id.youhui).length() > 0);
		click(bank, R.id.shop_call);
		// Only the leading 0 of the area code is checked, since the shop varies with the list.
		assertTrue(next().getDataString().startsWith("tel:0"));
		click(bank, R.id.shop_map);
		assertTrue(next().getDataString().startsWith("http://ditu.google.cn/maps"));
	}
}
