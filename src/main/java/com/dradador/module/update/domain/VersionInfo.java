/*
 * Holds five public version fields and has no logic that compares them.
 */
package com.dradador.module.update.domain;

/**
 * 安卓版本信息：低于MinVersion时强制更新(提示MinDesc)，低于VersionCode时提示更新(Desc)
 */
public class VersionInfo {
	public int VersionCode;
	public int MinVersion;
	public String Url;
	public String Desc;
	public String MinDesc;
}
