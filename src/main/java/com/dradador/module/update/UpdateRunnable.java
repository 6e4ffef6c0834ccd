/*
 * Downloads a file over HTTP GET into a local file, writing from byte offset currentSize onward,
 * and reports progress to the shared UpdateModule. run() is meant to execute on a worker thread.
 * stop() is called from another thread and only changes status, which the read loop checks before
 * each read. The loop sends status changes through module.notifyStatus and sends a percent through
 * module.notifyPercent at most about once a second. The file and the connection are released in
 * finally on every exit path.
 */
package com.dradador.module.update;

import com.dradador.module.App;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpdateRunnable implements Runnable {

	private String url;
	/**
	 * Number of bytes already in the file: it is the seek offset for writing, it grows with each
	 * chunk, and it is the numerator of the percent.
	 */
	private long currentSize;
	/**
	 * Set from Content-Length only when starting at offset 0; on a resumed run it stays 0.
	 */
	private long totalSize;
	private File file;

	private UpdateModule module = App.getUpdateModule();

	/**
	 * Last percent sent, so an unchanged value is not sent again.
	 */
	private int percent;

	private final int TIMEOUT_CONNECTION = 30 * 1000; // 超时时间

	private final int TIMEOUT_SOCKET = 30 * 1000;

	/**
	 * Shared with stop(); the read loop runs only while this equals STATUS_RUNNING.
	 */
	protected int status;

	public UpdateRunnable(String url, File file) {
		this.url = url;
		this.file = file;
	}

	/**
	 * Resume constructor: currentSize becomes the file offset where writing starts.
	 */
	public UpdateRunnable(String url, File file, long currentSize) {
		super();
		this.url = url;
		this.file = file;
		this.currentSize = currentSize;
	}

	@Override
	public void run() {
		HttpClient httpClient = null;
		RandomAccessFile randomAccessFile = null;
		try {
			// 创建HttpParams以用来设置HTTP参数（这一部分不是必需）
			HttpParams params = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(params,
					TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);
			// 新建 HttpClient 实例和 HttpGet 方式请求(Get方式)
			httpClient = new DefaultHttpClient(params);
			HttpGet httpRequest = new HttpGet(url);
			// 发送请求获取返回数据
			// 请求httpClient ,取得HttpResponse
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			// 返回200时开始下载，其他状态（404、500等）的内容不是安装包
			int rspCode = httpResponse.getStatusLine().getStatusCode();
			if (rspCode == 200) {
				// 获取输入流(实体内容)
				HttpEntity entity = httpResponse.getEntity();
				// Only a fresh download learns the total; a resumed one keeps totalSize at 0.
				if (currentSize == 0) {
					totalSize = entity.getContentLength();
				}

				if (!file.exists()) {
					file.createNewFile();
				}

				// "rwd" makes each write to the file's content go to storage synchronously.
				randomAccessFile = new RandomAccessFile(file,
						"rwd");
				// Seeking past the current end of the file is allowed; the bytes written next land
				// at that offset.
				randomAccessFile.seek(currentSize);
				InputStream inStream = entity.getContent();

				byte[] buffer = new byte[1024 * 100];
				long startTime = System.currentTimeMillis();
				
				// 116: 下载中
				status = UpdateModule.STATUS_RUNNING;
				module.notifyStatus(status);

				// Ends when end of stream sets STATUS_FINISHED or when stop() sets STATUS_STOPED.
				while (status == UpdateModule.STATUS_RUNNING) {
					int offset = inStream.read(buffer);
					if (offset == -1) {
						// 117: 下载完成
						status = UpdateModule.STATUS_FINISHED;
						module.notifyStatus(status);
						// Re-tests the loop condition, which now fails, so the loop ends.
						continue;
					}
					randomAccessFile.write(buffer, 0, offset);
					currentSize += offset;
					long endTime = System.currentTimeMillis();
					// Throttles progress to one calculation per elapsed second or more.
					if (endTime - startTime > 1000) {
						// Example: currentSize 5,000,000 of totalSize 10,000,000 gives 500,000,000
						// / 10,000,000 = 50. With totalSize 0 the divisor is Long.MAX_VALUE, so
						// the result is 0.
						int newPercent = (int) (currentSize * 100 / (totalSize == 0 ? Long.MAX_VALUE
								: totalSize));
						if (newPercent != percent) {
							percent = newPercent;
							module.notifyPercent(percent);

							System.out.println("更新：" + percent + "%");
						}

						startTime = endTime;
					}
				}

				// -111: 已取消
				if (status == UpdateModule.STATUS_STOPED) {
					module.notifyStatus(status);
				}

			} else {
				// -110: 下载失败
				status = UpdateModule.STATUS_FAILED;
				module.notifyStatus(status);
			}
		} catch (Exception e) {
			// Any exception, such as a connect failure, a timeout or a write error, ends as
			// STATUS_FAILED.
			status = UpdateModule.STATUS_FAILED;
			module.notifyStatus(status);

			e.printStackTrace();
		} finally {
			// 无论怎样结束都释放文件和连接
			try {
				if (randomAccessFile != null)
					randomAccessFile.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Takes effect only after a blocked read() returns, because the loop tests status between
	 * reads.
	 */
	public void stop() {
		status = UpdateModule.STATUS_STOPED;
	}

}
