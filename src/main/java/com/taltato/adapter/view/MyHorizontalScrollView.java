/*
 * Horizontal scroll view that tells its listener whether left and right arrows should show,
 * calling back only when either answer changes after a scroll.
 */
package com.taltato.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView{
	
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	boolean isLeftArrowShow = false;
	boolean isRightArrowShow = true;
	/**
	 * The listener must be set before the first scroll, since it is called here with no null
	 * check.
	 */
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		boolean lt = getScrollX() <= 0 ? false : true;
		// For example, scrollX 200 plus width 300 meets a range of 500, so rt is false and the
		// right arrow hides.
		boolean rt = getScrollX() + getWidth() >= computeHorizontalScrollRange() ? false: true;
		if(lt != isLeftArrowShow){
			onFullScrollListener.leftArrow(lt);
			isLeftArrowShow = lt;
		}
		if(rt != isRightArrowShow){
			onFullScrollListener.rightArrow(rt);
			isRightArrowShow = rt;
		}
	}

	private OnFullScrollListener onFullScrollListener;

	public void setOnFullScrollListener(OnFullScrollListener onFullScrollListener) {
		this.onFullScrollListener = onFullScrollListener;
	}

	public interface OnFullScrollListener{
		void leftArrow(boolean isShow);
		void rightArrow(boolean isShow);
	}
}
