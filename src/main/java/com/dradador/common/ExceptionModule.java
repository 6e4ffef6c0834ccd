/*
 * Module that installs itself as the process-wide handler for uncaught exceptions when init runs.
 * It logs each uncaught throwable with its thread name, then passes it on to the handler that was
 * in place before.
 */
package com.dradador.common;

import android.util.Log;

/**
 * 异常模块：记录未捕获的异常，再交给系统默认处理。
 */
public class ExceptionModule implements com.dradador.module.Module, Thread.UncaughtExceptionHandler {
	private static final String TAG = ExceptionModule.class.getSimpleName();

	private Thread.UncaughtExceptionHandler defaultHandler;

	@Override
	public void init() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void destroy() {
		// Restores the previous handler only if no other code has replaced this one since init.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "未捕获的异常，线程：" + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
