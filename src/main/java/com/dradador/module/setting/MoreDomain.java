/*
 * Holds one row's data. The first constructor sets a target class and leaves subtext and listener
 * null. The second sets subtext and listener with no class. showSwitch stays false unless it is
 * assigned.
 */
package com.dradador.module.setting;

import android.view.View;

/**
 * “更多”页面的一行：图标、标题、副标题，点击打开Activity(c)或执行clickListener，showSwitch时显示开关
 */
public class MoreDomain {
	public int iconid;
	public String title;
	public String subtext;
	public Class<?> c;
	public View.OnClickListener clickListener;
	public boolean showSwitch = false;

	public MoreDomain(int iconid, String title, Class<?> c) {
		this.iconid = iconid;
		this.title = title;
		this.c = c;
	}

	public MoreDomain(int iconid, String title, String subtext, View.OnClickListener clickListener) {
		this.iconid = iconid;
		this.title = title;
		this.subtext = subtext;
		this.clickListener = clickListener;
	}
}
