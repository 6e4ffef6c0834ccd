/*
 * Sends a note to a message's sender. buildRequest fills the params with the account context, the
 * recipient and the text. handleResponse turns the JSON reply into one Handler message: what is 10
 * when Result equals Yxt.CODE_SUCCESS and -10 otherwise, and obj holds Msg.
 */
package com.dradador.module.msg;

import android.os.Handler;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.platform.Yxt;
import com.dradador.module.platform.request.AbsYxtRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给消息的发送人留言。Result 为 1 时发送 10，否则发送 -10，Msg 放在 obj 中。
 */
public class SendMessageToUserRequest extends AbsYxtRequest {
	private String content;
	private String toUserName;

	/**
	 * @param content 留言内容
	 * @param toUserName 接收留言的用户（消息的发送人）
	 */
	public SendMessageToUserRequest(String content, String toUserName, Handler handler) {
		super("SendMessageToUser", handler);
		this.content = content;
		this.toUserName = toUserName;
	}

	@Override
	public void buildRequest() throws CommonException {
		params.put("context", App.getAccountModule().getContext());
		params.put("toUserName", toUserName);
		params.put("content", content);
	}

	@Override
	public void handleResponse(String res) {
		// The defaults stay -10 and null when the reply is not valid JSON or has no Result, so the
		// handler still gets one message.
		int what = -10;
		String msg = null;
		try {
			JSONObject obj = new JSONObject(res);
			if (obj.getInt("Result") == Yxt.CODE_SUCCESS) {
				what = 10;
			}
			msg = obj.optString("Msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handler.obtainMessage(what, msg).sendToTarget();
	}
}
