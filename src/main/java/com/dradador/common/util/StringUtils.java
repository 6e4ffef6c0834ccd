package com.dradador.common.util;

/**
 * 字符串工具（对 null 安全）。
 */
public class StringUtils {

	/** null 或空串 */
	public static boolean isEmpty(String str) {
		// A string of only whitespace counts as not empty.
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 两者都为 null 或内容相同时返回 true */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
