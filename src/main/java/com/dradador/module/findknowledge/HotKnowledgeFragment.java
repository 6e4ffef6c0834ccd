/*
 * Shows a paged list of knowledge items fetched from URL_GETHOTKNOWLEDGES by filling in the hooks
 * of AbsFragment: how to request a page, which type to send, which adapter to use and what a row
 * tap does. Requests answer to the inherited mhandler, which the adapter also receives. A tapped
 * item goes to the play helper along with its file details.
 */
package com.dradador.module.findknowledge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.AbsFragment;
import com.dradador.module.base.BaseSearchCondition;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.URLUtil;
import com.dradador.module.findknowledge.adapter.KnowledgeAdapter;
import com.dradador.module.findknowledge.domain.Knowledge;
import com.dradador.module.findknowledge.request.GetKnowledgesRequest;
import com.dradador.module.play.PlayKnowledgeListHelper;

public class HotKnowledgeFragment extends AbsFragment<Knowledge> {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	};

	@Override
	public void sendRequest(int index) {
		// The condition pairs this fragment's type with the requested page index and is sent in
		// its string form.
		GetKnowledgesRequest request = new GetKnowledgesRequest(URLUtil.URL_GETHOTKNOWLEDGES, mhandler, new BaseSearchCondition(
				getType(), index).toString());
		request.start();
	}

	@Override
	public int getType() {
		// Subclasses that keep this method send the same type, 0.
		return 0;
	}

	@Override
	public AbsAdapter<Knowledge> getAdapter() {
		return new KnowledgeAdapter(getActivity(), mhandler);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows with id -1 are ignored; otherwise id indexes the inherited list. Course packages
		// are played with source type 3, other items with 0.
		if (id != -1) {
			Knowledge knowledge = list.get((int) id);
			int sourcetype;
			if (knowledge.KnowledgeType == KnowledgeConstants.KnowledgeType.Course && knowledge.FileType == KnowledgeConstants.FileType.CoursePackage)
				sourcetype = 3;
			else
				sourcetype = 0;
			PlayKnowledgeListHelper helper = new PlayKnowledgeListHelper(getActivity());
			helper.playKnowledge(getActivity(), knowledge.ID, knowledge.KnowledgeType, knowledge.FileType, knowledge.KnowledgeFileUrl,
					knowledge.Title, knowledge.ImageUrl, knowledge.HttpServerFilePath, knowledge.CreateDate, knowledge.CreateUserName,
					knowledge.ViewUrl, sourcetype);
		}
	}

}
