/*
 * Fetches a list of knowledge items from a URL the caller chooses, so one class serves several
 * listing endpoints. It sends the account context and search condition as JSON, and posts either
 * 10, with TotalCount in arg1 and the list in obj, or -10 to the handler.
 */
package com.dradador.module.findknowledge.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.findknowledge.domain.Knowledge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKnowledgesRequest extends AbsRequest {

	private String searchCondition;
	

	public GetKnowledgesRequest(String url,Handler handler, String searchCondition) {
		super(url, handler);
		this.searchCondition = searchCondition;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			// A JSONException is only logged, so a partly built body is still returned and sent.
			obj.put("context", (App.getAccountModule()).getContext());
			obj.put("searchCondition", searchCondition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		List<Knowledge> list = new ArrayList<Knowledge>();

		Message message = new Message();
		
		if (handler != null) {
			int TotalCount;
			try {
				JSONObject jsonObject = new JSONObject(responseData);

				TotalCount = jsonObject.getInt("TotalCount");
				
				// A Data value that is not a JSON array throws here and is reported as -10 by the
				// catch.
				JSONArray data = (JSONArray) jsonObject.get("Data");
				list = JsonUtils.fromJson(data.toString(), new TypeReference<List<Knowledge>>(){});
			} catch (Exception e) {
				message.what = -10;
				handler.sendMessage(message);

				e.printStackTrace();
				// The early return keeps a failed parse from also posting the success message 10.
				return;
			}

			// A null result from fromJson becomes an empty list, so receivers of message 10 always
			// get a non-null list.
			if(list==null) list = new ArrayList<Knowledge>();
			message.what = 10;
			message.arg1 = TotalCount;
			message.obj = list;
			handler.sendMessage(message);
		}
	}

}
