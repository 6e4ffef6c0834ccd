/*
 * Monthly study-score ranking. It takes its list and reply handling from ShareOrderofWeekFragment
 * but uses a study-score adapter, its own empty text and its own URL. The period and url fields
 * are read only in onCreateView and sendRequest, after construction, so a subclass can replace
 * them in its constructor.
 */
package com.dradador.module.daren;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradador.elearning.R;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.common.URLUtil;
import com.dradador.module.daren.adapter.StudyScoreRankAdapter;
import com.dradador.module.daren.domain.Philosopher;
import com.dradador.module.daren.request.GetUserStatisticRequest;

/**
 * 月学分排行榜：与分享排行相同的列表和结果处理，按学分排名显示。总学分排行榜只换了名称和地址。
 */
public class MonthScoreFragment extends ShareOrderofWeekFragment {

	/**
	 * Field initializers run before a subclass constructor body, so TotalScoreFragment's
	 * assignments replace these values.
	 */
	String period = "月";
	String url = URLUtil.URL_GETUSERMONTHSTUDYSCORERANK;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// For the monthly screen the empty text is "暂无月学分排名".
		setEmptyViewIconAndText(R.drawable.empty_ranking, "暂无" + period + "学分排名");
		return view;
	}

	@Override
	public AbsAdapter<Philosopher> getAdapter() {
		return new StudyScoreRankAdapter(getActivity(), null);
	}

	/**
	 * 排行榜一次返回完整列表，不分页
	 */
	@Override
	public void sendRequest(int startIndex) {
		// startIndex is ignored, so every load asks for the same full list.
		GetUserStatisticRequest request = new GetUserStatisticRequest(url, mHandler);
		request.start();
	}
}
