/*
 * Hosts StudyMapFragment in the base layout, under the "岗位地图" title set through the AbsActivity
 * action bar.
 */
package com.dradador.module.studymap;

import com.dradador.elearning.R;
import com.dradador.module.base.AbsActivity;

public class StudyMapActivity extends AbsActivity {
	@Override
	public void init() {
		setContentView(R.layout.base_layout);
		mTitle = "岗位地图";
		initActionbar();
		setTitle(mTitle);
		switchFragment();
	}

	private void switchFragment() {
		// replace swaps out any fragment already in layout_content rather than stacking a new one
		// on top of it.
		getSupportFragmentManager().beginTransaction().replace(com.dradador.R.id.layout_content, new StudyMapFragment()).commit();
	}
}
