package com.taltato.shop;

import static com.taltato.shop.ShopFlow.*;
import static com.taltato.AppHost.text;
import static com.taltato.AppHost.openMyCoupons;
import static com.taltato.AppHost.lastOp;
import static com.taltato.AppHost.confirm;
import static com.taltato.AppHost.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.taltato.AppHost;
import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.coupon.PayCouponActivity;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.activity.pay.AlipayOrder;
import com.taltato.activity.pay.PlaceOrder;
import com.taltato.activity.shop.CityBranchActivity;
import com.taltato.activity.shop.ShopActivity;
import com.taltato.activity.tabs.more.SetActivity;
import com.taltato.activity.tabs.my.MyCouponActivity;
import com.taltato.context.ContextApplication;
import com.taltato.openInterface.alipay.AlipayStandIn;

/** Using a saved coupon (ok, already used, expired, invalid), deleting one from its screen; a branch without phone or position. */
@RunWith(RobolectricTestRunner.class)
public class SavedCouponTest {

	/**
	 * A coupon bought at the shop after its use period ended is refused by the server; coupons the
	 * account bought on another phone come down into My coupons and are used from there: one is valid, one
	 * the other phone used meanwhile, one it deleted, and the expired one offers only 删除.
	 */
	@Test
	public void useSavedCoupon() throws Exception {
		MainActivity main = ShopFlow.startToMain();
		bindSina(main, "weibo_fan");
		int tg = ContextApplication.bindUser.getEutype();
		String uid = ContextApplication.bindUser.getEuid();

		// bought at the shop, its use period already over: the server answers expired
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(0);
		AppHost.settle(500);
		Activity around = aroundAt(main, ShopJobsTest.LNG, ShopJobsTest.LAT);
		tapRow((ListView) around.findViewById(R.id.aroundlist), "美丽坊(王府井店)");
		ShopActivity shop = follow(around, ShopActivity.class);
		tapRow((ListView) shop.findViewById(R.id.coupon_list), "美丽坊烫发券");
		PayCouponActivity pay = follow(shop, PayCouponActivity.class);
		buy(pay);
		assertEquals("使 用", text(pay, R.id.coupon_get).trim());
		String expiredCode = ContextApplication.coupon.getUniqueCode();
		click(pay, R.id.coupon_get);
		confirm();
		assertEquals("该优惠券无法使用！", lastDialog());
		assertEquals(expiredCode, lastOp(0, "usecoupon").get("cc"));
		assertEquals("使 用", text(pay, R.id.coupon_get).trim());
		pay.finish();
		shop.finish();

		// the same account bought three more on another phone
		Map<String, Object> order = new HashMap<String, Object>();
		order.put("op", "createorder");
		order.put("tg", String.valueOf(tg));
		order.put("uid", uid);
		order.put("tp", "77.9");
		order.put("gl", "[{\"cid\":5010,\"num\":1},{\"cid\":5022,\"num\":1},{\"cid\":5003,\"num\":1}]");
		int oid = ((Number) AppHost.server.answer(order).get("oid")).intValue();
		assertTrue(AppHost.server.markPaid(oid));
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("op", "queryorder");
		query.put("oid", String.valueOf(oid));
		List<?> codes = (List<?>) AppHost.server.answer(query).get("cdl");
		String okCode = (String) codes.get(0), usedCode = (String) codes.get(1), goneCode = (String) codes.get(2);
		// another account buys the last two 美丽坊美甲体验券: the one this account owns stays usable
		order.put("uid", "other");
		order.put("tp", "38");
		order.put("gl", "[{\"cid\":5022,\"num\":2}]");
		assertTrue(AppHost.server.markPaid(((Number) AppHost.server.answer(order).get("oid")).intValue()));

		// My coupons, re-downloaded from the server (the title bar's button)
		MyCouponActivity mine = openMyCoupons(main);
		main.findViewById(R.id.mycoupon_deleall).performClick();
		AppHost.settle(2500);
		ListView list = (ListView) mine.findViewById(R.id.mycoupon_list);
		assertEquals(4, list.getCount());

		// meanwhile the other phone uses one at the counter and deletes another
		Map<String, Object> use = new HashMap<String, Object>();
		use.put("op", "usecoupon");
		use.put("cc", usedCode);
		use.put("cid", "5022");
		assertEquals(1, ((Number) AppHost.server.answer(use).get("state")).intValue());
		Map<String, Object> del = new HashMap<String, Object>();
		del.put("op", "deletecoupon");
		del.put("cc", goneCode);
		del.put("cid", "5003");
		del.put("tg", String.valueOf(tg));
		del.put("uid", uid);
		assertEquals(1, ((Number) AppHost.server.answer(del).get("state")).intValue());

		// ok
		PayCouponActivity ok = openRow(main, list, "美丽坊护理套餐");
		assertEquals(okCode, text(ok, R.id.coupon_code));
		assertEquals("使 用", text(ok, R.id.coupon_get).trim());
		click(ok, R.id.coupon_get);
		assertTrue(lastDialog(), lastDialog().startsWith("请在消费时出示该券"));
		confirm();
		assertEquals("该优惠券有效，使用成功！", lastDialog());
		assertEquals(okCode, lastOp(0, "usecoupon").get("cc"));
		assertEquals("删 除", text(ok, R.id.coupon_get).trim());
		ok.finish();

		// already used (on the other phone)
		PayCouponActivity used = openRow(main, list, "美丽坊美甲体验券");
		assertEquals(usedCode, text(used, R.id.coupon_code));
		click(used, R.id.coupon_get);
		confirm();
		assertEquals("该优惠券已被使用", lastDialog());
		assertEquals(usedCode, lastOp(0, "usecoupon").get("cc"));
		assertEquals("删 除", text(used, R.id.coupon_get).trim());
		used.finish();

		// invalid: the server no longer holds the code
		PayCouponActivity gone = openRow(main, list, "麦香堡全家桶特惠券");
		assertEquals(goneCode, text(gone, R.id.coupon_code));
		click(gone, R.id.coupon_get);
		confirm();
		assertEquals("该优惠券无法使用！", lastDialog());
		assertEquals(goneCode, lastOp(0, "usecoupon").get("cc"));
		assertEquals("使 用", text(gone, R.id.coupon_get).trim());
		gone.finish();

		// expired: the saved coupon opens with 删除 only, nothing is asked of the server
		int asked = useRequests();
		PayCouponActivity expired = openRow(main, list, "美丽坊烫发券");
		assertEquals(expiredCode, text(expired, R.id.coupon_code));
		assertEquals("删 除", text(expired, R.id.coupon_get).trim());
		click(expired, R.id.coupon_get);
		assertEquals("确定删除吗？", lastDialog());
		assertEquals(asked, useRequests());
	}

	/** A collected coupon, opened from My coupons, deleted with its screen's 删除 button. */
	@Test
	public void deleteSavedCouponFromItsScreen() throws Exception {
		MainActivity main = startFromPush(2, "5001");
		FastCouponActivity coupon = follow(main, FastCouponActivity.class);
		click(coupon, R.id.fast_get);
		assertTrue(lastDialog(), lastDialog().contains("领取成功"));
		String code = ContextApplication.coupon.getUniqueCode();
		assertEquals(1, serverCoupons().size());
		coupon.finish();

		MyCouponActivity mine = openMyCoupons(main);
		ListView list = (ListView) mine.findViewById(R.id.mycoupon_list);
		assertEquals(1, list.getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		FastCouponActivity saved = follow(main, FastCouponActivity.class);
		assertEquals("麦香堡超值套餐立减5元", text(saved, R.id.cnm));
		assertEquals(code, text(saved, R.id.coupon_code));
		click(saved, R.id.fast_get);
		assertEquals("确定删除吗？", lastDialog());
		confirm();
		assertTrue(saved.isFinishing());
		Map<String, Object> del = lastOp(0, "deletecoupon");
		assertEquals(code, del.get("cc"));
		assertEquals("5001", String.valueOf(del.get("cid")));
		assertEquals(0, serverCoupons().size());

		// back on My coupons the list is empty
		Instrumentation in = new Instrumentation();
		in.callActivityOnPause(main);
		in.callActivityOnResume(main);
		AppHost.settle(1500);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.no).getVisibility());
	}

	/** The branch screen's error paths: a branch with no phone number and no position; tapping either does nothing. */
	@Test
	public void shopWithoutPhoneOrPosition() throws Exception {
		MainActivity main = ShopFlow.startToMain();
		Activity around = aroundAt(main, ShopJobsTest.LNG, ShopJobsTest.LAT);
		tapRow((ListView) around.findViewById(R.id.aroundlist), "美丽坊(王府井店)");
		ShopActivity shop = follow(around, ShopActivity.class);
		// a shop with both: a tap dials
		tap(shop.findViewById(R.id.shoptel));
		assertEquals("tel:010-65130020", shadowOf(shop).getNextStartedActivity().getDataString());

		click(shop, R.id.shop_more);
		CityBranchActivity branches = follow(shop, CityBranchActivity.class);
		tapRow((ListView) branches.findViewById(R.id.cb_list), "美丽坊(三里屯店)");
		ShopActivity branch = follow(branches, ShopActivity.class);
		assertEquals("美丽坊(三里屯店)", text(branch, R.id.shopname));
		assertEquals("朝阳区三里屯路19号", text(branch, R.id.shopadd));
		assertEquals("", text(branch, R.id.shoptel));
		tap(branch.findViewById(R.id.shoptel));
		assertNull(shadowOf(branch).getNextStartedActivity());
		tap(branch.findViewById(R.id.shopadd));
		assertNull(shadowOf(branch).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ steps

	/** 抢购 → PlaceOrder (one) → Alipay; the payment side marks the order paid; back on the coupon. */
	private static void buy(PayCouponActivity pay) throws Exception {
		click(pay, R.id.coupon_get);
		PlaceOrder order = follow(pay, PlaceOrder.class);
		click(order, R.id.pay);
		assertNotNull(lastOp(0, "createorder"));
		AlipayOrder alipay = follow(order, AlipayOrder.class);
		assertTrue(AppHost.server.markPaid(ContextApplication.OrderID));
		try {
			AlipayStandIn.setPaid(true);
			click(alipay, R.id.pay);
		} finally {
			AlipayStandIn.setPaid(false);
		}
		assertTrue(alipay.isFinishing());
		passBack(order, alipay);
		passBack(pay, order);
	}

	/** More → 设置 → 新浪微博: sign in, which binds the account. */
	private static void bindSina(MainActivity main, String name) {
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(4);
		AppHost.settle(1000);
		main.getLocalActivityManager().getActivity("set").findViewById(R.id.set).performClick();
		SetActivity set = follow(main, SetActivity.class);
		AppHost.bindSina(set, name);
		set.finish();
	}

	/** The codes the server holds for this device's user. */
	private static List<?> serverCoupons() {
		Map<String, Object> q = new HashMap<String, Object>();
		q.put("op", "getmycoupon");
		q.put("usl", "[{\"tg\":\"0\",\"uid\":\"" + ContextApplication.TALTATO_ID + "\"}]");
		return (List<?>) AppHost.server.answer(q).get("cnl");
	}

	private static int useRequests() {
		int n = 0;
		synchronized (AppHost.server.requests) {
			for (Map<String, Object> r : AppHost.server.requests)
				if ("usecoupon".equals(r.get("op")))
					n++;
		}
		return n;
	}
}
