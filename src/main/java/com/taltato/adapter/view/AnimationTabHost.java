package com.taltato.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * A TabHost that counts its tabs (getTabCount) and, with setOpenAnimation(true), slides the
 * contents when the tab changes: a later tab comes in from the right, an earlier one from the
 * left, and with more than two tabs stepping round from the last tab to the first (or back) slides
 * the way of the step.
 */
public class AnimationTabHost extends TabHost {

	private static final long DURATION = 300;

	private boolean isOpenAnimation = false;
	private int mTabCount = 0;

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenAnimation(boolean isOpenAnimation) {
		this.isOpenAnimation = isOpenAnimation;
	}

	public int getTabCount() {
		return mTabCount;
	}

	@Override
	public void addTab(TabSpec tabSpec) {
		mTabCount++;
		super.addTab(tabSpec);
	}

	@Override
	public void setCurrentTab(int index) {
		int mCurrentTabID = getCurrentTab();
		// 1: the new tab comes from the right, -1: from the left, 0: no slide
		int way = 0;
		if (isOpenAnimation && getCurrentView() != null && index != mCurrentTabID
				&& mCurrentTabID >= 0) {
			if (mTabCount > 2 && mCurrentTabID == mTabCount - 1 && index == 0) {
				way = 1;
			} else if (mTabCount > 2 && mCurrentTabID == 0 && index == mTabCount - 1) {
				way = -1;
			} else if (index > mCurrentTabID) {
				way = 1;
			} else {
				way = -1;
			}
			getCurrentView().startAnimation(slide(0, -way));
		}
		super.setCurrentTab(index);
		if (way != 0 && getCurrentView() != null) {
			getCurrentView().startAnimation(slide(way, 0));
		}
	}

	/**
	 * A slide across the width, from and to given in widths: -1 left of the view, 0 in place, 1
	 * right of it.
	 */
	private Animation slide(float from, float to) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from,
				Animation.RELATIVE_TO_PARENT, to, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		animation.setDuration(DURATION);
		return animation;
	}
}
