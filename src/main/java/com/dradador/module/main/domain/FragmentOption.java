/*
 * Navigation item that carries the Fragment class to show. LocatFragmentOption extends it with a
 * tab index.
 */
package com.dradador.module.main.domain;

import android.support.v4.app.Fragment;

/**
 * 在主界面中切换显示Fragment的导航项
 */
public class FragmentOption extends Option {
	public Class<? extends Fragment> cls;

	public FragmentOption(int id, int image, Class<? extends Fragment> cls) {
		super(id, image);
		this.cls = cls;
	}
}
