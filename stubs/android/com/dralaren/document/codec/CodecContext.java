/*
 * Part of a small replacement for com.dralaren.document, the renamed VuDroid viewer core the PDF
 * reader (play/pdf/BaseViewerActivity, PDFReaderActivity) is built on; its source is not in the
 * project. Only what the reader calls, plus what these classes need among themselves.
 */
package com.dralaren.document.codec;

import android.content.ContentResolver;

/**
 * 文档格式的解码器，DecodeServiceBase通过它打开文档（PDF的实现是org.vudroid.pdfdroid.codec.PdfContext）。
 */
public interface CodecContext {
	void setContentResolver(ContentResolver contentResolver);

	/**
	 * @param fileUri 文件路径，或content:等带scheme的地址
	 */
	CodecDocument openDocument(String fileUri);
}
