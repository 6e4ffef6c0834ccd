/*
 * Keeps the record of file downloads and runs them. init creates the JSON-backed provider and must
 * run before any other call. Each item started is wrapped in a DownloadRunnable on a single-thread
 * executor, so downloads run one at a time in the order they were queued. Stopping or deleting
 * works only by changing the item's status field, which the running task polls. Registered
 * listeners hear of status and progress changes, and destroy, logout and clear persist the record
 * through provider.save.
 */
package com.dradador.module.download;

import android.annotation.SuppressLint;

import com.dradador.common.CommonException;
import com.dradador.common.FileModule;
import com.dradador.module.Framework;
import com.dradador.module.Module;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class DownloadModule implements Module {
	private String downloadRecordFileName = "download.json";

	/**
	 * These status groups are passed to provider.getAll(filter) to split the record into
	 * in-progress and finished lists.
	 */
	public static final int[] FILTER_DOWNLOADING = new int[] { DownloadModule.DOWNLOADING,
			DownloadModule.DOWNLOAD_WAITING, DownloadModule.DOWNLOAD_FAILED, DownloadModule.DOWNLOAD_STOP };
	public static final int[] FILTER_DOWNLOADED = new int[] { DownloadModule.DOWNLOAD_SUCCESS, };

	/**
	 * These are the values of DownloadItem.status. INIT and CANCAL are in neither filter, so such
	 * items appear in neither list.
	 */
	public static final int DOWNLOAD_INIT = -1;
	public static final int DOWNLOAD_WAITING = 0;
	public static final int DOWNLOADING = 11;
	public static final int DOWNLOAD_FAILED = 12;
	public static final int DOWNLOAD_SUCCESS = 13;
	public static final int DOWNLOAD_STOP = 14;
	public static final int DOWNLOAD_CANCAL = 15;

	public static final String downloadDirName = "download";

	private FileModule fileModule = Framework.getModule(FileModule.class);
	private DownloadTimeComparator timeComparator = new DownloadTimeComparator();
	private ItemProvider<DownloadItem> provider;
	/**
	 * One worker thread runs the downloads. A queued runnable whose item is no longer WAITING when
	 * its turn comes returns at once.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	private List<DownloadListener> listeners = new ArrayList<DownloadListener>();

	@Override
	public void init() {
		provider = new JsonDownloadItemProvider();
	}

	@Override
	public void destroy() {
		// 缓存数据
		save();
	}

	public DownloadItem getItem(String id) {
		return provider.get(id);
	}

	public List<DownloadItem> getAll() {
		return provider.getAll();
	}

	public List<DownloadItem> getAllDownloaded() {
		List<DownloadItem> list = provider.getAll(FILTER_DOWNLOADED);
		Collections.sort(list, timeComparator);
		return list;
	}

	public List<DownloadItem> getAllDownloading() {
		return provider.getAll(FILTER_DOWNLOADING);
	}

	/**
	 * Adds a new item, with its file path under the download folder, and queues it. If an item
	 * with this id already exists, it is only resumed and the other arguments are ignored.
	 * downloadURL must not be null, and code -100 is thrown when no SD card file can be had.
	 */
	public void begin(String id, String knowledgeId, int recordType,
			int knowledgeType, int fileType, String downloadURL, String title,
			String imageURL, String httpServerFilePath, String knowledgeName,
			String createDate, String createUserName, String viewUrl,
			int sourceType, String content, int show) throws CommonException {
		// 从URL中截取文件名
		String fileName = getFileNameFromURL(downloadURL);

		// 准备资料
		File downloadFile = fileModule.getSDCardFile(downloadDirName, fileName);
		if (downloadFile == null) {
			throw new CommonException(-100, "SD卡异常");
		}

		// 先判断是不是已存在
		DownloadItem item = provider.get(id);
		if (item == null) {
			item = new DownloadItem(id, knowledgeId, recordType, knowledgeType,
					fileType, downloadURL, title, imageURL, httpServerFilePath,
					knowledgeName, createDate, createUserName, viewUrl,
					sourceType, content);
			item.show = show;
			item.filePath = downloadFile.getAbsolutePath();
			item.fileName = fileName;

			provider.add(item);

			addToPool(item);
		} else {
			if (downloadURL != null) {
				if (!item.url.equals(downloadURL)) {
					// 地址不同，更新地址，从头下？
				}
			}
			proceed(item);
		}
	}

	/**
	 * Works like the other begin but takes a built item and stamps its time. If an item with the
	 * same id is already recorded, that item is resumed and the passed one is dropped.
	 */
	public void begin(DownloadItem downloadItem) throws CommonException {
		// 先判断是不是已存在
		DownloadItem item = provider.get(downloadItem.id);

		// 从URL中截取文件名
		String fileName = getFileNameFromURL(downloadItem.url);
		// 准备资料
		File downloadFile = fileModule.getSDCardFile(downloadDirName, fileName);
		if (downloadFile == null) {
			throw new CommonException(-100, "SD卡异常");
		}
		if (item == null) {
			downloadItem.time = new Date().getTime();
			downloadItem.filePath = downloadFile.getAbsolutePath();
			downloadItem.fileName = fileName;

			provider.add(downloadItem);

			addToPool(downloadItem);
		} else {
			proceed(item);
		}
	}

	private void addToPool(DownloadItem item) {
		// Items already DOWNLOADING or finished are skipped. The status is set to WAITING before
		// execute because the runnable runs only for WAITING items, and listeners are told at
		// once.
		switch (item.status) {
		case DOWNLOADING:
		case DOWNLOAD_SUCCESS:
			// 正在下载或者已经下载完成的，不允许重复操作
			break;
		default:
			// 状态切换
			item.status = DOWNLOAD_WAITING;
			// 加入下载序列
			DownloadRunnable runnable = new DownloadRunnable(item, this);
			executor.execute(runnable);
			// 通知外界
			notifyStatus(item);
		}
	}

	public void proceed(DownloadItem item) {
		// Clearing manual makes the item eligible again for automatic resume in
		// proceedAllwithoutFailed.
		item.manual = 0;
		addToPool(item);
	}

	/**
	 * 继续所有未被手动暂停的暂停或等待中的下载，失败的不管
	 */
	public void proceedAllwithoutFailed() {
		List<DownloadItem> list = provider.getAll();
		for (DownloadItem item : list) {
			// FAILED items are left alone, and so are items whose manual flag was set by stop.
			if (item.status == DOWNLOAD_STOP || item.status == DOWNLOAD_WAITING) {
				if (item.manual == 0) {
					addToPool(item);
				}
			}
		}
	}

	public void stop(String id) {
		DownloadItem item = provider.get(id);
		if (item != null) {
			// A running task sees STOP at its next loop check, after at most one more buffer read,
			// then exits. A still-queued task returns without starting.
			item.status = DOWNLOAD_STOP;
			// 手动停止，也就是不要自动开始
			item.manual = 1;
			// 我不操作线程，我只等待合适时间截答复
			// 通知外界
			notifyStatus(item);
		}
	}

	/**
	 * Unlike stop, this leaves manual at 0 and notifies no one, so proceedAllwithoutFailed will
	 * resume these items later.
	 */
	public void stopAllwithoutFailed() {
		List<DownloadItem> list = provider.getAll();
		for (DownloadItem item : list) {
			if (item.status == DOWNLOAD_WAITING
					|| item.status == DOWNLOADING
					|| item.status == DOWNLOAD_STOP) {
				item.status = DOWNLOAD_STOP;
				// 我不操作线程，我只等待合适时间截答复
			}
		}
	}

	public void delete(String id) {
		// The id must be in the record, because for an unknown id item is null and reading
		// filePath throws. CANCAL makes a running task leave its loop, since the loop continues
		// only while the status is DOWNLOADING.
		DownloadItem item = provider.get(id);
		String filePath = item.filePath;
		item.status = DOWNLOAD_CANCAL;
		// 要删除，需要设置下载的状态为取消
		provider.remove(id);
		File deleteFile = new File(filePath);
		if (deleteFile.exists()) {
			deleteFile.delete();
		}
		notifyStatus(item);
	}

	public void save() {
		provider.save();
	}

	/**
	 * Listeners receive a null item from this method, so they must accept null.
	 */
	public void clear() {
		// 1. 暂停所有
		stopAllwithoutFailed();
		// 2. 清空provider
		provider.removeAll();
		provider.save();
		// 3. 从目录中删除
		fileModule.deleteSDCardDir(downloadDirName);
		// 4. 通知外界
		notifyStatus(null);
	}

	/**
	 * 注销的时候，暂停所有下载的
	 */
	public void logout() {
		// 1. 暂停所有
		stopAllwithoutFailed();
		provider.save();
	}

	public String getDownloadDirPath() {
		File file = fileModule.getSDCardDir(downloadDirName);
		// Returns an empty string when the SD card directory is unavailable.
		return file == null ? "" : file.getAbsolutePath();
	}

	public String getDownloadDirSize() {
		return fileModule.getDirSize(fileModule.getSDCardDir(downloadDirName));
	}

	public String getDownloadRecordFileName() {
		return downloadRecordFileName;
	}

	/**
	 * Keeps what follows the last slash, so "a/b/c.pdf" gives "c.pdf". A URL with no slash gives
	 * null, and a trailing slash gives an empty name.
	 */
	private String getFileNameFromURL(String downloadURL) {
		// 从URL中截取文件名
		String fileName = null;
		int index = downloadURL.lastIndexOf("/");
		if (index != -1) {
			fileName = downloadURL.substring(index + 1, downloadURL.length());
		}
		return fileName;
	}

	public interface DownloadListener {
		public void onStatusChanged(DownloadItem item);

		public void onPercentChanged(DownloadItem item, int percent);
	}

	public void addListener(DownloadListener listener) {
		// Adding the same listener twice has no effect.
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(DownloadListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void notifyStatus(DownloadItem item) {
		// Callbacks run on the caller's thread, often the download worker, while the lock is held.
		// A listener must not add or remove listeners inside a callback: the lock is reentrant, so
		// the list would change mid-iteration and throw ConcurrentModificationException.
		synchronized (listeners) {
			for (DownloadListener linstener : listeners) {
				linstener.onStatusChanged(item);
			}
		}
	}

	public void notifyPercent(DownloadItem item, int percent) {
		synchronized (listeners) {
			for (DownloadListener linstener : listeners) {
				linstener.onPercentChanged(item, percent);
			}
		}
	}

}
