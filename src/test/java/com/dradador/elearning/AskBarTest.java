/*
 * Robolectric tests that drive the ask-bar screens and check both what the screens show and what
 * the test server's data records. setUp resets the server, calls Screens.wifi and logs in before
 * each test, so no test sees another test's posts. Loads are awaited with Screens.waitFor, and
 * started activities are caught through Robolectric shadows and built with Screens.start. top,
 * addPicture and detail wrap steps that several tests repeat.
 */
package com.dradador.elearning;

import static com.dradador.elearning.RankExamTest.list;
import static com.dradador.elearning.RankExamTest.row;
import static com.dradador.elearning.RankExamTest.rows;
import static com.dradador.elearning.RankExamTest.show;
import static com.dradador.elearning.RankExamTest.tab;
import static com.dradador.elearning.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradador.android.widget.LoadingView;
import com.dradador.module.App;
import com.dradador.module.askbar.AskBarActivity;
import com.dradador.module.askbar.AskQuestionActivity;
import com.dradador.module.askbar.ImgPreviewActivity;
import com.dradador.module.askbar.PublishAnswerWithPicActivity;
import com.dradador.module.askbar.adapter.InviatePeopleAdapter;
import com.dradador.module.askbar.detail.AskDetailActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** The ask bar (issue 13), logged in as alice (u1, 120 points) of org1 against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AskBarTest {
	/**
	 * The reset runs before login, so every test starts from the same server data whatever an
	 * earlier test posted.
	 */
	@Before
	public void setUp() throws Exception {
		Screens.server().reset();
		Screens.wifi();
		Screens.login();
	}

	/**
	 * The view under id must be a TextView. A missing id gives a NullPointerException here instead
	 * of a failed assertion.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The picker fragment shown over the ask form. */
	private static Fragment top(Activity a) {
		((FragmentActivity) a).getSupportFragmentManager().executePendingTransactions();
		// The last visible fragment in list order wins. Null slots are skipped, and null is
		// returned when no fragment is visible.
		Fragment last = null;
		for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
			if (f != null && f.isVisible())
				last = f;
		return last;
	}

	/** Taps "add picture" and answers the gallery with a picture; waits for its upload. */
	private static void addPicture(Activity a) throws Exception {
		// The picture is copied into the app's cache so the gallery answer can carry a file URI.
		// REPLACE_EXISTING lets repeated calls reuse the name.
		File pic = new File(a.getCacheDir(), "pic.png");
		Files.copy(new File("stubs/server/files/Media/ask_pic1.png").toPath(), pic.toPath(), StandardCopyOption.REPLACE_EXISTING);
		a.findViewById(R.id.add_pic).performClick();
		// Throws a NullPointerException if the add-picture tap did not start an activity for
		// result.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).getNextStartedActivity(); // the picker's start is kept here too, for a later Screens.next to find
		// Answering with the same intent lets Robolectric match the result to its request and
		// deliver RESULT_OK with the file URI.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		// The attachment grid turning visible is what signals that the upload finished.
		assertTrue(Screens.waitFor(() -> a.findViewById(R.id.attach_grid).getVisibility() == View.VISIBLE));
	}

	private static Activity detail(String id) throws Exception {
		Activity a = Robolectric.buildActivity(AskDetailActivity.class, new Intent().putExtra("ID", id)).setup().get();
		// The reply count is in the replies' fragment, added once the question has come
		assertTrue(Screens.waitFor(() -> a.findViewById(R.id.edit_reply_count) != null && text(a, R.id.edit_reply_count).startsWith("已有")));
		return a;
	}

	@Test
	public void browsingListsLatestByPagesOfTenByCategoryMineInvitedAndFound() throws Exception {
		Activity a = Robolectric.buildActivity(AskBarActivity.class).setup().get();
		assertTrue(Screens.waitFor(() -> rows(list(tab(a, 0))).size() == 10));
		assertTrue(rows(list(tab(a, 0))).get(0).contains("Word 文档如何自动生成目录？"));
		// The footer's more button fetches the next page, which here holds two more questions,
		// making twelve rows.
		tab(a, 0).getView().findViewById(R.id.listview_footer_more).performClick();
		assertTrue(Screens.waitFor(() -> rows(list(tab(a, 0))).size() == 12));
		assertTrue(rows(list(tab(a, 0))).get(11).contains("Excel 如何冻结首行？"));
		// mine asked, mine answered, those I am invited to: the first of each
		String[] first = { "张三|2014-05-18|手机如何开启省电模式？", "周八|2014-05-20|产品手册在哪里下载？", "郑十|2014-05-21|Word 文档如何自动生成目录？" };
		for (int i = 2; i < 5; i++) {
			// The loop value is copied because the lambda needs an effectively final variable.
			// Counts and first rows are picked by t - 2, so tab 3 expects two rows starting with
			// first[1].
			int t = i;
			show(a, t);
			assertTrue(Screens.waitFor(() -> rows(list(tab(a, t))).size() == new int[] { 3, 2, 4 }[t - 2]));
			assertTrue(rows(list(tab(a, t))).get(0).startsWith(first[t - 2]));
		}

		ListView catalogs = (ListView) tab(a, 1).getView().findViewById(R.id.catalog_level0);
		assertTrue(Screens.waitFor(() -> rows(catalogs).equals(java.util.Arrays.asList("产品知识", "办公软件", "人事制度"))));
		row(catalogs, 1, true);
		// Choosing the second catalog starts a per-catalog screen. Screens.next takes its intent
		// and Screens.start builds it.
		Activity byCatalog = Screens.start(Screens.next(a));
		// The tab labels carry the counts of open and solved questions, and these must match the
		// rows of the two tabs.
		assertTrue(Screens.waitFor(() -> Screens.texts(byCatalog).contains("待解决(3)") && Screens.texts(byCatalog).contains("已解决(2)")));
		assertTrue(Screens.waitFor(() -> rows(list(tab(byCatalog, 0))).size() == 3 && rows(list(tab(byCatalog, 1))).size() == 2));

		((AskBarActivity) a).onQueryTextSubmit("PPT");
		Activity found = Screens.start(Screens.next(a));
		assertTrue(Screens.waitFor(() -> rows(list(tab(found, 0))).size() == 2));
		row(list(tab(found, 0)), 1, true);
		assertEquals("q2", Screens.next(found).getStringExtra("ID"));
	}

	@Test
	public void aWhollyLoadedListShownAgainAfterItsPageWasDroppedIsNotLeftLoading() throws Exception {
		Activity a = Robolectric.buildActivity(AskBarActivity.class).setup().get();
		show(a, 2);
		assertTrue(Screens.waitFor(() -> rows(list(tab(a, 2))).size() == 3));
		// a jump to the last page drops the view of "mine", two pages away; its three questions are kept
		((ViewPager) a.findViewById(com.dradador.R.id.viewpager)).setCurrentItem(4, false);
		assertNull(tab(a, 2).getView());
		show(a, 2);
		assertTrue(Screens.waitFor(() -> rows(list(tab(a, 2))).size() == 3));
		// A view rebuilt over rows that were already complete must end with its loading indicator
		// GONE.
		assertEquals(View.GONE, find(tab(a, 2).getView(), LoadingView.class).getVisibility());
	}

	@Test
	public void aRecycledQuestionRowShowsTheSummaryItsFormerQuestionLacked() throws Exception {
		// q12, the newest question, and q9, the newest that alice asked, have no summary
		for (int q : new int[] { 11, 8 })
			((ObjectNode) Screens.server().data.withArray("askQuestions").get(q)).put("QuestionContents", "");
		Activity a = Robolectric.buildActivity(AskBarActivity.class).setup().get();
		// Each pair holds a tab index and the summary view id that the tab's row layout uses,
		// since the latest rows and the mine rows differ.
		int[][] tabAndSummary = { { 0, R.id.least_ask_commentsurvey }, { 2, R.id.survey } };
		for (int[] t : tabAndSummary) {
			show(a, t[0]);
			assertTrue(Screens.waitFor(() -> rows(list(tab(a, t[0]))).size() > 1));
			ListView questions = list(tab(a, t[0]));
			View row = row(questions, 0, false);
			assertEquals(View.GONE, row.findViewById(t[1]).getVisibility());
			// scrolled out, the row shows the next question, which has a summary
			row = questions.getAdapter().getView(questions.getHeaderViewsCount() + 1, row, questions);
			assertEquals(View.VISIBLE, row.findViewById(t[1]).getVisibility());
		}
	}

	@Test
	public void askingChecksTheTitleAndPointsThenShowsInMyQuestionsWithItsPicture() throws Exception {
		Activity a = Robolectric.buildActivity(AskQuestionActivity.class).setup().get();
		// 120 points less the 15 that alice's two open questions hold
		assertTrue(Screens.waitFor(() -> text(a, R.id.ask_enable_points).equals("可用积分：105")));
		a.findViewById(R.id.ask_catalog).performClick();
		// The catalog picker is a fragment over the form, so its list is found in top(a)'s view.
		ListView catalogs = (ListView) top(a).getView().findViewById(R.id.catalog_level0);
		assertTrue(Screens.waitFor(() -> rows(catalogs).size() == 3));
		// The third catalog is chosen, which the saved question later records as CatalogID ac3.
		row(catalogs, 2, true);
		Screens.settle();
		a.findViewById(R.id.ask_invite).performClick();
		Fragment invite = top(a);
		// alice's colleagues but herself and the organisation's announcing account, the accounts first
		assertTrue(Screens.waitFor(() -> rows(list(invite)).size() == 6));
		assertTrue(rows(list(invite)).get(0).contains("钱六"));
		// Checking the first person is what later shows as Invited u40 in the saved question.
		row(list(invite), 0, true);
		invite.getView().findViewById(R.id.invite_ok).performClick();
		Screens.settle();
		a.findViewById(R.id.ask_submit).performClick();
		// An empty title is refused before the score is checked.
		assertEquals("问题内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.ask_title)).setText("年终奖什么时候发？");
		((EditText) a.findViewById(R.id.ask_score)).setText("106");
		a.findViewById(R.id.ask_submit).performClick();
		assertEquals("悬赏积分不能超过可用积分105", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.ask_score)).setText("105");
		// The picture is uploaded before the final submit, so the saved question carries its media
		// URL.
		addPicture(a);
		a.findViewById(R.id.ask_submit).performClick();
		// The form finishing is the sign that the post succeeded.
		assertTrue(Screens.waitFor(a::isFinishing));
		assertEquals("提问成功！", ShadowToast.getTextOfLatestToast());

		Activity bar = Robolectric.buildActivity(AskBarActivity.class).setup().get();
		show(bar, 2);
		// Mine held three questions before, so the new one makes four and comes first.
		assertTrue(Screens.waitFor(() -> rows(list(tab(bar, 2))).size() == 4));
		assertTrue(rows(list(tab(bar, 2))).get(0).contains("年终奖什么时候发？"));
		// Index 13 is read as the new question, so the seeded array holds thirteen questions
		// before this post.
		String asked = Screens.server().data.withArray("askQuestions").get(13).toString();
		assertTrue(asked, asked.contains("\"CatalogID\":\"ac3\"") && asked.contains("\"Score\":105") && asked.contains("/files/Media/org1_")
				&& asked.contains("\"Invited\":[\"u40\"]"));
		// the picture is the question's, not alice's new photo
		Screens.login();
		assertEquals("", App.getAccountModule().getPhotoUrl());
	}

	@Test
	public void aRecycledInviteRowShowsWhetherItsOwnPersonIsChecked() throws Exception {
		Activity a = Robolectric.buildActivity(AskQuestionActivity.class).setup().get();
		a.findViewById(R.id.ask_invite).performClick();
		ListView people = list(top(a));
		assertTrue(Screens.waitFor(() -> rows(people).size() == 6));
		View row = row(people, 0, true);
		CheckBox box = (CheckBox) row.findViewById(R.id.askbar_invite_checkbox);
		assertTrue(box.isChecked());
		// scrolled out, the row shows the next person, then 钱六 again
		people.getAdapter().getView(people.getHeaderViewsCount() + 1, row, people);
		assertFalse(box.isChecked());
		people.getAdapter().getView(people.getHeaderViewsCount(), row, people);
		assertTrue(box.isChecked());
		// selectedPeople is a static map on the adapter class, so this reads the class-wide
		// selection, which holds only the first person.
		assertEquals("[钱六]", InviatePeopleAdapter.selectedPeople.values().toString());
	}

	@Test
	public void answeringWithTextAndWithAPictureWhichOpensInThePreview() throws Exception {
		Activity a = detail("q7");
		assertEquals("已有1人回复", text(a, R.id.edit_reply_count));
		// alice did not ask q7, so she cannot choose its best answer nor close it
		row(list(top(a)), 0, false).findViewById(R.id.iv_best).performClick();
		// No activity for result was started, so the tap had no effect.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(View.GONE, a.findViewById(R.id.ask_detail_owner).getVisibility());

		((EditText) a.findViewById(R.id.edit_reply)).setText("用 TRIM 去掉空格试试。");
		a.findViewById(R.id.btn_submit).performClick();
		// The count goes from one reply to two once the post returns.
		assertTrue(Screens.waitFor(() -> text(a, R.id.edit_reply_count).equals("已有2人回复")));
		assertTrue(rows(list(top(a))).get(0).startsWith("张三|") && rows(list(top(a))).get(0).contains("用 TRIM 去掉空格试试。"));

		((EditText) a.findViewById(R.id.edit_reply)).setText("还可以");
		a.findViewById(R.id.img_pic).performClick();
		Activity publish = Screens.start(Screens.next(a));
		assertEquals("还可以", text(publish, R.id.answer_content));
		addPicture(publish);
		publish.findViewById(R.id.answer_submit).performClick();
		assertTrue(Screens.waitFor(publish::isFinishing));

		Activity again = detail("q7");
		// Two posts on q7 bring its count from one to three.
		assertEquals("已有3人回复", text(again, R.id.edit_reply_count));
		assertTrue(rows(list(top(again))).get(0).contains("还可以"));
		row(list(top(again)), 0, false).findViewById(R.id.reply_ask_commentimg01).performClick();
		Intent preview = Screens.next(again);
		assertEquals(ImgPreviewActivity.class.getName(), preview.getComponent().getClassName());
		// The preview's urls list starts with the uploaded picture's server URL.
		assertTrue(preview.getStringArrayListExtra("urls").get(0).contains("/files/Media/org1_"));
		assertTrue(Screens.texts(Screens.start(preview)).contains("1/1"));
	}

	private static void touch(Activity a, int action, float x, float y) {
		// Every event uses down time 0 and metaState 0. Each event is recycled after dispatch,
		// returning it to the event pool.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void theQuestionBarSnapsBackAfterAShortDragAndATapThatShakesStillClicks() throws Exception {
		Activity a = detail("q7");
		View content = a.findViewById(R.id.containerlayout);
		int top = content.getPaddingTop();
		// the bar's height is read at a layout: read it again now that the question shows
		((AskDetailActivity) a).initScrollLayout();
		// Idling the main looper for 100 ms lets the requested layout run, so the new bar height
		// is read.
		content.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// dragged up 50 px, under a third of the question bar, and let go there
		touch(a, MotionEvent.ACTION_DOWN, 100, 300);
		touch(a, MotionEvent.ACTION_MOVE, 100, 250);
		// The padding follows the finger: moving from 300 to 250 is 50 px up.
		assertEquals(top - 50, content.getPaddingTop());
		touch(a, MotionEvent.ACTION_UP, 100, 250);
		assertEquals(top, content.getPaddingTop());
		// the finger that taps the picture button slips up 5 px
		View pic = a.findViewById(R.id.img_pic);
		int[] at = new int[2];
		pic.getLocationInWindow(at);
		float x = at[0] + pic.getWidth() / 2f, y = at[1] + pic.getHeight() / 2f;
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		touch(a, MotionEvent.ACTION_MOVE, x, y - 5);
		touch(a, MotionEvent.ACTION_UP, x, y - 5);
		// A 5 px slip still counts as a click, so the publish-with-picture screen is started.
		assertEquals(PublishAnswerWithPicActivity.class.getName(), Screens.next(a).getComponent().getClassName());
	}

	@Test
	public void theAskerSupplementsThenChoosesTheBestAnswerOrClosesWhichMovesPointsAndState() throws Exception {
		// q3 was asked by the logged-in account, so its owner actions are shown.
		Activity a = detail("q3");
		a.findViewById(R.id.ask_detail_supply).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText("我是去年7月入职的。");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The supplement is appended to the question text after the 【补充】 marker.
		assertTrue(Screens.waitFor(() -> text(a, R.id.ask_detail_content).endsWith("【补充】我是去年7月入职的。")));

		row(list(top(a)), 0, false).findViewById(R.id.iv_best).performClick();
		Intent best = shadowOf(a).getNextStartedActivityForResult().intent;
		// The best-answer screen learns which reply was chosen through the ReplyID extra.
		assertEquals("r4", best.getStringExtra("ReplyID"));
		Activity choose = Screens.start(best);
		choose.findViewById(R.id.best_submit).performClick();
		assertTrue(Screens.waitFor(choose::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		// The result is handed back by hand because the two screens were built separately and are
		// not linked.
		shadowOf(a).receiveResult(best, Activity.RESULT_OK, null);
		// q3's bounty of 5 and q9's bounty of 10 make up the 15 points that the asking test sees
		// held back.
		assertTrue(Screens.waitFor(() -> text(a, R.id.ask_detail_score).equals("悬赏5积分 · 已解决")));
		assertEquals(View.GONE, a.findViewById(R.id.reply_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ask_detail_owner).getVisibility());
		// the 5 points went from alice to 吴九, who answered
		assertEquals(115, Screens.server().data.withArray("profiles").get(0).path("UserPoint").asInt());
		assertEquals(35, Screens.server().data.withArray("colleagues").get(3).path("UserPoint").asInt());

		Activity other = detail("q9");
		other.findViewById(R.id.ask_detail_nosatis).performClick();
		Intent close = shadowOf(other).getNextStartedActivityForResult().intent;
		Activity closing = Screens.start(close);
		closing.findViewById(R.id.best_submit).performClick();
		assertTrue(Screens.waitFor(closing::isFinishing));
		shadowOf(other).receiveResult(close, Activity.RESULT_OK, null);
		assertTrue(Screens.waitFor(() -> text(other, R.id.ask_detail_score).equals("悬赏10积分 · 无满意答案")));
		// Closing leaves the account at 115, so no points move when there is no best answer.
		assertEquals(115, Screens.server().data.withArray("profiles").get(0).path("UserPoint").asInt());
	}
}
