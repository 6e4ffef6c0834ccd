/*
 * Sends the same body as AttentionKnowledgeCatalog to a different method, but parses the reply as
 * a yes/no flag.
 */
package com.dradador.module.findknowledge.request;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询当前用户是否关注了该目录。回复 11 时 obj 为 Boolean；解析失败回复 -11。
 */
public class IsAttentionCatalog extends AttentionKnowledgeCatalog {

	public IsAttentionCatalog(Handler handler, String catalogID) {
		super(handler, catalogID, "IsAttentionCatalog");
	}

	@Override
	protected void onReceiveData(String responseData) {
		Message msg = new Message();
		try {
			JSONObject jsonObject = new JSONObject(responseData);
			// org.json getBoolean accepts a JSON boolean or the strings "true" and "false"; any
			// other value throws.
			msg.obj = Boolean.valueOf(jsonObject.getBoolean("Data"));
			// what is set only after obj is filled, so when parsing fails obj stays null and what
			// becomes -11.
			msg.what = 11;
		} catch (JSONException e) {
			msg.what = -11;
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}
}
