/*
 * Holds per-request state for subclasses: the url given to the constructor, a fresh empty params
 * map, and the NetModule and ThreadModule fetched from Framework as each instance is constructed.
 */
package com.dradador.common.util.request;

import com.dradador.common.CommonException;
import com.dradador.common.NetModule;
import com.dradador.common.ThreadModule;
import com.dradador.module.Framework;

import java.util.HashMap;

/**
 * 请求基类：持有地址、参数和网络、线程模块。子类在 buildRequest() 中填写 params，在 request() 中发送。
 */
public abstract class AbsRequest {
	protected String url;
	protected HashMap<String, String> params = new HashMap<String, String>();
	protected NetModule netModule = Framework.getModule(NetModule.class);
	protected ThreadModule threadModule = Framework.getModule(ThreadModule.class);

	public AbsRequest(String url) {
		this.url = url;
	}

	/** 填写请求参数 */
	public abstract void buildRequest() throws CommonException;

	/** 发送请求并返回响应内容 */
	public abstract String request() throws CommonException;
}
