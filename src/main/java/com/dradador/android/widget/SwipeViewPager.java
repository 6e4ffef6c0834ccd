/*
 * ViewPager whose finger paging can be switched off by a flag. While the flag is false, touch
 * events are neither intercepted nor handled, so pages change only through code.
 */
package com.dradador.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭左右滑动的 ViewPager：关闭后只能通过 setCurrentItem（如点击标签）切换页面。
 */
public class SwipeViewPager extends ViewPager {

	private boolean swipeEnabled = true;

	public SwipeViewPager(Context context) {
		super(context);
	}

	public SwipeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here keeps touches on children from being taken over for a swipe.
		return swipeEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipeEnabled && super.onTouchEvent(ev);
	}
}
