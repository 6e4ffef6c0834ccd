/*
 * Static registry that maps navigation string-resource ids to Option descriptors, each of which
 * opens a fragment, an activity or a dialog. It also keeps a per-class fragment cache, so each
 * fragment class is created once and reused until logout clears the cache. currentFragment and
 * currentOption are public shared state; only logout resets them here. A helper starts an activity
 * by class, and another hides the soft keyboard.
 */
package com.dradador.module.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mining.app.zxing.MipcaActivityCapture;
import com.dradador.custom.exam.MyExamActivity;
import com.dradador.elearning.R;
import com.dradador.module.askbar.AskBarActivity;
import com.dradador.module.daren.PhilosopherActivity;
import com.dradador.module.download.MyDownloadFragment;
import com.dradador.module.findknowledge.FindKnowledgeFragment;
import com.dradador.module.home.HomeFragment;
import com.dradador.module.im.contact.CustomContactFragment;
import com.dradador.module.im.contact.MucListActivity;
import com.dradador.module.im.newsfeed.NewsFeedFragment;
import com.dradador.module.main.domain.ActivityOption;
import com.dradador.module.main.domain.DialogOption;
import com.dradador.module.main.domain.FragmentOption;
import com.dradador.module.main.domain.Option;
import com.dradador.module.msg.JpushMessageFragment;
import com.dradador.module.myfavorite.MyFrvoriteActivity;
import com.dradador.module.myknowledgelib.StudyHistoryActivity;
import com.dradador.module.setting.AboutFragment;
import com.dradador.module.setting.MoreFragment;
import com.dradador.module.setting.SettingActivity;
import com.dradador.module.studymap.StudyMapActivity;
import com.dradador.module.studyplan.StudyPlanActivity;

import java.util.HashMap;
import java.util.Map;

public class OptionManager {
	public static final int GROUP_COMMONS = 0;
	public static final int GROUP_OPTIONS = 1;

	/**
	 * Cache of fragment instances keyed by class and filled lazily by loadFragment.
	 */
	private static Map<Class<? extends Fragment>, Fragment> fragmentMap = new HashMap<Class<? extends Fragment>, Fragment>();
	/**
	 * Keyed by a string resource id; in most entries the same id is also the option's label.
	 */
	private static SparseArray<Option> optionMap = new SparseArray<Option>();

	public static Fragment currentFragment;
	public static Option currentOption;
	static {
		// Runs once when the class is first initialised. An id registered twice would keep only
		// the later entry.
		optionMap.put(R.string.nav_home, new FragmentOption(R.string.nav_home,
				R.drawable.radio_nav_home, HomeFragment.class));
		optionMap.put(R.string.nav_search, new FragmentOption(
				R.string.nav_search, R.drawable.nav_findknowledge,
				FindKnowledgeFragment.class));
		optionMap.put(
				R.string.nav_download,
				new FragmentOption(R.string.nav_download,
						R.drawable.radio_nav_download,
						MyDownloadFragment.class));
		optionMap.put(
				R.string.nav_message,
				new FragmentOption(R.string.nav_message,
						R.drawable.radio_nav_message,
						JpushMessageFragment.class));
		optionMap
				.put(R.string.nav_more,
						new FragmentOption(R.string.nav_more,
								R.drawable.radio_nav_more, MoreFragment.class));
		optionMap.put(R.string.nav_studyplan,
				new ActivityOption(R.string.nav_studyplan,
						R.drawable.nav_studyplan, StudyPlanActivity.class));
		optionMap.put(R.string.nav_myfavorite,
				new ActivityOption(R.string.nav_myfavorite,
						R.drawable.nav_myfavorite, MyFrvoriteActivity.class));
		optionMap.put(
				R.string.nav_studyhistory,
				new ActivityOption(R.string.nav_studyhistory,
						R.drawable.nav_studyhistory,
						StudyHistoryActivity.class));
		optionMap.put(R.string.nav_scan, new ActivityOption(R.string.nav_scan,
				R.drawable.radio_nav_search, MipcaActivityCapture.class));
		optionMap.put(R.string.nav_studymap, new ActivityOption(
				R.string.nav_studymap, R.drawable.nav_studymap,
				StudyMapActivity.class));
		optionMap.put(R.string.nav_ranking, new ActivityOption(
				R.string.nav_ranking, R.drawable.nav_ranking,
				PhilosopherActivity.class));
		optionMap.put(R.string.nav_myExam, new ActivityOption(
				R.string.nav_myExam, R.drawable.nav_mynote,
				MyExamActivity.class));
		optionMap.put(R.string.nav_askbar, new ActivityOption(
				R.string.nav_myExam, R.drawable.nav_mynote,
				AskBarActivity.class));
		optionMap.put(R.string.nav_contact, new FragmentOption(
				R.string.nav_contact, R.drawable.nav_contact,
				CustomContactFragment.class));
		optionMap.put(R.string.nav_newsfeed, new FragmentOption(
				R.string.nav_newsfeed, R.drawable.nav_newsfeed,
				NewsFeedFragment.class));
		optionMap.put(R.string.nav_muc, new ActivityOption(
				R.string.nav_muc, R.drawable.nav_muc,
				MucListActivity.class));

		optionMap.put(
				R.string.nav_setting,
				new ActivityOption(R.string.nav_setting,
						R.drawable.desktop_setting, SettingActivity.class));
		optionMap
				.put(R.string.nav_checkupdate, new DialogOption(
						R.string.nav_checkupdate,
						R.drawable.more_update_icon));
		optionMap.put(
				R.string.nav_about,
				new FragmentOption(R.string.nav_about,
						R.drawable.desktop_about, AboutFragment.class));
		optionMap.put(R.string.nav_logout, new DialogOption(
				R.string.nav_logout, R.drawable.desktop_logout));
		optionMap.put(R.string.nav_exit, new DialogOption(R.string.nav_exit,
				R.drawable.desktop_exit));
	}

	/**
	 * Calling this static method forces class initialisation, which runs the static block above.
	 */
	public static void init() {

	}

	/**
	 * Only the fragment cache and the current selection are reset; the option registry is left
	 * intact.
	 */
	public static void logout() {
		fragmentMap.clear();

		currentFragment = null;
		currentOption = null;
	}

	public static Option getOption(int id) {
		// Returns null for an id that is not registered.
		return optionMap.get(id);
	}

	/**
	 * The first call for a class creates it with its public no-argument constructor and caches it;
	 * later calls return the same instance. If creation fails, this returns null and caches
	 * nothing, so the next call tries again.
	 */
	public static Fragment loadFragment(Class<? extends Fragment> cls) {
		Fragment result = null;
		if (fragmentMap.containsKey(cls)) {
			result = fragmentMap.get(cls);
		} else {
			try {
				result = cls.newInstance();
				fragmentMap.put(cls, result);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// Starts an explicit intent with no extras or flags.
		context.startActivity(intent);
	}

	public static void hideInputSoft(Activity activity)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		if (focus == null) {
			return;
		}
		// HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
