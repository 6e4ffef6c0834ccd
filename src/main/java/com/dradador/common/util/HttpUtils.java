/*
 * Sends HTTP requests with the Apache client: JSON or form-encoded POSTs, a multipart upload of
 * one file, and a HEAD check of an address. Each public call builds a request and hands it to
 * execute(). execute() creates a fresh client with a 10 s connect timeout and a per-call read
 * timeout, reads the whole body as UTF-8, treats any status other than 200 as an error, and shuts
 * the client down afterwards. Network, status and bad-address failures all become CommonException
 * with code -18; only a failure reading the upload file uses -1.
 */
package com.dradador.common.util;

import android.util.Log;

import com.dradador.common.CommonException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP 工具：JSON/表单 POST、文件上传、地址检测。网络或服务器错误抛出 CommonException(-18)。
 */
public class HttpUtils {
	private static final String TAG = HttpUtils.class.getSimpleName();
	/** 网络或服务器错误 */
	public static final int ERROR_NET = -18;
	private static final int TIMEOUT_CONNECTION = 10 * 1000;
	private static final int TIMEOUT_SOCKET = 10 * 1000;
	/**
	 * Read timeout used only for uploads, six times the normal one.
	 */
	private static final int TIMEOUT_UPLOAD = 60 * 1000;

	private static HttpClient createClient(int soTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		// A new client is made per request, so no connections are shared between calls.
		return new DefaultHttpClient(params);
	}

	/** 执行请求，返回响应内容（UTF-8）；非200响应或网络异常抛出 CommonException */
	private static String execute(HttpUriRequest request, int soTimeout) throws CommonException {
		HttpClient client = createClient(soTimeout);
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// The body is read before the status check; for a non-200 response it is read and then
			// discarded.
			String body = entity == null ? "" : EntityUtils.toString(entity, HTTP.UTF_8);
			if (status != HttpStatus.SC_OK) {
				Log.e(TAG, request.getURI() + " 返回 " + status);
				throw new CommonException(ERROR_NET, "服务器异常(" + status + ")");
			}
			return body;
		} catch (IOException e) {
			Log.e(TAG, request.getURI() + " 请求失败: " + e);
			// Timeouts and connection failures are IOExceptions and end here with a generic
			// message.
			throw new CommonException(ERROR_NET, "网络异常，请稍后重试");
		} catch (RuntimeException e) {
			// 地址不合法等
			Log.e(TAG, request.getURI() + " 请求失败: " + e);
			throw new CommonException(ERROR_NET, "网络异常，请稍后重试");
		} finally {
			// Runs on every path, so the client's connections are released even when an exception
			// is thrown.
			client.getConnectionManager().shutdown();
		}
	}

	private static HttpPost newPost(String url) throws CommonException {
		try {
			// HttpPost throws IllegalArgumentException for a malformed URL; it is turned here into
			// the network error code.
			return new HttpPost(url);
		} catch (IllegalArgumentException e) {
			throw new CommonException(ERROR_NET, "地址错误: " + url);
		}
	}

	/** 以 JSON 对象（各值均为字符串）POST 参数 */
	public static String postHttpRequestJson(String url, HashMap<String, String> params) throws CommonException {
		HttpPost post = newPost(url);
		try {
			// The unsupported-encoding exception StringEntity can throw is a kind of IOException,
			// which is why this catch is needed.
			StringEntity entity = new StringEntity(JsonUtils.toJson(params), HTTP.UTF_8);
			entity.setContentType("application/json;charset=UTF-8");
			post.setEntity(entity);
		} catch (IOException e) {
			throw new CommonException(ERROR_NET, e.getMessage());
		}
		post.setHeader("accept", "application/json");
		post.setHeader("Content-Type", "application/json;charset=UTF-8");
		return execute(post, TIMEOUT_SOCKET);
	}

	/** 以表单（application/x-www-form-urlencoded）POST 参数 */
	public static String postHttpRequest(String url, HashMap<String, String> params) throws CommonException {
		HttpPost post = newPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// A null params map throws NullPointerException here, before any request is sent.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		} catch (IOException e) {
			throw new CommonException(ERROR_NET, e.getMessage());
		}
		return execute(post, TIMEOUT_SOCKET);
	}

	/** 以 multipart/form-data 上传文件（字段名 file），返回响应内容 */
	public static String postFileRequest(String url, File file) throws CommonException {
		HttpPost post = newPost(url);
		// The boundary includes the current time so it differs between calls, and it must not
		// appear inside the file bytes.
		String boundary = "----ElearningBoundary" + System.currentTimeMillis();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			// The whole multipart body is built in memory: opening boundary and part headers, the
			// raw file bytes, then the closing boundary.
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(HTTP.UTF_8));
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The CRLF ends the file part, and the trailing two dashes mark the final boundary.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(HTTP.UTF_8));
		} catch (IOException e) {
			// File read errors use code -1, unlike the network errors raised in execute().
			throw new CommonException(-1, "读取文件失败: " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, "关闭文件失败: " + e);
				}
			}
		}
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		post.setEntity(entity);
		return execute(post, TIMEOUT_UPLOAD);
	}

	/** 上传文件，返回服务器给出的文件地址 */
	public static String uploadFile(String url, File file) throws CommonException {
		// Trimmed so whitespace or a trailing newline around the response does not end up in the
		// returned address.
		return postFileRequest(url, file).trim();
	}

	/** 地址是否可访问（HEAD 返回200） */
	public static boolean isUrlAvalible(String url) {
		try {
			// Any failure or non-200 status gives false; the response body is ignored.
			execute(new HttpHead(url), TIMEOUT_SOCKET);
			return true;
		} catch (CommonException e) {
			return false;
		} catch (IllegalArgumentException e) {
			// The HttpHead constructor runs outside execute's try and throws
			// IllegalArgumentException for a malformed address, so it is caught here.
			return false;
		}
	}
}
