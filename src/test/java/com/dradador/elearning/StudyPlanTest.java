/*
 * Tests the study-plan list, the plan detail with its phases and lessons, the finished/unfinished
 * filter, the credit text, the tip bar and the study map under Robolectric. Each test resets the
 * server, sets wifi and logs in, then opens a screen from the home grid or builds it directly.
 * Lists fill asynchronously, so every count is polled with Screens.waitFor. Rows are counted and
 * built through StudyHistoryTest.rows and row, which skip header and footer views. Clicks are read
 * back as intents with Screens.next and opened with Screens.start.
 */
package com.dradador.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.dradador.android.widget.TipBar;
import com.dradador.module.base.PullExpandableListView;
import com.dradador.module.studymap.StudyMapActivity;
import com.dradador.module.studyplan.PlanDetailActivity;
import com.dradador.module.studyplan.StudyPlanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Study plans and the study map: the lists, their detail screens with lessons and introduction, and playing a lesson. */
@RunWith(RobolectricTestRunner.class)
public class StudyPlanTest {
	@Before
	public void setUp() throws Exception {
		Screens.server().reset();
		Screens.wifi();
		Screens.login();
	}

	@Test
	public void plansListOpenTheirLessonsAndIntroductionAndPlayWithThePlan() throws Exception {
		// The first entry of the home grid view `gridview` opens the plan list.
		Activity plans = DownloadTest.fromHome(com.dradador.R.id.gridview, 0);
		assertEquals(StudyPlanActivity.class, plans.getClass());
		ListView list = Screens.find(plans.getWindow().getDecorView(), ListView.class);
		// The list fills after a server reply, so the count is polled; rows excludes header and
		// footer views.
		assertTrue(Screens.waitFor(() -> StudyHistoryTest.rows(list) == 3));
		// newest first; the finished plan shows its credit, an open one its time left, a late one is overdue
		View row = StudyHistoryTest.row(list, 0);
		assertEquals("沟通能力提升计划", DownloadTest.text(row, R.id.taskname));
		assertEquals("2014-05-01", DownloadTest.text(row, R.id.createtime));
		assertEquals("2人参与", DownloadTest.text(row, R.id.participatecount));
		// An open plan shows a time-left text, so only its prefix is checked, since the remaining
		// time depends on the current time.
		assertTrue(DownloadTest.text(row, R.id.status).startsWith("剩余"));
		assertEquals("获得4学分", DownloadTest.text(StudyHistoryTest.row(list, 1), R.id.status));
		assertEquals("2014新员工入职培训", DownloadTest.text(StudyHistoryTest.row(list, 2), R.id.taskname));

		// performItemClick takes adapter positions, so the header count is added to row index 2,
		// the third plan.
		int at = list.getHeaderViewsCount() + 2;
		list.performItemClick(null, at, list.getItemIdAtPosition(at));
		Intent open = Screens.next(plans);
		// The third and oldest plan carries plan1 as its id extra.
		assertEquals("plan1", open.getStringExtra("id"));
		Activity detail = Screens.start(open);
		ExpandableListView lessons = Screens.find(detail.getWindow().getDecorView(), ExpandableListView.class);
		// plan1 has two phases, and each phase is one group of the expandable list.
		assertTrue(Screens.waitFor(() -> lessons.getExpandableListAdapter().getGroupCount() == 2));
		List<String> texts = Screens.texts(detail);
		assertTrue(texts.toString(), texts.contains("共3人参与"));
		// phase 2's first lesson, the PDF k9, plays with the plan's address
		assertEquals(3, lessons.getExpandableListAdapter().getChildrenCount(1));
		// The group is expanded first, because a child of a collapsed group has no flat list
		// position to click.
		lessons.expandGroup(1);
		int flat = lessons.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		lessons.performItemClick(null, flat, 0);
		Intent play = Screens.next(detail);
		assertEquals("k9", play.getStringExtra("knowledgeID"));
		// A lesson opened from a plan gets the plan's id appended to its view address as the plan
		// query parameter.
		assertEquals(Screens.server().base() + "kng/k9?plan=plan1", play.getStringExtra("viewUrl"));
	}

	@Test
	public void thePlanLessonsCanBeRefreshedOnceTheirPhasesAreOpen() throws Exception {
		// The detail is built directly with the id extra, skipping the plan list.
		Activity detail = Robolectric.buildActivity(PlanDetailActivity.class, new Intent().putExtra("id", "plan1")).setup().get();
		ExpandableListView lessons = Screens.find(detail.getWindow().getDecorView(), ExpandableListView.class);
		assertTrue(Screens.waitFor(() -> lessons.getExpandableListAdapter().getGroupCount() == 2));
		// both phases are open now, so the list shows more rows than groups
		assertTrue(lessons.isGroupExpanded(1) && lessons.getCount() > 2);
		// Refreshing the pull list must keep both groups expanded rather than collapsing them.
		Screens.find(detail.getWindow().getDecorView(), PullExpandableListView.class).notifyDataSetChanged();
		assertTrue(lessons.isGroupExpanded(0) && lessons.isGroupExpanded(1));
	}

	@Test
	public void theFilterListsUnfinishedOrFinishedPlans() throws Exception {
		FragmentActivity plans = Robolectric.buildActivity(StudyPlanActivity.class).setup().get();
		ListView list = Screens.find(plans.getWindow().getDecorView(), ListView.class);
		assertTrue(Screens.waitFor(() -> StudyHistoryTest.rows(list) == 3));
		// The plan list lives in a SherlockFragment held in layout_content, and the filter is
		// driven through its onOptionsItemSelected.
		SherlockFragment f = (SherlockFragment) plans.getSupportFragmentManager().findFragmentById(com.dradador.R.id.layout_content);
		// The menu item's id picks the filter: id 3 lists finished plans and id 2 unfinished ones;
		// the title is not what is checked.
		f.onOptionsItemSelected(new ActionMenuItem(plans, 0, 3, 0, 0, "已完成"));
		// Only one plan is finished, and it is the one with credit shown in the full list.
		assertTrue(Screens.waitFor(() -> StudyHistoryTest.rows(list) == 1
				&& "产品经理必修课".equals(DownloadTest.text(StudyHistoryTest.row(list, 0), R.id.taskname))));
		f.onOptionsItemSelected(new ActionMenuItem(plans, 0, 2, 0, 0, "未完成"));
		// Two unfinished plans plus one finished make up the three rows of the unfiltered list.
		assertTrue(Screens.waitFor(() -> StudyHistoryTest.rows(list) == 2));
	}

	@Test
	public void aFinishedPlanShowsItsCreditWithItsFraction() throws Exception {
		// With k7's score changed, the plan's credit drops from 4 to 3.5; the check shows that the
		// fraction is kept and not rounded.
		FavouriteTest.record("k7").put("Score", 1.5); // 产品经理必修课: k7 and k12
		Activity plans = Robolectric.buildActivity(StudyPlanActivity.class).setup().get();
		ListView list = Screens.find(plans.getWindow().getDecorView(), ListView.class);
		assertTrue(Screens.waitFor(() -> StudyHistoryTest.rows(list) == 3));
		assertEquals("获得3.5学分", DownloadTest.text(StudyHistoryTest.row(list, 1), R.id.status));
	}

	@Test
	public void theTipBarShowsUntilItIsClosed() throws Exception {
		Activity plans = Robolectric.buildActivity(StudyPlanActivity.class).setup().get();
		String tip = plans.getString(R.string.tip_studyplan);
		assertTrue(Screens.texts(plans).contains(tip));
		// Closing the tip must remove its text from the visible screen at once.
		Screens.find(plans.getWindow().getDecorView(), TipBar.class).findViewById(R.id.closetip).performClick();
		assertFalse(Screens.texts(plans).contains(tip));
		Activity again = Robolectric.buildActivity(StudyPlanActivity.class).setup().get();
		// A new StudyPlanActivity starts with the tip bar GONE, so the close is remembered beyond
		// the activity that was closed.
		assertEquals(View.GONE, Screens.find(again.getWindow().getDecorView(), TipBar.class).getVisibility());
	}

	@Test
	public void studyMapShowsMyPositionAndOpensItsLessons() throws Exception {
		// The third entry of the second home grid, `gridview2`, opens the study map.
		Activity map = DownloadTest.fromHome(com.dradador.R.id.gridview2, 2);
		assertEquals(StudyMapActivity.class, map.getClass());
		ListView list = Screens.find(map.getWindow().getDecorView(), ListView.class);
		// The map lists two positions besides the current one, which appears only in the screen
		// texts.
		assertTrue(Screens.waitFor(() -> StudyHistoryTest.rows(list) == 2));
		List<String> texts = Screens.texts(map);
		assertTrue(texts.toString(), texts.contains("销售专员"));
		assertTrue(texts.toString(), texts.contains("岗位知识5"));
		assertEquals("销售主管", DownloadTest.text(StudyHistoryTest.row(list, 0), R.id.postname));

		// tv_play opens the lessons of position p1.
		map.findViewById(R.id.tv_play).performClick();
		Intent open = Screens.next(map);
		assertEquals("p1", open.getStringExtra("positionID"));
		Activity detail = Screens.start(open);
		ListView lessons = Screens.find(detail.getWindow().getDecorView(), ListView.class);
		// Position p1 has five lessons, and their total time is shown as 70 minutes.
		assertTrue(Screens.waitFor(() -> StudyHistoryTest.rows(lessons) == 5));
		assertEquals("销售话术手册", DownloadTest.text(StudyHistoryTest.row(lessons, 3), R.id.name));
		texts = Screens.texts(detail);
		assertTrue(texts.toString(), texts.contains("共70分钟"));
		// Adding the header count turns row 3 into its adapter position; that row is the PDF k9.
		int at = lessons.getHeaderViewsCount() + 3;
		lessons.performItemClick(null, at, lessons.getItemIdAtPosition(at));
		Intent play = Screens.next(detail);
		assertEquals("k9", play.getStringExtra("knowledgeID"));
		// Lessons opened from the study map belong to no plan, so their view address has no plan
		// parameter.
		assertFalse(play.getStringExtra("viewUrl").contains("plan"));
	}
}
