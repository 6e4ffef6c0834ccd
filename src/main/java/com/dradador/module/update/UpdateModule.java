/*
 * Holds the app-update state, namely the VersionInfo to install, whether the update is enforced
 * and the download status, and runs the download on a background thread through UpdateRunnable.
 * init must run before the file methods, since it picks the APK name and file. Status changes go
 * through notifyStatus and notifyPercent, which store the new status and pass it on to every
 * registered listener, such as UpdateDialog.
 */
package com.dradador.module.update;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dradador.common.FileModule;
import com.dradador.module.App;
import com.dradador.module.Global;
import com.dradador.module.Module;
import com.dradador.module.update.domain.VersionInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("HandlerLeak")
public class UpdateModule implements Module {

	public static final int TYPE_FAILED = -100;
	public static final int TYPE_DEFAULT = 101;
	public static final int TYPE_OPTIONAL = 102;
	public static final int TYPE_ENFORCE = 103;

	public static final int STATUS_FAILED = -110;
	public static final int STATUS_DEFAULT = 110;
	public static final int STATUS_STARTED = 115;
	public static final int STATUS_RUNNING = 116;
	public static final int STATUS_FINISHED = 117;
	public static final int STATUS_STOPED = -111;

	private Context context;
	private FileModule fileModule;
	private UpdateRunnable runnable;

	private File updateFile;
	private String updateFileName;

	protected VersionInfo info = new VersionInfo();
	private int currentStatus = STATUS_DEFAULT;
	protected int currentType = TYPE_DEFAULT;
	protected boolean hasShown = false;

	/**
	 * A copy-on-write list lets listeners register or unregister during a notification loop
	 * without disturbing it.
	 */
	private List<UpdateListener> listeners = new CopyOnWriteArrayList<UpdateListener>();

	public UpdateModule() {
		context = App.getContext();
		fileModule = App.getFileModule();
	}

	@Override
	public void init() {
		String appname = Global.getProperty("APP_NAME");
		// Without an APP_NAME property the package name is used, so a package "a.b" gives
		// "a.b.apk".
		updateFileName = appname == null ? context.getPackageName() + ".apk"
				: appname + ".apk";
		updateFile = fileModule.getExternalFile("", updateFileName);
	}

	@Override
	public void destroy() {
	}

	public void beginDownload() {
		// A call while STARTED or RUNNING is ignored.
		if (isRunning())
			return;
		// A file left from an earlier download is deleted so the new one starts from nothing.
		if (isUpdateFileReady())
			updateFile.delete();
		try {
			runnable = new UpdateRunnable(info.Url, updateFile);
			new Thread(runnable).start();
			// STARTED is set only after the thread starts; if creating or starting it throws,
			// FAILED is reported instead, and either status reaches the listeners.
			currentStatus = STATUS_STARTED;
		} catch (Exception e) {
			currentStatus = STATUS_FAILED;
		}
		notifyStatus(currentStatus);
	}

	public void stopDownload() {
		// No runnable until a download was begun.
		if (runnable != null)
			runnable.stop();
	}

	public boolean isUpdateFileReady() {
		return updateFile.exists();
	}

	public boolean isEnforce() {
		return currentType == TYPE_ENFORCE;
	}

	public boolean isRunning() {
		// FAILED, FINISHED, STOPED and DEFAULT do not count, so beginDownload can start again
		// after any of them.
		return currentStatus == STATUS_RUNNING
				|| currentStatus == STATUS_STARTED;
	}

	public String getUpdateFilePath() {
		return updateFile.getAbsolutePath();
	}

	public String getUpdateFileName() {
		return updateFileName;
	}

	public void addListener(UpdateListener listener) {
		// Registering the same listener twice keeps a single entry.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(UpdateListener listener) {
		listeners.remove(listener);
	}

	protected void notifyStatus(int status) {
		currentStatus = status;
		for (UpdateListener linstener : listeners)
			linstener.onStatusChanged(status);
	}

	protected void notifyPercent(int percent) {
		// Any percent report also marks the download as running.
		currentStatus = STATUS_RUNNING;
		for (UpdateListener linstener : listeners)
			linstener.onPercentChanged(percent);
	}

	public interface UpdateListener {
		public void onStatusChanged(int status);

		public void onPercentChanged(int percent);
	}
}
