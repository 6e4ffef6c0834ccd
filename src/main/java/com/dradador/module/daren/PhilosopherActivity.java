/*
 * Ranking screen built on the tab-and-pager base activity, which takes the fragments and tab
 * labels from getFragments and getTabs and pairs them by index; onCreate then sets the window
 * title from getActivityTitle.
 */
package com.dradador.module.daren;

import android.os.Bundle;

import com.dradador.module.base.BaseTabViewpagerActivity;
import com.dradador.module.main.BaseFragment;

/**
 * 哲人Activity
 * 
 */
public class PhilosopherActivity extends BaseTabViewpagerActivity {
	
	@Override
	public BaseFragment[] getFragments() {
		// The order here must match getTabs: index 0 is the monthly fragment and index 1 the total
		// one.
		BaseFragment[] fragments = new BaseFragment[] { new MonthScoreFragment(),
				new TotalScoreFragment() };
		return fragments;
	}

	@Override
	public String[] getTabs() {
		String[] tabs = new String[] { "月学分", "总学分"};
		return tabs;
	}

	@Override
	public String getActivityTitle() {		
		return "排行榜";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getActivityTitle());
	}


	
}
