/*
 * Vertical, centred placeholder showing a spinner above a grey loading caption. It holds no state
 * and has no methods beyond construction.
 */
package com.dradador.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的占位：居中的转圈加“正在加载…”文字。
 */
public class LoadingView extends LinearLayout {

	public LoadingView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// A ProgressBar built from the context alone uses the default circular indeterminate
		// style.
		addView(new ProgressBar(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView text = new TextView(context);
		text.setTextColor(Color.GRAY);
		text.setText("正在加载…");
		addView(text, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
}
