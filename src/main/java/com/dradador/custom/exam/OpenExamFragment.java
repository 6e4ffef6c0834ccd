/*
 * Open-exam tab that behaves like CompleteExamFragment but requests type "2" from the open-exam
 * URL.
 */
package com.dradador.custom.exam;

import com.dradador.module.common.URLUtil;

public class OpenExamFragment extends CompleteExamFragment
{
	@Override
	public void sendRequest(int startindex)
	{
		GetExamRequest request = new GetExamRequest(URLUtil.URL_GETOPENEXAM, mhandler, "2", PAGESIZE, startindex);
		request.start();
	}
}
