/*
 * Fetches the knowledge items of one position. The request body carries the account context and
 * positionID. Jackson binds the reply's "Data" array to PositionKnowledge objects, which are
 * posted with code 10, the list in obj and TotalCount in arg1. Any failure while reading or
 * binding posts -10 with no payload.
 */
package com.dradador.module.studymap.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;
import com.dradador.module.studymap.detail.domain.PositionKnowledge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPositionKnowledgesRequest extends AbsRequest {
	private String positionID;

	public GetPositionKnowledgesRequest(String positionID, Handler handler) {
		super(URLUtil.URL_GETPOSITIONKNOWLEDGES, handler);
		this.positionID = positionID;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
			obj.put("positionID", positionID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		List<PositionKnowledge> result = new ArrayList<PositionKnowledge>();
		Message msg = new Message();
		// With no handler, the reply is not parsed and nothing is posted.
		if (handler != null) {
			int totalCount;
			try {
				JSONObject jsonObject = new JSONObject(responseData);
				JSONArray data = jsonObject.getJSONArray("Data");
				totalCount = jsonObject.getInt("TotalCount");
				// An empty Data array yields an empty list, which is still posted with code 10.
				result = JsonUtils.fromJson(data.toString(), new TypeReference<List<PositionKnowledge>>() {
				});
			} catch (Exception e) {
				msg.what = -10;
				handler.sendMessage(msg);
				e.printStackTrace();
				return;
			}
			msg.what = 10;
			msg.obj = result;
			msg.arg1 = totalCount;
			handler.sendMessage(msg);
		}

	}

}
