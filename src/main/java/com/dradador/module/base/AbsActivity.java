/*
 * Base activity with an overlaid action bar, an up button that closes the screen, and fields for a
 * tabbed pager of top-level fragments. onCreate requests the overlay feature and then calls the
 * subclass's init(). AbsPagerAdapter reads mFragments and mTabs each time the pager asks for them.
 * Both arrays must therefore be filled, with mTabs at least as long as mFragments, before the
 * adapter is attached. The search-view callbacks accept every query and do nothing else.
 */
package com.dradador.module.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.dradador.android.widget.SearchView;
import com.dradador.android.widget.SwipeViewPager;
import com.dradador.module.main.BaseActivity;
import com.dradador.module.main.BaseFragment;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 带有ActionBar的AbsActivity
 * 
 */
public abstract class AbsActivity extends BaseActivity implements
		SearchView.OnQueryTextListener {

	/**
	 * 一级Fragment列表
	 */
	protected BaseFragment[] mFragments = null;

	/**
	 * 一级Fragment的Name列表
	 */
	protected String[] mTabs = null;

	/**
	 * ActionBar
	 */
	protected ActionBar mActionbar = null;

	/**
	 * ActionBar标题
	 */
	protected String mTitle = "";

	protected SwipeViewPager mPager = null;

	protected AbsPagerAdapter mAdapter = null;

	protected TabPageIndicator mIndicator = null;

	/**
	 * This is not called from onCreate, so a subclass must call it before using mActionbar.
	 */
	public void initActionbar() {
		// 获取ActionBar
		mActionbar = this.getSupportActionBar();
		mActionbar.setDisplayHomeAsUpEnabled(true);
		mActionbar.setDisplayShowHomeEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content is set up, so this comes ahead of
		// super.onCreate and init().
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		// init() runs after super.onCreate, so the window and action bar already exist when a
		// subclass builds its views.
		init();
	}

	/**
	 * 抽象初始化方法
	 */
	public abstract void init();

	/**
	 * 通过ActionBar的搜索控件搜索时此回调方法
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning true marks the query as handled, so the search view takes no default action.
		// Subclasses override this to search.
		return true;
	}

	/**
	 * 通过ActionBar的搜索控件搜索时此回调方法
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status;
		switch (item.getItemId()) {
		// The home/up button closes this activity instead of navigating to a parent screen.
		case android.R.id.home:
			finish();
			status = true;
			break;
		default:
			status = super.onOptionsItemSelected(item);
			break;
		}
		return status;
	}

	/**
	 * 一级Fragment的FragmentPagerAdapter
	 * 
	 * 
	 */
	public class AbsPagerAdapter extends FragmentPagerAdapter {

		public AbsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The same instance held in mFragments is returned. FragmentPagerAdapter calls this
			// only when it has no fragment yet for the position.
			return mFragments[position];
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are indexed by the same position as mFragments.
			return mTabs[position];
		}
	}

	public SwipeViewPager getSwipeViewPager() {
		return mPager;
	}
}
