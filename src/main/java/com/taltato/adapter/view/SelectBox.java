/*
 * Shows a popup picker whose list is padded with two blank rows at each end, so any real row can
 * sit third from the top under a highlight bar. index holds a padded position, the caller's index
 * plus 2. Touches, scroll stops and item clicks move index, and the sure button reports it shifted
 * back. setCompletedListener must be called before sure is pressed, because the callback has no
 * null check.
 */
package com.taltato.adapter.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taltato.activity.R;

import java.util.ArrayList;
import java.util.List;

public class SelectBox {

	private PopupWindow popupWindow;
	private Context context;
	private View view;
	List<String> list = new ArrayList<String>();
	private int index;
	ListView listView;
	LinearLayout selectedView;
	Rect rect;
	int x1;
	int y1;

	public SelectBox(Context context, View view, List<String> list, int index) {
		this.context = context;
		this.view = view;
		setListString(list);
		// With items A, B, C and index 1, the padded list is blank, blank, A, B, C, blank, blank,
		// and index becomes 3, which is B.
		this.index = index + 2;
	}

	// Two blank entries at each end let the first and last items reach the middle of the list.
	private void setListString(List<String> tempList) {
		list = null;
		list = new ArrayList<String>();
		list.add("");
		list.add("");
		for (int i = 0; i < tempList.size(); i++) {
			list.add(tempList.get(i));
		}
		list.add("");
		list.add("");
	}

	public void show() {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup menuView = (ViewGroup) inflater.inflate(
					R.layout.select_one, null, true);
			popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.PopupAnimation);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			popupWindow.update();
			Button sure = (Button) menuView.findViewById(R.id.sure);
			Button cancel = (Button) menuView.findViewById(R.id.cancel);
			sure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Shifts the padded index back to the caller's numbering, so 3 becomes 1.
					onCompletedListener.onCompleted(index - 2);
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
			listView = (ListView) menuView.findViewById(R.id.selectlist);
			listView.setOnItemClickListener(this.type1ClickListener);
			selectedView = (LinearLayout) menuView.findViewById(R.id.selected_flag);
			// Alpha 200 out of 255 leaves the highlight bar slightly see-through.
			selectedView.getBackground().setAlpha(200);
			x1 = selectedView.getLeft();
			y1 = selectedView.getTop();
			listView.setVerticalScrollBarEnabled(false);
			listView.setDividerHeight(0);
			listView.setAdapter(new ArrayAdapter<String>(context,
					R.layout.listtext, list));
			// For index 3 this selects row 1, so when five rows fit, rows 1 to 5 show and B is
			// third, under the bar.
			setSelection(listView, index);
			listView.setOnTouchListener(new View.OnTouchListener() {  
			 	 public boolean onTouch(View v, MotionEvent event) {
		                final int action = event.getAction();
		                try {
							switch (action) {
							case MotionEvent.ACTION_UP:
								// When exactly five rows are visible, the third visible row
								// becomes the choice and is snapped into place.
								if ((listView.getLastVisiblePosition()
										- listView.getFirstVisiblePosition()) == 4) {
									setSelection(listView, listView
											.getFirstVisiblePosition() + 2);
									index = listView.getFirstVisiblePosition() + 2;
								} else {
									// Otherwise the list is between rows. If the third child's top
									// is within half the bar's height of the bar's top, that row
									// is kept; otherwise the next row down is chosen.
									if (Math.abs(listView.getChildAt(2).getTop()
											- selectedView.getTop()) < (selectedView
											.getHeight()) / 2) {
										setSelection(listView, listView
												.getFirstVisiblePosition() + 2);
										index = listView.getFirstVisiblePosition() + 2;
									} else {
										setSelection(listView, listView
												.getFirstVisiblePosition() + 3);
										index = listView.getFirstVisiblePosition() + 3;
									}
								}
								break;
							}
		                } catch (Exception e) {
						}
		                // Returning false leaves the event to the ListView, so normal scrolling
		                // and item clicks still happen.
		                return false;
		            }  
		        });  
			listView.setOnScrollListener(new AbsListView.OnScrollListener(){

				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}

				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					switch(scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						try {
							// When scrolling stops, the choice is reset to the third visible row.
							index = listView.getFirstVisiblePosition()+2;
							listView.requestChildRectangleOnScreen(view.getChildAt(0), new Rect(x1, y1+10, 300, 80), true);
						} catch (Exception e) {
						}
						break;
					}
				}
			});
		} catch (Exception e) {
		}
	}
	
	
	public AdapterView.OnItemClickListener type1ClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
				try {
					// Taps on the leading blanks choose the first real item at padded position 2.
					// Taps on the trailing blanks choose the last real item at count minus 3, for
					// example 4 (C) in a seven-row list.
					if ((position == 0) || (position == 1)) {
						parent.setSelection(0);
						index = 2;
					} else if ((position == (parent.getCount() - 1))
							|| (position == (parent.getCount() - 2))) {
						parent.setSelection(parent.getCount() - 3);
						index = parent.getCount() - 3;
					} else {
						// A real row is shown two rows below the top; tapping C at 4 selects row
						// 2.
						parent.setSelection(position - 2);
						index = position;
					}
				} catch (Exception e) {
				}
		}
	};
	/**
	 * Maps a padded position to the first visible row that puts it third from the top, clamping
	 * blank rows the same way the item click does.
	 */
	public void setSelection(ListView listView, int position) {
		if ((position == 0) || (position == 1)) {
			listView.setSelection(0);
		} else if ((position == listView.getCount() - 1)
				|| (position == listView.getCount() - 2)) {
			listView.setSelection(listView.getCount() - 3);
		} else {
			listView.setSelection(position - 2);
		}
	}
	
	
	private OnCompletedListener onCompletedListener;
	
	public void setCompletedListener(OnCompletedListener onCompletedListener) {
		this.onCompletedListener = onCompletedListener;
	}

	public interface OnCompletedListener{
		void onCompleted(int index);
	}
}
