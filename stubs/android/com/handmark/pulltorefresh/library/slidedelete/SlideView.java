/*
 * Stand-in for com.handmark.pulltorefresh.library.slidedelete.SlideView of the project's
 * PullToRefresh fork: a list row that slides sideways to show its actions. Only what the project
 * uses: the OnSlideListener callback type, shrink() and setCurrentState(int).
 */
package com.handmark.pulltorefresh.library.slidedelete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class SlideView extends LinearLayout {

	public interface OnSlideListener {
		/** closed */
		int SLIDE_STATUS_OFF = 0;

		void onSlide(View view, int status);
	}

	private final Scroller scroller;
	private int currentState = OnSlideListener.SLIDE_STATUS_OFF;

	public SlideView(Context context) {
		this(context, null);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		scroller = new Scroller(context);
	}

	public void setCurrentState(int state) {
		currentState = state;
	}

	/** slides the row back to closed */
	public void shrink() {
		if (getScrollX() != 0) {
			scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, Math.abs(getScrollX()) * 3);
			invalidate();
		}
		currentState = OnSlideListener.SLIDE_STATUS_OFF;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
