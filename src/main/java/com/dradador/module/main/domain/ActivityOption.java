/*
 * Navigation item that carries the Activity class to start when it is chosen.
 */
package com.dradador.module.main.domain;

import android.app.Activity;

/**
 * 打开Activity的导航项
 */
public class ActivityOption extends Option {
	public Class<? extends Activity> cls;

	public ActivityOption(int id, int image, Class<? extends Activity> cls) {
		super(id, image);
		this.cls = cls;
	}
}
