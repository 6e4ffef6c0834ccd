/*
 * Grid view that asks for its full content height, so it can sit inside a scrolling parent without
 * scrolling itself.
 */
package com.dradador.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表（或 ScrollView）里的 GridView：按全部内容的高度测量，不再自己滚动。
 */
public class GridViewInside extends GridView {

	public GridViewInside(Context context) {
		super(context);
	}

	public GridViewInside(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a very large size lets the grid measure every row. The shift keeps
		// the size inside the bits a measure spec reserves for it.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
