/*
 * Keeps download records in memory, loading them from the JSON file named by DownloadModule when
 * constructed and writing the whole list back on save. getAll returns the records whose status is
 * in a given set.
 */
package com.dradador.module.download;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.FileModule;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.Framework;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JsonDownloadItemProvider extends AbsJsonItemProvider<DownloadItem> {
	private static final String TAG = JsonDownloadItemProvider.class
			.getSimpleName();
	private DownloadModule downloadModule;
	private FileModule fileModule;
	private List<DownloadItem> list = new ArrayList<DownloadItem>();

	public JsonDownloadItemProvider() {
		init();
	}

	@Override
	public void init() {
		fileModule = Framework.getModule(FileModule.class);
		downloadModule = Framework.getModule(DownloadModule.class);
		try {
			String json = fileModule.readText(downloadModule
					.getDownloadRecordFileName());
			List<DownloadItem> source = JsonUtils.fromJson(json,
					new TypeReference<List<DownloadItem>>() {
					});
			list.addAll(source);
		} catch (Exception e) {
			Log.e(TAG, "读取记录失败" + e);
		}
	}

	@Override
	public void save() {
		try {
			// The entire list is serialized on each save, and failures are logged without being
			// rethrown.
			String content = JsonUtils.toJson(list);
			fileModule.saveTextPrivate(
					downloadModule.getDownloadRecordFileName(), content);
		} catch (Exception e) {
			Log.e(TAG, "保存记录失败" + e);
		}
	}

	@Override
	public List<DownloadItem> getAll(Object filter) {
		// The filter must be an int[] of statuses. For example, {DOWNLOADING, DOWNLOAD_WAITING}
		// returns the visible items in either status, in stored order.
		int[] status = (int[]) filter;
		List<DownloadItem> result = new ArrayList<DownloadItem>();
		for (DownloadItem item : list) {
			// hidden items are skipped
			if (item.show == 1)
				continue;
			for (int i : status) {
				if (i == item.status) {
					result.add(item);
					break;
				}
			}
		}
		return result;
	}

	@Override
	public List<DownloadItem> getList() {
		// Returns the live list, so edits by callers change what save writes.
		return list;
	}

	@Override
	public File getFile() throws IOException {
		return null;
	}

	@Override
	public void removeAll() {
		// Clears memory only; the file keeps the old records until save is called.
		list.clear();
	}
}
