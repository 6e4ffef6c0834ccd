/*
 * Posts the message type, with isread set to "0", to the mark endpoint and reports the outcome to
 * the caller's handler as a bare message code. It sends 13 on success, -13 on any other server
 * code, and -19 when the reply is not parseable JSON.
 */
package com.dradador.module.im.appmessage.request;

import android.os.Handler;

import com.dradador.common.CommonException;
import com.dradador.module.platform.Imweb;
import com.dradador.module.platform.request.AbsImwebRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageMarkRequest extends AbsImwebRequest {
	private int msgtype;

	public MessageMarkRequest(Handler handler, int msgtype) {
		super("/api1/message/mark", handler);
		this.msgtype = msgtype;
	}

	@Override
	public void buildRequest() throws CommonException {
		params.put("isread", "0");
		params.put("msgtype", String.valueOf(msgtype));
	}

	@Override
	public void handleResponse(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			int code = obj.getInt("code");
			if (code == Imweb.CODE_SUCCESS) {
				handler.obtainMessage(13).sendToTarget();
			} else {
				handler.obtainMessage(-13).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.obtainMessage(-19).sendToTarget();
		}
	}

}
