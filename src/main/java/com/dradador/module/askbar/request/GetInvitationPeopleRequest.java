/*
 * Fetches one page of people matching a search text, ten per page, and posts them to the handler.
 * The constructor turns the caller's item offset into a page number, and BuildRequestData sends
 * that page with the search text and the account context. onReceiveData maps the Data array to
 * PersionBean objects through JsonUtils. It sends what=10 with TotalCount in arg1 and the list in
 * obj, or what=-10 when the reply cannot be parsed as JSON.
 */
package com.dradador.module.askbar.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.askbar.bean.PersionBean;
import com.dradador.module.base.AbsRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInvitationPeopleRequest extends AbsRequest{
	private int startIndex;
	private String searchCondition;
	
	public GetInvitationPeopleRequest(String url, Handler handler,
			String searchCondition, int startIndex) {
		super(url, handler);
		this.searchCondition=searchCondition;
		// Converts the item offset to a one-based page number: offset 0 gives page 1, and offset
		// 25 gives 25/10+1 = 3.
		this.startIndex=startIndex/10+1;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
			obj.put("searchCondition", searchCondition);
			obj.put("StartIndex", startIndex);
			// The page size is fixed at 10, matching the divisor used in the constructor.
			obj.put("SearchCount", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}


	@Override
	protected void onReceiveData(String responseData) {
		Message msg = new Message();
		int TotalCount=0;
		List<PersionBean> list=new ArrayList<PersionBean>();
		try {
			JSONObject object = new JSONObject(responseData);
			JSONArray jsonArray = object.getJSONArray("Data");
			TotalCount = object.getInt("TotalCount");
			list=JsonUtils.fromJson(jsonArray.toString(), new TypeReference<List<PersionBean>>(){
				
			});

			
		} catch (JSONException e) {
			msg.what=-10;
			handler.sendMessage(msg);
			e.printStackTrace();
			// Returning here stops the success message below from following the failure message.
			return;
		}
		
		msg.what=10;
		msg.arg1=TotalCount;
		msg.obj=list;
		handler.sendMessage(msg);
	}
	
	
	
	
}
