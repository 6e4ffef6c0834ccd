/*
 * Hosts a two-tab pager for one study plan, titled from the intent's name extra; both fragments
 * read the plan id from this activity's intent.
 */
package com.dradador.module.studyplan;

import android.os.Bundle;

import com.dradador.module.base.BaseTabViewpagerActivity;
import com.dradador.module.main.BaseFragment;

public class PlanDetailActivity extends BaseTabViewpagerActivity {

	@Override
	public BaseFragment[] getFragments() {
		// Array order must match getTabs: index 0 is the knowledge list, the tab the detail
		// fragment selects when it switches back with item 0.
		return new BaseFragment[] 
				{
				new PlanDetailKnowledgeListFragment(),
				new PlanDetailIntroduceFragment(),

				};
	}

	@Override
	public String[] getTabs() {
		return new String[] { "任务列表", "任务详情" };
	}

	@Override
	public String getActivityTitle() {
		return getIntent().getStringExtra("name");
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setTitle(getActivityTitle());
	}



}
