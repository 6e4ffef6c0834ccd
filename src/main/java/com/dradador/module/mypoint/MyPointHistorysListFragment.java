/*
 * Supplies the paged credit history list: sendRequest turns a start index into a search condition
 * and sends GetMyPointHistorysRequest, whose reply goes to mhandler, and getAdapter supplies the
 * row adapter.
 */
package com.dradador.module.mypoint;

import android.view.View;
import android.widget.AdapterView;

import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.AbsFragment;
import com.dradador.module.common.SearchCondition;
import com.dradador.module.mypoint.request.GetMyPointHistorysRequest;

public class MyPointHistorysListFragment extends AbsFragment {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void sendRequest(int startIndex) {
		// sortField is set to 0 before the condition is serialized with toString.
		SearchCondition searchCondition = new SearchCondition(startIndex);
		searchCondition.sortField = 0;
		GetMyPointHistorysRequest request = new GetMyPointHistorysRequest(searchCondition.toString(), mhandler);
		request.start();
	}
	
	@Override
	public int getType() {
		return 0;
	}

	@Override
	public AbsAdapter getAdapter() {
		return new MyPointHistorysAdapter(getActivity(), mhandler);
	}
}
