/*
 * Part of a small replacement for com.dralaren.document, the renamed VuDroid viewer core the PDF
 * reader (play/pdf/BaseViewerActivity, PDFReaderActivity) is built on; its source is not in the
 * project. Only what the reader calls, plus what these classes need among themselves.
 */
package com.dralaren.document.models;

import com.dralaren.document.events.DecodingProgressListener;

import java.util.ArrayList;

/**
 * 正在处理的页数；每次增减通知DecodingProgressListener。
 */
public class DecodingProgressModel extends EventModel {
	private int currentlyDecoding = 0;

	public void increase() {
		currentlyDecoding++;
		dispatch();
	}

	public void decrease() {
		if (currentlyDecoding > 0) {
			currentlyDecoding--;
		}
		dispatch();
	}

	private void dispatch() {
		for (Object l : new ArrayList<Object>(listeners)) {
			if (l instanceof DecodingProgressListener) {
				((DecodingProgressListener) l).decodingProgressChanged(currentlyDecoding);
			}
		}
	}
}
