/*
 * Fetches the details of one study plan: the request carries the id under parentPlanID plus the
 * account context, and the reply's Data object is mapped to a PlanInfo. The handler gets what 10
 * with the PlanInfo in obj, or what -10 when the reply is not the expected JSON.
 */
package com.dradador.module.studyplan.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;
import com.dradador.module.studyplan.domain.PlanInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserStudyPlanInfoRequest extends AbsRequest{
	private String id;
	
	public GetUserStudyPlanInfoRequest(Handler handler,String pId){
		super(URLUtil.URL_GETUSERSTUDYPLANINFO, handler);
		this.id = pId;
	}
	
	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("parentPlanID", id);
			obj.put("context", App.getAccountModule().getContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		Message msg = new Message();
		try {
			JSONObject obj = new JSONObject(responseData);
			// Data must be a JSON object; an array or a missing key throws JSONException and leads
			// to the -10 message.
			JSONObject data = obj.getJSONObject("Data");
			PlanInfo info = JsonUtils.fromJson(data.toString(),
					new TypeReference<PlanInfo>() {
					});
			msg.what = 10;
			msg.obj = info;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			msg.what = -10;
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}

}
