/*
 * Centred grey text view with a fixed retry prompt, made clickable so the whole view can take a
 * click listener set elsewhere.
 */
package com.dradador.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 加载失败时的占位，整块可点击重新加载（点击事件由列表设置）。
 */
public class ErrorView extends TextView {

	public ErrorView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.GRAY);
		setText("加载失败，点击重新加载");
		setClickable(true);
	}
}
