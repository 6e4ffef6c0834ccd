/*
 * Saves a bitmap as a JPEG on the SD card, uploads it over HTTP and reports the result to a
 * Handler. One random token names the file, goes into the upload URL and becomes the FaceJson ID.
 * On success the handler gets UPLOAD_SUCCESS with the serialized FaceJson as obj, the string that
 * RFTUtils.buildPhotoMessage stores as serverImages. Each failure sends UPLOAD_FAILED with a
 * user-facing text as obj.
 */
package com.dradador.module.im.chat.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.dradador.common.CommonException;
import com.dradador.common.FileModule;
import com.dradador.common.ThreadModule;
import com.dradador.common.util.HttpUtils;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.Framework;
import com.dradador.module.im.XMPPModule;
import com.dradador.module.im.core.ext.FaceJson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadRequest implements Runnable {
	public static final int UPLOAD_SUCCESS = 300;
	public static final int UPLOAD_FAILED = -300;
	private Handler handler;
	private Bitmap bitmap;

	public FileUploadRequest(Handler handler, Bitmap bitmap) {
		this.handler = handler;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		String token = UUID.randomUUID().toString();
		File picFile = Framework
				.getModule(FileModule.class)
				.getSDCardFile("photo", new StringBuilder(String.valueOf(token)).append(".jpg").toString());

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(picFile);
			// Quality 100 is the highest JPEG setting, so the image is not shrunk here; flush
			// pushes the bytes out before the stream is closed and the file is posted.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			handler.obtainMessage(UPLOAD_FAILED, "发送图片失败，服务器异常！")
					.sendToTarget();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					handler.obtainMessage(UPLOAD_FAILED, "发送图片失败，服务器异常！")
							.sendToTarget();
				}
			}
		}

		String url = Framework.getModule(XMPPModule.class).loadFileURL(token);
		try {
			String result = HttpUtils.postFileRequest(url, picFile);
			JSONObject json = new JSONObject(result);
			int code = json.getInt("code");
			// A code of 0 marks success, and msg then holds the server path stored as ServerURL,
			// which the adapter later loads.
			if (code == 0) {
				String netPath = json.getString("msg");
				FaceJson faceJson = new FaceJson();
				faceJson.ID = token;
				faceJson.Height = bitmap.getHeight();
				faceJson.Width = bitmap.getWidth();
				faceJson.ServerURL = netPath;
				faceJson.SendImageType = RFTUtils.TYPE_PHOTO;
				faceJson.LocalURL = "";
				String serverImages = JsonUtils.toJson(faceJson);

				handler.obtainMessage(UPLOAD_SUCCESS, serverImages)
						.sendToTarget();
			} else {
				handler.obtainMessage(UPLOAD_FAILED, "发送图片失败，服务器异常！")
						.sendToTarget();
			}

		} catch (CommonException e) {
			handler.obtainMessage(UPLOAD_FAILED, "发送图片失败，请检查您的网络！")
					.sendToTarget();
		} catch (JSONException e) {
			Log.e(FileUploadRequest.class.getName(), e.getMessage());
			handler.obtainMessage(UPLOAD_FAILED, "发送图片失败，服务器异常！")
					.sendToTarget();
		}
	}

	/**
	 * Queues the request on ThreadModule's HTTP worker instead of running it on the caller's
	 * thread.
	 */
	public void start() {
		Framework.getModule(ThreadModule.class).addHttpRequest(this);
	}

}
