/*
 * Formats floats for display with at most two decimals.
 */
package com.dradador.common.util;

import java.math.BigDecimal;

/**
 * 数字显示工具。
 */
public class MathsUtils {

	/** 保留至多两位小数，并去掉多余的0和小数点，如 50.0 → "50"，12.50 → "12.5" */
	public static String subZeroAndDot(float value) {
		// NaN and the infinities have no BigDecimal form, so they are returned as Java prints
		// them.
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			return String.valueOf(value);
		}
		// Float.toString gives the short decimal, so 1.005f rounds half up to "1.01" rather than
		// from its binary value just below 1.005. toPlainString keeps 50 from printing as 5E+1.
		return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP)
				.stripTrailingZeros().toPlainString();
	}
}
