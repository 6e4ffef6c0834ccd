/*
 * Provides the device details that are reported: brand and model come from Build, and the device
 * number falls back from the IMEI to ANDROID_ID.
 */
package com.dradador.module.bind;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备信息：设备绑定和扫码登录时上报的品牌、型号和设备号。
 */
public class DevUtil {

	/**
	 * 设备品牌，如 "Xiaomi"
	 */
	public static String getDevBrand() {
		return Build.BRAND;
	}

	/**
	 * 设备型号，如 "MI 3"
	 */
	public static String getDevModel() {
		return Build.MODEL;
	}

	/**
	 * 设备号：优先取IMEI；没有电话模块或无权读取时取系统的 ANDROID_ID，
	 * 同一台设备每次得到的值相同。
	 */
	public static String getIMEI(Context context) {
		String deviceNo = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				deviceNo = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// TextUtils.isEmpty is true for both null and a zero-length string, so the fallback covers
		// a device without a telephony service as well as a blank ID.
		if (TextUtils.isEmpty(deviceNo)) {
			deviceNo = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceNo;
	}
}
