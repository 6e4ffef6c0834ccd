/*
 * Talks to the Yxt service: it builds URLs from a base address, obtains a client ticket, logs a
 * user in and derives an XMPP user name. login calls getTicket, which sends a fresh
 * GetClientTicket request on every call because the ticket is never cached. login then posts the
 * ticket, org ID and login type as a JSON string under "context", together with the credentials.
 * Success here means Result equals 1, unlike Imweb's 0.
 */
package com.dradador.module.platform;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.CommonException;
import com.dradador.common.util.HttpUtils;
import com.dradador.common.util.JsonUtils;
import com.dradador.common.util.StringUtils;
import com.dradador.module.Framework;
import com.dradador.module.Global;
import com.dradador.module.account.domain.Account;
import com.dradador.module.guide.GuideModule;
import com.dradador.module.platform.domain.YxtResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Yxt {
	private static String url;
	public static final int CODE_SUCCESS = 1;

	public static String getYxtURL(String api) {
		if (StringUtils.isEmpty(url)) {
			// The built-in default is used when YXT_SERVICE is not set, and no suffix is appended,
			// so getYxtURL("Login") is the base followed directly by "Login".
			url = Global.getProperty("YXT_SERVICE", "http://service.example/ELMOBILESERVICE.svc/");
		}
		return new StringBuilder(String.valueOf(url)).append(api).toString();
	}
	
	public static String getTicket() throws CommonException {
		return auth();
	}

	/**
	 * 获取 ClientTicket，部分 API 中需要用到此 ClientTicket。
	 * @throws CommonException
	 */
	private static String auth() throws CommonException {
		// 拼接地址
		String url = getYxtURL("GetClientTicket");
		// 请求参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", "YOUR_CLIENT_KEY");
		try {
			// 发送请求
			String res = HttpUtils.postHttpRequestJson(url, params);

			// 解析返回结果
			JSONObject obj = new JSONObject(res);
			int code = obj.getInt("Result");
			// A Result other than 1 is logged and thrown as CommonException(-1).
			if (CODE_SUCCESS != code) {
				String msg = "获取票据失败！";
				Log.e(TAG, msg);
				
				throw new CommonException(-1, msg);
			}

			// A missing Data or Ticket field raises JSONException, which is logged and rewrapped
			// below as CommonException(-1).
			JSONObject data = (JSONObject) obj.get("Data");
			return data.getString("Ticket");

		} catch (JSONException e) {
			Log.e(TAG,e.getMessage());
			throw new CommonException(-1, e.getMessage());
		}
	}
	public static Account login(String userName, String password) throws CommonException{
		  // 拼接地址
        String url = getYxtURL("Login");
        // 请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        
        HashMap<String, String> contextmap = new HashMap<String, String>();
        contextmap.put("ClientKey", getTicket());
        contextmap.put("OrgID", Framework.getModule(GuideModule.class).getOrgID());
        contextmap.put("LoginType", "mobile");
        
        // The context map is serialised to a JSON string and sent as one parameter, so the server
        // gets nested JSON as a string value.
        params.put("context", JsonUtils.toJson(contextmap));
        params.put("userName", userName);
        params.put("password", password);
        String res = HttpUtils.postHttpRequestJson(url, params);
        
        YxtResponse<Account> response = JsonUtils.fromJson(res, new TypeReference<YxtResponse<Account>>(){});
        // A null parse result, a Result other than 1, or a missing Data all end in
        // CommonException(10) with an empty message.
        if(response != null && response.Result == CODE_SUCCESS &&response.Data!=null){
        	return response.Data;
        }else{
        	throw new CommonException(10,"");
        }
	}
	
	private static final String TAG = Yxt.class.getName();
	public static String getXMPPUserName(String username) {
		if(username.lastIndexOf("@")!=-1){
			username = username.replace("@", "_");
		}
		return username + "_" + Framework.getModule(GuideModule.class).getOrgCode();
	}
}
