/*
 * Generic shape of an Imweb list reply, filled by JSON mapping.
 */
package com.dradador.module.platform.domain;

import java.util.List;

/**
 * Imweb列表接口返回结构：code(0成功)、data列表
 */
public class ImwebListResponse<T> {
	public int code;
	public List<T> data;
}
