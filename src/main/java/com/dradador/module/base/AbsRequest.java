/*
 * Runs one JSON POST and reports its outcome to a Handler as Message codes. start passes the
 * object to ThreadModule; run checks the network, posts what=2 on a mobile link, sends the body
 * built by the subclass and, only if the call did not throw, lets onResponse either report a
 * refusal as -10 or pass the raw body to onReceiveData.
 */
package com.dradador.module.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dradador.common.CommonException;
import com.dradador.common.ThreadModule;
import com.dradador.module.App;
import com.dradador.module.Framework;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 单个请求的抽象类
 * 
 */
public abstract class AbsRequest implements Runnable
{
	/**
	 * Both timeouts are in milliseconds, so each limit is 10 seconds.
	 */
	private final int TIMEOUT_CONNECTION = 10 * 1000;
	private final int TIMEOUT_SOCKET = 10 * 1000;

	protected String url;
	protected Handler handler;
	/**
	 * Starts true; sendHttpRequest clears it when the request throws, and run reads it afterwards
	 * to decide whether onResponse is called.
	 */
	boolean requestSucceeded = true;

	public AbsRequest(String url, Handler handler)
	{
		this.url = url;
		this.handler = handler;
	}

	/** 构建请求数据字符串 */
	protected abstract String BuildRequestData() throws CommonException;

	/** 接收到返回的数据 */
	protected abstract void onReceiveData(String responseData);

	/**
	 * Returns the raw response body, or null on any failure. On failure it also posts -18 to the
	 * handler and clears the requestSucceeded flag.
	 */
	private String sendHttpRequest()
	{
		String responseJson = null;
		try
		{
			HttpParams params = new BasicHttpParams();
			// 设置连接超时和Socket超时
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);
			HttpClient httpclient = new DefaultHttpClient(params);
			// 发送post请求
			HttpPost httpRequest = new HttpPost(url);
			// A CommonException from the subclass lands in the catch below, so it is reported as
			// -18 just like a network error.
			String requestJsonStr = BuildRequestData();
			StringEntity entity = new StringEntity(requestJsonStr, HTTP.UTF_8);
			entity.setContentType("application/json;charset=UTF-8");
			httpRequest.setEntity(entity);
			httpRequest.setHeader("accept", "application/json");
			httpRequest.setHeader("Content-Type", "application/json;charset=UTF-8");
			HttpResponse receivedResponse = httpclient.execute(httpRequest);
			responseJson = EntityUtils.toString(receivedResponse.getEntity(), "UTF-8");
			httpclient.getConnectionManager().shutdown();
		}
		catch (Exception e)
		{
			requestSucceeded = false;
			Message message = handler.obtainMessage(-18);
			message.sendToTarget();
			e.printStackTrace();
		}
		return responseJson;
	}

	public void start()
	{
		Framework.getModule(ThreadModule.class).addHttpRequest(this);
	}

	/**
	 * Sends what=-18 with no obj, the same code a failed request posts, so a receiver cannot tell
	 * the two apart by what alone.
	 */
	private void noNetwork()
	{
		Message msg = handler.obtainMessage();
		msg.what = -18;
		handler.sendMessage(msg);
	}

	private void onResponse(String responseData)
	{
		Message msg = new Message();
		String message = "";
		try
		{
			JSONObject o = new JSONObject(responseData);
			message = o.getString("Msg");
			// A Result of "0" marks a refusal: a Msg containing the fixed marker text checked here
			// raises the app-wide data-exception broadcast and nothing goes to the handler, while
			// any other Msg goes to the handler as what=-10. Any other Result falls through to
			// onReceiveData.
			if (o.getString("Result").equals("0"))
			{
				if (!TextUtils.isEmpty(message) && message.contains("非法请求"))
				{
					App.instance.sendBroadcast(new Intent("com.dradador.dataexception"));
					return;
				}
				msg.obj = message;
				msg.what = -10;
				handler.sendMessage(msg);
				return;
			}
		}
		catch (Exception e)
		{
			// Reached when the body is not JSON or lacks a key; for example {"Msg":"x"} with no
			// Result sends -10 with "x", while a reply without Msg also triggers the broadcast and
			// sends -10 with no obj.
			e.printStackTrace();
			if (TextUtils.isEmpty(message))
			{
				App.instance.sendBroadcast(new Intent("com.dradador.dataexception"));
			}
			else
			{
				msg.obj = message;
			}
			msg.what = -10;
			handler.sendMessage(msg);
			return;
		}
		onReceiveData(responseData);
	}

	@Override
	public void run()
	{
		if (!App.getNetModule().isAvailable())
		{
			noNetwork();
		}
		else
		{
			if (App.getNetModule().isMobileType())
			{
				// Sent before the request starts, so a handler hears about the mobile connection
				// while the call is still in flight.
				handler.sendEmptyMessage(2);
			}
			String responseJson = sendHttpRequest();
			if (requestSucceeded)
			{
				onResponse(responseJson);
			}
		}
	}
}
