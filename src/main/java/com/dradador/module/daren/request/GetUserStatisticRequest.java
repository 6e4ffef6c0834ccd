/*
 * Fetches a ranking list. The body sent is a JSON object holding only the account context. The
 * reply's TotalCount and Data array are parsed into Philosopher objects and posted to the handler
 * as code 10, or as code -10 if any step of the parsing throws.
 */
package com.dradador.module.daren.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.daren.domain.Philosopher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取完整的学习统计信息 请求
 * 
 */
public class GetUserStatisticRequest extends AbsRequest {

    public GetUserStatisticRequest(String url, Handler handler) {
	super(url, handler);
    }

    @Override
    protected String BuildRequestData() throws CommonException {
	JSONObject obj = new JSONObject();
	try {
	    obj.put("context", App.getAccountModule().getContext());
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return obj.toString();
    }

    @Override
    protected void onReceiveData(String responseData) {
	List<Philosopher> list = new ArrayList<Philosopher>();// 返回数据
	Message msg = new Message();
	// With no handler, the response is neither parsed nor reported.
	if (handler != null) {
	    try {

		JSONObject jsonObject = new JSONObject(responseData);
		int TotalCount = jsonObject.getInt("TotalCount");

		JSONArray data = (JSONArray) jsonObject.get("Data");
		// Data is turned back into a string and parsed by Jackson into the list type that the
		// TypeReference captures.
		list = JsonUtils.fromJson(data.toString(), new TypeReference<List<Philosopher>>() {
		});
		msg.what = 10;
		msg.arg1 = TotalCount;
		msg.obj = list;
		handler.sendMessage(msg);
	    } catch (Exception e) {
		// The failure message carries only the code, with no text in obj and no count.
		msg.what = -10;
		handler.sendMessage(msg);
		e.printStackTrace();
	    }
	}
    }
}
