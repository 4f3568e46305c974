/*
 * Builds a two-level list of banks and their cards from the local database, lets the user tick
 * cards up to a limit of 10, and saves each change at once. onCreate runs getBank, which fills
 * bankCardList, group_size and child_size, and then getAdapter, which turns bankCardList into
 * groupData and childData and seeds count. The adapter, its binder and a fixed list height come
 * next. onChildClick keeps four copies of a card's state in step: the row image, the childData
 * map, the BankCard object and app.selectedBankCard. It then writes the card row and replaces the
 * stored settings record.
 */
package com.taltato.activity.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltato.activity.MainActivity;
import com.taltato.activity.R;
import com.taltato.adapter.viewadapter.MyExpandableListAdapter;
import com.taltato.adapter.viewadapter.MyExpandableListAdapter.ViewBinder;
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

public class CardSet extends Activity  implements OnClickListener,
		OnChildClickListener, OnGroupClickListener {

	private ScrollView scr;
	private Button skip;
	ExpandableListView elv1;
	MyExpandableListAdapter mAdapter;
	List<Map<String, Object>> groupData;
	List<List<Map<String, Object>>> childData;
	List<BankList> bankCardList;
	BankList bankList;
	BankCard bankCard;
	private ContextApplication app;
	/**
	 * Number of ticked cards. getAdapter seeds it from stored selections and onChildClick raises
	 * or lowers it.
	 */
	private int count = 0;
	/**
	 * group_size is the number of banks read by getBank. child_size is the sum of the rows per
	 * bank, including the placeholder row a bank with no cards receives. Both feed the list
	 * height.
	 */
	int group_size = 0;
	int child_size = 0;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The custom title must be requested before setContentView; otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cardset);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.title)).setText("悦乐引导设置");

		app = (ContextApplication) this.getApplication();

		skip = (Button) findViewById(R.id.finish);
		scr = (ScrollView) findViewById(R.id.cs);

		skip.setOnClickListener(this);

		bankList = new BankList();
		bankCard = new BankCard();
		bankCardList = new ArrayList<BankList>();

		// Order matters here, because getAdapter reads the bankCardList that getBank fills. Any
		// exception in this block skips everything after it without a message, for example leaving
		// the list without an adapter.
		try {

			getBank();
			getAdapter();

			// Keys map to view ids by position. For groups, iv_group goes to iv_group1 and
			// tv_group to tv_group. For children, tv_child goes to tv_child and is_selected to the
			// check image.
			mAdapter = new MyExpandableListAdapter(
					this,
					groupData,
					R.layout.group_row,
					new String[] { "iv_group", "tv_group" },
					new int[] { R.id.iv_group1, R.id.tv_group },
					childData,
					R.layout.child_row,
					new String[] { "tv_child", "is_selected" },
					new int[] { R.id.tv_child, R.id.check },
					MyExpandableListAdapter.PAGE_GUIDE);

			// Handles the two image views, taking either an Integer resource id or a Drawable, and
			// throws for any other value. It returns true for those two ids and false for every
			// other view.
			mAdapter.setViewBinder(new ViewBinder() {
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {

					boolean bool = false;
					switch (view.getId()) {
					case R.id.iv_group1:
						if (view instanceof ImageView) {
							ImageView iv = (ImageView) view;
							if (data instanceof Integer) {
								iv.setImageResource(((Integer) data)
										.intValue());
							} else if (data instanceof Drawable) {
								iv.setImageDrawable(((Drawable) data));
							} else {
								throw new IllegalArgumentException(
										"The Data is Not a Drawable Or Resource Id!");
							}
						}
						bool = true;
						break;
					case R.id.check:
						if (view instanceof ImageView) {
							ImageView iv = (ImageView) view;

							if (data instanceof Integer) {
								iv.setImageResource(((Integer) data)
										.intValue());
							} else if (data instanceof Drawable) {
								iv.setImageDrawable(((Drawable) data));
							} else {
								throw new IllegalArgumentException(
										"The Data is Not a Drawable Or Resource Id!");
							}
						}
						bool = true;
						break;
					}
					return bool;
				}
			});
			elv1 = (ExpandableListView) findViewById(R.id.card_list);
			// The ticks the user sees come from the is_selected images set in onChildClick, not
			// from the list's own checked state.
			elv1.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
			elv1.setAdapter(mAdapter);
			// The height comes from the counts rather than from measuring rows, so the list inside
			// the ScrollView gets room for every group and card row.
			setListViewHeightBasedOnChildren(elv1, child_size,
					group_size);
			elv1.setOnChildClickListener(this);
			elv1.expandGroup(0);
			// The scroll to the top is posted with a 1 ms delay so it runs after layout. The
			// direct call just below it runs before layout has finished.
			scr.postDelayed(new Runnable() {
				public void run() {
					scr.fullScroll(ScrollView.FOCUS_UP);
				}
			}, 1L);
			scr.fullScroll(ExpandableListView.FOCUS_UP);
		} catch (Exception e) {
		}

	}

	/**
	 * 动态设置ExpandableListView的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ExpandableListView listView,
			int childCount, int groupCount) {
	
		// Uses fixed pixel row sizes and ignores the real row views, and any exception, such as
		// null layout params, leaves the height unchanged.
		try {
				int totalHeight = 0;
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
	
				// The height is fixed per density. For example, at 160 dpi with 3 cards in 2
				// groups: 42*3 - 2 + 42*2 = 208 px. Any other density scales the 160 dpi height.
				if (dm.densityDpi == 120) {
					totalHeight = 32 * childCount - 2 + 32 * groupCount;
				} else if (dm.densityDpi == 240) {
					// At 240 dpi the group rows are taller than the card rows. With 3 cards in 2
					// groups: 60*3 - 2 + 64*2 = 306 px.
					totalHeight = 60 * childCount - 2 + 64 * groupCount;
				} else if (dm.densityDpi == 160) {
					totalHeight = 42 * childCount - 2 + 42 * groupCount;
				} else {
					// For example, at density 2.0 with 3 cards in 2 groups: (42*3 - 2 + 42*2) *
					// 2.0 = 416 px.
					totalHeight = (int) ((42 * childCount - 2 + 42 * groupCount) * dm.density);
				}
	
				LayoutParams params = listView.getLayoutParams();
				params.height = totalHeight;
	
				listView.setLayoutParams(params);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取银行集合
	 */
	public void getBank() {
		try {
			BankDB bankDB = new BankDB(this, "Taltato", 1);
			bankDB.openRead();
	
			Cursor cursor = bankDB.fetchAllRecords();
	
			BankList flist = new BankList();
			// The parsed list from the cursor replaces the empty instance created just above it.
			flist = flist.getBankListFromCursor(cursor);
			cursor.close();
			
			// group_size is taken from the bank table alone, one group per bank row.
			group_size = flist.getCount();
	
			bankDB.close();
	
			BankCardDB cardDB = new BankCardDB(this, "Taltato", 1);
	
			cardDB.openWrite();
	
			BankList list;
			for (int i = 0; i < flist.getCount(); i++) {
	
				// The cards for each bank are looked up by that bank's id, in the same order as
				// the banks.
				Cursor cursor1 = cardDB.fetchRecord(flist.getItem(i).getId());
	
				list = new BankList();
	
				list = list.getBankListFromCursor(cursor1);
				cursor1.close();
				// A bank with no cards gets a one-item list holding the bank record itself. This
				// gives every group an item 0 for getAdapter to read and adds 1 to child_size.
				if (list == null || list.getCount() <= 0) {
					list = new BankList();
					list.addItem(flist.getItem(i));
				}
				
				child_size = child_size + list.getCount();
				bankCardList.add(list);
			}
	
			cardDB.close();
		} catch (Exception e) {
		}

	}

	/**
	 * 获取适配器
	 */
	@SuppressWarnings("serial")
	public void getAdapter() {
		// Must run after getBank, because it reads bankCardList and getItem(0) of each entry.
		childData = new ArrayList<List<Map<String, Object>>>();

		/**
		 * 为ExpandableListView添加数据
		 */
		groupData = new ArrayList<Map<String, Object>>() {{
			
				for (int i = 0; i < bankCardList.size(); i++) {
					/**
					 * 为ExpandableListView添加一级标签集合
					 */
					Map<String, Object> curGroupMap = new HashMap<String, Object>();
					add(curGroupMap);
					curGroupMap.put("iv_group", R.drawable.group_all);
					curGroupMap.put("tv_group",
							bankCardList.get(i).getItem(0).getBankName());

					List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();

					/**
					 * 为ExpandableListView添加二级标签集合
					 */
					if (bankCardList.get(i).getItem(0).getId() % 10000 != 0) {
						for (int j = 0; j < bankCardList.get(i).getCount(); j++) {
							Map<String, Object> curChildMap = new HashMap<String, Object>();

							children.add(curChildMap);
							curChildMap.put("iv_child", R.drawable.s_1);
							curChildMap.put("tv_child", bankCardList.get(i)
									.getItem(j).getCardName());
							// An unselected card shows s_2 and a selected card shows s_1, the same
							// images onChildClick swaps between. Each selected card adds 1 to
							// count.
							if (bankCardList.get(i).getItem(j).getSelected() == 0) {
								curChildMap.put("is_selected", R.drawable.s_2);
							} else {
								curChildMap.put("is_selected", R.drawable.s_1);
								count++;
							}

						}
					}
					// Added even when children is empty, which keeps childData aligned with
					// groupData.
					childData.add(children);
				}
			}
		};
	}

	/**
	 * 进入下个页面
	 */
	public void operateSkip() {
		try {
			toNextStep();
		} catch (Exception ex) {
		}
	}

	public void toNextStep() {
		// Finishing the guide opens MainActivity and removes this screen from the back stack.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back press is consumed, so the guide cannot be left backwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			operateSkip();
			break;
		}
	}

	/**
	 * groupPosition and childPosition index both bankCardList and childData, which relies on the
	 * alignment built in getBank and getAdapter.
	 */
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		try {
			ImageView checkBox = (ImageView) v.findViewById(R.id.check);
			if (bankCardList.get(groupPosition).getItem(childPosition)
					.getSelected() == 0) {
				
				// count starts from the cards already selected and tracks ticks made on this
				// screen. At 10, a new tick is refused with a dialog.
				if (count >= 10) {

					// A refused tick changes no state. The database writes below still run, with
					// values that have not changed.
					new AlertDialog.Builder(this)
							.setTitle("提示")
							.setMessage("对不起，您最多只能选择10个信用卡。")
							.setPositiveButton("确定", null).show();
				} else {
					checkBox.setImageResource(R.drawable.s_1);
					childData.get(groupPosition).get(childPosition)
							.put("is_selected", R.drawable.s_1);
					bankCardList.get(groupPosition).getItem(childPosition)
							.setSelected(1);
					// app.selectedBankCard collects the ids of ticked cards, and its string form
					// becomes bank_ids below.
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
			// This runs after either branch, so bank_ids always reflects the collection after the
			// toggle.
			app.setInfo.setBank_ids(app.selectedBankCard.toString());
			
			// 更新银行卡相关信息
			BankCardDB cardDB = new BankCardDB(this, "Taltato", 1);
			cardDB.openWrite();
			// Only the toggled card's row is written, which stores its new selected flag.
			cardDB.updateRecord(
					bankCardList.get(groupPosition).getItem(childPosition));
			cardDB.close();

			// 保存设置相关信息
			saveSetInfo();


			// Redraws from childData so that recycled rows show the updated is_selected image.
			mAdapter.notifyDataSetChanged();

		} catch (Exception ex) {
		}
		// Returns true whether or not an exception was swallowed, so the click always counts as
		// handled.
		return true;
	}

	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		return false;
	}

	public void saveSetInfo(){

		RequestDB dh;
		try {
			dh = new RequestDB(this, "Taltato", 1);

			dh.openWrite();

			// Creates the request table if it is missing, then closes and reopens the database
			// before clearing it. deleteAllRecords followed by insertItem replaces the stored rows
			// with the current app.setInfo.
			if (!dh.isTableExits(RequestDB.TABLE_REQUEST)) {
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
}
