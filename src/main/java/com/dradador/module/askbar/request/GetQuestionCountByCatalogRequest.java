/*
 * Fetches per-status question counts for one catalog. Each Data entry has a Status and a Count,
 * and they are gathered into a map from status to count. The map is posted as what=10 in obj, with
 * arg1 left unset. An empty Data array still yields what=10 with an empty map. Any exception while
 * reading the array posts what=-10 and returns.
 */
package com.dradador.module.askbar.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetQuestionCountByCatalogRequest extends AbsRequest {
	private String CataLogId;

	public GetQuestionCountByCatalogRequest(String id, Handler handler) {
		super(URLUtil.SERVER_IP + "GetQuestionCountByCatalog", handler);
		this.CataLogId = id;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject params = new JSONObject();
		try {
			params.put("context", App.getAccountModule().getContext());
			params.put("CataLogId", CataLogId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}


	@Override
	protected void onReceiveData(String responseData) {
		// Uses a HashMap, so the order of the entries is not kept. A repeated Status overwrites
		// the earlier count: entries open/3 then open/5 leave open mapped to 5.
		Map<String, Integer> values = new HashMap<String, Integer>();
		
		JSONObject object;
		try {
			object = new JSONObject(responseData);
			JSONArray arr = object.getJSONArray("Data");
			for (int i = 0; i < arr.length(); i++) {
				// If an entry lacks Count or Status, or Count is not numeric, an exception is
				// thrown and the whole result is discarded.
				JSONObject item = arr.getJSONObject(i);
				int Count=item.getInt("Count");
				String  Status=item.getString("Status");
				values.put(Status, Count);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = -10;
			handler.sendMessage(msg);
			return;
		}

		Message msg = new Message();
		msg.what = 10;
		msg.obj =  values;
		handler.sendMessage(msg);
	}

}
