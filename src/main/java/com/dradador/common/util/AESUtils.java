/*
 * Encrypts and decrypts short strings with AES in CBC mode. The 128-bit key is the first half of a
 * SHA-256 digest of a fixed seed. Each encryption draws a fresh random 16-byte IV and puts it
 * before the ciphertext, then Base64-encodes the result; decryption splits the same layout apart.
 * Failures are logged and returned as an empty string, as are empty inputs.
 */
package com.dradador.common.util;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密（用于本地保存的账号和密码）。密文为 Base64(IV + 加密数据)。
 * 空串或 null 加解密后都为空串。
 */
public class AESUtils {
	private static final String TAG = AESUtils.class.getSimpleName();
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String SEED = "com.dradador.elearning.account";
	private static final int IV_LENGTH = 16;

	private static SecretKeySpec getKey() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(SEED.getBytes("UTF-8"));
		// AES-128 needs 16 key bytes, so only the first 16 of the 32 digest bytes are used.
		byte[] key = new byte[16];
		System.arraycopy(digest, 0, key, 0, key.length);
		return new SecretKeySpec(key, "AES");
	}

	public static String encrypt(String plain) {
		if (StringUtils.isEmpty(plain)) {
			return "";
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
			byte[] data = cipher.doFinal(plain.getBytes("UTF-8"));
			// Layout is IV then ciphertext. For example, a 5-byte plaintext pads to one 16-byte
			// block, giving 32 bytes and 44 Base64 characters.
			byte[] out = new byte[IV_LENGTH + data.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(data, 0, out, IV_LENGTH, data.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "加密失败: " + e);
			return "";
		}
	}

	public static String decrypt(String encrypted) {
		if (StringUtils.isEmpty(encrypted)) {
			return "";
		}
		try {
			byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(in, 0, IV_LENGTH));
			// Input shorter than 16 bytes makes the IV step throw, and the catch turns that into
			// an empty string.
			byte[] data = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
			return new String(data, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "解密失败: " + e);
			return "";
		}
	}
}
