/*
 * Total-score ranking: the monthly screen with a different label and URL.
 */
package com.dradador.module.daren;

import com.dradador.module.common.URLUtil;

/**
 * 总学分排行榜：与月学分排行相同，按总学分排名。
 */
public class TotalScoreFragment extends MonthScoreFragment {

	public TotalScoreFragment() {
		// The empty text becomes "暂无总学分排名".
		period = "总";
		url = URLUtil.URL_GETUSERTOTALSTUDYSCORERANK;
	}
}
