/*
 * Fetches the study summary of one position. It sends the account context and positionID, binds
 * the reply's "Data" object to a PositionInfo with Jackson and posts it to the handler with code
 * 10. PositionIntroduceFragment then stores and displays that object. A missing or non-object
 * Data, or a binding error, posts -10 with no payload.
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
import com.dradador.module.studymap.detail.domain.PositionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPositionStudyInfoRequest extends AbsRequest {
	private String positionID;

	public GetPositionStudyInfoRequest(String positionID, Handler handler) {
		super(URLUtil.URL_GETPOSITIONSTUDYINFO, handler);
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
		// This default object is replaced on success and is never posted on failure.
		PositionInfo result = new PositionInfo();

		Message msg = new Message();
		if (handler != null) {
			try {
				JSONObject jsonObject = new JSONObject(responseData);
				// getJSONObject throws when Data is absent or JSON null, which leads to the -10
				// path.
				JSONObject data = jsonObject.getJSONObject("Data");
				result = JsonUtils.fromJson(data.toString(), new TypeReference<PositionInfo>() {
				});
			} catch (Exception e) {
				msg.what = -10;
				handler.sendMessage(msg);
				e.printStackTrace();
				return;
			}
			msg.what = 10;
			msg.obj = result;
			// Unlike the list request, no count is set in arg1.
			handler.sendMessage(msg);
		}

	}

}
