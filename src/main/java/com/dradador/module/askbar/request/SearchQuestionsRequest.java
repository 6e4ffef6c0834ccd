/*
 * Sends a paged question search and turns the server's JSON reply into a list of MyAskBean items
 * for the caller's Handler. The constructor turns an item offset into a page number, and each
 * request asks for ten items. A parsed reply posts what=10 with the total count in arg1 and the
 * list in obj. Any parse failure posts what=-10 with no obj.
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

/**
 * 搜索问题
 */
public class SearchQuestionsRequest extends AbsRequest {

	private int type = 0;
	private int startIndex = 1;

	public static final int TYPE_ASK = 0;
	public static final int TYPE_ANSWER = 1;

	public SearchQuestionsRequest(int startIndex, int type, Handler handler) {
		super(URLUtil.SERVER_IP + "SearchQuestions", handler);
		this.type = type;
		// Integer division turns the offset that AbsFragment passes (pageSize * pageIndex) into a
		// page number: 10 becomes 1, 20 becomes 2, and 15 also becomes 1.
		this.startIndex = startIndex / 10;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();

		try {
			obj.put("context", App.getAccountModule().getContext());
			obj.put("type", type);
			obj.put("StartIndex", startIndex);
			// The page size is fixed at 10, matching the divisor used in the constructor.
			obj.put("SearchCount", 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String data) {
		Message msg = new Message();

		int TotalCount = 0;
		List<MyAskBean> list = null;
		try {

			JSONObject obj = new JSONObject(data);
			JSONArray array = obj.getJSONArray("Data");
			// TotalCount is read after Data, so a reply without a Data array never reaches this
			// line.
			TotalCount = obj.getInt("TotalCount");
			list = JsonUtils.fromJson(array.toString(),
					new TypeReference<List<MyAskBean>>() {
					});

		} catch (Exception e) {
			// This failure message has no obj, so AbsFragment's handler falls back to its generic
			// network error toast.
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
