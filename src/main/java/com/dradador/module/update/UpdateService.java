/*
 * Android Service that runs version checks and turns download events into notifications and
 * install prompts. onCreate registers it as an UpdateModule listener. onStartCommand decides
 * whether to start a GetAndroidVersionInfo request that reports back to handler. The handler runs
 * on the thread that created the service, which is the main thread. It handles both the
 * version-check results and the download status and percent that the listener callbacks forward.
 * onDestroy unregisters the listener, resets hasShown and stops any download.
 */
package com.dradador.module.update;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.dradador.R;
import com.dradador.common.PrefModule;
import com.dradador.module.App;
import com.dradador.module.update.domain.VersionInfo;
import com.dradador.module.update.request.GetAndroidVersionInfo;

public class UpdateService extends Service implements UpdateModule.UpdateListener {

	/**
	 * Read from the "flag" extra. FLAG_MANUAL forces a check, and the handler compares msg.arg1
	 * with it to decide whether to show a toast for an up-to-date or failed result.
	 */
	public static final int FLAG_AUTO = 0;
	public static final int FLAG_MANUAL = 1;

	private PrefModule prefModule = App.getPrefModule();
	private UpdateModule updateModule = App.getUpdateModule();
	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;

	/**
	 * One notification id shared by show, progress update and cancel, so each call replaces the
	 * same notification.
	 */
	private static final int ID = 10;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		updateModule.addListener(this);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(getApplicationContext());

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts the service, and then no check runs.
		if (intent != null) {
			int flag = intent.getIntExtra("flag", FLAG_AUTO);

			// 103: 强制升级
			if (flag == FLAG_MANUAL
					|| updateModule.currentType == UpdateModule.TYPE_ENFORCE
					|| (prefModule.isUpdateAuto() && !updateModule.hasShown)) {
				// Checks when the user asked, when an enforced update is already known, or when
				// auto-update is on and no dialog has been shown yet.
				GetAndroidVersionInfo request = new GetAndroidVersionInfo(
						handler, flag);
				request.start();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		updateModule.removeListener(this);
		// Cleared so the next service start can show the dialog again.
		updateModule.hasShown = false;
		updateModule.stopDownload();

		super.onDestroy();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11:
				// 版本升级
				updateModule.info = (VersionInfo) msg.obj;

				// Example: local 5 with MinVersion 7 gives an enforced update; local 6 with
				// MinVersion 5 and VersionCode 8 gives an optional one; local 8 gives no update.
				if (getLocalVersionCode() < updateModule.info.MinVersion) {
					// 强制升级
					updateModule.currentType = UpdateModule.TYPE_ENFORCE;

					Intent intent = new Intent(getApplicationContext(),
							UpdateDialog.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Together with NEW_TASK, this clears the existing task, so the user is left
					// with the update dialog.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);

					updateModule.hasShown = true;
				} else if (getLocalVersionCode() < updateModule.info.VersionCode) {
					// 普通出升级
					updateModule.currentType = UpdateModule.TYPE_OPTIONAL;

					// Opens no second dialog while a download is already running.
					if (updateModule.isRunning()) {
						Toast.makeText(getApplicationContext(),
								"正在下载中，完成后将自动安装", Toast.LENGTH_LONG)
								.show();
					} else {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								UpdateDialog.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

						updateModule.hasShown = true;
					}
				} else {
					updateModule.currentType = UpdateModule.TYPE_DEFAULT;
					// 不需要升级
					if (msg.arg1 == FLAG_MANUAL) {
						Toast.makeText(getApplicationContext(), "已经是最新版本",
								Toast.LENGTH_LONG).show();
					}
				}

				break;
			case -19:
			case -18:
			// All three error codes share this path; hasShown is cleared so a later automatic
			// check may prompt again.
			case -11:
				// 请求错误
				updateModule.currentType = UpdateModule.TYPE_FAILED;

				if (msg.arg1 == FLAG_MANUAL) {
					Toast.makeText(getApplicationContext(), "获取更新信息失败",
							Toast.LENGTH_LONG).show();
				}

				updateModule.hasShown = false;
				break;
			// arg1 holds the percent posted by onPercentChanged.
			case UpdateModule.STATUS_RUNNING:
				builder.setProgress(100, msg.arg1, false).setContentText(
						"正在下载：" + msg.arg1 + "%");
				notificationManager.notify(ID, builder.build());
				break;
			case UpdateModule.STATUS_FINISHED:
				install();
				builder.setProgress(0, 0, false).setContentText("下载完成，点击安装！");
				cancelNotification();
				break;
			case UpdateModule.STATUS_FAILED:
				cancelNotification();
				break;
			// Falls through to default, which only breaks.
			case UpdateModule.STATUS_STARTED:
				showNotification();
			default:
				break;
			}
		};
	};

	@Override
	public void onStatusChanged(int status) {
		// Status values are used directly as message codes, so they must not clash with 11, -11,
		// -18 or -19.
		handler.sendEmptyMessage(status);
	}

	@Override
	public void onPercentChanged(int percent) {
		handler.obtainMessage(UpdateModule.STATUS_RUNNING, percent, 0).sendToTarget();
	}

	/**
	 * Ongoing, so the user cannot swipe it away; the progress bar starts at 0 of 100.
	 */
	public void showNotification() {
		builder.setTicker("正在下载")
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(com.dradador.elearning.R.drawable.logo)
				.setContentText("正在下载")
				.setContentTitle(getResources().getString(R.string.app_name))
				.setProgress(100, 0, false).setOngoing(true);
		notificationManager.notify(ID, builder.build());
	}

	public void cancelNotification() {
		notificationManager.cancel(ID);
	}

	public void install() {
		if (updateModule.isUpdateFileReady()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(
					Uri.parse("file://" + updateModule.getUpdateFilePath()),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	/**
	 * Returns 0 if the package lookup fails, which makes every server version look newer.
	 */
	public int getLocalVersionCode() {
		int versionCode = 0;

		try {
			versionCode = this.getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

}
