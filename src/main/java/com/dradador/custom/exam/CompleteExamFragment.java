/*
 * One tab of the exam list. sendRequest fetches exams of type "1" a page at a time through
 * GetExamRequest, ExamAdapter shows them, and tapping a row opens MyExamDetailActivity for that
 * exam. The base fragment supplies list, mhandler and PAGESIZE, and the other two tabs subclass
 * this one and replace only sendRequest.
 */
package com.dradador.custom.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dradador.custom.adapter.ExamAdapter;
import com.dradador.custom.domain.Exam;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.AbsFragment;
import com.dradador.module.common.URLUtil;

/**
 * 已完成测评
 */
public class CompleteExamFragment extends AbsFragment<Exam>
{

	@Override
	public int getType()
	{
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Rows whose id is -1 are ignored. The id, not the position, indexes list, so row ids must
		// equal list indexes.
		if (id != -1)
		{
			Exam exam = list.get((int) id);

			Intent intent = new Intent(getActivity(), MyExamDetailActivity.class);
			// MyExamDetailActivity reads this extra and appends it to the exam page URL.
			intent.putExtra("ExamArrangeID", exam.ExamArrangeID);
			startActivity(intent);
		}
	}

	@Override
	public AbsAdapter<Exam> getAdapter()
	{
		return new ExamAdapter(getActivity(), mhandler);
	}

	@Override
	public void sendRequest(int startindex)
	{
		// startindex is an item offset; GetExamRequest turns it into a page number.
		GetExamRequest request = new GetExamRequest(URLUtil.URL_GETUSEREXAM, mhandler, "1", PAGESIZE, startindex);
		request.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
