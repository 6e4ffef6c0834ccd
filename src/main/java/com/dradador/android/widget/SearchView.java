package com.dradador.android.widget;

import android.content.Context;

/**
 * ActionBar 中的搜索框，沿用 ActionBarSherlock 的 SearchView（SearchView.OnQueryTextListener 即其同名接口）。
 */
public class SearchView extends com.actionbarsherlock.widget.SearchView {

	/**
	 * Only the single-argument constructor exists, so no attribute set is accepted.
	 */
	public SearchView(Context context) {
		super(context);
	}
}
