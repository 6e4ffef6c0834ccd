/*
 * Fetches the positions assigned to the current account. BuildRequestData sends only the account
 * context. onReceiveData turns the reply into a list of Position objects and posts it to the
 * handler with code 10 and the total count in arg1. When parsing fails it posts code -10 with no
 * payload.
 */
package com.dradador.module.studymap.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;
import com.dradador.module.studymap.domain.Position;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyPositionsRequest extends AbsRequest {

	public GetMyPositionsRequest(Handler handler) {
		super(URLUtil.URL_GETMYPOSITIONS, handler);
	}

	@Override
	protected String BuildRequestData() throws CommonException {

		JSONObject jsonObject = new JSONObject();
		// A JSONException is only printed, so the request still goes out with whatever was already
		// put.
		try {
			jsonObject.put("context", App.getAccountModule().getContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		int totalCount;
		Message msg = new Message();

		List<Position> list = new ArrayList<Position>();
		try {
			JSONObject object = new JSONObject(responseData);
			// TotalCount is read before Data, and a reply missing either key fails as a whole.
			totalCount = object.getInt("TotalCount");
			JSONArray data = object.getJSONArray("Data");
			for (int i = 0; i < data.length(); ++i) {
				Position p = parseData(data, i);
				list.add(p);
			}
		} catch (Exception e) {
			msg.what = -10;
			handler.sendMessage(msg);
			e.printStackTrace();
			return;
		}
		msg.arg1 = totalCount;
		msg.obj = list;
		msg.what = 10;
		handler.sendMessage(msg);

	}

	private Position parseData(JSONArray data, int i) throws JSONException {
		Position post = new Position();
		JSONObject item = (JSONObject) data.get(i);
		post.FinishedKnowledgeCount = item.getInt("FinishedKnowledgeCount");
		post.KnowledgeCount = item.getInt("KnowledgeCount");
		post.Name = item.getString("Name");
		post.ID = item.getString("ID");
		// StudySchedule is read as a double and narrowed to float.
		post.StudySchedule = (float) item.getDouble("StudySchedule");
		return post;
	}

}
