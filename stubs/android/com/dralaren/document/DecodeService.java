/*
 * Part of a small replacement for com.dralaren.document, the renamed VuDroid viewer core the PDF
 * reader (play/pdf/BaseViewerActivity, PDFReaderActivity) is built on; its source is not in the
 * project. Only what the reader calls, plus what these classes need among themselves.
 */
package com.dralaren.document;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

/**
 * 打开文档并提供页数和页面大小。
 */
public interface DecodeService {
	void setContentResolver(ContentResolver contentResolver);

	/** 显示页面的视图，页面按它的宽度铺满 */
	void setContainerView(View containerView);

	void open(Uri fileUri);

	int getPageCount();

	/** 第pageIndex页按容器宽度铺满时的高度（像素） */
	int getEffectivePageHeight(int pageIndex);

	void recycle();
}
