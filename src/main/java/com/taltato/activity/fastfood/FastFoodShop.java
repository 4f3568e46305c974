/*
 * Shows the shop locations of the shared ContextApplication.shopDetail as the second tab of
 * FastFoodActivity: onCreate looks up the list view, then getAdapter turns each location into an
 * FFSListContent row, and the "no" text view appears when there is nothing to list.
 */
package com.taltato.activity.fastfood;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.adapter.contentadapter.FFSListContent;
import com.taltato.adapter.viewadapter.FastShopAdapter;
import com.taltato.context.ContextApplication;

import java.util.ArrayList;

public class FastFoodShop extends Activity {
	private ListView myCouponListView;
	private FastShopAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fastfoodshop);
		// initListView must run first because requestCouponListData uses the list and text view it
		// looks up.
		initListView();
		requestCouponListData();
	}

	public void initListView() {
		try {
			this.myCouponListView = ((ListView) findViewById(R.id.coupon_list));
			this.myCouponListView.setItemsCanFocus(true);
			this.myCouponListView.setHeaderDividersEnabled(true);
			tv = ((TextView) findViewById(R.id.no));
			tv.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	private TextView tv;

	/**
	 * With no shop detail or no locations on a first call the adapter is null, so the list is
	 * emptied and the "no" text view shown.
	 */
	public void requestCouponListData() {
		try {
			getAdapter();

			if (listAdapter != null) {
				tv.setVisibility(View.GONE);
				this.myCouponListView.setAdapter(listAdapter);
			} else {
				this.myCouponListView.setAdapter(null);
				tv.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	public ArrayList<FFSListContent> contentList = new ArrayList<FFSListContent>();

	/**
	 * Clears contentList before rebuilding so repeated calls do not duplicate rows; each row
	 * copies a location's name, address, id, telephone and ll value. Exceptions are swallowed and
	 * the current adapter is returned.
	 */
	private FastShopAdapter getAdapter() {
		try {
			if (ContextApplication.shopDetail != null
					&& ContextApplication.shopDetail.getShopLocationList()
							.getCount() > 0) {
				contentList.clear();
				for (int i = 0; i < ContextApplication.shopDetail
						.getShopLocationList().getCount(); i++) {
					FFSListContent content = new FFSListContent();
					content.setName(ContextApplication.shopDetail
							.getShopLocationList().getItem(i).getName());
					content.setAdd(ContextApplication.shopDetail
							.getShopLocationList().getItem(i).getShopAddress());
					content.setId(ContextApplication.shopDetail
							.getShopLocationList().getItem(i).getShopID());
					content.setTel(ContextApplication.shopDetail
							.getShopLocationList().getItem(i).getTel());
					content.setLl(ContextApplication.shopDetail
							.getShopLocationList().getItem(i).getLl());
					contentList.add(content);
				}
				listAdapter = new FastShopAdapter(this, contentList,
						myCouponListView);
			}
		} catch (Exception e) {
		}

		return listAdapter;
	}
}
