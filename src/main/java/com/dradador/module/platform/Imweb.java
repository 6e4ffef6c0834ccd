/*
 * Fetches and caches an openid/openkey pair for the configured service and builds its endpoint
 * URLs. getImwebURL reads the base address from the IMWEB_SERVICE property and appends the API
 * path plus ".json". getOpenid and getOpenkey call auth only while their cached value is empty.
 * auth fills both static fields from one response, and logout clears them so the next getter call
 * authenticates again.
 */
package com.dradador.module.platform;

import com.dradador.common.CommonException;
import com.dradador.common.util.DESUtils;
import com.dradador.common.util.HttpUtils;
import com.dradador.common.util.StringUtils;
import com.dradador.module.App;
import com.dradador.module.Global;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Imweb {
	public static final String URL_SUFFIX = ".json";
	private static String url;
	public static final int CODE_SUCCESS = 0;
	public static final String APPID = "system";
	public static final String APPKEY = "YOUR_APP_KEY";

	public static String getImwebURL(String api) {
		// While the cached base address is empty the property is read again on each call; once a
		// non-empty value is stored it is reused.
		if (StringUtils.isEmpty(url)) {
			url = Global.getProperty("IMWEB_SERVICE");
		}
		return new StringBuilder(String.valueOf(url)).append(api).append(URL_SUFFIX).toString();
	}

	private static String openid, openkey;

	public static String getOpenid() throws CommonException {
		if (StringUtils.isEmpty(openid)) {
			auth();
		}
		return openid;
	}

	public static String getOpenkey() throws CommonException {
		if (StringUtils.isEmpty(openkey)) {
			auth();
		}

		return openkey;
	}

	/**
	 * 获取 openid 和 openkey，账户ID需加密后作为 sig 传入
	 * 
	 * @throws CommonException
	 */
	private static void auth() throws CommonException {
		// 拼接地址
		String url = getImwebURL("/api1/auth");
		// 请求参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appid", APPID);
		params.put("orgid", App.getGuideModule().getOrgCode());
		// The account ID is DES-encrypted with APPKEY and sent as sig, next to the org code from
		// the guide module.
		params.put("sig", DESUtils.desEncrypt(App.getPrefModule().getAccountID(), APPKEY));
		try {
			// 发送请求
			String res = HttpUtils.postHttpRequest(url, params);

			// 解析返回结果
			JSONObject obj = new JSONObject(res);
			int code = obj.getInt("code");
			// Any code other than 0 is thrown as CommonException(-1), and openid and openkey keep
			// their previous values.
			if (CODE_SUCCESS != code) {
				throw new CommonException(-1, "获取票据失败");
			}

			JSONObject data = obj.getJSONObject("data");
			openid = data.getString("openid");
			openkey = data.getString("openkey");

		} catch (JSONException e) {
			// Parse errors, including a missing code, data, openid or openkey field, are rethrown
			// as CommonException(-1) with the parser's message.
			throw new CommonException(-1, e.getMessage());
		}
	}

	public static void logout() {
		openid = null;
		openkey = null;
	}
}
