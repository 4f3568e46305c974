package com.taltato.adapter.viewadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * A two-level list of the banks and their cards, bound from maps like SimpleExpandableListAdapter
 * (the value under from[i] goes to the view with id to[i]), but with a ViewBinder for the views a
 * plain binding cannot fill: the bank icon and the card's tick are ImageViews given a resource id
 * or a Drawable. page tells which screen shows it (PAGE_CARD, PAGE_GUIDE).
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	/** 设置 → 我的信用卡 (CardActivity) */
	public static int PAGE_CARD = 1;
	/** 引导 → 选择信用卡 (CardSet) */
	public static int PAGE_GUIDE = 2;

	private List<? extends Map<String, ?>> mGroupData;
	private int mGroupLayout;
	private String[] mGroupFrom;
	private int[] mGroupTo;

	private List<? extends List<? extends Map<String, ?>>> mChildData;
	private int mChildLayout;
	private String[] mChildFrom;
	private int[] mChildTo;

	private LayoutInflater mInflater;
	private ViewBinder mViewBinder;

	public MyExpandableListAdapter(Context context,
			List<? extends Map<String, ?>> groupData, int groupLayout,
			String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo, int page) {
		mGroupData = groupData;
		mGroupLayout = groupLayout;
		mGroupFrom = groupFrom;
		mGroupTo = groupTo;
		mChildData = childData;
		mChildLayout = childLayout;
		mChildFrom = childFrom;
		mChildTo = childTo;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setViewBinder(ViewBinder viewBinder) {
		mViewBinder = viewBinder;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return mChildData.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			v = mInflater.inflate(mChildLayout, parent, false);
		} else {
			v = convertView;
		}
		bindView(v, mChildData.get(groupPosition).get(childPosition),
				mChildFrom, mChildTo);
		return v;
	}

	public int getChildrenCount(int groupPosition) {
		return mChildData.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return mGroupData.get(groupPosition);
	}

	public int getGroupCount() {
		return mGroupData.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			v = mInflater.inflate(mGroupLayout, parent, false);
		} else {
			v = convertView;
		}
		bindView(v, mGroupData.get(groupPosition), mGroupFrom, mGroupTo);
		return v;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean hasStableIds() {
		return true;
	}

	/**
	 * The binder gets each value first; what it leaves goes to a TextView as text or to an
	 * ImageView as a resource id (an Integer) or a Drawable.
	 */
	private void bindView(View view, Map<String, ?> data, String[] from, int[] to) {
		for (int i = 0; i < to.length; i++) {
			View v = view.findViewById(to[i]);
			if (v == null) {
				continue;
			}
			Object value = data.get(from[i]);
			String text = value == null ? "" : value.toString();
			boolean bound = false;
			if (mViewBinder != null) {
				bound = mViewBinder.setViewValue(v, value, text);
			}
			if (!bound) {
				if (v instanceof TextView) {
					((TextView) v).setText(text);
				} else if (v instanceof ImageView) {
					if (value instanceof Integer) {
						((ImageView) v).setImageResource((Integer) value);
					} else if (value instanceof Drawable) {
						((ImageView) v).setImageDrawable((Drawable) value);
					}
				}
			}
		}
	}

	public interface ViewBinder {
		boolean setViewValue(View view, Object data, String textRepresentation);
	}
}
