/*
 * Downloads one item's file on the module's worker thread, resuming from the bytes already saved.
 * It requests the URL with a Range starting at item.currentSize, writes the body at that offset,
 * and updates the item's size and status as it goes. The loop ends on end of stream, which marks
 * success and saves the record, or when another thread changes the item's status. Any exception
 * marks the item failed. Listeners hear of each status change and, at most once a second, of a
 * changed percentage.
 */
package com.dradador.module.download;

import com.dradador.common.util.FileEnDecryptManager;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadRunnable implements Runnable {
	/**
	 * The connection and read timeouts, in milliseconds.
	 */
	private final int TIMEOUT_CONNECTION = 30000;// ms
	private final int TIMEOUT_SOCKET = 30000;// ms

	private DownloadItem item;
	private DownloadModule downloadModule;
	private File savedFile;
	/**
	 * The last percent reported. It starts at 0, so a 0 is never sent.
	 */
	private int percent;

	public DownloadRunnable(DownloadItem item, DownloadModule downloadModule) {
		this.item = item;
		this.downloadModule = downloadModule;
	}

	@Override
	public void run() {
		// Any status other than WAITING means the item was stopped or cancelled before this queued
		// task got its turn, so the task does nothing.
		if (item.status != DownloadModule.DOWNLOAD_WAITING) {
			return;
		}
		savedFile = new File(item.filePath);
		HttpClient client = null;
		RandomAccessFile raf = null;
		try {

			// 设置默认的超时时间
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

			client = new DefaultHttpClient(httpParameters);
			HttpGet httpRequest = new HttpGet(item.url);
			// Asks for the bytes from currentSize to the end; with currentSize 0 this is the whole
			// file.
			httpRequest.addHeader("Range", "bytes=" + item.currentSize + "-");
			HttpResponse response = client.execute(httpRequest);
			int responseCode = response.getStatusLine().getStatusCode();
			// Only 200 (the whole file) and 206 (the rest from the offset) carry the file.
			if (responseCode != 200 && responseCode != 206) {
				item.status = DownloadModule.DOWNLOAD_FAILED;
				downloadModule.notifyStatus(item);
				return;
			}
			HttpEntity entity = response.getEntity();
			// A 200 to a resume ignored the Range header, so the file is written again from the start.
			if (responseCode == 200) {
				item.currentSize = 0;
			}
			// The total is taken only on a fresh start, because on a 206 the content length counts
			// just the remaining bytes.
			if (item.currentSize == 0) {
				item.totalSize = entity.getContentLength();
			}

			if (!savedFile.exists())
				savedFile.createNewFile();

			// In "rwd" mode each write of content reaches storage synchronously, so the bytes
			// counted in currentSize are already saved.
			raf = new RandomAccessFile(savedFile, "rwd");
			raf.seek(item.currentSize);

			InputStream is = entity.getContent();

			byte[] buf = new byte[1024 * 100];// 100k
			int length;
			long lastNotifyTime = System.currentTimeMillis();
			item.status = DownloadModule.DOWNLOADING;
			downloadModule.notifyStatus(item);
			while (true) {
				// The status is checked before every read, so a stop or delete from another thread
				// takes effect within one 100 KB buffer.
				if (item.status != DownloadModule.DOWNLOADING) {
					break;
				}
				length = is.read(buf);
				if (length == -1) {
					item.status = DownloadModule.DOWNLOAD_SUCCESS;
					item.time = new Date().getTime();
					System.out.println(item.id + "下载成功");
					//初始化文件加密管理者
					FileEnDecryptManager.getInstance().InitEncrypt(item.filePath);
					// Saving on success keeps the finished state in the record.
					downloadModule.save();// 保存下来
					downloadModule.notifyStatus(item);
					break;
				}
				raf.write(buf, 0, length);

				item.currentSize += length;

				long now = System.currentTimeMillis();
				if (now - lastNotifyTime > 1000) {
					// For example, 300 KB of 1200 KB gives 25. When totalSize is 0, dividing by
					// Long.MAX_VALUE yields 0 instead of dividing by zero.
					int notifyPercent = (int) (item.currentSize * 100 / (item.totalSize == 0 ? Long.MAX_VALUE
							: item.totalSize));
					// Listeners are told only when the whole-number percent changes.
					if (notifyPercent != percent) {
						percent = notifyPercent;
						downloadModule.notifyPercent(item, percent);
					}
					System.out.println(item.id + "下载中" + percent + "%");
					lastNotifyTime = now;
				}
			}
			// Only a stop is announced here. After a delete the status is CANCAL and nothing more
			// is sent.
			if (item.status == DownloadModule.DOWNLOAD_STOP) {
				item.status = DownloadModule.DOWNLOAD_STOP;
				System.out.println(item.id + "停止下载");
				downloadModule.notifyStatus(item);
			}
		} catch (Exception e) {
			// Any exception, including a read that gets no data for 30 seconds, marks the item
			// failed, and proceedAllwithoutFailed will not retry it.
			item.status = DownloadModule.DOWNLOAD_FAILED;
			System.out.println(item.id + "下载失败");
			downloadModule.notifyStatus(item);
			e.printStackTrace();
		} finally {
			// The file and the connection are let go however the download ended.
			try {
				if (raf != null)
					raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}
}
