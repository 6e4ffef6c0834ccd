/*
 * A FragmentOption plus tab_indicator, the tab to select. The first three constructor arguments
 * are passed up unchanged.
 */
package com.dradador.module.main.domain;

import android.support.v4.app.Fragment;

/**
 * 跳转到Fragment中指定标签页的导航项
 */
public class LocatFragmentOption extends FragmentOption {
	public int tab_indicator;

	public LocatFragmentOption(int id, int image, Class<? extends Fragment> cls, int tab_indicator) {
		super(id, image, cls);
		this.tab_indicator = tab_indicator;
	}
}
