package com.taltato.around;

import static com.taltato.around.AroundTestSupport.*;
import static com.taltato.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltato.AppHost;
import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.activity.shop.ShopActivity;
import com.taltato.activity.tabs.AroundActivity;
import com.taltato.activity.tabs.more.AccountActivity;
import com.taltato.activity.view.WebViews;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.context.ContextApplication;
import com.taltato.utils.DataStore;
import com.taltato.utils.LonlatCoder;

/** The Around tab from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AroundTabTest {

	/** 王府井, Beijing: several shops of the stand-in's data lie within the default radius. */
	static final double LNG = 116.4109, LAT = 39.9139;

	static AroundActivity startAround(MainActivity[] main) throws Exception {
		main[0] = AppHost.startToMain();
		AppHost.settle(2000);
		return (AroundActivity) main[0].getLocalActivityManager().getCurrentActivity();
	}

	/** Nearby offers from the device position, by offer kind, refresh, category filter. */
	@Test
	public void listsOffersNearTheDeviceByKindAndCategory() throws Exception {
		AppHost.locate(LNG, LAT);
		int start = mark();
		MainActivity[] m = new MainActivity[1];
		AroundActivity around = startAround(m);
		ContextApplication app = (ContextApplication) around.getApplication();

		Map<String, Object> q = ops(start, "getallshops").get(0);
		assertEquals("1", q.get("gps"));
		double[] ll = LonlatCoder.decodeLonlat((String) q.get("ll"));
		assertEquals(LNG, ll[0], 0.0001);
		assertEquals(LAT, ll[1], 0.0001);
		ListView list = (ListView) around.findViewById(R.id.aroundlist);
		List<String> coupons = rows(list);
		assertTrue(coupons.toString(), coupons.size() >= 3);
		assertTrue(coupons.toString(), coupons.toString().contains("王府井"));

		// 团购 (position 3 in Beijing): the group-buy rows.
		GridView kinds = (GridView) around.findViewById(R.id.gvVideoPlayBack);
		assertEquals(View.VISIBLE, kinds.getVisibility());
		int at = mark();
		tap(kinds, 3);
		AppHost.settle(1500);
		assertEquals(3, ((Number) lastOp(at, "getallshops").get("ty")).intValue());
		List<String> groupons = rows(list);
		assertFalse(groupons.isEmpty());
		assertNotEquals(coupons, groupons);

		// 信用卡 with no card chosen: the app asks for cards instead of loading.
		at = mark();
		tap(kinds, 2);
		AppHost.settle(500);
		assertEquals("您还没有选择信用卡，马上选择？", message(dialog()));
		assertTrue(ops(at, "getallshops").isEmpty());
		dialog().dismiss();

		// Back to 优惠券 and refresh with the title button: a fresh request.
		tap(kinds, 0);
		AppHost.settle(1500);
		at = mark();
		app.delete.performClick();
		AppHost.settle(1500);
		assertEquals(10, ((Number) lastOp(at, "getallshops").get("ty")).intValue());
		assertEquals(coupons.size(), rows(list).size());

		// The category spinner; 餐饮美食 keeps only food shops.
		assertEquals("分类", app.typeSelect.getText().toString());
		Spinner types = (Spinner) around.findViewById(R.id.spinner);
		assertEquals("餐饮美食", types.getItemAtPosition(1));
		at = mark();
		types.setSelection(1);
		AppHost.settle(1500);
		assertEquals("100000", lastOp(at, "getallshops").get("type1"));
		assertEquals("美食", app.typeSelect.getText().toString());
		List<String> food = rows(list);
		assertTrue(food.toString(), food.size() > 0 && food.size() < coupons.size());
		assertFalse(food.toString(), food.toString().contains("时代百货"));

		// A category chosen on 团购 also reloads 优惠券 when the user goes back to it.
		tap(kinds, 3);
		AppHost.settle(1500);
		types.setSelection(0);
		AppHost.settle(1500);
		at = mark();
		tap(kinds, 0);
		AppHost.settle(1500);
		assertEquals(10, ((Number) lastOp(at, "getallshops").get("ty")).intValue());
		assertEquals(coupons.size(), rows(list).size());
	}

	/** The business-area banner saves a frequent place; rows open their detail screens. */
	@Test
	public void savesTheAreaAndOpensRows() throws Exception {
		AppHost.locate(LNG, LAT);
		MainActivity[] m = new MainActivity[1];
		AroundActivity around = startAround(m);

		// getcityarea located the device in 王府井, a place not yet saved.
		assertEquals(View.VISIBLE, around.findViewById(R.id.where).getVisibility());
		assertEquals("北京王府井", ((TextView) around.findViewById(R.id.location)).getText().toString());
		around.findViewById(R.id.save).performClick();
		assertEquals("110101", DataStore.fetchArea(around));
		assertEquals(View.GONE, around.findViewById(R.id.where).getVisibility());
		DataStore.storeArea(around, 110102);
		assertEquals("110101,110102", DataStore.fetchArea(around));

		// The list opens with the ads near the device; an ad row is reported and opens its coupon.
		ListView list = (ListView) around.findViewById(R.id.aroundlist);
		assertEquals(20, ((ListContent) list.getItemAtPosition(0)).getShopType());
		int at = mark();
		tap(list, 0);
		AppHost.settle(1500);
		assertEquals("1", String.valueOf(lastOp(at, "adaction").get("act")));
		assertEquals(((ListContent) list.getItemAtPosition(0)).getId(), lastOp(at, "getcoupondetail").get("ids"));
		assertEquals("shopactivity", AppHost.follow(around, FastCouponActivity.class).getIntent().getStringExtra("frompage"));

		// A coupon-shop row loads the shop's detail and opens ShopActivity.
		int shop = 0;
		while (((ListContent) list.getItemAtPosition(shop)).getShopType() == 20) {
			shop++;
		}
		at = mark();
		tap(list, shop);
		AppHost.settle(1500);
		assertEquals(((ListContent) list.getItemAtPosition(shop)).getId(), lastOp(at, "getshopdetail").get("shop_id"));
		assertEquals(((ListContent) list.getItemAtPosition(shop)).getTile(), ContextApplication.shopDetail.getName());
		AppHost.follow(around, ShopActivity.class);

		// The network gives out while the detail loads: the shop-detail failure message, and no screen.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			tap(list, shop);
			AppHost.settle(1500);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertTrue(ShadowToast.showedToast("对不起,无法获取该商店详细信息"));
		assertNull(shadowOf(around).getNextStartedActivity());

		// A group-buy row opens the shop screen as a group-buy shop.
		tap((GridView) around.findViewById(R.id.gvVideoPlayBack), 3);
		AppHost.settle(1500);
		at = mark();
		tap(list, 0);
		AppHost.settle(1500);
		assertEquals(1, ops(at, "getshopdetail_groupon").size());
		assertEquals(3, ContextApplication.shopType);
		AppHost.follow(around, ShopActivity.class);
	}

	/** Staff login on the staff sub-tab, its checks, an unverified account, resend, forgot, register. */
	@Test
	public void staffLogin() throws Exception {
		// 西单: the stand-in's staff offers lie near it (none within 1 km of 王府井).
		AppHost.locate(116.3742, 39.9109);
		MainActivity[] m = new MainActivity[1];
		AroundActivity around = startAround(m);
		tap((GridView) around.findViewById(R.id.gvVideoPlayBack), 1);
		AppHost.settle(500);
		View form = around.findViewById(R.id.gk);
		assertEquals(View.VISIBLE, form.getVisibility());
		EditText email = (EditText) around.findViewById(R.id.oldp);
		EditText pwd = (EditText) around.findViewById(R.id.pwd);
		Button login = (Button) around.findViewById(R.id.login);

		int at = mark();
		email.setText("");
		login.performClick();
		assertEquals("邮箱不能为空", toast());
		email.setText("staff@taltato.example");
		pwd.setText("123");
		login.performClick();
		assertEquals("密码必须由6-16个字符组成，区分大小写。", toast());
		assertTrue(ops(at, "login").isEmpty());

		pwd.setText("999999");
		login.performClick();
		AppHost.settle(1500);
		assertEquals("密码错误", toast());
		email.setText("nobody@taltato.example");
		pwd.setText("123456");
		login.performClick();
		AppHost.settle(1500);
		assertEquals("用户名不存在", toast());

		// An account not yet verified: the resend panel, then the mail again.
		email.setText("newstaff@taltato.example");
		pwd.setText("654321");
		login.performClick();
		AppHost.settle(1500);
		assertEquals(View.VISIBLE, around.findViewById(R.id.d).getVisibility());
		int mails = AppHost.server().outbox.size();
		around.findViewById(R.id.resend).performClick();
		AppHost.settle(1500);
		assertEquals("重新发送验证邮件成功", toast());
		assertEquals(1, ops(at, "check_email").size());
		assertEquals(mails + 1, AppHost.server().outbox.size());
		assertEquals(View.VISIBLE, form.getVisibility());

		// Forgot password and register.
		around.findViewById(R.id.getpwd).performClick();
		Intent forgot = shadowOf(around).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), forgot.getComponent().getClassName());
		assertEquals(1, forgot.getIntExtra("type", 0));
		around.findViewById(R.id.register).performClick();
		Intent reg = shadowOf(around).getNextStartedActivity();
		assertEquals(WebViews.class.getName(), reg.getComponent().getClassName());
		assertTrue(reg.getStringExtra("URL").endsWith("/front/company/choose"));

		// The verified staff account: login, then binding, and the staff offers list.
		at = mark();
		email.setText("staff@taltato.example");
		pwd.setText("123456");
		login.performClick();
		final int from = at;
		until(() -> ContextApplication.isGongKaLogin, 8000);
		until(() -> { try { return !ops(from, "bind_attention").isEmpty() && !ops(from, "getallshops").isEmpty(); } catch (Exception e) { return false; } }, 8000);
		AppHost.settle(500);
		assertEquals(1, ops(at, "login").size());
		assertEquals("90001", String.valueOf(lastOp(at, "binduser").get("uid")));
		assertFalse(ops(at, "bind_attention").isEmpty());
		assertEquals(9, ((Number) lastOp(at, "getallshops").get("ty")).intValue());
		assertTrue(ContextApplication.isGongKaLogin);
		assertEquals(View.GONE, form.getVisibility());
		List<String> staff = rows((ListView) around.findViewById(R.id.aroundlist));
		assertTrue(staff.toString(), staff.toString().contains("快乐KTV下午场5折"));
		assertFalse(staff.toString(), staff.toString().contains("麦香堡"));

	}

	/** No position and GPS off: the dialog opens the location settings; with GPS on the first fix loads. */
	@Test
	public void locationFailureOpensTheLocationSettings() throws Exception {
		AppHost.gps(false);
		int start = mark();
		MainActivity[] m = new MainActivity[1];
		AroundActivity around = startAround(m);
		Map<String, Object> q = ops(start, "getallshops").get(0);
		assertEquals("", q.get("ll"));
		assertEquals("0", q.get("gps"));

		AlertDialog d = dialog();
		assertEquals("定位失败，您可以打开GPS进行定位。", message(d));
		press(d, OK);
		Intent settings = shadowOf((Activity) m[0]).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

		// The user turns GPS on and comes back; the first fix loads the list near it.
		int at = mark();
		AppHost.gps(true);
		AppHost.returnResult(around, settings, Activity.RESULT_CANCELED, null);
		AppHost.settle(500);
		assertEquals(true, field(around, "isDing"));
		AppHost.locate(LNG, LAT);
		AppHost.settle(2000);
		Map<String, Object> again = lastOp(at, "getallshops");
		assertEquals("1", again.get("gps"));
		assertFalse(rows((ListView) around.findViewById(R.id.aroundlist)).isEmpty());

	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
