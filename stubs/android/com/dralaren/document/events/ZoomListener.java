/*
 * Part of a small replacement for com.dralaren.document, the renamed VuDroid viewer core the PDF
 * reader (play/pdf/BaseViewerActivity, PDFReaderActivity) is built on; its source is not in the
 * project. Only what the reader calls, plus what these classes need among themselves.
 */
package com.dralaren.document.events;

/** 缩放比例变化 */
public interface ZoomListener {
	void zoomChanged(float newZoom, float oldZoom);
}
