/*
 * Sends a name search for knowledge items to the fixed by-name URL and reports the outcome to a
 * Handler. BuildRequestData wraps the account context and the search text into a JSON body.
 * onReceiveData parses TotalCount and the Data array, then posts message 10 with the count in arg1
 * and the list in obj, or -10 when parsing fails. When the handler is null, no message is posted.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKnowledgesByNameRequest extends AbsRequest {

	private String searchCondition;
	

	public GetKnowledgesByNameRequest(Handler handler, String searchCondition) {
		super(URLUtil.URL_GETKNOWLEDGESBYNAME, handler);
		this.searchCondition = searchCondition;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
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
				
				// If Data is missing, JSON null or not an array, the get or the cast throws, and
				// the catch below reports -10.
				JSONArray data = (JSONArray) jsonObject.get("Data");
				
				list = JsonUtils.fromJson(data.toString(), new TypeReference<List<Knowledge>>(){});
			} catch (Exception e) {
				// Returning after the error message keeps the success message from also being
				// sent.
				message.what = -10;
				handler.sendMessage(message);

				e.printStackTrace();
				return;
			}

			message.what = 10;
			message.arg1 = TotalCount;
			message.obj = list;
			handler.sendMessage(message);
		}
	}

}
