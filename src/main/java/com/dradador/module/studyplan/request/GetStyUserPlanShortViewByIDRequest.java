/*
 * Asks the server for the knowledge items of one plan: BuildRequestData sends the plan id with the
 * account context, and onReceiveData turns the reply's Data array into KnowledgeInsidePlan objects
 * and posts them to the caller's handler. Success arrives as what 10 with the list in obj and
 * TotalCount in arg1; a reply that fails JSON parsing arrives as what -10.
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
import com.dradador.module.studyplan.domain.KnowledgeInsidePlan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStyUserPlanShortViewByIDRequest extends AbsRequest{
	private String id;
	
	public GetStyUserPlanShortViewByIDRequest(Handler handler,String pId){
		super(URLUtil.URL_GETSTYUSERPLANSHORTVIEWBYID, handler);
		this.id = pId;
	}
	
	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("planID", id);
			// If a put fails the exception is only printed, and the body is sent with whatever
			// fields were added before it.
			obj.put("context", App.getAccountModule().getContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		List<KnowledgeInsidePlan> list = new ArrayList<KnowledgeInsidePlan>();
	
		Message msg = new Message();
		try {
			JSONObject obj = new JSONObject(responseData);
			int TotalCount = obj.getInt("TotalCount");
			 // A missing TotalCount or Data key throws before the message is filled, so the
			 // handler gets only what -10 with no list.
			 list = JsonUtils.fromJson(obj.getJSONArray("Data").toString(),
					new TypeReference<List<KnowledgeInsidePlan>>() {
					});
			msg.what = 10;
			 msg.obj = list;
			 msg.arg1 = TotalCount;
			 handler.sendMessage(msg);
		} catch (JSONException e) {
			msg.what = -10;
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}
}
