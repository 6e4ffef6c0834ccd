/*
 * Base for Imweb HTTP calls run by the thread module. start queues the request, and run calls
 * request and hands the body to the subclass's handleResponse. Any CommonException goes to the
 * handler as a message whose what is the exception's error code.
 */
package com.dradador.module.platform.request;

import android.os.Handler;

import com.dradador.common.CommonException;
import com.dradador.common.util.HttpUtils;
import com.dradador.common.util.request.AbsRequest;
import com.dradador.module.platform.Imweb;

public abstract class AbsImwebRequest extends AbsRequest implements Runnable {
	protected Handler handler;

	/**
	 * 构造请求
	 * 
	 * @param api 接口路径
	 * @param handler 结果回调
	 */
	public AbsImwebRequest(String api, Handler handler) {
		super(Imweb.getImwebURL(api));
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			String res = request();
			handleResponse(res);
		} catch (CommonException e) {
			String error = e.getMessage();
			handler.obtainMessage(e.getErrorCode(), error).sendToTarget();
		}
	}

	@Override
	public String request() throws CommonException {
		// With no network, run sends -2; a mobile connection only posts warning message 2 and
		// still sends the request.
		if (!netModule.isAvailable()) {
			throw new CommonException(-2, "Net Error");
		} else if (netModule.isMobileType()) {
			// 正在使用移动网络
			handler.sendEmptyMessage(2);
		}
		buildRequest();
		// 每个接口都带上应用标识和授权得到的 openid、openkey
		params.put("appid", Imweb.APPID);
		params.put("openid", Imweb.getOpenid());
		params.put("openkey", Imweb.getOpenkey());
		return HttpUtils.postHttpRequest(url, params);
	}

	public void start() {
		this.threadModule.addHttpRequest(this);
	}

	public abstract void handleResponse(String res);
}
