/*
 * Activity shown as a dialog with the update description; the positive button hands the APK
 * download to the system DownloadManager. The queued download's id is stored in the default
 * SharedPreferences under DL_ID. While that id exists, a new press queries the download's status
 * instead of queuing another download. The id is cleared when installation is launched or the
 * download fails. A completion receiver is registered on the application object, because the
 * activity finishes right after the press.
 */
package com.dradador.module.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.common.FileModule;
import com.dradador.elearning.R;
import com.dradador.module.App;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

// 对话框的实现
public class UpdateVersionDialogNew extends Activity {
	private String downurl;
	private DownloadManager downloadManager;
	private static final String DL_ID = "downloadId";
	private SharedPreferences prefs;

	private FileModule fileModule = App.getFileModule();
	/**
	 * Fixed destination for every download, inside the SD card's "download" directory.
	 */
	private String downloadFilePath = new StringBuilder(fileModule
			.getSDCardDir("download").getAbsolutePath()).append("/Elearning.apk").toString();
	private String updateDesc = "";

	private TextView updatemessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update);
		// Requires the "url" and "Desc" extras; getExtras() returns null when no extras were set,
		// which would throw here.
		downurl = this.getIntent().getExtras().getString("url");
		updateDesc = this.getIntent().getExtras().getString("Desc");
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		updatemessage = (TextView) findViewById(R.id.updatemessage);
		updatemessage.setText(updateDesc);
		Button negativeButton = (Button) findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button positiveButton = (Button) findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				clickPositive();
			}
		});

	}

	@SuppressLint("NewApi")
	private void clickPositive() {
		// 开始下载
		/* 删除原有的文件（已有下载记录时它可能是待安装的包，保留） */
		File file = new File(downloadFilePath);
		// A leftover file is deleted only when no download is recorded; otherwise it may be the
		// finished package.
		if (file.exists() && !prefs.contains(DL_ID)) {
			file.delete();
		}
		// 启动下载
		if (!prefs.contains(DL_ID)) {
			DownloadManager.Request request = initDownloadManager();
			try {
				long id = downloadManager.enqueue(request);
				// commit() writes synchronously, so the id is stored before the receiver can fire.
				prefs.edit().putLong(DL_ID, id).commit();
				Toast.makeText(this, "已经加入下载队列，完成后将自动安装", Toast.LENGTH_SHORT)
						.show();
			} catch (IllegalArgumentException e) {
				finish();
				return;
			} catch (Exception e) {
				Toast.makeText(this, "下载更新程序失败，请检查您的SD卡", Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}

		} else {
			queryDownloadStatus();
		}
		// Uses the application context so the receiver outlives this activity, which finishes on
		// the next line.
		App.getInstance().registerReceiver(receiver,
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		finish();
	}

	@SuppressLint("NewApi")
	private DownloadManager.Request initDownloadManager() {
		// The URL is encoded first; the MIME type below is looked up from the raw URL's extension.
		Uri resource = Uri.parse(encodeGB(downurl));
		DownloadManager.Request request = new DownloadManager.Request(resource);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		request.setAllowedOverRoaming(false);
		// 设置文件类型
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// getMimeTypeFromExtension returns null for an unknown extension.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
				.getFileExtensionFromUrl(downurl));
		request.setMimeType(mimeString);
		// 在通知栏中显示
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setVisibleInDownloadsUi(true);
		// sdcard的目录下的Elearning.apk文件，如果不存在，会自动创建，如果已存在，则覆盖安装
		request.setDestinationUri(Uri.fromFile(new File(downloadFilePath)));
		request.setTitle("企业大学");
		return request;
	}

	// 查询下载状态，下载完成时请求安装
	public void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		// Falls back to id 0 when nothing is stored.
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(query);
		// An empty cursor means the id is unknown, and nothing happens.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// Cases fall through, so a paused download logs all three labels.
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				Log.v("down", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				Log.v("down", "下载完成");
				installApk();
				return;
			case DownloadManager.STATUS_FAILED:
				Toast.makeText(this, "更新下载失败", Toast.LENGTH_SHORT).show();
				Log.v("down", "STATUS_FAILED");
				downloadManager.remove(prefs.getLong(DL_ID, 0));
				// clear() empties the whole default preferences file, which also removes DL_ID so
				// the next press queues a fresh download.
				prefs.edit().clear().commit();
				return;
			}
		}
	}

	// 安装apk
	private void installApk() {
		File updateApk = new File(downloadFilePath);
		// 安装新版本
		if (!updateApk.exists()) {
			Toast.makeText(App.getContext(), "未找到更新apk文件", Toast.LENGTH_LONG)
					.show();
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + updateApk.toString()),
					"application/vnd.android.package-archive");
			startActivity(i);
			prefs.edit().clear().commit();
		}
	}

	/* 注册广播接收器接收下载成功通知 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any completion broadcast triggers a status query for the stored id.
			queryDownloadStatus();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	public String encodeGB(String string) {
		String[] split = string.split("/");
		for (int i = 1; i < split.length; i++) {
			try {
				if (i > 2) // 只编码路径，不编码主机和端口
					split[i] = URLEncoder.encode(split[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			split[0] = split[0] + "/" + split[i];
		}
		split[0] = split[0].replaceAll("\\+", "%20");
		return split[0];
	}
}
