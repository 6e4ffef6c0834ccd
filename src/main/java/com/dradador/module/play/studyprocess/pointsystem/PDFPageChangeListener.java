/*
 * Callback that a PDF viewer calls whenever the shown page changes.
 */
package com.dradador.module.play.studyprocess.pointsystem;

/**
 * PDF翻页通知，index从1开始。
 */
public interface PDFPageChangeListener {
	public void pageChange(int index);
}
