/*
 * Fetches a page of questions of a given type, ten at a time, and hands them to the handler as
 * LeastAsk objects. The sibling requests map Data wholesale with JsonUtils; here parseData copies
 * each array entry field by field instead. parseData also maps the CreateDateCn key onto the
 * create date and turns AttachmentsView into a string list. A parsed page goes out as what=10 with
 * TotalCount in arg1 and the list in obj. A JSONException sends what=-10.
 */
package com.dradador.module.askbar.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.askbar.bean.LeastAsk;
import com.dradador.module.base.AbsRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLeastAskRequest extends AbsRequest {
	private String searchType;
	private int startIndex;

	public GetLeastAskRequest(String url, Handler handler, String searchType,
			int startIndex) {
		super(url, handler);
		this.searchType = searchType;
		// Converts the item offset to a zero-based page: offset 0 gives 0, and offset 25 gives 2.
		this.startIndex = startIndex / 10;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
			obj.put("type", searchType);
			obj.put("StartIndex", startIndex);
			obj.put("SearchCount", 10);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		List<LeastAsk> infoList = new ArrayList<LeastAsk>();
		int totalCount;
		try {
			JSONObject obj = new JSONObject(responseData);
			// TotalCount is read before the array, so a reply without it fails before any item is
			// parsed.
			totalCount = obj.getInt("TotalCount");
			JSONArray data = obj.getJSONArray("Data");
			// Entries are parsed in order. A JSONException from any one of them discards the whole
			// page rather than skipping that entry.
			for (int i = 0; i < data.length(); i++) {
				JSONObject o = (JSONObject) data.opt(i);
				infoList.add(parseData(o));
			}
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = -10;
			handler.sendMessage(msg);
			e.printStackTrace();
			return;
		}
		Message msg = new Message();
		msg.what = 10;
		msg.arg1 = totalCount;
		msg.obj = infoList;
		handler.sendMessage(msg);
	}

	/**
	 * Each getString or getInt throws JSONException when its key is missing, and that exception
	 * reaches the catch in onReceiveData. ReadCount and ReplyCount are kept as strings, while
	 * AttachedFileCount is read as an int.
	 */
	private LeastAsk parseData(JSONObject o) throws JSONException {
		LeastAsk info = new LeastAsk();
		info.setID(o.getString("ID"));
		info.setCreateUserID(o.getString("CreateUserID"));
		info.setCreateUserName(o.getString("CreateUserName"));
		info.setTitle(o.getString("Title"));
		info.setCreateDate(o.getString("CreateDateCn"));
		info.setAskUserPhotourl(o.getString("AskUserPhotourl"));
		info.setQuestionContents(o.getString("QuestionContents"));
		info.setAttachedFileCount(o.getInt("AttachedFileCount"));
		// AttachmentsView is turned back into JSON text and parsed by JsonUtils as a List of
		// String.
		info.setAttachmentsView(JsonUtils.fromJson(
		o.get("AttachmentsView").toString(),new TypeReference<List<String>>(){}));
		info.setReadCount(o.getString("ReadCount"));
		info.setReplyCount(o.getString("ReplyCount"));
		return info;
	}

}
