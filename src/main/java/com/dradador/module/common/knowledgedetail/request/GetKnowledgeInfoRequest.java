/*
 * Loads the details of one knowledge item by its ID and view URL and posts the result to a
 * handler. The request body also carries the account context. The response's Data object is mapped
 * onto KnowledgeInfo through JsonUtils with a Jackson TypeReference.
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
import com.dradador.module.common.knowledgedetail.domain.KnowledgeInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**   
 * 获取知识点详情
 */
public class GetKnowledgeInfoRequest extends AbsRequest
{
	/**
	 * CommentFragment switches on this value to store the loaded item.
	 */
	public static final int GETKNOWLEDGEINFO_SUCCESS = 15;
	private String id;

	private String viewUrl;

	public GetKnowledgeInfoRequest(String id, String viewUrl, Handler handler)
	{
		super(URLUtil.URL_GETKNOWLEDGEINFO,handler);
		this.id = id;
		this.viewUrl = viewUrl;
	}

	@Override
	protected String BuildRequestData() throws CommonException
	{
		

		JSONObject obj = new JSONObject();
		try
		{
			obj.put("context", App.getAccountModule().getContext());
			obj.put("knowledgeID", id);
			obj.put("viewUrl", viewUrl);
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
		KnowledgeInfo result = new KnowledgeInfo();
		
		Message msg = new Message();
		// With no handler, nothing is parsed or reported.
		if (handler == null){
			return;
		}
		try
		{
			JSONObject jsonObject = new JSONObject(responseData);
			
			JSONObject data = jsonObject.getJSONObject("Data");
			
			result = JsonUtils.fromJson(data.toString(), new TypeReference<KnowledgeInfo>()
			{
			});
		}
		catch (Exception e)
		{
			// A failure is sent as what -10 with no obj. Success, below, is
			// GETKNOWLEDGEINFO_SUCCESS with the KnowledgeInfo in obj.
			msg.what = -10;
			handler.sendMessage(msg);
			e.printStackTrace();
			return;
		}
		
		msg.what = GETKNOWLEDGEINFO_SUCCESS;
		msg.obj = result;
		handler.sendMessage(msg);
	}


}
