/*
 * Loads the child catalog categories under a given parent id from the GetKnowledgeCatalog
 * endpoint. The body carries the account context and parentid. The reply's Data array is mapped to
 * Catagory objects and sent to the handler with what=10, TotalCount in arg1 and the list in obj.
 * Any exception while parsing sends a bare what=-10 message instead, including one raised while
 * mapping.
 */
package com.dradador.module.askbar.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.askbar.bean.Catagory;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKnowledgeCatalogRequest extends AbsRequest {
	private String parentid;

	public GetKnowledgeCatalogRequest(String parentid, Handler handler) {
		// The endpoint name is appended to the shared server base, so callers pass only the parent
		// id and the handler.
		super(URLUtil.SERVER_IP + "GetKnowledgeCatalog", handler);
		this.parentid = parentid;
	}

	@Override
	protected String BuildRequestData() throws CommonException {

		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
			obj.put("parentid", parentid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		Message msg = new Message();
		int TotalCount;
		List<Catagory> list;
		try {
			JSONObject object = new JSONObject(responseData);
			JSONArray jsonArray = object.getJSONArray("Data");
			TotalCount = object.getInt("TotalCount");
			list = JsonUtils.fromJson(jsonArray.toString(),new TypeReference<List<Catagory>>() {});
		} catch (Exception e) {
			msg.what = -10;
			handler.sendMessage(msg);
			e.printStackTrace();
			return;
		}
		msg.what = 10;
		msg.arg1 = TotalCount;
		msg.obj = list;
		handler.sendMessage(msg);

	}

}
