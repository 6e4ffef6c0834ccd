/*
 * Builds the home screen: two grids of navigation options above a paged ad carousel. onCreateView
 * fills both grids and starts the home-ads and user-profile requests, giving each the same
 * handler. The first message of any kind wires the pager and indicator. Message 10 then fills
 * adList with the ads or the default ad, 11 updates the top grid's counts from UserProfile, and
 * 5000 turns the carousel page every DELAY_TIME while there is more than one ad. A tapped grid
 * cell passes its string resource ID to MainActivity.dispatchOption.
 */
package com.dradador.module.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dradador.android.widget.SwipeViewPager;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.MainActivity;
import com.dradador.module.account.domain.UserProfile;
import com.dradador.module.account.request.GetUserProfile;
import com.dradador.module.home.domain.Ad;
import com.dradador.module.home.request.GetAndroidHomeAds;
import com.dradador.module.main.BaseFragment;
import com.dradador.module.main.OptionManager;
import com.dradador.module.main.domain.Option;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HomeFragment extends BaseFragment {
	/**
	 * Delay in milliseconds between automatic page turns of the ad carousel.
	 */
	private final int DELAY_TIME = 5000;
	
	private MainActivity mainActivity = App.getMainActivity();
	private GridView gridView;
	private GridView gridView2;
	private SwipeViewPager viewPager;
	private HomeGridAdapter adapter;
	private HomeGridAdapter adapter2;
	private AdFragmentAdapter adAdapter;
	private CirclePageIndicator indicator;
	
	/**
	 * Backs AdFragmentAdapter and is changed only in case 10, each time followed by
	 * notifyDataSetChanged.
	 */
	private List<Ad> adList = new ArrayList<Ad>();

	/**
	 * Used when the ad request returns no ads, so the carousel keeps at least one page.
	 */
	private static Ad AD_DEFAULT = new Ad("",	Ad.TPYE_LINK, "http://203.0.113.8/Common/MobileLogin.ashx?name=demo&orgcode=demoorg&from=/cm/mobile/mobile_msgindex.htm");

	/**
	 * Top grid, and its two entries are the only cells that show a count badge.
	 */
	private int[] array = { 
		R.string.nav_studyplan, 
		R.string.nav_myfavorite
	};
	
	/**
	 * Bottom grid, where cell order follows this array and a tapped position indexes straight back
	 * into it.
	 */
	private int[] array2 = {
		R.string.nav_studyhistory,
		R.string.nav_askbar, 
		R.string.nav_studymap, 
		R.string.nav_ranking,
		R.string.nav_search,
		R.string.nav_myExam,
		R.string.nav_contact,
		R.string.nav_newsfeed,
		R.string.nav_muc
	};

	private LayoutInflater layoutInflater;
	private View mainView;
	/**
	 * False until initLazyView has bound the pager and indicator, and reset in onCreateView
	 * because each call inflates a new view hierarchy.
	 */
	private boolean isInited = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cases 5000 and 10 use viewPager, indicator and adAdapter, so the lazy setup must run
			// before the switch.
			if (!isInited) {
				initLazyView();
			}

			switch (msg.what) {
			case 5000:
				// advance the ad pager, wrapping around to the first page
				int count = adList.size();
				// With 3 ads on page 2, 2 + 1 >= 3 wraps to page 0, and from page 0 it moves to 1;
				// going through the indicator moves the pager and keeps the dots in step.
				int position = viewPager.getCurrentItem()+ 1 >= count ? 0 : viewPager.getCurrentItem() + 1;
				indicator.setCurrentItem(position);

				// The hasMessages check keeps at most one tick pending, so repeated ticks or a
				// second case 10 don't speed up scrolling.
				if (!handler.hasMessages(5000)) {
					handler.sendEmptyMessageDelayed(5000, DELAY_TIME);
				}
				break;
			case 10: {
				@SuppressWarnings("unchecked")
				List<Ad> result = (List<Ad>) msg.obj;
				// A null result and an empty list both fall back to AD_DEFAULT, so getCount is
				// never 0.
				if (result != null && result.size() != 0) {
					adList.clear();
					adList.addAll(result);
				} else {
					adList.clear();
					adList.add(AD_DEFAULT);
				}

				adAdapter.notifyDataSetChanged();
				// A single ad needs neither auto-scroll nor the dot indicator.
				if (adList.size() > 1) {
					if (!handler.hasMessages(5000)) {
						handler.sendEmptyMessageDelayed(5000, DELAY_TIME);
					}
					indicator.setVisibility(View.VISIBLE);
				} else {
					indicator.setVisibility(View.GONE);
				}
			}
				break;
			case 11:
				UserProfile profile = UserProfile.getInstance();
				// Only the two top-grid options get counts, so only the top adapter is refreshed.
				if (profile != null) {
					// getView reads these numbers back through OptionManager.getOption to fill the
					// badge.
					OptionManager.getOption(R.string.nav_studyplan).number = profile.PersonalPlanCount;
					OptionManager.getOption(R.string.nav_myfavorite).number = profile.FavoriteKngCount;
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Each page is a new HomeAdFragment given the Ad at its position, and the page count follows
	 * adList.
	 */
	class AdFragmentAdapter extends FragmentPagerAdapter {
		public AdFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			HomeAdFragment adFragment = new HomeAdFragment();
			adFragment.setAd(adList.get(position));
			return adFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The page title is just the index as text.
			return position + "";
		}

		@Override
		public int getCount() {
			return adList.size();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		layoutInflater = inflater;
		mainView = layoutInflater.inflate(R.layout.home_layout, null);

		isInited = false;
		gridView = (GridView) mainView.findViewById(com.dradador.R.id.gridview);
		// Both grids use HomeGridAdapter and differ only in the array they show.
		adapter = new HomeGridAdapter(array);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int resId = array[position];
				mainActivity.dispatchOption(resId);
			}
		});

		gridView2 = (GridView) mainView.findViewById(com.dradador.R.id.gridview2);
		adapter2 = new HomeGridAdapter(array2);
		gridView2.setAdapter(adapter2);
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int resId = array2[position];
				mainActivity.dispatchOption(resId);
			}
		});

		// Both requests get the same handler, and whichever message reaches it first triggers the
		// lazy pager setup.
		GetAndroidHomeAds reqHomeAds = new GetAndroidHomeAds(handler);
		reqHomeAds.start();

		GetUserProfile request = new GetUserProfile(handler);
		request.start();

		return mainView;
	}

	private void initLazyView() {
		// The child fragment manager is used because the ad pages are fragments nested inside this
		// fragment.
		adAdapter = new AdFragmentAdapter(getChildFragmentManager());
		viewPager = (SwipeViewPager) mainView.findViewById(com.dradador.R.id.viewpager);
		viewPager.setAdapter(adAdapter);

		indicator = (CirclePageIndicator) mainView.findViewById(com.dradador.R.id.viewpager_indicator);
		indicator.setViewPager(viewPager);

		isInited = true;
	}

	/**
	 * Maps a nav option's string ID to its cell background color. Several options share a color,
	 * and an ID not listed here keeps the nav_studyplan color.
	 */
	private int getNavColor(int resId){
		int color = R.color.nav_studyplan;
		switch(resId){
			case R.string.nav_studyplan: color = R.color.nav_studyplan; break;
			case R.string.nav_courselearn: 
			case R.string.nav_studymap: 
			case R.string.nav_news: color = R.color.nav_studymap; break;
			case R.string.nav_myfavorite: color = R.color.nav_myfavorite; break;
			case R.string.nav_studyhistory: 
			    color = R.color.nav_studyhistory; 
			    break;
			case R.string.nav_ranking: color = R.color.nav_ranking; break;
			case R.string.nav_search: color = R.color.nav_search; break;
			case R.string.nav_mynote:
			case R.string.nav_szfangyan: 
				color = R.color.nav_mynote; break;
			case R.string.nav_hotcourse: 
			case R.string.nav_myshare: 
			case R.string.nav_contact:
				color = R.color.nav_myshare; break;
			case R.string.nav_categorycourse: 
			case R.string.nav_myproblem: 
			case R.string.nav_newsfeed:
				color = R.color.nav_myproblem; break;
			case R.string.nav_askbar:
				color = R.color.nav_askbar;
				break;
			case R.string.nav_myExam:
				color = R.color.nav_mynote;
				break;
		}
		return color;
	}

	private class HomeGridAdapter extends BaseAdapter {
		private int[] list;

		public HomeGridAdapter(int[] list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell keeps its TextViews in the tag, so only new cells are inflated and
			// searched with findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.home_grid_item, null);
				holder.tvName = (TextView) convertView.findViewById(com.dradador.R.id.text_name);
				holder.tvNumber = (TextView) convertView.findViewById(com.dradador.R.id.text_number);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			int resId = list[position];
			Option option = OptionManager.getOption(resId);
			holder.tvName.setText(resId);
			holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0,
					option.image, 0, 0);

			// Hiding the number in the default branch matters because a recycled cell may still
			// show a badge from a study plan or favorites cell.
			switch (resId) {
			case R.string.nav_studyplan:
			case R.string.nav_myfavorite:
				holder.tvNumber.setVisibility(View.VISIBLE);
				holder.tvNumber.setText(String.valueOf(option.number));
				break;
			default:
				holder.tvNumber.setVisibility(View.GONE);
				break;
			}

			convertView.setBackgroundResource(getNavColor(resId));
			return convertView;
		}
	}

	public class ViewHolder {
		public TextView tvName;
		public TextView tvNumber;
	}
}
