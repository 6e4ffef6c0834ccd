/*
 * Shows the study history list on top of AbsFragment. It supplies the request that loads a page
 * from a start index, the adapter that draws the rows, and the tap action that plays the tapped
 * record. The request is handed mhandler, and tapped rows are read back from the inherited list.
 */
package com.dradador.module.myknowledgelib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dradador.elearning.R;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.AbsFragment;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.SearchCondition;
import com.dradador.module.myknowledgelib.adapter.StudyHistoryAdapter;
import com.dradador.module.myknowledgelib.domain.StudyHistory;
import com.dradador.module.myknowledgelib.request.GetMyStudyHistoryRequest;
import com.dradador.module.play.PlayKnowledgeListHelper;

public class StudyHistoryListFragment extends AbsFragment<StudyHistory> {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setEmptyViewIconAndText(R.drawable.empty_studyhistory,"暂无学习记录");
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// An id of -1 is skipped because it cannot index list. Any other id, not the position, is
		// used as the index into list.
		if(id!=-1){
			StudyHistory item = list.get((int) id);
			// Source type 3 marks a course whose file is a course package; every other item plays
			// with 0.
			int sourcetype = 0;
			if (item.KnowledgeType==KnowledgeConstants.KnowledgeType.Course&&item.FileType==KnowledgeConstants.FileType.CoursePackage) {
				sourcetype = 3;
			}
			PlayKnowledgeListHelper helper = new PlayKnowledgeListHelper(getActivity());
			helper.playKnowledge(getActivity(),item.KnowledgeID, item.KnowledgeType,
					item.FileType, item.KnowledgeFileUrl,
					item.KnowledgeTitle, item.ImageUrl,item.HttpServerFilePath,item.CreateDate,item.CreateUserName,item.ViewUrl,sourcetype);
		}
	}

	@Override
	public void sendRequest(int startIndex) {
		// Each page request wraps startIndex in a SearchCondition and sends its string form.
		GetMyStudyHistoryRequest request = new GetMyStudyHistoryRequest(mhandler,new SearchCondition(startIndex).toString());
		request.start();
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public AbsAdapter<StudyHistory> getAdapter() {
		return new StudyHistoryAdapter(getActivity(), null);
	}

	}
