/*
 * Copies the image behind a content Uri into a temporary .jpg in the app cache, uploads that file,
 * and deletes it whether or not the upload worked. The outcome goes to the caller's Handler as one
 * Message. Exceptions are caught and reported as UPLOAD_FAILED, so each run ends in a single
 * sendMessage, and the receiving screen can always dismiss its progress dialog there.
 */
package com.dradador.module.askbar;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dradador.common.util.HttpUtils;
import com.dradador.module.App;
import com.dradador.module.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 上传提问/回答的图片附件：先把选中的图片复制到缓存目录，再作为本机构的文件上传到站点的上传服务
 * （不带 userid：带 userid 的上传是换头像）。成功时发送 UPLOAD_SUCCESS，obj 为服务端返回的图片地址
 * （在站点的 Media 目录下，提交时从 "Media" 起截取）；失败时发送 UPLOAD_FAILED。
 */
public class AttachUploadThread extends Thread {

	public static final int UPLOAD_SUCCESS = 0x201;
	public static final int UPLOAD_FAILED = 0x202;

	private Context context;
	private Uri picUri;
	private Handler handler;

	public AttachUploadThread(Context context, Uri picUri, Handler handler) {
		// The application context is kept, so the thread does not hold on to the screen that
		// started it.
		this.context = context.getApplicationContext();
		this.picUri = picUri;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg = new Message();
		File file = null;
		try {
			file = File.createTempFile("askattach", ".jpg", context.getCacheDir());
			InputStream in = context.getContentResolver().openInputStream(picUri);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				// Both streams are closed even when the copy fails partway through.
				in.close();
				out.close();
			}

			// 上传服务位于接口地址 ELMOBILESERVICE 之前的站点根下
			String serviceUrl = Global.getProperty("YXT_SERVICE");
			// Only the text before "ELMOBILESERVICE" is kept as the site root. If the marker is
			// missing, indexOf returns -1, substring throws, and the catch reports UPLOAD_FAILED.
			serviceUrl = serviceUrl.substring(0, serviceUrl.indexOf("ELMOBILESERVICE"));
			String url = HttpUtils.uploadFile(serviceUrl
					+ "Services/MoblieUploadNew.ashx?orgid=" + App.getPrefModule().getOrgID(), file);
			// A null or empty reply from uploadFile counts as a failed upload.
			if (TextUtils.isEmpty(url)) {
				msg.what = UPLOAD_FAILED;
			} else {
				msg.what = UPLOAD_SUCCESS;
				msg.obj = url;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = UPLOAD_FAILED;
		} finally {
			if (file != null) {
				file.delete();
			}
		}
		handler.sendMessage(msg);
	}
}
