/*
 * Login through a third-party authorisation, sent to a URL chosen by the caller. buildRequest adds
 * the ticket as ClientKey to the caller's JSON context and sends it along with the authorisation
 * info. handleResponse turns the reply into handler messages: what -1 with text on failure, or
 * what 0 with a new Account on success.
 */
package com.dradador.module.account.request;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.dradador.common.CommonException;
import com.dradador.module.account.domain.Account;
import com.dradador.module.platform.Yxt;
import com.dradador.module.platform.request.AbsYxtRequest;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ThirdPlatLoginRequest extends AbsYxtRequest {

	private JSONObject context;
	private String authorizeInfo;

	/**
	 * The context object is kept by reference, and buildRequest writes ClientKey into that same
	 * object.
	 */
	public ThirdPlatLoginRequest(String url, Handler handler, JSONObject context, String authorizeInfo) {

		super(url, handler);
		this.context = context;
		this.authorizeInfo = authorizeInfo;
	}

	@Override
	public void buildRequest() throws CommonException {
		String ticket = Yxt.getTicket();

		// If putting the ticket fails, the error is only printed and the context is still sent
		// without it.
		try {
			context.put("ClientKey", ticket);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("context", context.toString());

		params.put("authorizeInfo", authorizeInfo);
	}

	@Override
	public void handleResponse(String res) {
		JSONObject obj;
		try {
			obj = new JSONObject(res);

			// 通过返回的result值判断登录状态，0:用户名或者密码错误
			if (obj.getInt("Result") == 0) {
				handler.obtainMessage(-1, "用户名或者密码错误").sendToTarget();
			} else {
				JSONObject data = (JSONObject) obj.get("Data");
				
				// getString throws JSONException when a key is missing, so one absent field sends
				// the exception message as a what -1 failure instead of an Account.
				String userID = data.getString("UserID");
				String userName = data.getString("UserName");
				String cnName = data.getString("CnName");
				String orgID = data.getString("OrgID");
				String email = data.getString("Email");
				String signName = data.getString("SignName");
				String photoUrl = data.getString("PhotoUrl");
				String lastLoginTime = data.getString("LastLoginTime");
				String clientKey = data.getString("ClientKey");
				String opAppScope = data.getString("OpAppScope");

				// Built with the ten-argument constructor, so Password, RoleNames and PositionID
				// stay null.
				Account result = new Account(userID, userName, cnName, orgID, email,
						signName,	photoUrl, lastLoginTime, clientKey, opAppScope);
				// Success uses what 0 here, where Login uses 10, so the receiving handler must
				// expect this code.
				handler.obtainMessage(0, result).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.obtainMessage(-1, e.getMessage()).sendToTarget();
		}

	}
}
