/*
 * Requests one page of exams. The constructor turns an item offset into a page number, and
 * BuildRequestData sends a JSON body with the account context, type, page size and page index.
 * onReceiveData parses TotalCount and Data into Exam objects and posts message 10 to the handler,
 * with the total in arg1 and the list in obj.
 */
package com.dradador.custom.exam;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.custom.domain.Exam;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetExamRequest extends AbsRequest
{
	private String type;
	private int PageSize;
	private int PageIndex;

	public GetExamRequest(String url, Handler handler, String type, int PageSize, int PageIndex)
	{
		super(url, handler);
		this.type = type;
		// Integer division: an offset of 40 with a page size of 20 gives page 2, and 45 also gives
		// 2. A page size of 0 throws ArithmeticException.
		this.PageIndex = PageIndex / PageSize;
		this.PageSize = PageSize;
	}

	@Override
	protected String BuildRequestData() throws CommonException
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("context", App.getAccountModule().getContext());
			json.put("type", type);
			json.put("PageSize", PageSize);
			json.put("PageIndex", PageIndex);
		}
		catch (JSONException e)
		{
			// A failed put is only printed, and whatever was built so far is still sent.
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	protected void onReceiveData(String responseData)
	{
		int totalCount = 0;
		List<Exam> list = new ArrayList<Exam>();
		Message msg = new Message();
		// Without a handler the response is neither parsed nor reported.
		if (handler != null)
		{
			try
			{
				JSONObject result = new JSONObject(responseData);
				totalCount = result.getInt("TotalCount");
				JSONArray datas = result.getJSONArray("Data");
				list = JsonUtils.fromJson(datas.toString(), new TypeReference<List<Exam>>()
				{

				});
				// A null result becomes an empty list, so the receiver never gets null in obj
				// here.
				if (list == null)
				{
					list = new ArrayList<Exam>();
				}
				msg.what = 10;
				msg.arg1 = totalCount;
				msg.obj = list;
				handler.sendMessage(msg);
			}
			catch (JSONException e)
			{
				// A response that is not the expected JSON still produces message 10 with a total
				// of 0, so the receiver gets a reply either way.
				totalCount = 0;
				msg.what = 10;
				msg.arg1 = totalCount;
				msg.obj = list;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}
}
