/*
 * Part of a small replacement for com.dralaren.document, the renamed VuDroid viewer core the PDF
 * reader (play/pdf/BaseViewerActivity, PDFReaderActivity) is built on; its source is not in the
 * project. Only what the reader calls, plus what these classes need among themselves.
 */
package com.dralaren.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * 最近打开的文件：保存在偏好设置"recent"里，键是文件地址，值是最后打开的时间。
 */
public class ViewerPreferences {
	private static final String RECENT = "recent";
	private final SharedPreferences sharedPreferences;

	public ViewerPreferences(Context context) {
		sharedPreferences = context.getSharedPreferences(RECENT, Context.MODE_PRIVATE);
	}

	public void addRecent(Uri uri) {
		if (uri == null) {
			return;
		}
		sharedPreferences.edit().putLong(uri.toString(), System.currentTimeMillis()).commit();
	}
}
