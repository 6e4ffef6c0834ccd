/*
 * Part of a small replacement for com.dralaren.document, the renamed VuDroid viewer core the PDF
 * reader (play/pdf/BaseViewerActivity, PDFReaderActivity) is built on; its source is not in the
 * project. Only what the reader calls, plus what these classes need among themselves.
 */
package com.dralaren.document.codec;

/**
 * 打开的文档：页数和每页的大小（文档自己的单位，PDF是点）。
 */
public interface CodecDocument {
	int getPageCount();

	float getPageWidth(int pageIndex);

	float getPageHeight(int pageIndex);
}
