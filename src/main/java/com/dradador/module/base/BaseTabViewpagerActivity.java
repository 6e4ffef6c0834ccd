/*
 * Builds a tabbed screen in which a TabPageIndicator drives a swipeable pager filled from the
 * fragments, tab titles and title the subclass supplies.
 */
package com.dradador.module.base;

import com.dradador.android.widget.SwipeViewPager;
import com.dradador.elearning.R;
import com.dradador.module.main.BaseFragment;
import com.viewpagerindicator.TabPageIndicator;

public abstract class BaseTabViewpagerActivity extends AbsActivity
{
	/**
	 * A subclass may point this at another layout before init runs; that layout must still contain
	 * the viewpager_indicator and viewpager ids.
	 */
	protected int layout = R.layout.base_tab_layout;
	
	@Override
	public void init()
	{
		setContentView(layout);
		mIndicator = (TabPageIndicator)findViewById(com.dradador.R.id.viewpager_indicator);
		mPager = (SwipeViewPager)findViewById(com.dradador.R.id.viewpager);
		mFragments = getFragments();
		mTabs = getTabs();
		mTitle = getActivityTitle();
		initActionbar();

		mAdapter = new AbsPagerAdapter(getSupportFragmentManager());

		mPager.setSwipeEnabled(true);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
	}
	
	public abstract String getActivityTitle();
	
	public abstract BaseFragment[] getFragments();
	
	public abstract String[] getTabs();
}
