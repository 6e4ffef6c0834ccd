/*
 * Checked exception carrying an integer error code alongside its message, read back through
 * getErrorCode.
 */
package com.dradador.common;

/**
 * 带错误码的应用异常，错误码作为 Handler 消息的 what 发送。
 */
public class CommonException extends Exception {
	private static final long serialVersionUID = 1L;

	private int errorCode;

	public CommonException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
