/*
 * Fetches the detail of one question by its id and posts it to the handler. The reply's Data must
 * be a single JSON object, which JsonUtils maps to an AskDetailBean. Success is what=10 with the
 * bean in obj. Any exception while parsing or mapping sends what=-10.
 */
package com.dradador.module.askbar.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.askbar.bean.AskDetailBean;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import org.json.JSONObject;

public class GetQuestionByIdRequest extends AbsRequest {
	private String QuestionID;

	public GetQuestionByIdRequest(String QuestionID, Handler handler) {
		super(URLUtil.SERVER_IP + "GetQuestionById", handler);
		this.QuestionID = QuestionID;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
			obj.put("QuestionID", QuestionID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		Message msg = new Message();
		// No total is read from this reply, so arg1 carries 0 on success.
		int TotalCount = 0;
		AskDetailBean detail;
		try {
			JSONObject object = new JSONObject(responseData);
			// getJSONObject throws when Data is not an object, and that exception lands in the -10
			// path.
			JSONObject dataObj = object.getJSONObject("Data");
			detail = JsonUtils.fromJson(dataObj.toString(), AskDetailBean.class);
		} catch (Exception e) {
			msg.what = -10;
			handler.sendMessage(msg);
			e.printStackTrace();
			return;
		}
		msg.what = 10;
		msg.arg1 = TotalCount;
		msg.obj = detail;
		handler.sendMessage(msg);
	}

}
