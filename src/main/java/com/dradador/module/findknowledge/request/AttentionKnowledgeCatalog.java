/*
 * Sends a catalog request whose body holds the account context and the catalog ID, and reports the
 * outcome to the handler as 13 or -13. The package-private constructor lets subclasses in this
 * package add their own method name to SERVER_IP while reusing the same body.
 */
package com.dradador.module.findknowledge.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注知识目录。Result 为 1 时回复 13，否则或回复无法解析时回复 -13。
 * 取消关注和查询是否关注发送同样的请求，只是方法名不同。
 */
public class AttentionKnowledgeCatalog extends AbsRequest {

	private String catalogID;

	public AttentionKnowledgeCatalog(Handler handler, String catalogID) {
		this(handler, catalogID, "AttentionKnowledgeCatalog");
	}

	AttentionKnowledgeCatalog(Handler handler, String catalogID, String method) {
		// The request URL is SERVER_IP followed by the method name, for example SERVER_IP +
		// "AttentionKnowledgeCatalog".
		super(URLUtil.SERVER_IP + method, handler);
		this.catalogID = catalogID;
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
			obj.put("catalogID", catalogID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		Message msg = new Message();
		try {
			// Result 为 0 的失败回复已由 AbsRequest 以 -10 报出，到这里的是成功回复
			JSONObject jsonObject = new JSONObject(responseData);
			// A Result of 1 gives 13; any other number, such as 2, gives -13.
			msg.what = jsonObject.getInt("Result") == 1 ? 13 : -13;
		} catch (JSONException e) {
			msg.what = -13;
			e.printStackTrace();
		}
		// A message is sent on every path, so the handler always gets an answer to this request.
		handler.sendMessage(msg);
	}
}
