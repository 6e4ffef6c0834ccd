/*
 * Lists the knowledge items of the position named by the host activity's "positionID" extra and
 * opens the tapped item in a player. sendRequest starts a request whose replies go to the
 * inherited mhandler, and getAdapter builds the row adapter on that same handler.
 */
package com.dradador.module.studymap.detail;

import android.view.View;
import android.widget.AdapterView;

import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.AbsFragment;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.play.PlayKnowledgeListHelper;
import com.dradador.module.studymap.detail.domain.PositionKnowledge;
import com.dradador.module.studymap.request.GetPositionKnowledgesRequest;

public class PositionDetailKnowledgeListFragment extends AbsFragment<PositionKnowledge> {

	@Override
	public void sendRequest(int page) {

		// The page argument is not used; each call requests the whole list for the position.
		String id = getActivity().getIntent().getStringExtra("positionID");
		GetPositionKnowledgesRequest request = new GetPositionKnowledgesRequest(id, this.mhandler);
		request.start();

	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public AbsAdapter<PositionKnowledge> getAdapter() {
		return new PositionListAdapter(getActivity(), mhandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows with id -1, such as list header or footer rows, are skipped; for other rows the id,
		// not the position, is the index into list.
		if (id!=-1) {
			PositionKnowledge item = list.get((int) id);
			int sourcetype = 0;
			// Course packages are played with source type 3 and every other item with 0, the same
			// rule the adapter uses when it opens the detail screen.
			if (item.KnowledgeType == KnowledgeConstants.KnowledgeType.Course && item.FileType == KnowledgeConstants.FileType.CoursePackage) {
				sourcetype = 3;
			}
			PlayKnowledgeListHelper helper = new PlayKnowledgeListHelper(getActivity());
			helper.playKnowledge(getActivity(), item.ID, item.KnowledgeType, item.FileType, item.KnowledgeFileUrl, item.Title, item.ImageUrl, item.HttpServerFilePath, "", "", item.ViewUrl, sourcetype);
		}
	}

}
