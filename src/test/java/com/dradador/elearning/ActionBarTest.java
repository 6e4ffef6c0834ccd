package com.dradador.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dradador.custom.exam.MyExamActivity;
import com.dradador.module.MainActivity;
import com.dradador.module.askbar.AskBarActivity;
import com.dradador.module.bind.BindedListActivity;
import com.dradador.module.daren.PhilosopherActivity;
import com.dradador.module.myfavorite.MyFrvoriteActivity;
import com.dradador.module.myknowledgelib.StudyHistoryActivity;
import com.dradador.module.mypoint.MyPointHistorysActivity;
import com.dradador.module.search.SearchActivity;
import com.dradador.module.studymap.detail.PositionDetailActivity;
import com.dradador.module.studyplan.PlanDetailActivity;
import com.dradador.module.studyplan.StudyPlanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens that ask for the overlay action bar start their content below it (issue 20). */
@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {
	/** The bottom of the shown action bar in the window, or 0 when it is hidden. */
	static int barBottom(Activity a) {
		// The framework's container has no public id constant, so it is looked up by name.
		View bar = a.getWindow().getDecorView().findViewById(a.getResources().getIdentifier("action_bar_container", "id", "android"));
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		// A hidden bar counts as 0, so any content top passes and the main screen can expect
		// exactly 0.
		return bar.isShown() ? at[1] + bar.getHeight() : 0;
	}

	/** The window top of the highest view that the screen's content shows. */
	static int top(View v) {
		// Hidden or zero-height views return MAX_VALUE so they never win the minimum.
		if (!v.isShown() || v.getHeight() == 0)
			return Integer.MAX_VALUE;
		int top = Integer.MAX_VALUE;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			top = Math.min(top, top(((ViewGroup) v).getChildAt(i)));
		// A leaf, or a group with no shown child, is measured by its own top.
		if (top == Integer.MAX_VALUE) {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			top = at[1];
		}
		return top;
	}

	/** Once the screen's list has rows, its tabs and first row lie below the bar. */
	static void assertBelowBar(Activity a, String name) throws Exception {
		View content = a.findViewById(android.R.id.content);
		// Measuring before the list has rows would see the layout before its data arrived.
		assertTrue(name, Screens.waitFor(() -> {
			AbsListView list = Screens.find(content, AbsListView.class);
			return list != null && list.getChildCount() > 0;
		}));
		int bar = barBottom(a);
		assertTrue(name + ": the bar shows", bar > 0);
		assertTrue(name + ": content at " + top(content) + ", bar ends at " + bar, top(content) >= bar);
	}

	@Test
	public void listsStartBelowTheBarAndTheMainScreenKeepsItsTopWhereTheBarIsHidden() throws Exception {
		Screens.server().reset();
		Screens.wifi();
		Screens.login();
		Object[][] screens = {
				{ BindedListActivity.class, new Intent().putExtra("accountName", "carol").putExtra("accountPwd", "112233") },
				{ PhilosopherActivity.class, new Intent() },
				{ PositionDetailActivity.class, new Intent().putExtra("positionID", "p1").putExtra("PositionName", "销售专员") },
				{ StudyPlanActivity.class, new Intent() },
				{ PlanDetailActivity.class, new Intent().putExtra("id", "plan1").putExtra("name", "2014新员工入职培训") },
				{ StudyHistoryActivity.class, new Intent() },
				{ MyFrvoriteActivity.class, new Intent() },
				{ SearchActivity.class, new Intent() },
				{ MyPointHistorysActivity.class, new Intent() },
				{ MyExamActivity.class, new Intent() },
				{ AskBarActivity.class, new Intent() } };
		for (Object[] s : screens) {
			// asSubclass fails at once if the table holds a class that is not an Activity.
			Class<? extends Activity> cls = ((Class<?>) s[0]).asSubclass(Activity.class);
			assertBelowBar(Robolectric.buildActivity(cls, (Intent) s[1]).setup().get(), cls.getSimpleName());
		}

		// The main screen shows the bar over find knowledge, and hides it over home, whose content stays at the top
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.dispatchOption(R.string.nav_search);
		assertBelowBar(main, "find knowledge");
		main.dispatchOption(R.string.nav_home);
		// Lets the hide run and the layout settle before measuring.
		Screens.settle();
		assertEquals(0, barBottom(main));
		// Content at 0 shows it is not pushed down for a bar that is no longer shown.
		assertEquals(0, top(main.findViewById(android.R.id.content)));
	}
}
