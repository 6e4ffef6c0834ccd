/*
 * Shows the comment list for one knowledge item. Whenever its base class calls sendRequest with a
 * start index, it sends a comments request built from the item ID, type 0 and that index. The
 * reply goes to the inherited mhandler, and the rows are drawn by CommentsAdapter. Tapping a row
 * does nothing.
 */
package com.dradador.module.common.knowledgedetail;

import android.view.View;
import android.widget.AdapterView;

import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.AbsReflushOnResumeFragment;
import com.dradador.module.base.BaseSearchCondition;
import com.dradador.module.common.URLUtil;
import com.dradador.module.common.knowledgedetail.adapter.CommentsAdapter;
import com.dradador.module.common.knowledgedetail.request.GetCommmentsRequest;
import com.dradador.module.common.publishcomment.domain.CommentInfo;

public class KnowledgeCommentFragment extends AbsReflushOnResumeFragment<CommentInfo> {

	/**
	 * Item ID taken from the one-argument constructor, which is the one KnowledgeInfoActivity uses
	 * for this page.
	 */
	private String ID;
	public KnowledgeCommentFragment(){
		
	}
	
	public KnowledgeCommentFragment(String ID){
		this.ID = ID;
	}
	@Override
	public void sendRequest(int startIndex) {
		// The request carries the condition's toString text, and startIndex is passed through
		// unchanged from the base class.
		GetCommmentsRequest request = new GetCommmentsRequest(URLUtil.URL_GETCOMMENTS, 
				mhandler, new BaseSearchCondition (ID ,getType() ,startIndex).toString());
		request.start();
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public AbsAdapter<CommentInfo> getAdapter() {
		return new CommentsAdapter(getActivity(), mhandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
