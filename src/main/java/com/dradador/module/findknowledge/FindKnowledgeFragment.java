/*
 * Hosts two knowledge-list tabs and the catalog list in a swipe pager with a tab indicator, plus a
 * search box in the action bar. The tab fragments are created once with this fragment, and the
 * pager adapter returns them as they are. A static tab index set through setTab is applied each
 * time the fragment resumes. Submitting a non-empty query passes the key to the search screen
 * through a static field and opens that activity.
 */
package com.dradador.module.findknowledge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.dradador.android.widget.SearchView;
import com.dradador.android.widget.SwipeViewPager;
import com.dradador.common.util.StringUtils;
import com.dradador.elearning.R;
import com.dradador.module.main.BaseFragment;
import com.dradador.module.main.OptionManager;
import com.dradador.module.search.SearchActivity;
import com.dradador.module.search.SearchFragment;
import com.viewpagerindicator.TabPageIndicator;

public class FindKnowledgeFragment extends BaseFragment implements SearchView.OnQueryTextListener {

	/**
	 * Order must match tabs, since getItem indexes this array by position while getCount uses the
	 * length of tabs.
	 */
	private BaseFragment[] fragments = new BaseFragment[] { new HotKnowledgeFragment(), new LeastKnowledgeFragment(),
			new KnowledgeCatalogFragment() };
	private String[] tabs = new String[] { "热门知识", "最新知识", "分类" };
	private TabPageIndicator indicator;
	private SearchView searchView;
	/**
	 * Static, so it outlives this fragment and is shared by every instance; onResume moves the
	 * indicator to it.
	 */
	public static int tab_indicator = 0;
	
	public void setTab(int index) {
		tab_indicator = index;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View mainView = inflater.inflate(R.layout.main_viewpager_layout, null);

		// Uses the child fragment manager because the pages are nested inside this fragment.
		FragmentPagerAdapter adapter = new FindCoursePagerAdapter(getChildFragmentManager());

		SwipeViewPager pager = (SwipeViewPager) mainView.findViewById(com.dradador.R.id.viewpager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) mainView.findViewById(com.dradador.R.id.viewpager_indicator);
		indicator.setViewPager(pager);
		return mainView;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so coming back to this screen shows the stored tab even if the
		// user had swiped elsewhere.
		indicator.setCurrentItem(tab_indicator);
		indicator.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		searchView = new SearchView(getSherlockActivity().getSupportActionBar().getThemedContext());
		searchView.setQueryHint("请输入搜索关键字");
		searchView.setSubmitButtonEnabled(true);
		searchView.setOnQueryTextListener(this);

		menu
				.add("Search")
				.setIcon(R.drawable.search_drawable)
				.setActionView(searchView)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void search(String searchKey) {
		// The key travels through a static field rather than the intent, so it is set before the
		// activity starts.
		SearchFragment.searchKey = searchKey;
		searchView.clearFocus();
		OptionManager.startActivity(getActivity(), SearchActivity.class);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		boolean result = false;
		// An empty query is refused with a toast and returns false, leaving the search view to its
		// default handling.
		if (StringUtils.isEmpty(query))
			Toast.makeText(getSherlockActivity(), "搜索内容不得为空", Toast.LENGTH_SHORT).show();
		else {
			search(query);
			result = true;
		}
		return result;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	class FindCoursePagerAdapter extends FragmentPagerAdapter {
		public FindCoursePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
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
