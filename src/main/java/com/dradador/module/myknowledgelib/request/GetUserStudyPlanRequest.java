/*
 * Loads the user's study plans as Task objects. The request body carries the account context and a
 * search condition that is itself a JSON string, so the server gets it nested and escaped inside
 * the outer object. The reply's Data array is walked item by item through parseData, and the
 * handler receives what 10 with the task list and TotalCount in arg1, or what -10 if any JSON step
 * fails.
 */
package com.dradador.module.myknowledgelib.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;
import com.dradador.module.myknowledgelib.domain.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserStudyPlanRequest extends AbsRequest {
	private int searchType;

	public GetUserStudyPlanRequest(Handler handler, int searchType) {
		super(URLUtil.URL_GETUSERSTUDYPLAN, handler);
		this.searchType = searchType;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
			HashMap<String, Object> search = new HashMap<String, Object>();
			search.put("SearchType", searchType);
			// The count is fixed at 1000, so one call asks for up to that many plans with no
			// paging.
			search.put("SearchCount", 1000);
			obj.put("searchCondition", JsonUtils.toJson(search));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		List<Task> result = new ArrayList<Task>();
		Message msg = new Message();
		int totalCount;
		try {
			JSONObject jsonObject = new JSONObject(responseData);
			totalCount = jsonObject.getInt("TotalCount");
			JSONArray data = jsonObject.getJSONArray("Data");
			for (int i = 0; i < data.length(); i++) {
				Task t = parseData(data, i);
				result.add(t);
			}
		} catch (JSONException e) {
			// One bad item fails the whole reply, and no partial list is sent.
			msg.what = -10;
			handler.sendMessage(msg);
			e.printStackTrace();
			return;
		}

		msg.what = 10;
		msg.obj = result;
		msg.arg1 = totalCount;
		handler.sendMessage(msg);
	}

	/**
	 * Copies fields from the item at index i by key name; each getter throws JSONException when
	 * its key is missing. ParentPlanID and CreateUserID are never set here, so they stay null.
	 */
	private Task parseData(JSONArray data, int i) throws JSONException {
		Task t = new Task();
		JSONObject item = (JSONObject) data.get(i);
		t.ID = item.getString("ID");
		t.Name = item.getString("Name");
		t.CreateDate = item.getString("CreateDate");
		t.CreateUserName = item.getString("CreateUserName");
		t.Progress = (float) item.getDouble("Progress");
		t.PlanExcutorCount = item.getInt("PlanExcutorCount");
		t.StandardStudyScore = item.getInt("StandardStudyScore");
		// Read as a double, so a fractional score like 2.5 is kept.
		t.ActualStudyScore = (float) item.getDouble("ActualStudyScore");
		t.StudyOrderIndex = item.getInt("StudyOrderIndex");
		t.LastStudyTime = item.getString("LastStudyTime");
		t.Description = item.getString("Description");
		t.StandardStudyHours = item.getInt("StandardStudyHours");
		t.PlannedEndDate = item.getString("PlannedEndDate");

		return t;
	}
}
