package com.taltato.around;

import static com.taltato.around.AroundTestSupport.*;
import static com.taltato.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltato.AppHost;
import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.fastfood.FastCouponActivity;
import com.taltato.activity.fastfood.FastFoodActivity;
import com.taltato.activity.shop.BankShopActivity;
import com.taltato.activity.shop.ShopActivity;
import com.taltato.activity.tabs.AroundActivity;
import com.taltato.activity.tabs.SearchActivity;
import com.taltato.activity.tabs.SearchResultActivity;
import com.taltato.adapter.contentadapter.ListContent;
import com.taltato.context.ContextApplication;
import com.taltato.object.baseobject.BizArea;
import com.taltato.utils.DataStore;

/** The Search tab from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

	/** Starts the app in 王府井 and opens the Search tab (index 3, "other"). */
	static SearchActivity startSearch(MainActivity[] main) throws Exception {
		AppHost.locate(AroundTabTest.LNG, AroundTabTest.LAT);
		main[0] = AppHost.startToMain();
		AppHost.settle(2000);
		return (SearchActivity) tab(main[0], 3);
	}

	static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.title)).getText().toString();
	}

	/** Opens the results the given view of the Search tab leads to and waits for the list. */
	static SearchResultActivity results(SearchActivity search) throws Exception {
		SearchResultActivity result = AppHost.follow(search, SearchResultActivity.class).get();
		AppHost.settle(1500);
		return result;
	}

	/** The groups of the business-area list: "letter: area area ...". */
	static List<String> areaGroups(ListView list) {
		List<String> r = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			GridView g = (GridView) row.findViewById(R.id.list);
			String s = ((TextView) row.findViewById(R.id.name)).getText() + ":";
			for (int j = 0; j < g.getAdapter().getCount(); j++) {
				s += " " + ((BizArea) g.getAdapter().getItem(j)).getName();
			}
			r.add(s);
		}
		return r;
	}

	/** Taps area j of group i of the business-area list. */
	static void tapArea(ListView list, int i, int j) {
		View row = list.getAdapter().getView(i, null, list);
		tap((GridView) row.findViewById(R.id.list), j);
	}

	/** The category grid and the offer-kind shortcuts open the results for their filter. */
	@Test
	public void browsesByCategoryAndOfferKind() throws Exception {
		MainActivity[] m = new MainActivity[1];
		SearchActivity search = startSearch(m);
		assertEquals("搜索 · 北京", title(m[0]));

		// 餐饮美食: food shops of the area the device is in, as coupons.
		GridView grid = (GridView) search.findViewById(R.id.fl);
		assertEquals("[餐饮美食, 休闲娱乐, 时尚购物, 生活服务, 其他]", rows(grid).toString());
		int at = mark();
		tap(grid, 0);
		SearchResultActivity result = results(search);
		Map<String, Object> q = lastOp(at, "getallstoresother");
		assertEquals("", q.get("kw"));
		assertEquals("1101", q.get("city_id"));
		assertEquals("110101", q.get("biz_area_id"));
		assertEquals("100000", q.get("type1"));
		assertEquals("10", q.get("ty"));
		assertEquals("王府井", text(result, R.id.tvs));
		assertEquals("餐饮美食", text(result, R.id.tvt1));
		assertEquals("优惠券", text(result, R.id.tvt2));
		List<String> food = rows((ListView) result.findViewById(R.id.other_list));
		assertTrue(food.toString(), food.toString().contains("鲜味拉面(王府井店)"));
		assertFalse(food.toString(), food.toString().contains("洁净洗衣"));
		result.findViewById(R.id.back).performClick();
		assertTrue(result.isFinishing());

		// The shortcuts: every category, as coupons, card offers and group buys.
		String[] kinds = { "10", "4", "3" };
		String[] shown = { "洁净洗衣(王府井店)", "中行长城信用卡积分双倍", "老北京涮肉双人套餐" };
		int[] ids = { R.id.coupon, R.id.card, R.id.groupon };
		for (int i = 0; i < 3; i++) {
			at = mark();
			search.findViewById(ids[i]).performClick();
			result = results(search);
			q = lastOp(at, "getallstoresother");
			assertEquals("0", q.get("type1"));
			assertEquals(kinds[i], q.get("ty"));
			assertEquals("全部分类", text(result, R.id.tvt1));
			List<String> r = rows((ListView) result.findViewById(R.id.other_list));
			assertTrue(r.toString(), r.toString().contains(shown[i]));
			result.findViewById(R.id.back).performClick();
		}
	}

	/** Keyword search from the keyword screen, its history, an empty keyword and no result. */
	@Test
	public void searchesByKeywordWithHistory() throws Exception {
		MainActivity[] m = new MainActivity[1];
		SearchActivity search = startSearch(m);
		search.findViewById(R.id.other_a).performClick();
		com.taltato.activity.tabs.more.SearchActivity kw = AppHost.follow(search,
				com.taltato.activity.tabs.more.SearchActivity.class).get();
		assertEquals(View.VISIBLE, kw.findViewById(R.id.no).getVisibility());

		// An empty keyword: a hint, and the screen stays.
		kw.findViewById(R.id.other_bt_search).performClick();
		assertEquals("请输入搜索关键字", toast());
		assertFalse(kw.isFinishing());

		// 麦香堡: stored as history, answered to the Search tab, which opens the keyword results.
		((EditText) kw.findViewById(R.id.s)).setText(" 麦香堡 ");
		kw.findViewById(R.id.other_bt_search).performClick();
		assertTrue(kw.isFinishing());
		assertEquals("麦香堡", DataStore.fetchKeyWord(kw));
		int at = mark();
		AppHost.returnResult(search, kw);
		SearchResultActivity result = results(search);
		Map<String, Object> q = lastOp(at, "getallstoresother");
		assertEquals("麦香堡", q.get("kw"));
		assertEquals("1101", q.get("city_id"));
		assertEquals("0", q.get("biz_area_id"));
		assertEquals("麦香堡", text(result, R.id.title));
		assertEquals(View.GONE, result.findViewById(R.id.other_a).getVisibility());
		List<String> found = rows((ListView) result.findViewById(R.id.other_list));
		assertEquals(found.toString(), 6, found.size());
		for (String row : found) {
			assertTrue(row, row.startsWith("麦香堡("));
		}
		result.findViewById(R.id.back).performClick();

		// A keyword no shop matches: the no-result message; the history keeps it, newest first.
		search.findViewById(R.id.other_a).performClick();
		kw = AppHost.follow(search, com.taltato.activity.tabs.more.SearchActivity.class).get();
		assertEquals(View.GONE, kw.findViewById(R.id.no).getVisibility());
		((EditText) kw.findViewById(R.id.s)).setText("火星烤鸭");
		kw.findViewById(R.id.other_bt_search).performClick();
		AppHost.returnResult(search, kw);
		result = results(search);
		assertEquals(0, ((ListView) result.findViewById(R.id.other_list)).getCount());
		assertEquals(View.VISIBLE, result.findViewById(R.id.other_no).getVisibility());
		assertEquals("很抱歉，没有找到您要的内容", text(result, R.id.other_no));
		result.findViewById(R.id.back).performClick();

		// A keyword of the history searches again; the last row clears the history.
		search.findViewById(R.id.other_a).performClick();
		kw = AppHost.follow(search, com.taltato.activity.tabs.more.SearchActivity.class).get();
		ListView history = (ListView) kw.findViewById(R.id.other_list);
		assertEquals(3, history.getCount());
		assertEquals("火星烤鸭", history.getItemAtPosition(0));
		assertEquals("麦香堡", history.getItemAtPosition(1));
		tap(history, 1);
		assertTrue(kw.isFinishing());
		at = mark();
		AppHost.returnResult(search, kw);
		result = results(search);
		assertEquals("麦香堡", lastOp(at, "getallstoresother").get("kw"));
		assertEquals(6, ((ListView) result.findViewById(R.id.other_list)).getCount());
		assertEquals("火星烤鸭,麦香堡", DataStore.fetchKeyWord(kw));
		result.findViewById(R.id.back).performClick();

		search.findViewById(R.id.other_a).performClick();
		kw = AppHost.follow(search, com.taltato.activity.tabs.more.SearchActivity.class).get();
		history = (ListView) kw.findViewById(R.id.other_list);
		tap(history, history.getCount() - 1);
		assertEquals("", DataStore.fetchKeyWord(kw));
		assertEquals(View.VISIBLE, kw.findViewById(R.id.no).getVisibility());
		assertFalse(kw.isFinishing());
	}

	/** Business areas, the saved frequent place first and then A-Z; switching city. */
	@Test
	public void browsesByAreaAndSwitchesCity() throws Exception {
		AppHost.locate(AroundTabTest.LNG, AroundTabTest.LAT);
		MainActivity[] m = new MainActivity[1];
		m[0] = AppHost.startToMain();
		AppHost.settle(2000);
		// The Around tab's banner saves 王府井 as a frequent place.
		AroundActivity around = (AroundActivity) m[0].getLocalActivityManager().getCurrentActivity();
		around.findViewById(R.id.save).performClick();
		SearchActivity search = (SearchActivity) tab(m[0], 3);
		ContextApplication app = (ContextApplication) search.getApplication();

		ListView areas = (ListView) search.findViewById(R.id.area);
		assertEquals("[常去地: 王府井, G: 国贸, Q: 前门, S: 三里屯, W: 王府井, X: 西单, Z: 中关村]",
				areaGroups(areas).toString());

		// 前门: the results of that area.
		int at = mark();
		tapArea(areas, 2, 0);
		SearchResultActivity result = results(search);
		assertEquals("110106", lastOp(at, "getallstoresother").get("biz_area_id"));
		assertEquals("前门", text(result, R.id.tvs));
		List<String> r = rows((ListView) result.findViewById(R.id.other_list));
		assertTrue(r.toString(), r.toString().contains("川味小馆(前门店)"));
		assertFalse(r.toString(), r.toString().contains("麦香堡(王府井店)"));
		result.findViewById(R.id.back).performClick();

		// 切换城市 → 上海: the title and the areas of Shanghai, with no frequent place of Beijing.
		assertEquals("切换城市", app.delete.getText().toString());
		app.delete.performClick();
		Spinner cities = (Spinner) search.findViewById(R.id.citys);
		assertEquals("上海", cities.getItemAtPosition(1));
		cities.setSelection(1);
		AppHost.settle(500);
		assertEquals("搜索 · 上海", title(m[0]));
		assertEquals("[L: 陆家嘴, R: 人民广场]", areaGroups(areas).toString());
		at = mark();
		tapArea(areas, 0, 0);
		result = results(search);
		Map<String, Object> q = lastOp(at, "getallstoresother");
		assertEquals("3101", q.get("city_id"));
		assertEquals("310102", q.get("biz_area_id"));
		assertEquals("[星语咖啡(陆家嘴店) 星语咖啡第二杯半价]", rows((ListView) result.findViewById(R.id.other_list)).toString());
	}

	/** On a 480 dpi screen the business-area list gets the height of its rows, not 0. */
	@Test
	@Config(qualifiers = "xxhdpi")
	public void areaListShowsAt480Dpi() throws Exception {
		SearchActivity search = startSearch(new MainActivity[1]);
		ListView areas = (ListView) search.findViewById(R.id.area);
		assertTrue(areas.getAdapter().getCount() > 0);
		assertTrue(areas.getLayoutParams().height > 0);
	}

	/** Refine by area, category and offer type; open a coupon, an ad, a chain, a group buy, a card shop. */
	@Test
	public void refinesAndOpensResults() throws Exception {
		MainActivity[] m = new MainActivity[1];
		SearchActivity search = startSearch(m);
		tap((GridView) search.findViewById(R.id.fl), 0);
		SearchResultActivity result = results(search);
		ListView list = (ListView) result.findViewById(R.id.other_list);

		// Area: 西单 (the area button opens the spinner).
		Spinner areas = (Spinner) result.findViewById(R.id.areas);
		assertEquals("全部商圈", areas.getItemAtPosition(0));
		assertEquals(1, areas.getSelectedItemPosition());
		result.findViewById(R.id.tvs).performClick();
		int at = mark();
		areas.setSelection(2);
		AppHost.settle(1500);
		Map<String, Object> q = lastOp(at, "getallstoresother");
		assertEquals("110102", q.get("biz_area_id"));
		assertEquals("100000", q.get("type1"));
		assertEquals("西单", text(result, R.id.tvs));
		assertEquals(110102, ContextApplication.areaId);
		assertTrue(rows(list).toString(), rows(list).toString().contains("麦香堡(西单店)"));

		// Category: 休闲娱乐.
		Spinner types = (Spinner) result.findViewById(R.id.spinner);
		assertEquals("休闲娱乐", types.getItemAtPosition(2));
		at = mark();
		types.setSelection(2);
		AppHost.settle(1500);
		assertEquals("101000", lastOp(at, "getallstoresother").get("type1"));
		assertEquals("休闲娱乐", text(result, R.id.tvt1));
		List<String> fun = rows(list);
		assertTrue(fun.toString(), fun.toString().contains("快乐KTV(西单店)"));
		assertFalse(fun.toString(), fun.toString().contains("麦香堡(西单店)"));

		// Offer type 团购: no group buy of that category there.
		Spinner kinds = (Spinner) result.findViewById(R.id.youhuis);
		at = mark();
		kinds.setSelection(2);
		AppHost.settle(1500);
		assertEquals("3", lastOp(at, "getallstoresother").get("ty"));
		assertEquals("团购", text(result, R.id.tvt2));
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, result.findViewById(R.id.other_no).getVisibility());

		// Every category: a group buy, which opens as a group-buy shop.
		types.setSelection(0);
		AppHost.settle(1500);
		assertEquals(1, list.getCount());
		assertEquals(3, ((ListContent) list.getItemAtPosition(0)).getShopType());
		at = mark();
		tap(list, 0);
		AppHost.settle(1500);
		assertEquals(1, ops(at, "getshopdetail_groupon").size());
		assertEquals(3, ContextApplication.shopType);
		AppHost.follow(result, ShopActivity.class);

		// Coupons: an ad row is reported and opens its coupon; a coupon row its coupon; a chain its merchant.
		kinds.setSelection(0);
		AppHost.settle(1500);
		int ad = -1, coupon = -1, chain = -1;
		for (int i = 0; i < list.getCount(); i++) {
			int t = ((ListContent) list.getItemAtPosition(i)).getShopType();
			if (t == 20 && ad < 0) {
				ad = i;
			} else if (t == 8 && coupon < 0) {
				coupon = i;
			} else if (t == 5 && chain < 0) {
				chain = i;
			}
		}
		assertTrue(ad >= 0 && coupon >= 0 && chain >= 0);
		at = mark();
		tap(list, ad);
		AppHost.settle(1500);
		String adId = ((ListContent) list.getItemAtPosition(ad)).getId();
		assertEquals(adId, String.valueOf(lastOp(at, "adaction").get("id")));
		assertEquals("1", String.valueOf(lastOp(at, "adaction").get("act")));
		assertEquals(adId, String.valueOf(lastOp(at, "getcoupondetail").get("ids")));
		Intent open = AppHost.follow(result, FastCouponActivity.class).get().getIntent();
		assertEquals("shopactivity", open.getStringExtra("frompage"));

		at = mark();
		tap(list, coupon);
		AppHost.settle(1500);
		assertEquals(((ListContent) list.getItemAtPosition(coupon)).getId(), String.valueOf(lastOp(at, "getcoupondetail").get("ids")));
		assertEquals(((ListContent) list.getItemAtPosition(coupon)).getId(), String.valueOf(ContextApplication.coupon.getId()));
		AppHost.follow(result, FastCouponActivity.class);

		at = mark();
		tap(list, chain);
		AppHost.settle(1500);
		q = lastOp(at, "get_merchant_detail");
		assertEquals(((ListContent) list.getItemAtPosition(chain)).getMerchantId(), Integer.parseInt(String.valueOf(q.get("mid"))));
		assertEquals("110102", String.valueOf(q.get("aid")));
		AppHost.follow(result, FastFoodActivity.class);

		// Card offers: the card shop screen.
		kinds.setSelection(1);
		AppHost.settle(1500);
		assertEquals("[时代百货(西单店) 中行长城信用卡、招行信用卡满500减50]", rows(list).toString());
		at = mark();
		tap(list, 0);
		AppHost.settle(1500);
		assertEquals("1012", lastOp(at, "getshopdetail").get("shop_id"));
		assertEquals("时代百货(西单店)", ContextApplication.shopDetail.getName());
		AppHost.follow(result, BankShopActivity.class);
	}
}
