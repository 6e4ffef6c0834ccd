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
 * 查询当前用户是否关注了该目录。回复 11 时 obj 为 Boolean；解析失败回复 -11。
 */
public class IsAttentionCatalog extends AbsRequest {

	public static final String URL_ISATTENTIONCATALOG = URLUtil.SERVER_IP + "IsAttentionCatalog";

	private String catalogID;

	public IsAttentionCatalog(Handler handler, String catalogID) {
		super(URL_ISATTENTIONCATALOG, handler);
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
			JSONObject jsonObject = new JSONObject(responseData);
			msg.obj = Boolean.valueOf(jsonObject.getBoolean("Data"));
			msg.what = 11;
		} catch (JSONException e) {
			msg.what = -11;
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}
}
