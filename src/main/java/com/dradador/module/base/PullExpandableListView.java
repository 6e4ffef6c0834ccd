/*
 * Wraps an ExpandableListView with a stack of loading, empty and error views that the list shows
 * as its empty view while it has no groups. The control starts in the loading state; each
 * notifyDataSetChanged call switches it to the empty or loaded state by the adapter's group count,
 * refreshes the adapter and, unless turned off through setIsexpanded, expands every group.
 */
package com.dradador.module.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.dradador.android.widget.EmptyView;
import com.dradador.android.widget.ErrorView;
import com.dradador.android.widget.LoadingView;

import io.vov.utils.Log;

public class PullExpandableListView extends LinearLayout {
	private static final String TAG = PullExpandableListView.class
			.getSimpleName();
	/**
	 * One static instance is shared by the container and each placeholder view.
	 */
	protected static LayoutParams LAYOUT_PARAMS = new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	private ExpandableListView expandableListView;
	private EmptyView emptyView;
	private LoadingView emptyLoading;
	private ErrorView emptyError;
	private Context context;
	/**
	 * When true, notifyDataSetChanged expands every group after each refresh; setting it false
	 * does not collapse groups already open.
	 */
	private boolean isexpanded = true;

	private BaseExpandableListAdapter adapter = null;

	public PullExpandableListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PullExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void setIsexpanded(boolean isexpanded) {
		this.isexpanded = isexpanded;
	}

	private void init() {
		setOrientation(VERTICAL);
		expandableListView = new ExpandableListView(getContext());
		LinearLayout emptyContainer = new LinearLayout(context);
		emptyContainer.setLayoutParams(LAYOUT_PARAMS);
		emptyView = new EmptyView(context);
		emptyContainer.addView(emptyView, LAYOUT_PARAMS);
		emptyLoading = new LoadingView(context);
		emptyContainer.addView(emptyLoading, LAYOUT_PARAMS);
		emptyError = new ErrorView(context);
		emptyContainer.addView(emptyError, LAYOUT_PARAMS);
		addView(expandableListView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(emptyContainer, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// An AdapterView shows its empty view and hides itself while its adapter is absent or
		// empty, so the loading spinner is what appears until data arrives.
		expandableListView.setEmptyView(emptyContainer);
		showLoading();
	}

	public void setEmptyText(String emptytext) {
		emptyView.setText(emptytext);
	}

	private void showLoading() {
		emptyLoading.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		emptyError.setVisibility(View.GONE);
	}

	private void showEmpty() {
		emptyLoading.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyError.setVisibility(View.GONE);
	}

	private void showError() {
		emptyLoading.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		emptyError.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides all three placeholders; the list itself becomes visible once the adapter has groups.
	 */
	private void loadCompeled() {
		emptyLoading.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		emptyError.setVisibility(View.GONE);
	}

	public void setOnGroupClickListener(
			ExpandableListView.OnGroupClickListener groupClickListener) {
		expandableListView.setOnGroupClickListener(groupClickListener);
	}

	public void setOnChildClickListener(
			ExpandableListView.OnChildClickListener onChildClickListener) {
		expandableListView.setOnChildClickListener(onChildClickListener);
	}

	public <A extends BaseExpandableListAdapter> void setAdapter(A adapter) {
		this.adapter = adapter;
		expandableListView.setAdapter(adapter);
	}

	/**
	 * setAdapter must have been called first, or this throws. For example 0 groups shows the empty
	 * text set by setEmptyText, and 3 groups hides every placeholder and then expands groups 0 to
	 * 2.
	 */
	public void notifyDataSetChanged() {
		if (adapter == null) {
			Log.e(TAG, "adapter is null....");
			throw new RuntimeException("adapter is null....");
		}
		if (adapter.getGroupCount() == 0) {
			showEmpty();
		} else if (adapter.getGroupCount() > 0) {
			loadCompeled();
		}
		adapter.notifyDataSetChanged();
		if (isexpanded) {
			int groupCount = adapter.getGroupCount();
			for (int i = 0; i < groupCount; i++) {
				expandableListView.expandGroup(i);
			}// end for i
		}// end if

	}

}
