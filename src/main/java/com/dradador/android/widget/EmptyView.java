/*
 * Vertical, centred placeholder with an image that stays hidden until an image resource is set,
 * above a grey caption that starts with a default text.
 */
package com.dradador.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表为空时的占位：居中的图片（设置后才显示）加一行文字。
 */
public class EmptyView extends LinearLayout {

	private final ImageView imageView;
	private final TextView textView;

	public EmptyView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		imageView = new ImageView(context);
		// GONE rather than INVISIBLE, so the image takes no space until setImage is called.
		imageView.setVisibility(View.GONE);
		addView(imageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textView = new TextView(context);
		textView.setTextColor(Color.GRAY);
		textView.setGravity(Gravity.CENTER);
		// The padding is in raw pixels and separates the caption from the image above it.
		textView.setPadding(0, 16, 0, 0);
		textView.setText("暂无数据");
		addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public EmptyView(Context context, int imageRes, String text) {
		// Builds the default layout first, then shows the image and replaces the caption.
		this(context);
		setImage(imageRes);
		setText(text);
	}

	public void setImage(int resId) {
		imageView.setImageResource(resId);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
