/*
 * Fetches the current user's profile. The request body is a JSON object holding the account
 * module's context, and the reply's "Data" object is bound to UserProfile through JsonUtils.
 */
package com.dradador.module.account.request;

import android.os.Handler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.JsonUtils;
import com.dradador.module.App;
import com.dradador.module.account.domain.UserProfile;
import com.dradador.module.base.AbsRequest;
import com.dradador.module.common.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前用户资料，成功后保存到UserProfile并发送11，失败发送-11
 */
public class GetUserProfile extends AbsRequest {

	public GetUserProfile(Handler handler) {
		super(URLUtil.URL_GETUSERPROFILE, handler);
	}

	@Override
	protected String BuildRequestData() throws CommonException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("context", App.getAccountModule().getContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onReceiveData(String responseData) {
		UserProfile profile = null;
		try {
			// org.json extracts "Data" and Jackson binds it. A missing or non-object Data throws
			// JSONException and leaves profile null, which sends -11.
			JSONObject data = new JSONObject(responseData).getJSONObject("Data");
			profile = JsonUtils.fromJson(data.toString(), new TypeReference<UserProfile>() {
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (profile != null) {
			// The profile is stored before 11 is sent, so the handler can read it at once.
			UserProfile.set(profile);
			handler.obtainMessage(11).sendToTarget();
		} else {
			handler.obtainMessage(-11).sendToTarget();
		}
	}
}
