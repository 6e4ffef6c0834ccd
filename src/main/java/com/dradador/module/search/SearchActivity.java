/*
 * Sets the shared base layout, titles the action bar "搜索", and replaces the content container with
 * a new SearchFragment.
 */
package com.dradador.module.search;

import com.dradador.elearning.R;
import com.dradador.module.base.AbsActivity;
import com.dradador.module.main.BaseFragment;

public class SearchActivity extends AbsActivity {

	@Override
	public void init() {
		setContentView(R.layout.base_layout);
		mTitle = "搜索";
		initActionbar();
		setTitle(mTitle);

		BaseFragment homeFragment = new SearchFragment();
		getSupportFragmentManager()
		.beginTransaction()
		.replace(
			com.dradador.R.id.layout_content,
			homeFragment).commit();
	}
}
