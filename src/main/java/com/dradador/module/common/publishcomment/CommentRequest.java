/*
 * Submits a comment, passed in as an already built JSON string, together with the account context,
 * and reports the server's verdict to a handler.
 */
package com.dradador.module.common.publishcomment;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交评论。
 */
public class CommentRequest extends AbsRequest
{
	private String comment;

	
	public CommentRequest(Handler handler, String comment){
		super(URLUtil.URL_PUBLISHCOMMENT, handler);
		this.comment = comment;
	}
	@Override
	protected String BuildRequestData() throws CommonException
	{
		JSONObject request = new JSONObject();
		try
		{
			request.put("context", App.getAccountModule().getContext());
			// The comment goes in as a string value, so the body carries it as nested JSON text
			// rather than as an object.
			request.put("comment", comment);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}


		return request.toString();
	}

	@Override
	protected void onReceiveData(String responseData)
	{
		try
		{
			JSONObject jObject = new JSONObject(responseData);
			
			Message message = handler.obtainMessage();
			String result = jObject.getString("Result");
			// If the reply cannot be parsed or lacks Result or Msg, no message reaches the
			// handler.
			String msg = jObject.getString("Msg");
			
			// Only a Result of "1" counts as success (what 10); anything else becomes what -10,
			// and either way obj carries the server's Msg.
			if (!result.equals("1"))
			{
				message.what = -10;
			}
			else
			{
				message.what = 10;
			}
			
			message.obj = msg;
			handler.sendMessage(message);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}

}
