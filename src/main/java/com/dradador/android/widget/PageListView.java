/*
 * Paged list built on a pull-to-refresh list: an optional header, rows drawn by an adapter from a
 * list the caller owns, and a footer with three exclusive states (more, loading, error). The
 * caller calls footerLoading() before fetching a page and page() with the result. page() replaces
 * the list on the first page and appends otherwise, stores the total and picks the footer.
 * hasMore() compares loaded items with the total and is false while a page is loading. Subclasses
 * pass in another refresh view through the package constructor and override notifyDataSetChanged.
 */
package com.dradador.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dradador.R;

import java.util.List;

/**
 * 分页列表：可选的表头（随列表滚动，如子分类网格）、数据行和底部的“更多/加载中/加载失败”栏。
 * 列表与适配器共用调用方的 list；page() 收到第一页（startIndex 为 1）时替换，之后的页追加。
 */
@SuppressLint("ViewConstructor")
public class PageListView<T> extends LinearLayout {

	protected final List<T> list;
	protected final PullToRefreshAdapterViewBase<? extends ListView> refreshView;
	/**
	 * Set only by the public constructor. Any subclass that uses the package constructor must
	 * override notifyDataSetChanged, which reads this field.
	 */
	private BaseAdapter adapter;

	private final View footerMore;
	private final View footerLoading;
	private final View footerError;

	/**
	 * Total item count passed to the last successful page() call; add() raises it by one.
	 */
	private int total;
	/**
	 * Set by footerLoading() and cleared by page(); hasMore() reports false in between.
	 */
	private boolean loadingMore;

	/**
	 * @param header 列表顶部的视图，可为 null
	 * @param emptyView 没有数据时显示的视图，可为 null
	 */
	public PageListView(Activity activity, List<T> list, BaseAdapter adapter, View header, View emptyView) {
		this(activity, list, new PullToRefreshListView(activity, PullToRefreshBase.Mode.DISABLED,
				PullToRefreshBase.AnimationStyle.FLIP), header, emptyView);
		this.adapter = adapter;
		((PullToRefreshListView) refreshView).setAdapter(adapter);
	}

	PageListView(Activity activity, List<T> list, PullToRefreshAdapterViewBase<? extends ListView> refreshView,
			View header, View emptyView) {
		super(activity);
		this.list = list;
		this.refreshView = refreshView;
		ListView listView = refreshView.getRefreshableView();
		if (header != null) {
			listView.addHeaderView(header);
		}
		// 表头、表尾要在设置适配器之前加入
		View footer = LayoutInflater.from(activity).inflate(R.layout.listview_footer_container, listView, false);
		footerMore = footer.findViewById(R.id.listview_footer_more);
		footerLoading = footer.findViewById(R.id.listview_footer_loading);
		footerError = footer.findViewById(R.id.listview_footer_error);
		// Added as not selectable, so taps on it give no item click; its child views carry the
		// click listeners instead.
		listView.addFooterView(footer, null, false);
		if (emptyView != null) {
			refreshView.setEmptyView(emptyView);
		}
		addView(refreshView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * 放入一页数据。items 为 null 表示请求失败。
	 *
	 * @return false 表示失败且没有任何数据可显示（调用方显示错误页），否则 true
	 */
	public boolean page(List<T> items, int total, int startIndex) {
		// Cleared first because hasMore(), which picks the footer below, is false while this flag
		// is set.
		loadingMore = false;
		if (items == null) {
			// A failure with nothing loaded hides every footer state and returns false.
			if (list.isEmpty()) {
				showFooter(null);
				return false;
			}
			// 已有数据：保留，底部提示点击重试
			showFooter(hasMore() ? footerError : null);
			return true;
		}
		// Example: page(items, 45, 1) clears the list and loads 20 items; page(items, 45, 21)
		// appends to 40 and the more footer stays; at 45 items it is hidden.
		if (startIndex <= 1) {
			list.clear();
		}
		list.addAll(items);
		this.total = total;
		notifyDataSetChanged();
		showFooter(hasMore() ? footerMore : null);
		return true;
	}

	/** 在最前面加入一条（如新推送的消息） */
	public void add(T item) {
		// Inserted at the top without changing the footer. The total grows too, so hasMore() still
		// compares like with like.
		list.add(0, item);
		total++;
		notifyDataSetChanged();
	}

	/** 还有未加载的数据，且当前不在加载下一页 */
	public boolean hasMore() {
		return !loadingMore && list.size() < total;
	}

	/** 开始加载下一页：底部显示加载中 */
	public void footerLoading() {
		loadingMore = true;
		showFooter(footerLoading);
	}

	public void onRefreshComplete() {
		refreshView.onRefreshComplete();
	}

	protected void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	private void showFooter(View shown) {
		// Passing null hides all three footer states.
		footerMore.setVisibility(footerMore == shown ? View.VISIBLE : View.GONE);
		footerLoading.setVisibility(footerLoading == shown ? View.VISIBLE : View.GONE);
		footerError.setVisibility(footerError == shown ? View.VISIBLE : View.GONE);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshView.setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener listener) {
		refreshView.setOnLastItemVisibleListener(listener);
	}

	/** 底部“加载失败”与“更多”被点击时都去加载下一页 */
	public void setOnMoreErrorClickListener(OnClickListener listener) {
		footerError.setOnClickListener(listener);
		footerMore.setOnClickListener(listener);
	}
}
