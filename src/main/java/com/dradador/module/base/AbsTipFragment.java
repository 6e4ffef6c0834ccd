/*
 * Once the view exists, walks the whole view tree recursively and sets up every TipBar it finds.
 * Each one gets this fragment as its key listener, takes its text from its tag, and is shown or
 * hidden according to the stored preference for this fragment's key.
 */
package com.dradador.module.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dradador.android.widget.TipBar;
import com.dradador.common.PrefModule;
import com.dradador.module.Framework;
import com.dradador.module.main.BaseFragment;

/**
 * 带提示条的Fragment：子类在onCreateView中给view赋值；view中的TipBar显示布局中tag给出的文字，
 * 以本类名为键，用户关闭过的提示不再显示。
 */
public abstract class AbsTipFragment extends BaseFragment implements TipBar.TipKeyListener {

	protected View view;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTipBars(view);
	}

	private void initTipBars(View v) {
		// A TipBar is handled as a leaf: its children, if any, are not searched.
		if (v instanceof TipBar) {
			TipBar tipBar = (TipBar) v;
			tipBar.setTipKeyListener(this);
			if (tipBar.getTag() != null) {
				tipBar.setTipText(tipBar.getTag().toString());
			}
			// Every TipBar in one fragment uses the same key, so they all show or hide together.
			boolean display = Framework.getModule(PrefModule.class).getTipDisplay(getKey());
			tipBar.setVisibility(display ? View.VISIBLE : View.GONE);
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				initTipBars(group.getChildAt(i));
			}
		}
	}

	@Override
	public String getKey() {
		// getClass() returns the runtime subclass, so each concrete fragment gets its own key.
		return getClass().getName();
	}
}
