/*
 * Module that owns two fixed thread pools, five threads for network requests and three for short
 * tasks. The pools are created on init and stopped on destroy.
 */
package com.dradador.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程模块：网络请求线程池和短任务线程池。
 */
public class ThreadModule implements com.dradador.module.Module {
	private static final int HTTP_POOL_SIZE = 5;
	private static final int SHORT_POOL_SIZE = 3;

	private ExecutorService httpPool;
	private ExecutorService shortRunningPool;

	@Override
	public void init() {
		httpPool = Executors.newFixedThreadPool(HTTP_POOL_SIZE);
		shortRunningPool = Executors.newFixedThreadPool(SHORT_POOL_SIZE);
	}

	@Override
	public void destroy() {
		if (httpPool != null) {
			// shutdownNow interrupts running tasks and drops queued ones; later submissions are
			// rejected.
			httpPool.shutdownNow();
		}
		if (shortRunningPool != null) {
			shortRunningPool.shutdownNow();
		}
	}

	/** 在网络请求线程池中执行请求 */
	public void addHttpRequest(Runnable request) {
		// Valid only after init; before it the pool field is null.
		httpPool.execute(request);
	}

	/** 在短任务线程池中执行 */
	public void addShortRunningThreadPool(Runnable task) {
		shortRunningPool.execute(task);
	}
}
