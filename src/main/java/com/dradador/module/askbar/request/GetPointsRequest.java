/*
 * Reads the current account's point balance from the GetPoints endpoint. It reports through its
 * own constants rather than the -10/10 codes its sibling requests use. GETPOINTS_SUCCESS (0)
 * carries the balance in arg1. GETPOINTS_FAILED (1) is sent when Data is missing or is not an
 * integer.
 */
package com.dradador.module.askbar.request;

import android.os.Handler;
import android.os.Message;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPointsRequest extends AbsRequest {
	/**
	 * Handlers must compare msg.what against these constants; success is 0 here, not 10.
	 */
	public static final int GETPOINTS_FAILED = 1;
	public static final int GETPOINTS_SUCCESS = 0;

	public GetPointsRequest(Handler handler) {
		super(URLUtil.SERVER_IP + "GetPoints", handler);
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		Message msg = new Message();
		int point;
		try {
			JSONObject object = new JSONObject(responseData);
			point = object.getInt("Data");

		} catch (JSONException e) {
			msg.what = GETPOINTS_FAILED;
			handler.sendMessage(msg);
			e.printStackTrace();
			return;
		}

		msg.what = GETPOINTS_SUCCESS;
		// The balance travels as a primitive in arg1, and obj is left unset.
		msg.arg1 = point;
		handler.sendMessage(msg);
	}

}
