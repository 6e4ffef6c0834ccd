/*
 * Scrambles a file in place by XOR-ing its first 4096 bytes with a key derived from a fixed seed,
 * then appending an 8-byte marker. Each call checks the trailing marker to tell whether a file is
 * scrambled. A single shared instance remembers at most one unscrambled path. Initdecrypt restores
 * a file and records it, re-scrambling any other recorded file first; clear() scrambles the
 * recorded file again. Every public instance method is synchronized, so calls run one at a time.
 */
package com.dradador.common.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * 下载文件加解密管理：下载完成后对文件头部就地加密（并在文件末尾写入加密标记），
 * 播放前就地解密，播放结束 clear() 时重新加密。已加密/未加密的文件重复调用不会出错。
 */
public class FileEnDecryptManager {
	private static final String TAG = FileEnDecryptManager.class.getSimpleName();
	/** 加密的文件头长度 */
	private static final int HEAD_LENGTH = 4096;
	/** 已加密文件末尾的标记 */
	private static final byte[] MAGIC = { 'D', 'R', 'D', 'E', 'N', 'C', '0', '1' };
	private static final String SEED = "com.dradador.elearning.download";

	private static FileEnDecryptManager instance;

	private final byte[] key;
	/** 当前已解密、待 clear() 时重新加密的文件 */
	private String decryptedPath;

	private FileEnDecryptManager() {
		byte[] k;
		try {
			// Normally the 32-byte SHA-256 digest is the XOR key; the raw seed bytes are used only
			// if the digest cannot be computed.
			k = MessageDigest.getInstance("SHA-256").digest(SEED.getBytes("UTF-8"));
		} catch (Exception e) {
			k = SEED.getBytes();
		}
		key = k;
	}

	public static synchronized FileEnDecryptManager getInstance() {
		if (instance == null) {
			instance = new FileEnDecryptManager();
		}
		return instance;
	}

	/** 加密文件（已加密则跳过） */
	public synchronized void InitEncrypt(String path) {
		if (path == null || !new File(path).isFile()) {
			return;
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "rw");
			if (isEncrypted(raf)) {
				return;
			}
			long length = raf.length();
			// The length is read before the marker is written, so only the original content is
			// XOR-ed. For example, a 1000-byte file has all 1000 bytes flipped and grows to 1008.
			xorHead(raf, length);
			raf.seek(length);
			raf.write(MAGIC);
		} catch (IOException e) {
			Log.e(TAG, "加密失败: " + path + " " + e);
		} finally {
			close(raf);
		}
	}

	/** 解密文件供播放（未加密则不变），之前解密的文件先重新加密 */
	public synchronized void Initdecrypt(String path) {
		if (decryptedPath != null && !decryptedPath.equals(path)) {
			clear();
		}
		if (path == null || !new File(path).isFile()) {
			return;
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "rw");
			if (isEncrypted(raf)) {
				// The marker is cut off before the XOR so the head length matches the one used
				// when scrambling; 1008 bytes go back to 1000.
				long length = raf.length() - MAGIC.length;
				raf.setLength(length);
				xorHead(raf, length);
			}
			// Recorded even when the file was not scrambled, so a later clear() will scramble it.
			decryptedPath = path;
		} catch (IOException e) {
			Log.e(TAG, "解密失败: " + path + " " + e);
		} finally {
			close(raf);
		}
	}

	/** 播放结束：重新加密已解密的文件 */
	public synchronized void clear() {
		if (decryptedPath != null) {
			String path = decryptedPath;
			// Cleared before the call, so the recorded path is dropped even if re-scrambling
			// fails.
			decryptedPath = null;
			InitEncrypt(path);
		}
	}

	private boolean isEncrypted(RandomAccessFile raf) throws IOException {
		long length = raf.length();
		if (length < MAGIC.length) {
			return false;
		}
		byte[] tail = new byte[MAGIC.length];
		raf.seek(length - MAGIC.length);
		raf.readFully(tail);
		return Arrays.equals(tail, MAGIC);
	}

	/** 文件头与密钥异或（加密、解密相同） */
	private void xorHead(RandomAccessFile raf, long length) throws IOException {
		// A file shorter than 4096 bytes is XOR-ed in full, and the key index wraps around at the
		// key length.
		byte[] head = new byte[(int) Math.min(HEAD_LENGTH, length)];
		raf.seek(0);
		raf.readFully(head);
		for (int i = 0; i < head.length; i++) {
			head[i] ^= key[i % key.length];
		}
		raf.seek(0);
		raf.write(head);
	}

	private void close(RandomAccessFile raf) {
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
				Log.e(TAG, "关闭文件失败: " + e);
			}
		}
	}
}
