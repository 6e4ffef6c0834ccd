/*
 * Fetches comments that match a search condition and hands the parsed list to the caller's
 * handler. BuildRequestData wraps the condition with the account context. onReceiveData reads
 * TotalCount and the Data array, and parseData turns each array entry into a CommentInfo.
 */
package com.dradador.module.common.knowledgedetail.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.publishcomment.domain.CommentInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取评论信息。
 */
public class GetCommmentsRequest extends AbsRequest
{
	String context;
	String searchCondition;

	public GetCommmentsRequest(String url, Handler handler, String searchCondition)
	{
		super(url, handler);
		this.searchCondition = searchCondition;

	}

	/**
	 * 筛选条件的json
	 */
	@Override
	protected String BuildRequestData() throws CommonException
	{
		JSONObject requestJson = new JSONObject();
		try
		{
			requestJson.put("context", App.getAccountModule().getContext());
			requestJson.put("searchCondition", searchCondition);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return requestJson.toString();
	}

	@Override
	protected void onReceiveData(String responseData)
	{
		// The value -1 reaches arg1 when TotalCount is missing or the response is not JSON.
		int totalCount = -1;
		List<CommentInfo> infoList = new ArrayList<CommentInfo>();

		try
		{
			JSONObject jsonObject = new JSONObject(responseData);
			// 获取总数
			totalCount = jsonObject.getInt("TotalCount");
			// 获取列表信息
			JSONArray Data = (JSONArray) jsonObject.get("Data");
			for (int i = 0; i < Data.length(); i++)
			{
				JSONObject jsonObj = (JSONObject) Data.opt(i);
				infoList.add(parseData(jsonObj));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The message is sent even after a parse error, as what 10 with whatever entries were
		// parsed before it, so the receiver may get an empty list and an arg1 of -1.
		Message msg = new Message();
		msg.what = 10;
		msg.obj = infoList;
		msg.arg1 = totalCount;
		handler.sendMessage(msg);
	}

	private CommentInfo parseData(JSONObject o) throws JSONException
	{
		CommentInfo info = new CommentInfo();
		// Errors are caught here, so fields read before the failing one stay set and a partly
		// filled CommentInfo is still added to the list.
		try
		{
			info.UserCName = o.getString("UserCName");
			info.UserPhotoUrl = o.getString("UserPhotoUrl");
			o.getString("CommentContent");
			// 取出CommentContent中的内容
			String commentcontent = o.getString("CommentContent");
			// CommentContent holds a JSON string of its own; for example {"Content":"Good"} yields
			// "Good".
			String content = new JSONObject(commentcontent).getString("Content");
			
			info.Content = content;
			info.CommentTime = o.getString("CommentTime");
			info.CommentScore = o.getInt("CommentScore");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return info;
	}

}
