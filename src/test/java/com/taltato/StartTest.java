package com.taltato;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.database.DBHandler;
import com.taltato.utils.DataStore;

/**
 * The app's start and main screen, as the README's start command runs it: the stand-in server on
 * loopback, StartActivity opened with the launcher's intent, then what the screen shows once MainActivity is up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startRegistersRefreshesListsAndShowsTheNearbyOffers() throws Exception {
		AppHost.locate(116.4, 39.92);
		MainActivity main = AppHost.startToMain();
		AppHost.settle(3000);

		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		Activity around = main.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) around.findViewById(R.id.aroundlist);
		System.out.println("标题: " + ((TextView) main.findViewById(R.id.title)).getText());
		System.out.println("当前标签: " + tabs.getCurrentTabTag() + " (" + around.getClass().getSimpleName() + ")");
		ListAdapter rows = list.getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			System.out.println("  " + AppHost.texts(rows.getView(i, null, list)));
		}

		// The install is registered, the lists are in the database, the city is located.
		DBHandler db = new DBHandler(main, "Taltato", 1).openRead();
		assertEquals(1, count(db, "select * from updatainfo where client_code like '1\\_%' escape '\\'"));
		assertTrue(count(db, "select * from city") >= 4);
		db.close();
		assertEquals(1101, DataStore.fetchCityID(main));
		// Five tabs, the Around tab first, showing the stand-in's shops.
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertEquals("around", tabs.getCurrentTabTag());
		assertTrue(rows != null && rows.getCount() > 0);
	}

	private static int count(DBHandler db, String sql) {
		Cursor c = db.getDB().rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}

}
