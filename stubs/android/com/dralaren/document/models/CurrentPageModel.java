/*
 * Part of a small replacement for com.dralaren.document, the renamed VuDroid viewer core the PDF
 * reader (play/pdf/BaseViewerActivity, PDFReaderActivity) is built on; its source is not in the
 * project. Only what the reader calls, plus what these classes need among themselves.
 */
package com.dralaren.document.models;

import com.dralaren.document.events.CurrentPageListener;

import java.util.ArrayList;

/**
 * 当前页；改变时通知CurrentPageListener。
 */
public class CurrentPageModel extends EventModel {
	private int currentPageIndex = 0;

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		if (this.currentPageIndex == currentPageIndex) {
			return;
		}
		this.currentPageIndex = currentPageIndex;
		// 复制一份，监听者在回调中可以增删监听
		for (Object l : new ArrayList<Object>(listeners)) {
			if (l instanceof CurrentPageListener) {
				((CurrentPageListener) l).currentPageChanged(currentPageIndex);
			}
		}
	}
}
