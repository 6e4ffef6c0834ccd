/*
 * Subclass of the platform progress dialog that only forwards the context and theme to its parent
 * constructor.
 */
package com.dradador.android.internal;

import android.content.Context;

/**
 * 等待对话框：沿用系统 ProgressDialog（setIndeterminate/setProgressStyle/setMessage）。
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}
}
