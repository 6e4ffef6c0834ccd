/*
 * Part of a small replacement for com.dralaren.document, the renamed VuDroid viewer core the PDF
 * reader (play/pdf/BaseViewerActivity, PDFReaderActivity) is built on; its source is not in the
 * project. Only what the reader calls, plus what these classes need among themselves.
 */
package com.dralaren.document;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

import com.dralaren.document.codec.CodecContext;
import com.dralaren.document.codec.CodecDocument;

/**
 * 用给定的解码器打开文档：file:地址按路径打开，其他地址交给解码器通过ContentResolver读取。
 */
public class DecodeServiceBase implements DecodeService {
	private final CodecContext codecContext;
	private View containerView;
	private CodecDocument document;

	public DecodeServiceBase(CodecContext codecContext) {
		this.codecContext = codecContext;
	}

	@Override
	public void setContentResolver(ContentResolver contentResolver) {
		codecContext.setContentResolver(contentResolver);
	}

	@Override
	public void setContainerView(View containerView) {
		this.containerView = containerView;
	}

	@Override
	public void open(Uri fileUri) {
		String scheme = fileUri.getScheme();
		if (scheme == null || "file".equals(scheme)) {
			document = codecContext.openDocument(fileUri.getPath());
		} else {
			document = codecContext.openDocument(fileUri.toString());
		}
	}

	@Override
	public int getPageCount() {
		return document == null ? 0 : document.getPageCount();
	}

	@Override
	public int getEffectivePageHeight(int pageIndex) {
		float width = document.getPageWidth(pageIndex);
		float height = document.getPageHeight(pageIndex);
		int containerWidth = containerView == null ? 0 : containerView.getWidth();
		return width <= 0 ? 0 : Math.round(containerWidth * height / width);
	}

	@Override
	public void recycle() {
		document = null;
		containerView = null;
	}
}
