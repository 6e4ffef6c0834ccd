/*
 * Hosts a two-tab pager for one position: the knowledge list fragment and the introduction
 * fragment, in the same order as the tab labels "课时列表" (lesson list) and "岗位详情" (position
 * details). The screen title comes from the "PositionName" intent extra.
 */
package com.dradador.module.studymap.detail;

import android.os.Bundle;

import com.dradador.module.base.BaseTabViewpagerActivity;
import com.dradador.module.main.BaseFragment;

public class PositionDetailActivity extends BaseTabViewpagerActivity {

	@Override
	public BaseFragment[] getFragments() {
		return new BaseFragment[] { new PositionDetailKnowledgeListFragment(), new PositionIntroduceFragment() };
	}

	@Override
	public String[] getTabs() {
		return new String[] { "课时列表", "岗位详情" };
	}

	@Override
	public String getActivityTitle() {
		return getIntent().getStringExtra("PositionName");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(getActivityTitle());
	}

}
