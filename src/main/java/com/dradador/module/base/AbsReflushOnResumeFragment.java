/*
 * Reloads the first page each time the fragment resumes, except for the first resume after its
 * view was built, because the base class already sent that request.
 */
package com.dradador.module.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 每次回到页面(onResume)时重新加载第一页的列表Fragment，例如发表评论后返回评论列表。
 */
public abstract class AbsReflushOnResumeFragment<T> extends AbsFragment<T> {

	/** 刚创建视图时onCreateView已发出首个请求，本次onResume不再重复请求 */
	private boolean viewCreated = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		viewCreated = true;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (viewCreated) {
			// Reset the flag so that only the first resume is skipped and every later resume
			// reloads.
			viewCreated = false;
			return;
		}
		// 与下拉刷新相同：从第一页重新请求，结果到达后替换列表
		listView.showRefreshing();
		pageIndex = 1;
		// This leaves pageIndex at 2, so the next load-more call asks for the second page.
		sendRequest(pageSize * pageIndex++);
	}
}
