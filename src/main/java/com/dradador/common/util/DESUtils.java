/*
 * Encrypts a string with DES in ECB mode with PKCS5 padding, keyed from the UTF-8 bytes of the
 * given key, and returns Base64 text. Null data or key is rejected with code -1.
 */
package com.dradador.common.util;

import android.util.Base64;

import com.dradador.common.CommonException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密（DES/ECB/PKCS5Padding，密钥取前8字节），结果为 Base64。
 */
public class DESUtils {

	public static String desEncrypt(String data, String key) throws CommonException {
		if (data == null || key == null) {
			throw new CommonException(-1, "加密参数为空");
		}
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// DESKeySpec reads only the first 8 key bytes. A key shorter than 8 bytes throws, and
			// that becomes a CommonException.
			cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new CommonException(-1, "加密失败: " + e.getMessage());
		}
	}
}
