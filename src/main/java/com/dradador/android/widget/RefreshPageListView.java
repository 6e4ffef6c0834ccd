/*
 * Pull-to-refresh paged list. It builds the plain paged list with no header, uses a default
 * EmptyView when none is given, then switches the refresh mode to pulling from the top.
 */
package com.dradador.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 可下拉刷新的分页列表，分页同 PageListView。emptyView 为 null 时用默认的 EmptyView。
 */
@SuppressLint("ViewConstructor")
public class RefreshPageListView<T> extends PageListView<T> {

	public RefreshPageListView(Activity activity, List<T> list, BaseAdapter adapter, View emptyView) {
		super(activity, list, adapter, null, emptyView != null ? emptyView : new EmptyView(activity));
		// The parent constructor creates the refresh view with refreshing disabled. This line
		// enables pulling from the start; callers then register setOnRefreshListener to react to
		// it.
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<ListView> listener) {
		((PullToRefreshListView) refreshView).setOnRefreshListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		refreshView.getRefreshableView().setOnItemLongClickListener(listener);
	}
}
