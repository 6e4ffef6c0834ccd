/*
 * Requests a page of questions from the GetNeedMeAskQuestionsView endpoint, ten per page, sending
 * only the account context and the page fields. The reply's Data array is mapped to MyAskBean
 * objects through JsonUtils. The result is posted as what=10 with TotalCount in arg1 and the list
 * in obj. Any exception during parsing posts what=-10 with no payload.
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
import org.json.JSONObject;

public class GetNeedMeAskQuestionsViewRequest extends AbsRequest {
	private int startIndex;

	public GetNeedMeAskQuestionsViewRequest(int startIndex, Handler handler) {
		super(URLUtil.SERVER_IP + "GetNeedMeAskQuestionsView", handler);
		// Converts the item offset to a zero-based page: offset 30 gives page 3, and offset 9
		// gives page 0.
		this.startIndex = startIndex / 10;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
			obj.put("StartIndex", startIndex);
			// The page size of 10 matches the divisor in the constructor.
			obj.put("SearchCount", 10);
		} catch (Exception e) {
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
			JSONArray jsonArray = object.getJSONArray("Data");
			TotalCount = object.getInt("TotalCount");
			list = JsonUtils.fromJson(jsonArray.toString(),
					new TypeReference<List<MyAskBean>>() {
					});
		} catch (Exception e) {
			msg.what = -10;
			handler.sendMessage(msg);
			e.printStackTrace();
			// Returning here keeps the success message below from being sent after a failure.
			return;
		}
		msg.what = 10;
		msg.arg1 = TotalCount;
		msg.obj = list;
		handler.sendMessage(msg);
	}

}
