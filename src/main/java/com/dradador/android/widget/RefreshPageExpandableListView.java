/*
 * Pull-to-refresh paged list built on an expandable list. It passes an expandable refresh view, no
 * header and a default empty view to the package constructor, then attaches a group adapter. After
 * every data change it expands all groups. It reuses the parent's paging and footer logic but
 * keeps its own adapter reference.
 */
package com.dradador.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.List;

/**
 * 可下拉刷新的分页 ExpandableListView，分页同 PageListView；每组数据都展开显示。
 * emptyView 为 null 时用默认的 EmptyView。
 */
@SuppressLint("ViewConstructor")
public class RefreshPageExpandableListView<T> extends PageListView<T> {

	/**
	 * Separate from the parent's adapter, which stays null on this construction path; that is why
	 * notifyDataSetChanged is overridden to use this one.
	 */
	private final BaseExpandableListAdapter adapter;

	public RefreshPageExpandableListView(Activity activity, List<T> list, BaseExpandableListAdapter adapter,
			View emptyView) {
		super(activity, list, new PullToRefreshExpandableListView(activity, PullToRefreshBase.Mode.PULL_FROM_START,
				PullToRefreshBase.AnimationStyle.FLIP), null, emptyView != null ? emptyView : new EmptyView(activity));
		this.adapter = adapter;
		// The adapter is set after the parent constructor, which has already added the footer.
		getRefreshableView().setAdapter(adapter);
	}

	public ExpandableListView getRefreshableView() {
		return (ExpandableListView) refreshView.getRefreshableView();
	}

	@Override
	protected void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
		// Runs after each change so newly loaded groups open too; for example, three groups mean
		// three expandGroup calls.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			getRefreshableView().expandGroup(i);
		}
	}

	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<ExpandableListView> listener) {
		((PullToRefreshExpandableListView) refreshView).setOnRefreshListener(listener);
	}

	public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
		getRefreshableView().setOnGroupClickListener(listener);
	}

	public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
		getRefreshableView().setOnChildClickListener(listener);
	}
}
