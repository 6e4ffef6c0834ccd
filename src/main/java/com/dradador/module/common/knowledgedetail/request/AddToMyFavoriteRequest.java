/*
 * Asks the server to add a page to the user's favorites, sending the account context and the view
 * URL. It then reports the outcome to the caller's handler as a Message whose obj holds a text for
 * display.
 */
package com.dradador.module.common.knowledgedetail.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.platform.request.AbsYxtRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**   
 * 添加到我的收藏
 */
public class AddToMyFavoriteRequest extends AbsYxtRequest
{
	/**
	 * These are the what codes the handler checks to tell success from failure.
	 */
	public static final int ADDTOMYFAVORITE_RESULT = 519;
	public static final int ADDTOMYFAVORITE_FAILED = 529;
	private String viewUrl;

	public AddToMyFavoriteRequest(String url,String viewUrl, Handler handler)
	{
		super(url, handler);
		
		this.viewUrl =  viewUrl;
		
	}
	
	@Override
	public void handleResponse(String response)
	{
		Message msg = new Message();
		String result="";
		try
		{
			JSONObject json = new JSONObject(response);
		    result = json.getString("Result"); 		
		// Only a Result of "0" counts as failure; any other value is reported as
		// ADDTOMYFAVORITE_RESULT with the success text.
		if (result.equals("0"))
		{
			msg.what = ADDTOMYFAVORITE_FAILED;
			msg.obj = "收藏失败";
			handler.sendMessage(msg);
		}
		else
		{
			msg.obj = "收藏成功";
			msg.what = ADDTOMYFAVORITE_RESULT;
			handler.sendMessage(msg);
		}		
		
		}catch (JSONException e)
		{
          if (result.equals("0"))
		{
		msg.what = ADDTOMYFAVORITE_FAILED;
		    msg.obj = "收藏失败";
		handler.sendMessage(msg);
		}
		else 
		e.printStackTrace();
		
		}
	}

	@Override
	public void buildRequest() throws CommonException
	{
		params.put("context", App.getAccountModule().getContext());
		params.put("viewUrl", viewUrl);

	}

}
