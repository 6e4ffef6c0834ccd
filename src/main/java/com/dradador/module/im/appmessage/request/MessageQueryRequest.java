/*
 * Requests one page of app messages of a given type, optionally filtered by category, and hands
 * the parsed page back through the caller's handler. buildRequest turns the search condition into
 * form parameters. handleResponse parses the reply, wraps each message so its msgparam is decoded,
 * and posts the result.
 */
package com.dradador.module.im.appmessage.request;

import android.os.Handler;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.im.appmessage.domain.AppMessageSearchCondition;
import com.dradador.module.im.appmessage.domain.AppMessageWrapper;
import com.dradador.module.im.core.domain.AppMessage;
import com.dradador.module.platform.Imweb;
import com.dradador.module.platform.request.AbsImwebRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageQueryRequest extends AbsImwebRequest {

	private AppMessageSearchCondition searchCondition;

	public MessageQueryRequest(Handler handler, AppMessageSearchCondition searchCondition) {
		super("/api1/message/query", handler);
		this.searchCondition = searchCondition;
	}

	@Override
	public void buildRequest() throws CommonException {

		params.put("pageindex", String.valueOf(searchCondition.pageindex));
		params.put("pagesize", String.valueOf(searchCondition.pagesize));
		params.put("msgtype", String.valueOf(searchCondition.msgtype));
		// Category is sent only when it is non-empty and not the literal "全部"; that value gives a
		// query with no category filter.
		if (!TextUtils.isEmpty(searchCondition.category) && !"全部".equals(searchCondition.category)) {
			params.put("category", searchCondition.category);
		}
	}

	@Override
	public void handleResponse(String data) {
		// Read up front so the reply carries the page it answers, as arg2, beside the server's
		// total count from "extra" in arg1.
		int startIndex = searchCondition.pageindex;
		try {
			JSONObject obj = new JSONObject(data);
			int code = obj.getInt("code");
			if (code == Imweb.CODE_SUCCESS) {
				int resultCount = obj.getInt("extra");
				String dataJson = obj.getString("data");
				List<AppMessage> messages = JsonUtils.fromJson(dataJson, new TypeReference<List<AppMessage>>() {
				});
				List<AppMessageWrapper> result = new ArrayList<AppMessageWrapper>();
				for (AppMessage item : messages) {
					AppMessageWrapper wrapper = new AppMessageWrapper(item);
					result.add(wrapper);
				}
				// What 10 carries the wrapped list in obj. Any failure, from the server or from
				// parsing, posts a bare -19 instead.
				handler.obtainMessage(10, resultCount, startIndex, result).sendToTarget();
			} else {
				handler.obtainMessage(-19).sendToTarget();
			}
		} catch (JSONException e) {
			handler.obtainMessage(-19).sendToTarget();
		}
	}
}
