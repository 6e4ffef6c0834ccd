/*
 * A Jackson deserializer that reads several server date forms into a Date. It tries them in order:
 * integer token, all-digit string, /Date(...)/ string, then each SimpleDateFormat pattern. Blank
 * text gives null, and text matching none of these goes to the context's weird-string handling.
 */
package com.dradador.common.util.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 服务器时间转 java.util.Date：毫秒数（数字或数字串）、"/Date(毫秒[+时区])/"，
 * 或 "yyyy-MM-dd HH:mm:ss"、"yyyy/MM/dd HH:mm:ss"、"yyyy-MM-dd" 格式的字符串。
 */
public class JavaDateDeserializer extends JsonDeserializer<Date> {
	private static final Pattern WCF_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd" };

	@Override
	public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
		if (p.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
			return new Date(p.getLongValue());
		}
		String text = p.getText().trim();
		if (text.length() == 0) {
			return null;
		}
		if (text.matches("-?\\d+")) {
			return new Date(Long.parseLong(text));
		}
		Matcher m = WCF_DATE.matcher(text);
		if (m.matches()) {
			// Only the millisecond group is used; the optional offset is matched but ignored,
			// since epoch milliseconds already fix the instant.
			return new Date(Long.parseLong(m.group(1)));
		}
		// Order matters here: parse() does not need to consume the whole text, so trying
		// "yyyy-MM-dd" first would read a full timestamp as midnight of its day.
		for (String pattern : PATTERNS) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
			} catch (ParseException e) {
				// 尝试下一种格式
			}
		}
		return (Date) ctxt.handleWeirdStringValue(Date.class, text, "无法识别的时间格式");
	}
}
