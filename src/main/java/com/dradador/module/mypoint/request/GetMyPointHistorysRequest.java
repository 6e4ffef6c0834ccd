/*
 * Fetches the user's credit history: the body holds the caller's search condition and the account
 * context, and the reply's Data array is turned into MyPoint objects by JsonUtils. The result is
 * posted to the handler as what 10 with the list in obj and TotalCount in arg1, or what -10 on
 * failure.
 */
package com.dradador.module.mypoint.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;
import com.dradador.module.mypoint.domain.MyPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyPointHistorysRequest extends AbsRequest {

	private String searchCondition;

	public GetMyPointHistorysRequest(String searchCondition, Handler handler) {
		super(URLUtil.URL_GETMYLEARNINGHISTORYS, handler);
		this.searchCondition = searchCondition;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("searchCondition", searchCondition);
			obj.put("context", App.getAccountModule().getContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		List<MyPoint> list = new ArrayList<MyPoint>();
		Message msg = new Message();
		// Without a handler the reply is not parsed at all, since nothing could receive it.
		if (handler != null) {

			int TotalCount;
			try {
				JSONObject jsonObject = new JSONObject(responseData);
				TotalCount = jsonObject.getInt("TotalCount");
				JSONArray data = (JSONArray) jsonObject.get("Data");
				list = JsonUtils.fromJson(data.toString(), new TypeReference<List<MyPoint>>() {
				});
			} catch (Exception e) {
				msg.what = -10;
				handler.sendMessage(msg);
				e.printStackTrace();
				return;
			}
			msg.what = 10;
			msg.arg1 = TotalCount;
			// The receiver always gets a non-null list, even if mapping yields null.
			if (list == null) {
				list = new ArrayList<MyPoint>();
			}
			msg.obj = list;
			handler.sendMessage(msg);
		}
	}
}
