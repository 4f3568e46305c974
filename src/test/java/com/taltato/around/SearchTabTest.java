package com.taltato.around;

import static com.taltato.around.AroundTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltato.AppHost;
import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.activity.tabs.SearchActivity;
import com.taltato.activity.tabs.SearchResultActivity;
import com.taltato.context.ContextApplication;

/** The Search tab (jobs C1-C4) from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

	static SearchActivity startSearch(MainActivity[] main) throws Exception {
		AppHost.locate(AroundTabTest.LNG, AroundTabTest.LAT);
		main[0] = AppHost.startToMain();
		AppHost.settle(2000);
		return (SearchActivity) tab(main[0], 3);
	}

	static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.title)).getText().toString();
	}

	/** C1: the category grid and the offer-kind shortcuts open the results for their filter. */
	@Test
	public void browsesByCategoryAndOfferKind() throws Exception {
		MainActivity[] m = new MainActivity[1];
		SearchActivity search = startSearch(m);
		ContextApplication app = (ContextApplication) search.getApplication();
		System.out.println("TITLE " + title(m[0]) + " setInfo " + app.setInfo + " city " + ContextApplication.cityId + " area " + ContextApplication.areaId);

		GridView grid = (GridView) search.findViewById(R.id.fl);
		System.out.println("GRID " + rows(grid));
		int at = mark();
		tap(grid, 0);
		AppHost.settle(300);
		SearchResultActivity result = AppHost.follow(search, SearchResultActivity.class).get();
		AppHost.settle(1500);
		System.out.println("REQ " + lastOp(at, "getallstoresother"));
		ListView list = (ListView) result.findViewById(R.id.other_list);
		System.out.println("ROWS " + rows(list));
		System.out.println("TV " + ((TextView) result.findViewById(R.id.tvs)).getText() + " / " + ((TextView) result.findViewById(R.id.tvt1)).getText() + " / " + ((TextView) result.findViewById(R.id.tvt2)).getText());
		result.findViewById(R.id.back).performClick();

		for (int id : new int[] { R.id.coupon, R.id.card, R.id.groupon }) {
			at = mark();
			search.findViewById(id).performClick();
			AppHost.settle(300);
			result = AppHost.follow(search, SearchResultActivity.class).get();
			AppHost.settle(1500);
			System.out.println("REQ " + lastOp(at, "getallstoresother"));
			list = (ListView) result.findViewById(R.id.other_list);
			System.out.println("ROWS " + rows(list) + " no=" + ((TextView) result.findViewById(R.id.other_no)).getText() + " toast " + toast());
			result.findViewById(R.id.back).performClick();
		}
	}

	static List<String> areaGroups(ListView list) {
		List<String> r = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			GridView g = (GridView) row.findViewById(R.id.list);
			String s = ((TextView) row.findViewById(R.id.name)).getText() + ":";
			for (int j = 0; j < g.getAdapter().getCount(); j++) {
				s += " " + ((com.taltato.object.baseobject.BizArea) g.getAdapter().getItem(j)).getName();
			}
			r.add(s);
		}
		return r;
	}

	/** C2: keyword search with history. */
	@Test
	public void keywordSearch() throws Exception {
		MainActivity[] m = new MainActivity[1];
		SearchActivity search = startSearch(m);
		search.findViewById(R.id.other_a).performClick();
		com.taltato.activity.tabs.more.SearchActivity kws = AppHost.follow(search, com.taltato.activity.tabs.more.SearchActivity.class).get();
		System.out.println("NOHIST " + kws.findViewById(R.id.no).getVisibility() + " rows " + rows((ListView) kws.findViewById(R.id.other_list)));
		kws.findViewById(R.id.other_bt_search).performClick();
		System.out.println("EMPTY toast " + toast() + " finishing " + kws.isFinishing());
		((EditText) kws.findViewById(R.id.s)).setText("麦香堡");
		kws.findViewById(R.id.other_bt_search).performClick();
		System.out.println("FIN " + kws.isFinishing() + " hist " + com.taltato.utils.DataStore.fetchKeyWord(kws));
		int at = mark();
		AppHost.returnResult(search, kws);
		SearchResultActivity result = AppHost.follow(search, SearchResultActivity.class).get();
		AppHost.settle(1500);
		System.out.println("REQ " + lastOp(at, "getallstoresother"));
		System.out.println("ROWS " + rows((ListView) result.findViewById(R.id.other_list)) + " title " + ((TextView) result.findViewById(R.id.title)).getText() + " bar " + result.findViewById(R.id.other_a).getVisibility());
		result.findViewById(R.id.back).performClick();

		search.findViewById(R.id.other_a).performClick();
		kws = AppHost.follow(search, com.taltato.activity.tabs.more.SearchActivity.class).get();
		ListView hist = (ListView) kws.findViewById(R.id.other_list);
		System.out.println("HIST " + rows(hist));
		((EditText) kws.findViewById(R.id.s)).setText("火星烤鸭");
		kws.findViewById(R.id.other_bt_search).performClick();
		at = mark();
		AppHost.returnResult(search, kws);
		result = AppHost.follow(search, SearchResultActivity.class).get();
		AppHost.settle(1500);
		System.out.println("REQ " + lastOp(at, "getallstoresother"));
		System.out.println("ROWS " + rows((ListView) result.findViewById(R.id.other_list)) + " no " + result.findViewById(R.id.other_no).getVisibility() + ((TextView) result.findViewById(R.id.other_no)).getText());
		result.findViewById(R.id.back).performClick();

		search.findViewById(R.id.other_a).performClick();
		kws = AppHost.follow(search, com.taltato.activity.tabs.more.SearchActivity.class).get();
		hist = (ListView) kws.findViewById(R.id.other_list);
		System.out.println("HIST2 " + rows(hist));
		tap(hist, 1);
		System.out.println("FIN2 " + kws.isFinishing() + " " + ((EditText) kws.findViewById(R.id.s)).getText());
		at = mark();
		AppHost.returnResult(search, kws);
		result = AppHost.follow(search, SearchResultActivity.class).get();
		AppHost.settle(1500);
		System.out.println("REQ " + lastOp(at, "getallstoresother"));
		result.findViewById(R.id.back).performClick();
		search.findViewById(R.id.other_a).performClick();
		kws = AppHost.follow(search, com.taltato.activity.tabs.more.SearchActivity.class).get();
		hist = (ListView) kws.findViewById(R.id.other_list);
		tap(hist, hist.getAdapter().getCount() - 1);
		System.out.println("CLEARED '" + com.taltato.utils.DataStore.fetchKeyWord(kws) + "' no " + kws.findViewById(R.id.no).getVisibility() + " fin " + kws.isFinishing());
	}

	/** C3: business areas, frequent places first, and the city switch. */
	@Test
	public void browsesByAreaAndSwitchesCity() throws Exception {
		AppHost.locate(AroundTabTest.LNG, AroundTabTest.LAT);
		MainActivity[] m = new MainActivity[1];
		m[0] = AppHost.startToMain();
		AppHost.settle(2000);
		Activity around = m[0].getLocalActivityManager().getCurrentActivity();
		around.findViewById(R.id.save).performClick();
		SearchActivity search = (SearchActivity) tab(m[0], 3);
		ContextApplication app = (ContextApplication) search.getApplication();
		ListView areas = (ListView) search.findViewById(R.id.area);
		System.out.println("AREAS " + areaGroups(areas));
		View row = areas.getAdapter().getView(2, null, areas);
		GridView g = (GridView) row.findViewById(R.id.list);
		int at = mark();
		g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
		SearchResultActivity result = AppHost.follow(search, SearchResultActivity.class).get();
		AppHost.settle(1500);
		System.out.println("REQ " + lastOp(at, "getallstoresother") + " tvs " + ((TextView) result.findViewById(R.id.tvs)).getText());
		System.out.println("ROWS " + rows((ListView) result.findViewById(R.id.other_list)));
		result.findViewById(R.id.back).performClick();

		app.delete.performClick();
		Spinner citys = (Spinner) search.findViewById(R.id.citys);
		System.out.println("DEL " + app.delete.getText() + " cities " + citys.getAdapter().getCount() + " " + citys.getItemAtPosition(1));
		citys.setSelection(1);
		AppHost.settle(500);
		System.out.println("TITLE " + title(m[0]) + " AREAS " + areaGroups(areas) + " s_city " + ContextApplication.s_cityId);
		row = areas.getAdapter().getView(0, null, areas);
		g = (GridView) row.findViewById(R.id.list);
		at = mark();
		g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
		result = AppHost.follow(search, SearchResultActivity.class).get();
		AppHost.settle(1500);
		System.out.println("REQ " + lastOp(at, "getallstoresother") + " tvs " + ((TextView) result.findViewById(R.id.tvs)).getText());
		System.out.println("ROWS " + rows((ListView) result.findViewById(R.id.other_list)));
	}

	/** C4: refine by area, category and offer type; open results. */
	@Test
	public void refinesAndOpensResults() throws Exception {
		MainActivity[] m = new MainActivity[1];
		SearchActivity search = startSearch(m);
		tap((GridView) search.findViewById(R.id.fl), 0);
		SearchResultActivity result = AppHost.follow(search, SearchResultActivity.class).get();
		AppHost.settle(1500);
		ListView list = (ListView) result.findViewById(R.id.other_list);
		Spinner areas = (Spinner) result.findViewById(R.id.areas);
		List<String> an = new ArrayList<String>();
		for (int i = 0; i < areas.getCount(); i++) an.add((String) areas.getItemAtPosition(i));
		System.out.println("AREASP " + an + " sel " + areas.getSelectedItemPosition());
		result.findViewById(R.id.tvs).performClick();
		int at = mark();
		areas.setSelection(2);
		AppHost.settle(1500);
		System.out.println("REQ " + lastOp(at, "getallstoresother") + " tvs " + ((TextView) result.findViewById(R.id.tvs)).getText() + " areaId " + ContextApplication.areaId);
		System.out.println("ROWS " + rows(list));
		Spinner types = (Spinner) result.findViewById(R.id.spinner);
		List<String> tn = new ArrayList<String>();
		for (int i = 0; i < types.getCount(); i++) tn.add((String) types.getItemAtPosition(i));
		System.out.println("TYPES " + tn + " sel " + types.getSelectedItemPosition());
		at = mark();
		types.setSelection(2);
		AppHost.settle(1500);
		System.out.println("REQ " + lastOp(at, "getallstoresother") + " tvt1 " + ((TextView) result.findViewById(R.id.tvt1)).getText());
		System.out.println("ROWS " + rows(list) + " no " + result.findViewById(R.id.other_no).getVisibility());
		Spinner yh = (Spinner) result.findViewById(R.id.youhuis);
		at = mark();
		yh.setSelection(2);
		AppHost.settle(1500);
		System.out.println("REQ " + lastOp(at, "getallstoresother") + " tvt2 " + ((TextView) result.findViewById(R.id.tvt2)).getText());
		System.out.println("ROWS " + rows(list) + " no " + result.findViewById(R.id.other_no).getVisibility());
		at = mark();
		types.setSelection(0);
		AppHost.settle(1500);
		System.out.println("REQ " + lastOp(at, "getallstoresother"));
		System.out.println("ROWS " + rows(list));
		for (int i = 0; i < list.getCount(); i++) System.out.println("ITEM " + i + " type " + ((com.taltato.adapter.contentadapter.ListContent) list.getItemAtPosition(i)).getShopType());
		if (list.getCount() > 0) {
			at = mark();
			tap(list, 0);
			AppHost.settle(1500);
			System.out.println("OPS " + ops(at, "getshopdetail_groupon") + ops(at, "getcoupondetail") + ops(at, "getshopdetail") + " next " + shadowOf(result).peekNextStartedActivity());
		}
		at = mark();
		yh.setSelection(0);
		AppHost.settle(1500);
		System.out.println("ROWS " + rows(list));
		for (int i = 0; i < list.getCount(); i++) System.out.println("ITEM " + i + " type " + ((com.taltato.adapter.contentadapter.ListContent) list.getItemAtPosition(i)).getShopType());
		for (int i = 0; i < list.getCount(); i++) {
			at = mark();
			tap(list, i);
			AppHost.settle(1500);
			System.out.println("OPEN " + i + " " + ops(at, "adaction") + ops(at, "getcoupondetail") + ops(at, "get_merchant_detail") + " next " + shadowOf(result).getNextStartedActivity());
		}
		at = mark();
		yh.setSelection(1);
		AppHost.settle(1500);
		System.out.println("REQ " + lastOp(at, "getallstoresother"));
		System.out.println("ROWS " + rows(list));
		if (list.getCount() > 0) {
			at = mark();
			tap(list, 0);
			AppHost.settle(1500);
			System.out.println("OPS " + ops(at, "getshopdetail") + " next " + shadowOf(result).getNextStartedActivity());
		}
	}
}
