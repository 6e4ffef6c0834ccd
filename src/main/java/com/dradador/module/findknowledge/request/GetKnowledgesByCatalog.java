/*
 * Fetches one page of knowledge items in a catalog. The query is fixed when the request is built.
 * The reply's TotalCount and Data array are sent to the handler together with the starting index
 * of the request.
 */
package com.dradador.module.findknowledge.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;
import com.dradador.module.findknowledge.domain.Knowledge;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按目录获取知识列表。回复 10：obj 为知识列表，arg1 为总数，arg2 为本页的起始序号；解析失败回复 -19。
 */
public class GetKnowledgesByCatalog extends AbsRequest {

	private String searchCondition;
	private int startIndex;

	/**
	 * 查询条件在构造时取值，调用方之后再改条件不影响本次请求。
	 */
	public GetKnowledgesByCatalog(Handler handler, CatalogSearchCondition searchCondition) {
		super(URLUtil.URL_GETKNOWLEDGESBYCATALOG, handler);
		// The condition is turned into JSON text here, so StartIndex and the other fields keep
		// their values from this moment.
		this.searchCondition = searchCondition.toString();
		this.startIndex = searchCondition.StartIndex;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
			// Sent as a string, so the body looks like
			// {"context":...,"searchCondition":"{\"StartIndex\":11,...}"}.
			obj.put("searchCondition", searchCondition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		Message msg = new Message();
		List<Knowledge> list = null;
		int totalCount = 0;
		try {
			JSONObject jsonObject = new JSONObject(responseData);
			// TotalCount is read first; if it is missing, the JSONException leaves list null and
			// the reply becomes -19.
			totalCount = jsonObject.getInt("TotalCount");
			// JsonUtils 映射失败时返回 null
			list = JsonUtils.fromJson(jsonObject.getJSONArray("Data").toString(), new TypeReference<List<Knowledge>>() {
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (list == null) {
			msg.what = -19;
		} else {
			msg.what = 10;
			msg.obj = list;
			msg.arg1 = totalCount;
			// arg2 tells the handler which page the reply answers; with a SearchCount of 10, a
			// StartIndex of 11 marks the second page.
			msg.arg2 = startIndex;
		}
		handler.sendMessage(msg);
	}
}
