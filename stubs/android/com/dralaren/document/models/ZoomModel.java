/*
 * Part of a small replacement for com.dralaren.document, the renamed VuDroid viewer core the PDF
 * reader (play/pdf/BaseViewerActivity, PDFReaderActivity) is built on; its source is not in the
 * project. Only what the reader calls, plus what these classes need among themselves.
 */
package com.dralaren.document.models;

import com.dralaren.document.events.ZoomListener;

import java.util.ArrayList;

/**
 * 缩放比例（1为页宽等于视图宽），限制在MIN_ZOOM到MAX_ZOOM之间；改变时通知ZoomListener。
 */
public class ZoomModel extends EventModel {
	public static final float MIN_ZOOM = 1.0f;
	public static final float MAX_ZOOM = 4.0f;

	private float zoom = MIN_ZOOM;

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		if (newZoom == this.zoom) {
			return;
		}
		float oldZoom = this.zoom;
		this.zoom = newZoom;
		for (Object l : new ArrayList<Object>(listeners)) {
			if (l instanceof ZoomListener) {
				((ZoomListener) l).zoomChanged(newZoom, oldZoom);
			}
		}
	}
}
