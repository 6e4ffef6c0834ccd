/*
 * Reuses the whole hot-knowledge list screen, with its type, adapter and tap handling, and only
 * requests its pages from URL_GETNEWKNOWLEDGES instead.
 */
package com.dradador.module.findknowledge;

import com.dradador.module.base.BaseSearchCondition;
import com.dradador.module.common.URLUtil;
import com.dradador.module.findknowledge.request.GetKnowledgesRequest;

public class LeastKnowledgeFragment extends HotKnowledgeFragment {

	@Override
	public void sendRequest(int index) {
		GetKnowledgesRequest request = new GetKnowledgesRequest(URLUtil.URL_GETNEWKNOWLEDGES, mhandler, 
				new BaseSearchCondition(getType(), index).toString());
		request.start();
	}
}
