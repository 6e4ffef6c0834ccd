/*
 * A question list page with two modes, chosen by whether the intent carries "content". Search mode
 * has a single result tab. Otherwise it builds one AskListFragment per STATUS entry for the
 * catalog "CataLogId", and countHandler later rewrites the tab titles with the count for each
 * status.
 */
package com.dradador.module.askbar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dradador.module.askbar.request.GetQuestionCountByCatalogRequest;
import com.dradador.module.base.BaseTabViewpagerActivity;
import com.dradador.module.main.BaseFragment;

import java.util.Map;

/**
 * 问题列表页。带 "content" 时显示该内容的搜索结果；否则显示分类 "CataLogId"（名称 "CatalogName"）
 * 下按状态分开的问题，标签上附各状态的问题数。
 */
public class AskListActivity extends BaseTabViewpagerActivity {

	/** 分类下的问题状态：待解决、已解决 */
	private static final String[] STATUS = { "Unresolved", "Resolved" };
	/**
	 * Parallel to STATUS: index i is the tab title for the fragment of STATUS[i].
	 */
	private static final String[] STATUS_NAMES = { "待解决", "已解决" };

	private boolean isSearch() {
		// Any non-null value, even an empty string, selects search mode.
		return getIntent().getStringExtra("content") != null;
	}

	@Override
	public BaseFragment[] getFragments() {
		if (isSearch()) {
			return new BaseFragment[] { AskListFragment.newInstance(
					AskListFragment.MODE_SEARCH, null, null,
					getIntent().getStringExtra("content")) };
		}
		String catalogId = getIntent().getStringExtra("CataLogId");
		BaseFragment[] fragments = new BaseFragment[STATUS.length];
		for (int i = 0; i < STATUS.length; i++) {
			fragments[i] = AskListFragment.newInstance(AskListFragment.MODE_CATALOG,
					catalogId, STATUS[i], null);
		}
		return fragments;
	}

	@Override
	public String[] getTabs() {
		if (isSearch()) {
			return new String[] { "搜索结果" };
		}
		// Returns a copy, so changes to the returned array leave STATUS_NAMES intact.
		return STATUS_NAMES.clone();
	}

	@Override
	public String getActivityTitle() {
		if (isSearch()) {
			return "搜索：" + getIntent().getStringExtra("content");
		}
		return getIntent().getStringExtra("CatalogName");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getActivityTitle());
		if (!isSearch()) {
			new GetQuestionCountByCatalogRequest(getIntent().getStringExtra("CataLogId"),
					countHandler).start();
		}
	}

	/**
	 * 各状态的问题数：10 时 obj 为 状态→数量 的 Map
	 */
	@SuppressLint("HandlerLeak")
	private Handler countHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				Map<String, Integer> counts = (Map<String, Integer>) msg.obj;
				for (int i = 0; i < STATUS.length; i++) {
					Integer count = counts.get(STATUS[i]);
					// A status missing from the map shows 0: {"Unresolved": 3} gives 待解决(3) and
					// 已解决(0).
					mTabs[i] = STATUS_NAMES[i] + "(" + (count == null ? 0 : count) + ")";
				}
				// Redraws the indicator so the new titles appear.
				mIndicator.notifyDataSetChanged();
			}
		}
	};
}
