/*
 * Tests of the ranking screen and the my-exams screen, each run after a server reset, Wi-Fi and
 * alice's login. Helpers reach into an activity's ViewPager fragments. tab returns the i-th
 * fragment made so far, list finds its first ListView, rows renders each data row's visible texts
 * joined by "|", and row taps or builds a data row. Tests poll with Screens.waitFor until every
 * list is filled, then compare rows. For an exam, they also check the URL the detail web view
 * loads and the page served there.
 */
package com.dradador.elearning;

import static com.dradador.elearning.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradador.custom.exam.MyExamActivity;
import com.dradador.custom.exam.MyExamDetailActivity;
import com.dradador.module.App;
import com.dradador.module.daren.PhilosopherActivity;
import com.dradador.module.guide.request.GetAndroidAppProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Ranking and my exams (issue 12), logged in as alice of org1 against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RankExamTest {
	@Before
	public void setUp() throws Exception {
		Screens.server().reset();
		Screens.wifi();
		Screens.login();
	}

	/** Tab i's fragment, once the pager has made it. */
	static Fragment tab(Activity a, int i) {
		List<Fragment> made = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
		// Until the pager has created enough fragments, the list can be null or short. Returning
		// null keeps waitFor predicates polling instead of throwing.
		return made != null && made.size() > i ? made.get(i) : null;
	}

	static void show(Activity a, int i) {
		((android.support.v4.view.ViewPager) a.findViewById(com.dradador.R.id.viewpager)).setCurrentItem(i);
	}

	static ListView list(Fragment f) {
		// A null fragment or a fragment with no view yet gives null, and rows(null) then gives an
		// empty list.
		return f == null || f.getView() == null ? null : find(f.getView(), ListView.class);
	}

	/** Each data row of a list, its shown texts joined by "|". */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<>();
		ListAdapter a = lv == null ? null : lv.getAdapter();
		// Unwrapping leaves header and footer views out, so indexes match data rows.
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			List<String> texts = new ArrayList<>();
			// A null convertView makes the adapter build a fresh row. For example, the texts 1,
			// 孙七, 市场部 and 12.0 become "1|孙七|市场部|12.0".
			collect(a.getView(i, null, lv), texts);
			out.add(String.join("|", texts));
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE adds nothing, and the loop below skips its children too.
		// Empty texts are left out.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Taps data row i, or returns its view. */
	static View row(ListView lv, int i, boolean tap) {
		// Headers shift positions. With one header, data row 0 is list position 1.
		int pos = i + lv.getHeaderViewsCount();
		View v = lv.getAdapter().getView(pos, null, lv);
		if (tap)
			lv.performItemClick(v, pos, lv.getAdapter().getItemId(pos));
		return v;
	}

	@Test
	public void rankingTabsOrderTheOrganisationByMonthAndByTotalScore() throws Exception {
		Activity a = Robolectric.buildActivity(PhilosopherActivity.class).setup().get();
		// Both tabs must hold all 7 rows before their order is checked.
		assertTrue(Screens.waitFor(() -> rows(list(tab(a, 0))).size() == 7 && rows(list(tab(a, 1))).size() == 7));
		// alice (张三) is third by this month's score and fourth in total; dave (钱六) has no score yet;
		// the organisation's announcing account is no one to rank
		assertEquals(Arrays.asList("1|孙七|市场部|12.0", "2|赵六|研发部|8.0", "3|张三|市场部|6.5", "4|郑十|研发部|4.0", "5|周八|销售部|3.5",
				"6|吴九|人力资源部|0.0", "7|钱六|研发部|0.0"), rows(list(tab(a, 0))));
		// The total-score tab orders the same seven people by a different score.
		assertEquals(Arrays.asList("1|郑十|研发部|61.0", "2|赵六|研发部|52.0", "3|孙七|市场部|40.5", "4|张三|市场部|36.5", "5|周八|销售部|28.0",
				"6|吴九|人力资源部|15.0", "7|钱六|研发部|0.0"), rows(list(tab(a, 1))));
	}

	@Test
	public void myExamsSplitByStateAndAnExamOpensItsPageOnTheOrganisationsSite() throws Exception {
		// The splash screen fetches the organisation's profile, which holds the exam site
		new GetAndroidAppProfile(new Handler(), "org1").start();
		assertTrue(Screens.waitFor(() -> App.getGuideModule().getExamUrl() != null));
		Activity a = Robolectric.buildActivity(MyExamActivity.class).setup().get();
		// Showing tab 2 makes the pager create the third fragment, which tab(a, 2) then finds.
		show(a, 2);
		// Each of the three state tabs must show exactly one exam.
		assertTrue(Screens.waitFor(() -> rows(list(tab(a, 0))).size() == 1 && rows(list(tab(a, 1))).size() == 1 && rows(list(tab(a, 2))).size() == 1));
		assertEquals("二季度安全生产考试|2014/05/01 09:00|截止：2014/06/30 18:00|培训管理员|发布：2014/04/28", rows(list(tab(a, 0))).get(0));
		assertTrue(rows(list(tab(a, 1))).get(0).startsWith("新员工入职试卷|"));
		assertTrue(rows(list(tab(a, 2))).get(0).startsWith("产品知识开放自测|不限时|截止：不限时"));

		// Taps the first exam of tab 0, the one checked in full above.
		row(list(tab(a, 0)), 0, true);
		Intent next = Screens.next(a);
		assertEquals(MyExamDetailActivity.class.getName(), next.getComponent().getClassName());
		Activity detail = Screens.start(next);
		String url = shadowOf((WebView) detail.findViewById(R.id.exam_webview)).getLastLoadedUrl();
		// The login handler URL carries the user, the org code, the exam preview page and
		// ExamArrangeID e1.
		assertEquals(Screens.server().base() + "Common/MobileLogin.ashx?name=alice&orgcode=demo&from=/ote/exam/exampreviewphone.htm&ExamArrangeID=e1", url);
		// The page is fetched directly to check the user, the exam title and its state.
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), "UTF-8");
			assertTrue(page, page.contains("当前用户：张三") && page.contains("二季度安全生产考试") && page.contains("状态：未参加"));
		}
	}
}
