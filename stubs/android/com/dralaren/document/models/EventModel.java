/*
 * Part of a small replacement for com.dralaren.document, the renamed VuDroid viewer core the PDF
 * reader (play/pdf/BaseViewerActivity, PDFReaderActivity) is built on; its source is not in the
 * project. Only what the reader calls, plus what these classes need among themselves.
 */
package com.dralaren.document.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 模型的监听者列表：监听者实现模型所通知的接口。
 */
public abstract class EventModel {
	protected final List<Object> listeners = new ArrayList<Object>();

	public void addEventListener(Object listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
}
