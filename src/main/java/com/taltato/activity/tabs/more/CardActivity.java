/*
 * Shows the banks as expandable groups, each holding its credit cards, and lets the user tick up
 * to 10 cards. onCreate calls getBank to fill bankCardList, then getAdapter to turn that list into
 * the group and child maps the adapter shows; getBank must come first because getAdapter reads
 * bankCardList. Each child click flips the card's selected flag in four places: the card object,
 * the adapter map, app.selectedBankCard and the card table. It then rewrites the stored settings
 * row through saveSetInfo. count starts from the saved bank id string and is what the 10-card
 * limit is checked against.
 */
package com.taltato.activity.tabs.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.adapter.viewadapter.MyExpandableListAdapter;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.BankCardDB;
import com.taltato.database.dataoperate.BankDB;
import com.taltato.database.dataoperate.RequestDB;
import com.taltato.object.Listobject.BankList;
import com.taltato.object.baseobject.BankCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardActivity extends Activity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener {
	/**
	 * Number of ticked cards. getBankSelectedCount sets it, onChildClick moves it by one per
	 * toggle, and it is capped at 10.
	 */
	private int count = 0;
	Button back;
	ExpandableListView elv1;
	MyExpandableListAdapter mAdapter;
	List<Map<String, Object>> groupData;
	List<List<Map<String, Object>>> childData;
	Button right;
	/**
	 * One BankList per bank, in bank order: the bank's cards, or the bank record alone when no
	 * cards were found.
	 */
	List<BankList> bankCardList;
	BankCard bankCard;
	BankList bankList;
	private ContextApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.card);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("信用卡设置");
		back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		app = (ContextApplication) getApplication();
		right = (Button) findViewById(R.id.mycoupon_deleall);
		right.setBackgroundResource(R.drawable.title_ok_selector);
		right.setOnClickListener(this);

		bankList = new BankList();
		bankCard = new BankCard();
		bankCardList = new ArrayList<BankList>();

		// Any exception while loading or building the adapter is swallowed, which can leave the
		// list empty or unbound; the selected count is still read afterwards.
		try {
			getBank();
			getAdapter();
			mAdapter = new MyExpandableListAdapter(this, groupData,
					R.layout.group_row, new String[] { "iv_group", "tv_group" },
					new int[] { R.id.iv_group1, R.id.tv_group }, childData,
					R.layout.child_row, new String[] { "tv_child",
							"is_selected" }, new int[] { R.id.tv_child,
							R.id.check },MyExpandableListAdapter.PAGE_CARD);

			// Only the group icon and the check image are bound here, from either an Integer
			// resource id or a Drawable; for any other view id, bind stays false.
			mAdapter.setViewBinder(new MyExpandableListAdapter.ViewBinder() {
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					boolean bind = false;
					switch (view.getId()) {
					case R.id.iv_group1:
						if (view instanceof ImageView) {
							final ImageView _view = (ImageView) view;
							if (data instanceof Integer) {
								_view.setImageResource((Integer) data);
							} else if (data instanceof Drawable) {
								_view.setImageDrawable((Drawable) data);
							} else {
								throw new IllegalArgumentException(
										"The Data is Not a Drawable Or Resource Id!");
							}
						}
						bind = true;
						break;

					case R.id.check:
						if (view instanceof ImageView) {
							final ImageView _view = (ImageView) view;
							if (data instanceof Integer) {
								_view.setImageResource((Integer) data);
							} else if (data instanceof Drawable) {
								_view.setImageDrawable((Drawable) data);
							} else {
								throw new IllegalArgumentException(
										"The Data is Not a Drawable Or Resource Id!");
							}
						}
						bind = true;
						break;
					}
					return bind;
				}
			});
			elv1 = (ExpandableListView) findViewById(R.id.card_list);

			elv1.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
			elv1.setAdapter(mAdapter);
			elv1.setOnChildClickListener(this);
			// Opens the first bank group on entry.
			elv1.expandGroup(0);
		} catch (Exception e) {
		}
		getBankSelectedCount();
	}
	
	/**
	 * Counts the comma-separated entries in the stored bank ids, e.g. "4,9,12" gives 3 and an
	 * empty string gives 0; if reading the ids throws, count keeps its previous value.
	 */
	public void getBankSelectedCount() {
		try {
			String ids = app.setInfo.getBank_ids();
			if ( ids.equals("") ) {
				count = 0;
			} else {
				String[] paramstrs = ids.split(",");
				count = paramstrs.length;
			}
		} catch( Exception ex) {
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds groupData and childData in step, so index i in both refers to bankCardList.get(i);
	 * the adapter relies on that alignment.
	 */
	public void getAdapter() {
		childData = new ArrayList<List<Map<String, Object>>>();
		groupData = new ArrayList<Map<String, Object>>() {
			private static final long serialVersionUID = 1290144765239927772L;
			{
				for (int i = 0; i < bankCardList.size(); i++) {
					// 准备一级显示数据
					Map<String, Object> curGroupMap = new HashMap<String, Object>();
					add(curGroupMap);
					// The group label comes from item 0, which works both for a card list and for
					// the bank-only fallback from getBank.
					curGroupMap.put("iv_group", R.drawable.group_all);
					curGroupMap.put("tv_group", bankCardList.get(i).getItem(0)
							.getBankName());
					// 准备二级显示数据
					List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
					// Children are listed only when item 0's id is not a multiple of 10000: id
					// 20000 gives an empty group, id 20003 lists every card in that list.
					if (bankCardList.get(i).getItem(0).getId() % 10000 != 0) {
						for (int j = 0; j < bankCardList.get(i).getCount(); j++) {
							Map<String, Object> curChildMap = new HashMap<String, Object>();
							children.add(curChildMap);
							curChildMap.put("iv_child", R.drawable.s_1);
							curChildMap.put("tv_child", bankCardList.get(i)
									.getItem(j).getCardName());
							// Selected 0 shows image s_2 and anything else shows s_1; onChildClick
							// uses the same pairing when it toggles a card.
							if (bankCardList.get(i).getItem(j).getSelected() == 0) {
								curChildMap.put("is_selected", R.drawable.s_2);
							} else {
								curChildMap.put("is_selected", R.drawable.s_1);
							}
						}
					}
					// An empty children list is still added so that childData positions keep
					// matching groupData.
					childData.add(children);
				}

			}
		};
	}

	/**
	 * Reads every bank, then fetches the card rows for each bank's id; when a bank has none, the
	 * bank record itself becomes the only item. Each cursor is closed before moving on. An
	 * exception stops the loop silently, keeping whatever was already added.
	 */
	public void getBank() {
		try {
			BankDB bankDB = new BankDB(this, "Taltato", 1);
			bankDB.openRead();
			Cursor cursor = bankDB.fetchAllRecords();
			BankList flist = new BankList();
			flist = flist.getBankListFromCursor(cursor);
			cursor.close();
			bankDB.close();

			BankCardDB cardDB = new BankCardDB(this, "Taltato", 1);
			cardDB.openWrite();

			for (int i = 0; i < flist.getCount(); i++) {
				Cursor cursor_1 = cardDB.fetchRecord(flist.getItem(i).getId());
				BankList list = new BankList();
				list = list.getBankListFromCursor(cursor_1);

				cursor_1.close();
				if (list == null || list.getCount() <= 0) {
					list = new BankList();
					list.addItem(flist.getItem(i));
				}
				bankCardList.add(list);
			}
			cardDB.close();
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		try {
			ImageView checkBox = (ImageView) v.findViewById(R.id.check);

			if (bankCardList.get(groupPosition).getItem(childPosition)
					.getSelected() == 0) {
				// With 10 cards already ticked, tapping an unticked card only shows the limit
				// dialog; nothing is toggled, but the settings are still rewritten below.
				if (count >= 10) {
					new AlertDialog.Builder(this)
							.setTitle("提示")
							.setMessage("对不起，您最多只能选择10个信用卡。")
							.setPositiveButton("确定",
									null).show();
				} else {
					checkBox.setImageResource(R.drawable.s_1);
					childData.get(groupPosition).get(childPosition)
							.put("is_selected", R.drawable.s_1);
					bankCardList.get(groupPosition).getItem(childPosition)
							.setSelected(1);
					app.selectedBankCard.add(bankCardList.get(groupPosition)
							.getItem(childPosition).getId());
					count++;
				}
			} else {
				checkBox.setImageResource(R.drawable.s_2);
				childData.get(groupPosition).get(childPosition)
						.put("is_selected", R.drawable.s_2);
				app.selectedBankCard.remove(bankCardList.get(groupPosition)
						.getItem(childPosition).getId());
				bankCardList.get(groupPosition).getItem(childPosition)
						.setSelected(0);

				count--;
			}
			// Copies count into the static cardCount and stores the text form of selectedBankCard
			// as the bank ids that getBankSelectedCount later splits.
			ContextApplication.cardCount = count;
			app.setInfo.setBank_ids(app.selectedBankCard.toString());
			// Writes back only the clicked card, whose selected flag was just changed.
			BankCardDB cardDB = new BankCardDB(this, "Taltato", 1);
			cardDB.openWrite();
			cardDB.updateRecord(bankCardList.get(groupPosition).getItem(
					childPosition));
			cardDB.close();

			saveSetInfo();
			// Redraws from the childData maps updated above, so the tick state survives view
			// recycling.
			mAdapter.notifyDataSetChanged();
		} catch ( Exception ex ) {
			
		}
		
		// Returning true marks every child click as handled, even when an exception was swallowed.
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false leaves group expand and collapse to the list's default handling.
		return false;
	}

	
	/**
	 * @功能描述 保存设置信息
	 */
	public void saveSetInfo() {

		// Creates the request table if it is absent, then replaces all of its rows with the single
		// app.setInfo record, so only one settings row remains.
		try {
			RequestDB dh = new RequestDB(this, "Taltato", 1);
			dh.openWrite();
			boolean flag = dh.isTableExits(RequestDB.TABLE_REQUEST);
			if (!flag) {
				dh.createTable();
			}
			dh.close();

			dh.openWrite();
			dh.deleteAllRecords();
			dh.insertItem(app.setInfo);
			dh.close();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons just close the screen; each toggle has already been saved when it was
		// clicked.
		case R.id.mycoupon_deleall:
			finish();
			break;
		case R.id.back:
			finish();
			break;
		}
	}
	
}
