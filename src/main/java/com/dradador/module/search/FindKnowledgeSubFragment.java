/*
 * Shows knowledge items found by name in a paged list. Each load builds a search condition from a
 * start index and the key last stored in SearchFragment.searchKey, and sends it through a request
 * that reports to the shared handler. A tapped row's fields go to a play helper.
 */
package com.dradador.module.search;

import android.view.View;
import android.widget.AdapterView;

import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.AbsFragment;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.SearchCondition;
import com.dradador.module.findknowledge.adapter.KnowledgeAdapter;
import com.dradador.module.findknowledge.domain.Knowledge;
import com.dradador.module.findknowledge.request.GetKnowledgesByNameRequest;
import com.dradador.module.play.PlayKnowledgeListHelper;

public class FindKnowledgeSubFragment extends AbsFragment<Knowledge> {

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void sendRequest(int startIndex) {

		SearchCondition sc = new SearchCondition(startIndex);
		// The key is read from the static field when the request is sent, not when the fragment is
		// made.
		sc.searchKey = SearchFragment.searchKey;
		GetKnowledgesByNameRequest request = new GetKnowledgesByNameRequest(
				mhandler, sc.toString());
		request.start();
	}

	@Override
	public AbsAdapter<Knowledge> getAdapter() {
		return new KnowledgeAdapter(getActivity(), mhandler);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// An id of -1 carries no item, as for header or footer rows in a ListView, so nothing is
		// played. Otherwise the id, not the position, indexes the list.
		if (id!=-1) {
			Knowledge knowledge = list.get((int) id);
			int sourcetype = 0;
			// Only knowledge type 6 with file type 12 is played with source type 3; everything else
			// uses 0.
			if(knowledge.KnowledgeType == KnowledgeConstants.KnowledgeType.Course && knowledge.FileType == KnowledgeConstants.FileType.CoursePackage)
				sourcetype = 3;
			// Every field the player needs is passed explicitly, along with the source type chosen
			// above.
			PlayKnowledgeListHelper helper = new PlayKnowledgeListHelper(getActivity());
			helper.playKnowledge(getActivity(), knowledge.ID, knowledge.KnowledgeType, knowledge.FileType, knowledge.KnowledgeFileUrl, knowledge.Title, knowledge.ImageUrl, knowledge.HttpServerFilePath, knowledge.CreateDate,
					knowledge.CreateUserName, knowledge.ViewUrl, sourcetype);

		}
	}
	
	

}
