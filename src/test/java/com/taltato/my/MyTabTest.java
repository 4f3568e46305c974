package com.taltato.my;

import static com.taltato.AppHost.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltato.AppHost;
import com.taltato.activity.R;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.activity.tabs.my.BrandActivity;
import com.taltato.activity.tabs.my.BrandDetailActivity;
import com.taltato.activity.tabs.my.BrandSearchActivity;
import com.taltato.activity.tabs.my.MyCouponActivity;
import com.taltato.context.ContextApplication;

/** The My tab from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest extends TabFlow {

	/** The follows screen's add button opens brand search; a search, two ticks and OK follow both. */
	@Test
	public void brandSearchFollowsSeveral() throws Exception {
		main = AppHost.startToMain();
		BrandActivity brands = openFollows();
		TextView no = (TextView) brands.findViewById(R.id.no);
		assertEquals("您还没有关注商家哦！", no.getText().toString());
		View add = brands.findViewById(R.id.right);
		assertEquals(View.VISIBLE, add.getVisibility());

		add.performClick();
		BrandSearchActivity search = AppHost.follow(main, BrandSearchActivity.class).get();
		AppHost.settle(1500);
		ListView list = (ListView) search.findViewById(R.id.brandlist);
		assertEquals(17, list.getAdapter().getCount());

		((EditText) search.findViewById(R.id.key)).setText("咖啡");
		search.findViewById(R.id.search).performClick();
		AppHost.settle(1500);
		assertEquals("[星语咖啡]", rows(list).toString());
		tap(list, 0);
		((EditText) search.findViewById(R.id.key)).setText("拉面");
		search.findViewById(R.id.search).performClick();
		AppHost.settle(1500);
		assertEquals("[鲜味拉面]", rows(list).toString());
		tap(list, 0);
		search.findViewById(R.id.mycoupon_deleall).performClick();
		AppHost.settle(1500);
		assertEquals("关注品牌成功", toast());
		assertTrue(search.isFinishing());

		back(main);
		ListView followed = (ListView) brands.findViewById(R.id.brandlist);
		assertEquals("[星语咖啡 1, 鲜味拉面 1]", rows(followed).toString());
	}

	/**
	 * Coupons collected on a coupon screen are listed and open; once an account is bound the list is
	 * re-downloaded from the server (getmycoupon), a long press deletes one there too.
	 */
	@Test
	public void myCouponsListOpenRedownloadDelete() throws Exception {
		main = AppHost.startToMain();
		followOnServer(101, 103);
		BrandActivity brands = openFollows();
		collect(brands, 0);
		collect(brands, 1);

		MyCouponActivity mine = openMyCoupons(main);
		ListView list = (ListView) mine.findViewById(R.id.mycoupon_list);
		List<String> shown = rows(list);
		assertEquals(shown.toString(), 2, shown.size());
		assertTrue(shown.toString(), shown.toString().contains("麦香堡超值套餐立减5元") && shown.toString().contains("星语咖啡第二杯半价"));
		String first = ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString();
		tap(list, 0);
		FastCouponActivity open = AppHost.follow(main, FastCouponActivity.class).get();
		AppHost.settle(500);
		assertEquals(first, ((TextView) open.findViewById(R.id.cnm)).getText().toString());
		open.finish();

		// binding an account hands the coupons to it; the My tab then downloads the account's coupons
		bindSina(openSettings(), "weibo_fan");
		mine = openMyCoupons(main);
		assertEquals(2, rows(list).size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.mycoupon_deleall).getVisibility());

		String deleted = ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString();
		ListAdapter before = list.getAdapter();
		longPress(mine, list, 0);
		confirm();
		AppHost.settle(1000);
		assertEquals(1, rows(list).size());
		// the reload came in a new adapter: the rows the list showed meanwhile were not changed under it
		assertEquals(2, before.getCount());
		// re-download all: the server no longer has the deleted one
		main.findViewById(R.id.mycoupon_deleall).performClick();
		AppHost.settle(2000);
		List<String> after = rows(list);
		assertEquals(1, after.size());
		assertFalse(after.toString().contains(deleted));
	}

	/** Followed brands with their unread counts; a long press and 取消关注 unfollows one. */
	@Test
	public void followedBrandsAndUnfollow() throws Exception {
		main = AppHost.startToMain();
		followOnServer(101, 103);
		BrandActivity brands = openFollows();
		ListView list = (ListView) brands.findViewById(R.id.brandlist);
		assertEquals("[麦香堡 2, 星语咖啡 1]", rows(list).toString());

		longPress(brands, list, 1);
		AppHost.settle(1500);
		assertEquals("[麦香堡 2]", rows(list).toString());
		assertEquals(1, ContextApplication.focusCount);
		// the server agrees: a refresh (the title button) lists only the brand still followed
		main.findViewById(R.id.mycoupon_deleall).performClick();
		AppHost.settle(1500);
		assertEquals("[麦香堡 2]", rows(list).toString());
	}

	/** A followed brand's messages, then the coupon of a message; the message is read after. */
	@Test
	public void brandMessagesOpenTheirCoupon() throws Exception {
		main = AppHost.startToMain();
		followOnServer(101);
		BrandActivity brands = openFollows();
		ListView list = (ListView) brands.findViewById(R.id.brandlist);
		tap(list, 0);
		AppHost.settle(1500);
		BrandDetailActivity detail = AppHost.follow(main, BrandDetailActivity.class).get();
		AppHost.settle(1000);
		assertEquals("麦香堡", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		ListView msgs = (ListView) detail.findViewById(R.id.brandlist);
		assertEquals(2, msgs.getAdapter().getCount());
		assertTrue(rows(msgs).get(0).startsWith("麦香堡超值套餐立减5元，全市门店通用"));

		tap(msgs, 0);
		AppHost.settle(1500);
		FastCouponActivity coupon = AppHost.follow(detail, FastCouponActivity.class).get();
		AppHost.settle(1000);
		assertEquals("麦香堡超值套餐立减5元", ((TextView) coupon.findViewById(R.id.cnm)).getText().toString());

		// back on the follows list the brand has one unread message left, as on the server
		coupon.finish();
		detail.finish();
		back(main);
		assertEquals("[麦香堡 1]", rows(list).toString());
		main.findViewById(R.id.mycoupon_deleall).performClick();
		AppHost.settle(1500);
		assertEquals("[麦香堡 1]", rows(list).toString());

		// opening the message already read leaves the count as it is
		tap(list, 0);
		AppHost.settle(1500);
		detail = AppHost.follow(main, BrandDetailActivity.class).get();
		AppHost.settle(1000);
		tap((ListView) detail.findViewById(R.id.brandlist), 0);
		AppHost.settle(1500);
		AppHost.follow(detail, FastCouponActivity.class).get().finish();
		detail.finish();
		back(main);
		assertEquals("[麦香堡 1]", rows(list).toString());
	}

	/** At most 15 followed brands; the add button is hidden once 15 are followed, shown after an unfollow. */
	@Test
	public void followLimitOf15() throws Exception {
		main = AppHost.startToMain();
		BrandActivity brands = openFollows();
		brands.findViewById(R.id.right).performClick();
		BrandSearchActivity search = AppHost.follow(main, BrandSearchActivity.class).get();
		AppHost.settle(1500);
		ListView list = (ListView) search.findViewById(R.id.brandlist);
		for (int i = 0; i < 16; i++)
			tap(list, i);
		search.findViewById(R.id.mycoupon_deleall).performClick();
		AppHost.settle(1500);
		assertEquals("对不起，您最多只能关注15个品牌。", toast());
		assertFalse(search.isFinishing());

		tap(list, 15);
		search.findViewById(R.id.mycoupon_deleall).performClick();
		AppHost.settle(1500);
		assertEquals("关注品牌成功", toast());
		back(main);
		assertEquals(15, rows((ListView) brands.findViewById(R.id.brandlist)).size());
		assertEquals(View.GONE, brands.findViewById(R.id.right).getVisibility());

		longPress(brands, (ListView) brands.findViewById(R.id.brandlist), 0);
		AppHost.settle(1500);
		assertEquals(14, ContextApplication.focusCount);
		assertEquals(View.VISIBLE, brands.findViewById(R.id.right).getVisibility());
	}
}
