/*
 * Stand-in for PullToRefreshListView of the project's PullToRefresh fork (the build leaves out
 * PullToRefresh 2.1.1's own PullToRefreshListView.java). It is 2.1.1's list on
 * PullToRefreshAdapterViewBase<ListView>, plus the fork's public TURNON_PULLTOREFRESH switch and
 * setDivider(Drawable). Written from the project's callers.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	/** false: pulling down no longer starts a refresh, whatever the mode */
	public boolean TURNON_PULLTOREFRESH = true;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// A plain ListView; 2.1.1 also adds loading header and footer rows inside the list.
		ListView listView = new ListView(context, attrs);
		// lets ListActivity/ListFragment find it
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return TURNON_PULLTOREFRESH && super.isReadyForPullStart();
	}

	public void setDivider(Drawable divider) {
		getRefreshableView().setDivider(divider);
	}
}
