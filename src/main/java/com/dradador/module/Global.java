/*
 * Process-wide string properties kept in a static map. Reads and writes both go through methods
 * synchronized on the class.
 */
package com.dradador.module;

import java.util.HashMap;

/**
 * 应用全局属性（APP_NAME、YXT_SERVICE 等）。
 * 同名的 JVM 系统属性（-DKEY=value）优先于存入的值和默认值。
 */
public class Global {
	private static final HashMap<String, String> properties = new HashMap<String, String>();

	public static synchronized void putProperty(String key, String value) {
		properties.put(key, value);
	}

	public static String getProperty(String key) {
		return getProperty(key, null);
	}

	public static synchronized String getProperty(String key, String defaultValue) {
		String value = System.getProperty(key);
		if (value == null) {
			value = properties.get(key);
		}
		// A key absent from both sources, or stored with a null value, yields defaultValue. The
		// one-argument form passes null.
		return value != null ? value : defaultValue;
	}
}
