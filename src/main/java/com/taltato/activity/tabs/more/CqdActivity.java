/*
 * Lists the user's frequent areas and lets a long-press context menu remove one. The areas are
 * stored through DataStore as a comma-separated string of numeric area codes. getAdapter parses
 * that string into Brand items, with the code in image_url and the name from Utility.getArea, and
 * hands them to cqdAdapter. onItemLongClick records the pressed row in index; a confirmed delete
 * in deleteBrand removes that row from cqdAdapter's static list and stores the remaining codes.
 * The no text view is shown whenever there is nothing to list.
 */
package com.taltato.activity.tabs.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.adapter.viewadapter.cqdAdapter;
import com.taltato.context.ContextApplication;
import com.taltato.object.Listobject.BrandList;
import com.taltato.object.baseobject.Brand;
import com.taltato.object.baseobject.Coupon;
import com.taltato.utils.DataStore;
import com.taltato.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class CqdActivity extends Activity implements
		AdapterView.OnItemLongClickListener, View.OnClickListener{
	Button right;
	private ListView brandGridView;
	ContextApplication app;
	TextView no;
	int id;
	public ArrayList<Coupon> myCouponList;
	boolean isFirstStart = true;
	cqdAdapter dragViewAdapter;
	private List<Brand> list = new ArrayList<Brand>();
	/**
	 * Position of the last long-pressed row, which deleteBrand later removes. It is set before the
	 * context menu opens.
	 */
	int index = 0;
	public boolean isReload = false;
	BrandList brandList = new BrandList();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cqd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		app = (ContextApplication) getApplication();
		TextView title = (TextView) findViewById(R.id.title);
		no = (TextView) findViewById(R.id.no);
		title.setText("常去地");
		initGridView();
		requestBrandData();
		Button back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	/**
	 * @方法名 initGridView
	 * @功能 初始化列表
	 */
	public void initGridView() {
		brandGridView = (ListView) findViewById(R.id.brandlist);
		brandGridView.setOnItemLongClickListener(this);
		brandGridView.setOnCreateContextMenuListener(this);
		// Hides the shared app.delete view while this screen is showing.
		app.delete.setVisibility(View.INVISIBLE);
	}

	/**
	 * Removes the row at index from the static list the adapter reads, then stores the remaining
	 * codes joined by commas: codes 3 and 8 left give "3,8", and an empty list stores "".
	 */
	public void deleteBrand() {
		cqdAdapter.list.remove(index);
		dragViewAdapter.notifyDataSetChanged();
		if (cqdAdapter.list.size() <= 0) {
			// With no rows left, the adapter is dropped and the empty message shown.
			brandGridView.setAdapter(null);
			no.setVisibility(View.VISIBLE);
		} else
			no.setVisibility(View.GONE);
		String s = "";
		for (int i = 0; i < cqdAdapter.list.size(); i++) {
			if (i == 0) {
				s += cqdAdapter.list.get(i).getImage_url();
			} else {
				s += "," + cqdAdapter.list.get(i).getImage_url();
			}
		}
		DataStore.storeAreas(this, s);
	}

	/**
	 * Item id 0 is the only entry onCreateContextMenu adds. The item is deleted only after the
	 * confirm button in the dialog is pressed.
	 */
	public boolean onContextItemSelected(final MenuItem aItem) {
		switch (aItem.getItemId()) {
		case 0: {
				try{
					new AlertDialog.Builder(this)
	                 .setTitle("提示")
	                 .setMessage("确定删除吗？")
	                 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int whichButton) {
	                         deleteBrand();
	                     }
	                 })
	                 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int whichButton) {
	                     }
	                 })
	                 .show();
				}catch(Exception ex){
					
				}
			return true;
		}
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("操作");
		menu.add(0, 0, 0, "删除");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * @方法名 requestBrandData
	 * @功能 加载常去地列表
	 */
	public void requestBrandData() {
			getAdapter();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * An empty stored string splits to a single "", which takes the empty branch. A non-numeric
	 * code makes parseInt throw; the exception is swallowed and no adapter is set.
	 */
	private void getAdapter() {
		list.clear();
		try {
			String area = DataStore.fetchArea(this);
			String[] as = area.split(",");
			if (as == null || as.length <= 0 || as[0].equals("")) {
				no.setVisibility(View.VISIBLE);
				brandGridView.setAdapter(null);
				return;
			} else {
				for (int m = 0; m < as.length; m++) {
					Brand content = new Brand();
					content.setImage_url(as[m]);
					content.setName(Utility.getArea(this, Integer.parseInt(as[m])));
					list.add(content);
				}
			}
			
			
			dragViewAdapter = new cqdAdapter(this, list);
			brandGridView.setAdapter(dragViewAdapter);
			no.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {

	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		try{
			index = position;
		} catch(Exception ex){
			
		}
		// Returning false leaves the long press unconsumed, so the context menu registered in
		// initGridView still opens.
		return false;
	}

	@Override
	public void onClick(View v ) {
		switch( v.getId()){ 
		case R.id.back:
			finish();
		break;
		}
	}
}
