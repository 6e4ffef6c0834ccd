/*
 * Fetches a page of the user's questions, filtered by a type and a catalog id, ten per page. The
 * constructor converts the item offset to a zero-based page. The request body sends type,
 * CataLogId, the page and the page size together with the account context. The Data array is
 * mapped to MyAskBean objects and posted as what=10, with TotalCount in arg1 and the list in obj.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserQuestionNewtypeRequest extends AbsRequest {
	private String type;
	private String CataLogId ;
	private int startIndex;

	public GetUserQuestionNewtypeRequest(int startIndex,String CataLogId,String type, Handler handler) {
		super(URLUtil.SERVER_IP + "GetUserQuestionNewtype", handler);
		this.type = type;
		this.CataLogId = CataLogId;
		// Converts the item offset to a page: offset 20 gives page 2.
		this.startIndex = startIndex / 10;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
			obj.put("type", type);
			obj.put("CataLogId", CataLogId);
			obj.put("StartIndex", startIndex);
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
			// On any parsing exception this still posts what=10, with an empty list and arg1 set
			// to 0. The handler therefore sees a failed reply as an empty page and never receives
			// -10 from this request.
			msg.what=10;
			msg.obj=new ArrayList<MyAskBean>();
			msg.arg1=0;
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
