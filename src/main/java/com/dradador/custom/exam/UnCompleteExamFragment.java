/*
 * Uncompleted-exam tab that inherits all list and detail handling and requests type "0" from the
 * user-exam URL.
 */
package com.dradador.custom.exam;

import com.dradador.module.common.URLUtil;

/**
 * 未完成测评
 */
public class UnCompleteExamFragment extends CompleteExamFragment
{

	@Override
	public void sendRequest(int startindex)
	{
		GetExamRequest request = new GetExamRequest(URLUtil.URL_GETUSEREXAM, mhandler, "0", PAGESIZE, startindex);
		request.start();
	}

}
