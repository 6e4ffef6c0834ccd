/*
 * A paged list of MyAskBean rows on top of AbsFragment, used for five kinds of question list
 * chosen by mode. newInstance stores mode, catalog ID, status and search text in the arguments
 * Bundle, and onCreate reads them back. sendRequest picks the request class for the mode, and
 * every request replies to the shared mhandler.
 */
package com.dradador.module.askbar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dradador.module.askbar.adapter.MyAskAdapter;
import com.dradador.module.askbar.bean.MyAskBean;
import com.dradador.module.askbar.detail.AskDetailActivity;
import com.dradador.module.askbar.request.GetNeedMeAskQuestionsViewRequest;
import com.dradador.module.askbar.request.GetQuestionSearchRequest;
import com.dradador.module.askbar.request.GetUserQuestionNewtypeRequest;
import com.dradador.module.askbar.request.SearchQuestionsRequest;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.AbsFragment;

/**
 * 问题列表：我的提问、我的回答、邀请我答、某分类下某状态的问题、搜索结果，
 * 由参数 "mode" 决定；点击打开问题详情。
 */
public class AskListFragment extends AbsFragment<MyAskBean> {

	/**
	 * Mode values are stored in the arguments and returned by getType(). MODE_ASKED is also the
	 * fallback for missing arguments and for any unlisted mode in sendRequest.
	 */
	public static final int MODE_ASKED = 0;
	public static final int MODE_ANSWERED = 1;
	public static final int MODE_INVITED = 2;
	public static final int MODE_CATALOG = 3;
	public static final int MODE_SEARCH = 4;

	private int mode = MODE_ASKED;
	private String catalogId;
	private String status;
	private String content;

	/**
	 * @param catalogId MODE_CATALOG 时的分类ID
	 * @param status MODE_CATALOG 时的问题状态
	 * @param content MODE_SEARCH 时的搜索内容
	 */
	public static AskListFragment newInstance(int mode, String catalogId,
			String status, String content) {
		AskListFragment fragment = new AskListFragment();
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		args.putString("CataLogId", catalogId);
		args.putString("status", status);
		args.putString("content", content);
		// Kept in arguments rather than only in fields so the values come back when Android
		// recreates the fragment.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mode = args.getInt("mode", MODE_ASKED);
			catalogId = args.getString("CataLogId");
			status = args.getString("status");
			content = args.getString("content");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Runs after super.onCreateView so listView exists; only search mode gets the "not found"
		// wording.
		listView.getEmptyView().setText(mode == MODE_SEARCH ? "没有找到相关问题" : "暂无问题");
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows with id -1 open nothing; for other rows the id, not the position, indexes list.
		if (id != -1) {
			Intent intent = new Intent(getActivity(), AskDetailActivity.class);
			intent.putExtra("ID", list.get((int) id).ID);
			startActivity(intent);
		}
	}

	@Override
	public void sendRequest(int startIndex) {
		switch (mode) {
		case MODE_ANSWERED:
			new SearchQuestionsRequest(startIndex, SearchQuestionsRequest.TYPE_ANSWER, mhandler).start();
			break;
		case MODE_INVITED:
			new GetNeedMeAskQuestionsViewRequest(startIndex, mhandler).start();
			break;
		case MODE_CATALOG:
			new GetUserQuestionNewtypeRequest(startIndex, catalogId, status, mhandler).start();
			break;
		case MODE_SEARCH:
			// 搜索一次返回全部结果，不分页
			new GetQuestionSearchRequest(content, mhandler).start();
			break;
		default:
			// Covers MODE_ASKED and any value not listed above.
			new SearchQuestionsRequest(startIndex, SearchQuestionsRequest.TYPE_ASK, mhandler).start();
			break;
		}
	}

	@Override
	public int getType() {
		return mode;
	}

	@Override
	public AbsAdapter<MyAskBean> getAdapter() {
		return new MyAskAdapter(getActivity());
	}
}
