/*
 * Generic shape of a Yxt reply, with Data typed by the caller.
 */
package com.dradador.module.platform.domain;

/**
 * Yxt接口返回结构：Result(1成功)、Msg、Data
 */
public class YxtResponse<T> {
	public int Result;
	public String Msg;
	public T Data;
}
