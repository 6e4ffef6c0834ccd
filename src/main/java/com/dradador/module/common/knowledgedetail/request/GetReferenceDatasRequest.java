/*
 * Fetches the reference materials attached to a course and passes them to a handler. Only the
 * account context and the course ID are sent. The Data array of the reply is mapped to a list of
 * ReferenceDataInfo.
 */
package com.dradador.module.common.knowledgedetail.request;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;
import com.dradador.module.common.knowledgedetail.domain.ReferenceDataInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取参考资料列表RequestHandler 
 */
public class GetReferenceDatasRequest extends AbsRequest
{

	/**
	 * This is the what value for a successful load; failures use -10 instead.
	 */
	public static final int GETREFERENCEDATASSUCCESS = 54452;
	private String courseID;

	public GetReferenceDatasRequest(String courseID,Handler handler)
	{
		super(URLUtil.URL_GETRECORDINGREFERENCEDATAS,handler);
		this.courseID = courseID;
	}


	@Override
	protected String BuildRequestData() throws CommonException
	{

	
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("context", App.getAccountModule().getContext());
			obj.put("courseID", courseID);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData)
	{
		List<ReferenceDataInfo> result = new ArrayList<ReferenceDataInfo>();
		Message msg = new Message();
		// Nothing is parsed when no handler was given.
		if (handler == null){
			return;
		}
		
		try
		{
			JSONObject jsonObject = new JSONObject(responseData);
			// The cast throws if Data is not an array; like any other parse error, it is caught
			// below and reported as -10 without an obj.
			JSONArray data = (JSONArray)jsonObject.get("Data");
			
			result = JsonUtils.fromJson(data.toString(), new TypeReference<List<ReferenceDataInfo>>()
			{
			});
		}
		catch (Exception e)
		{
			msg.what = -10;
			handler.sendMessage(msg);
			e.printStackTrace();
			return;
		}
		
		msg.what =GETREFERENCEDATASSUCCESS;
		msg.obj = result;
		handler.sendMessage(msg);
	}

}
