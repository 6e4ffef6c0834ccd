/*
 * Installs the base layout and an action bar titled "关于", then replaces the content container with
 * a new AboutFragment.
 */
package com.dradador.module.setting;

import com.dradador.elearning.R;
import com.dradador.module.base.AbsActivity;

public class AboutActivity extends AbsActivity {

	@Override
	public void init() {
		setContentView(R.layout.base_layout);
		mTitle = "关于";
		initActionbar();
		setTitle(this.mTitle);
		switchFragment();
	}

	private void switchFragment() {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						com.dradador.R.id.layout_content,
						new AboutFragment()).commit();
	}
}
