/*
 * Searches questions by free text through the GetQuestionSearch endpoint. The request carries only
 * the account context and the content string, with no StartIndex or SearchCount fields, unlike the
 * paged requests. The Data array is mapped to MyAskBean objects and sent as what=10, with
 * TotalCount in arg1 and the list in obj. Any exception while parsing sends what=-10.
 */
package com.dradador.module.askbar.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.askbar.bean.MyAskBean;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetQuestionSearchRequest extends AbsRequest {
	private String content;

	public GetQuestionSearchRequest(String content,Handler handler) {
		super(URLUtil
				.SERVER_IP +"GetQuestionSearch", handler);
		this.content=content;
	}

	@Override
	protected String BuildRequestData() throws CommonException {

		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
			obj.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		Message msg = new Message();
		int TotalCount;
		List<MyAskBean> list;
		try {
			JSONObject object = new JSONObject(responseData);
			JSONArray jsonArray =object.getJSONArray("Data");
			TotalCount = object.getInt("TotalCount");
			list = JsonUtils.fromJson(jsonArray.toString(),
					new TypeReference<List<MyAskBean>>() {
					});

		} catch (Exception e) {
			msg.what = -10;
			handler.sendMessage(msg);
			e.printStackTrace();
			return;
		}
		msg.what = 10;
		msg.arg1 = TotalCount;
		msg.obj = list;
		handler.sendMessage(msg);
	}

}
