/*
 * Converts Chinese text to toneless lowercase pinyin, either as full syllables or as the first
 * letter of each, one char at a time. Both public methods share the fixed FORMAT and toPinyin. Any
 * char without a reading is copied unchanged, and a char with several readings uses only its
 * first.
 */
package com.dradador.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）。非汉字字符原样保留，null 返回空串。
 */
public class PingYinUtil {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so the output stays plain ASCII letters.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 单个字符的拼音（多音字取第一个读音），非汉字返回 null */
	private static String toPinyin(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			return pinyins == null || pinyins.length == 0 ? null : pinyins[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	/** 全拼，如 “张三” → “zhangsan” */
	public static String getPingYin(String src) {
		if (src == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String pinyin = toPinyin(c);
			sb.append(pinyin != null ? pinyin : String.valueOf(c));
		}
		return sb.toString();
	}

	/** 首字母，如 “张三” → “zs” */
	public static String converterToFirstSpell(String src) {
		if (src == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String pinyin = toPinyin(c);
			// Both branches are char, so append(char) adds a letter, not a number; "张三A" gives
			// "zsA".
			sb.append(pinyin != null ? pinyin.charAt(0) : c);
		}
		return sb.toString();
	}
}
