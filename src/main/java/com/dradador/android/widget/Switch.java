/*
 * Subclass of the platform switch widget that only forwards its two standard constructors.
 */
package com.dradador.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 设置项中的开关按钮，沿用系统 Switch。
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
