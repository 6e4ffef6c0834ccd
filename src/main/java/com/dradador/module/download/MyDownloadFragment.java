/*
 * Hosts two swipeable tabs, one for finished downloads and one for in-progress downloads, linked
 * to a tab indicator. It also adds a settings action to the action bar.
 */
package com.dradador.module.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dradador.android.widget.SwipeViewPager;
import com.dradador.elearning.R;
import com.dradador.module.main.BaseFragment;
import com.dradador.module.setting.SettingActivity;
import com.viewpagerindicator.TabPageIndicator;

public class MyDownloadFragment extends BaseFragment {
	/**
	 * tabs and fragments are parallel arrays: index 0 is the finished list and index 1 the
	 * in-progress list. getCount uses tabs.length, so both arrays must stay the same length.
	 */
	private String[] tabs = { "已下载", "下载中" };
	/**
	 * Both page fragments are created once per parent instance, and getItem hands back these same
	 * objects.
	 */
	private BaseFragment[] fragments = { new DownloadedFragment(),
			new DownloadingFragment() };
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this call, onCreateOptionsMenu is not invoked for this fragment.
		setHasOptionsMenu(true);
		View mainView = inflater.inflate(R.layout.main_viewpager_layout, null);
		// The child fragment manager is used because the pages live inside this fragment.
		FragmentPagerAdapter adapter = new MyDownloadAdapter(getChildFragmentManager());
		SwipeViewPager viewPager = (SwipeViewPager) mainView.findViewById(com.dradador.R.id.viewpager);
		viewPager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) mainView.findViewById(com.dradador.R.id.viewpager_indicator);
		indicator.setViewPager(viewPager);
		return mainView;
	}

	/*
	 * 添加下载设置菜单项
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds a menu item that opens the settings screen, always shown in the action bar.
		menu.add("downloadsetting")
	    .setIntent(new Intent(getActivity(), SettingActivity.class))
		.setIcon(R.drawable.settingdownload)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	class MyDownloadAdapter extends FragmentPagerAdapter {
		public MyDownloadAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// position runs from 0 to getCount() - 1 and indexes straight into fragments.
			return fragments[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs[position];
		}

		@Override
		public int getCount() {
			return tabs.length;
		}
	}
}
