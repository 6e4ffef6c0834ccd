/*
 * Lists the newest questions of every status. The base list fragment calls sendRequest with the
 * start index of each page, and the results come back through its mhandler into the adapter from
 * getAdapter. Tapping a data row opens AskDetailActivity with that question's ID.
 */
package com.dradador.module.askbar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dradador.module.askbar.adapter.LeastAskAdapter;
import com.dradador.module.askbar.bean.LeastAsk;
import com.dradador.module.askbar.detail.AskDetailActivity;
import com.dradador.module.askbar.request.GetLeastAskRequest;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.AbsFragment;
import com.dradador.module.common.URLUtil;

/**
 * 最新问题列表，每页10条，点击打开问题详情。
 */
public class LeastAskFragment extends AbsFragment<LeastAsk> {

	/** 不按问题状态筛选 */
	public static final String TYPE_ALL = "All";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The empty-state text is set once the base view has been built.
		listView.getEmptyView().setText("暂无问题");
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// id为-1的是列表头尾等非数据行
		if (id != -1) {
			Intent intent = new Intent(getActivity(), AskDetailActivity.class);
			// The row id is used directly as an index into list, so the adapter's item ids must
			// equal list positions.
			intent.putExtra("ID", list.get((int) id).getID());
			startActivity(intent);
		}
	}

	@Override
	public void sendRequest(int startIndex) {
		GetLeastAskRequest request = new GetLeastAskRequest(URLUtil.SERVER_IP
				+ "GetLeastAsk", mhandler, TYPE_ALL, startIndex);
		request.start();
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public AbsAdapter<LeastAsk> getAdapter() {
		return new LeastAskAdapter(getActivity(), null);
	}
}
