/*
 * Wraps one shared Jackson ObjectMapper to turn JSON text or streams into objects and objects into
 * JSON text. Every method catches any exception, logs it under the class name and returns null, so
 * callers must treat null as "no result" rather than expect an exception.
 */
package com.dradador.common.util;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

/**
 * Jackson 封装。解析失败时记录日志并返回 null，序列化失败时返回 null。
 */
public class JsonUtils {
	private static final String TAG = JsonUtils.class.getSimpleName();

	/**
	 * Unknown properties are ignored, so extra fields in server JSON do not make parsing fail. The
	 * mapper is configured once here and only read afterwards.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static <T> T fromJson(String json, TypeReference<T> type) {
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		try {
			return mapper.readValue(json, type);
		} catch (Exception e) {
			Log.e(TAG, "json解析失败: " + e);
			return null;
		}
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		try {
			return mapper.readValue(json, cls);
		} catch (Exception e) {
			Log.e(TAG, "json解析失败: " + e);
			return null;
		}
	}

	public static <T> T readJson(InputStream in, TypeReference<T> type) {
		try {
			return mapper.readValue(in, type);
		} catch (Exception e) {
			Log.e(TAG, "json读取失败: " + e);
			return null;
		}
	}

	public static String toJson(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (Exception e) {
			Log.e(TAG, "json序列化失败: " + e);
			return null;
		}
	}
}
