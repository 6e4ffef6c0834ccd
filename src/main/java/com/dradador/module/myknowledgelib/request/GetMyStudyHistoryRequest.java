/*
 * Fetches the user's study history: it posts the caller's search condition with the account
 * context, then parses the reply into a list of StudyHistory and hands it to the handler as a
 * Message. The handler gets what 10 with the list in obj and the server's TotalCount in arg1, or
 * what -10 with no payload when the reply cannot be read as JSON.
 */
package com.dradador.module.myknowledgelib.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;
import com.dradador.module.myknowledgelib.domain.StudyHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMyStudyHistoryRequest extends AbsRequest {
	
	private String searchCondition;
	
	public GetMyStudyHistoryRequest(Handler handler, String searchCondition) {
		super(URLUtil.URL_GETMYSTUDYHISTORY, handler);
		this.searchCondition = searchCondition;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			// The condition is put as the given string, so the caller must pass it already
			// serialized.
			obj.put("searchCondition", searchCondition);
			obj.put("context", App.getAccountModule().getContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		List<StudyHistory> result = new ArrayList<StudyHistory>();
		Message msg = new Message();
		int TotalCount;
		try {
			JSONObject obj = new JSONObject(responseData);
			TotalCount = obj.getInt("TotalCount");
			result = JsonUtils.fromJson(obj.getJSONArray("Data").toString(), new TypeReference<List<StudyHistory>>(){});
		} catch (JSONException e) {
			msg.what = -10;
			handler.sendMessage(msg);
			e.printStackTrace();
			return;
		}
		
		msg.what = 10;
		msg.obj = result;
		msg.arg1 = TotalCount;
		handler.sendMessage(msg);
	}

}
