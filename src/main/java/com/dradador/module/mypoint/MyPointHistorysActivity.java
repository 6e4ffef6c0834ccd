/*
 * Hosts the study-credit screen: it loads the shared base layout, sets the title and places a
 * MyPointHistorysFragment in the content area.
 */
package com.dradador.module.mypoint;

import com.dradador.elearning.R;
import com.dradador.module.base.AbsActivity;

public class MyPointHistorysActivity extends AbsActivity {
	@Override
	public void init() {
		setContentView(R.layout.base_layout);
		mTitle = "我的学分";
		setTitle(mTitle);
		initActionbar();
		getSupportFragmentManager().beginTransaction()
				.replace(com.dradador.R.id.layout_content, new MyPointHistorysFragment())
				.commit();
	}
}
