/*
 * Orders download items by time in descending order.
 */
package com.dradador.module.download;

import java.util.Comparator;

/**
 * 按下载完成时间排序，最新的在前。
 */
public class DownloadTimeComparator implements Comparator<DownloadItem> {
	@Override
	public int compare(DownloadItem lhs, DownloadItem rhs) {
		if (lhs.time == rhs.time) {
			return 0;
		}
		// Times of 200 and 100 give -1, so the newer item comes first.
		return lhs.time < rhs.time ? 1 : -1;
	}
}
