/*
 * Tests the study tracking shown while an item plays: the remaining-time countdown, the progress,
 * the credit text, the preview, the presence prompt, the anti-cheat jump and the seconds kept
 * offline. Each test runs PlayTest's setUp and keeps the shared server in a static field. Readers
 * are opened with PlayTest.open and play and shut with PlayTest.close. Time moves only through
 * idle, which advances the main looper's virtual clock. What the app sent is read back from the
 * server's studyRecords through record, and left turns the countdown text into seconds so elapsed
 * study time can be compared.
 */
package com.dradador.elearning;

import static com.dradador.elearning.PlayTest.base;
import static com.dradador.elearning.PlayTest.close;
import static com.dradador.elearning.PlayTest.open;
import static com.dradador.elearning.PlayTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradador.common.ThreadModule;
import com.dradador.module.App;
import com.dradador.module.Framework;
import com.dradador.module.mypoint.MyPointHistorysActivity;
import com.dradador.module.play.html.HTMLReaderActivity;
import com.dradador.module.play.pdf.PDFReaderActivity;
import com.dradador.module.play.studyprocess.CommentDialog;
import com.dralaren.document.DocumentView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 9: study time, progress and credit while an item plays, against the stand-in's records. */
@RunWith(RobolectricTestRunner.class)
public class StudyTrackTest {
	/**
	 * This is static so the static helpers record and config can reach it; setUp assigns it before
	 * every test.
	 */
	static StubServer server;

	@Before
	public void setUp() throws Exception {
		// PlayTest's setUp is reused, so these tests start from the same server, network and login
		// state as PlayTest's.
		new PlayTest().setUp();
		server = Screens.server();
	}

	/**
	 * The view must be a TextView, otherwise the cast throws ClassCastException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Only tasks on the main looper run; work on other threads is not waited for, which is why
	 * Screens.waitFor is used after network calls.
	 */
	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** alice's study record of an item on the server. */
	static JsonNode record(String id) {
		// studyRecords is searched for the first record with UserID u1 and the given KnowledgeID;
		// path never returns null, so records missing a field are simply skipped, and null means
		// no record yet.
		for (JsonNode r : server.data.get("studyRecords"))
			if (r.path("UserID").asText().equals("u1") && r.path("KnowledgeID").asText().equals(id))
				return r;
		return null;
	}

	static ObjectNode config() {
		// The first scoreConfigs entry is returned as a mutable node, so tests change score
		// settings in place.
		return (ObjectNode) server.data.get("scoreConfigs").get(0);
	}

	static ActivityController<HTMLReaderActivity> article(String id, String viewUrl) throws Exception {
		return open(HTMLReaderActivity.class, play(id, viewUrl, 1, 1, null, true));
	}

	/** Seconds left in "还需3分5秒完成学习". */
	static int left(Activity a) {
		// Parses minutes and seconds; for example, 3 minutes 5 seconds gives 3 * 60 + 5 = 185.
		Matcher m = Pattern.compile("还需(\\d+)分(\\d+)秒").matcher(text(a, R.id.remaintime));
		// The assertion fails if the countdown text is not in the minutes-and-seconds form, for
		// instance while a preview is showing.
		assertTrue(m.find());
		return Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
	}

	@Test
	public void studyTimeCountsDownPausesWithThePlayerAndIsSentOnLeaving() throws Exception {
		// k2: 10 minutes, 60 % done, so 4 minutes left
		ActivityController<HTMLReaderActivity> c = article("k2", base + "kng/k2");
		Activity reader = c.get();
		assertTrue(Screens.waitFor(() -> text(reader, R.id.remaintime).startsWith("还需")));
		// One minute of ten is 10 %, so progress goes from 60 % to 70 %.
		idle(60);
		assertEquals("进度: 70.0%", text(reader, R.id.studyprogress));
		int left = left(reader);
		// Paused, the countdown must not move over 60 s; resumed, it must move within 10 s.
		c.pause();
		idle(60);
		assertEquals(left, left(reader));
		c.resume();
		idle(10);
		assertNotEquals(left, left(reader));
		// 4 minutes is 240 s, so 240 minus what is left gives the seconds studied in this session.
		int studied = 240 - left(reader);
		close(c);
		// The earlier 60 % of 600 s is 360 s, so the server's total must be 360 plus this
		// session's seconds.
		assertTrue(Screens.waitFor(() -> record("k2").path("StudySeconds").asInt() == 360 + studied));
	}

	@Test
	public void aFirstStudyStartsWithThePreviewCountdown() throws Exception {
		ActivityController<HTMLReaderActivity> c = article("k25", base + "kng/k25");
		Activity reader = c.get();
		assertTrue(Screens.waitFor(() -> text(reader, R.id.preview_tv).startsWith("您正预览此文章")));
		// While the preview runs, the progress area stays hidden.
		assertTrue(!shown(reader, R.id.progresslayout));
		// 31 s is past the preview countdown, after which the preview text hides and the progress
		// shows.
		idle(31);
		assertTrue(!shown(reader, R.id.preview_tv) && shown(reader, R.id.progresslayout));
		idle(2);
		// Under 600 s left means study time began counting once the preview ended.
		assertTrue(left(reader) < 600);
		close(c);
		// A first study has no record before it, so the wait also covers the record being created.
		assertTrue(Screens.waitFor(() -> record("k25") != null && record("k25").path("StudySeconds").asInt() > 0));
	}

	@Test
	public void aPreviewPausedAndResumedStillEndsAndStudyIsCounted() throws Exception {
		ActivityController<HTMLReaderActivity> c = article("k25", base + "kng/k25");
		Activity reader = c.get();
		assertTrue(Screens.waitFor(() -> text(reader, R.id.preview_tv).startsWith("您正预览此文章")));
		// Pausing and resuming during the preview must not stop its countdown from ending.
		c.pause();
		c.resume();
		idle(31);
		assertTrue(!shown(reader, R.id.preview_tv) && shown(reader, R.id.progresslayout));
		close(c);
	}

	@Test
	public void thePresencePromptClosedWithBackLetsTheTimeCountOn() throws Exception {
		// The prompt interval is set to 1 before logging in again, so the login runs with the
		// changed config.
		config().put("PhaseTrackIntervalTime", 1);
		PlayTest.login();
		ActivityController<HTMLReaderActivity> c = article("k2", base + "kng/k2");
		Activity reader = c.get();
		assertTrue(Screens.waitFor(() -> text(reader, R.id.remaintime).startsWith("还需")));
		// After 61 s the presence prompt is showing.
		idle(61);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		int left = left(reader);
		// Dismissing the prompt with back rather than a button must still let the countdown go on.
		prompt.onBackPressed();
		idle(10);
		assertTrue(left(reader) < left);
		close(c);
	}

	@Test
	public void theLastPageOfADocumentIsSentAndLeavesNoPagesToRead() throws Exception {
		ActivityController<PDFReaderActivity> c = open(PDFReaderActivity.class, PlayTest.fetchPdf("k9"));
		Activity reader = c.get();
		// The document starts with pages left to read instead of a time countdown.
		assertTrue(Screens.waitFor(() -> text(reader, R.id.remaintime).startsWith("还剩1页")));
		// Moving to page index 2 reaches the last page, after which the time countdown replaces
		// the page count.
		Screens.find(reader.getWindow().getDecorView(), DocumentView.class).goToPage(2);
		idle(2);
		assertTrue(text(reader, R.id.remaintime).startsWith("还需"));
		close(c);
		// The server must record the 3 pages read once the reader closes.
		assertTrue(Screens.waitFor(() -> record("k9").path("StudyPageSize").asInt() == 3));
	}

	@Test
	public void iLearnedThisThenRatingGivesTheCreditShownInMyCredits() throws Exception {
		ActivityController<HTMLReaderActivity> c = article("k2", base + "kng/k2");
		Activity reader = c.get();
		// 80 % (StudyRate) after two minutes
		assertTrue(Screens.waitFor(() -> text(reader, R.id.remaintime).startsWith("还需")));
		// 180 s is past the two minutes to StudyRate, so the learned button shows.
		idle(180);
		assertTrue(shown(reader, R.id.studyover));
		assertEquals("已学完此文章", text(reader, R.id.studyover));
		// Tapping the learned button marks the item learned on the server and raises progress to
		// 100 %.
		reader.findViewById(R.id.studyover).performClick();
		assertTrue(Screens.waitFor(() -> shown(reader, R.id.commentgetscore)));
		assertEquals("立即评论", text(reader, R.id.commentgetscore));
		assertTrue(record("k2").path("Learned").asBoolean());
		assertEquals("进度: 100%", text(reader, R.id.studyprogress));

		// The comment button starts CommentDialog; it is built here from the intent the reader
		// started.
		reader.findViewById(R.id.commentgetscore).performClick();
		Intent rate = shadowOf(reader).getNextStartedActivity();
		Activity dialog = Robolectric.buildActivity(CommentDialog.class, rate).setup().get();
		assertTrue(text(dialog, R.id.titlemsg).contains("在您为此知识打分评价后将获得1.0个学分"));
		((RatingBar) dialog.findViewById(R.id.comment_ratingBar)).setRating(4);
		((TextView) dialog.findViewById(R.id.comment_content)).setText("讲得清楚");
		// Submitting the rating and text awards the credit; a toast confirms it and the reader's
		// credit text updates.
		dialog.findViewById(R.id.commitbutton).performClick();
		assertTrue(Screens.waitFor(() -> dialog.isFinishing()));
		assertEquals("感谢您提供的评价，并已成功获得1.0个学分！", ShadowToast.getTextOfLatestToast());
		assertTrue(Screens.waitFor(() -> text(reader, R.id.studypoint).startsWith("已获1个学分")));
		close(c);

		// The credit history lists the item by title, and the server keeps rating 4.
		Activity credits = Robolectric.buildActivity(MyPointHistorysActivity.class).setup().get();
		assertTrue(Screens.waitFor(() -> Screens.texts(credits).contains("企业文化与价值观")));
		assertEquals(4, record("k2").path("CommentScore").asInt());
	}

	@Test
	public void aPlanItemEarnsAsThePlanSaysAndAnExpiredPlanEarnsNothing() throws Exception {
		String inPlan = base + "kng/k1?plan=plan1";
		// In plan1, credit is earned during study, as a share of the item's 1.0 credit.
		ActivityController<HTMLReaderActivity> c = article("k1", inPlan);
		Activity reader = c.get();
		assertTrue(Screens.waitFor(() -> text(reader, R.id.remaintime).startsWith("还需")));
		idle(60);
		// plan1 gives credit while studying: half of 1 credit at 55 %
		assertEquals("已获0.55个学分(总1.0个学分)", text(reader, R.id.studypoint));
		close(c);
		// 600 is 60 % of k1's time, so more than 600 s means this session's seconds were added.
		assertTrue(Screens.waitFor(() -> record("k1").path("StudySeconds").asInt() > 600));
		int seconds = record("k1").path("StudySeconds").asInt();

		((ObjectNode) server.data.get("plans").get(0)).put("PlannedEndDate", "2014/06/30 18:00:00");
		c = article("k1", inPlan);
		Activity expired = c.get();
		// With the plan's end date in the past, the countdown shows the expired message instead.
		assertTrue(Screens.waitFor(() -> "您所学的计划已经过期！".equals(text(expired, R.id.remaintime))));
		idle(60);
		// An expired plan offers neither the learned nor the comment button.
		assertTrue(!shown(expired, R.id.studyover) && !shown(expired, R.id.commentgetscore));
		close(c);
		// Once pending work settles, the seconds must equal the earlier total, so nothing was sent
		// for the expired plan.
		Screens.settle();
		assertEquals(seconds, record("k1").path("StudySeconds").asInt());
	}

	@Test
	public void afterAnItemOfAPlanScoredByTimeTheNextPlanItemEarnsAsItsPlanSays() throws Exception {
		((ObjectNode) server.data.get("plans").get(1)).put("GetScoreMode", 0);
		// k5 belongs to plan2, which is switched to GetScoreMode 0, and it is studied for 10 s.
		ActivityController<HTMLReaderActivity> c = article("k5", base + "kng/k5?plan=plan2");
		idle(10);
		close(c);
		c = article("k1", base + "kng/k1?plan=plan1");
		Activity reader = c.get();
		assertTrue(Screens.waitFor(() -> text(reader, R.id.remaintime).startsWith("还需")));
		idle(60);
		// k1 still earns 0.55 credit, the same as in the previous test, so plan2's scoring mode
		// does not carry over to plan1.
		assertEquals("已获0.55个学分(总1.0个学分)", text(reader, R.id.studypoint));
		close(c);
	}

	@Test
	public void jumpToStudyMakesThisTheItemWhoseTimeCounts() throws Exception {
		// TrackPreventCheat makes the reader check for an unfinished current study before
		// counting.
		config().put("TrackPreventCheat", 1);
		ActivityController<HTMLReaderActivity> c = article("k2", base + "kng/k2");
		Activity reader = c.get();
		// k1 is alice's current study and unfinished
		assertTrue(Screens.waitFor(() -> shown(reader, R.id.trackprevent_layout)));
		// Jumping makes k2 the current study on the server, hides the warning and shows the credit
		// area.
		reader.findViewById(R.id.jumptostudy).performClick();
		assertTrue(Screens.waitFor(() -> !shown(reader, R.id.trackprevent_layout) && shown(reader, R.id.pointsystem_layout)));
		assertEquals("k2", server.data.get("currentStudy").path("u1").asText());
		assertTrue(Screens.waitFor(() -> text(reader, R.id.remaintime).startsWith("还需")));
		close(c);
	}

	@Test
	public void withCreditOffStudyTimeIsStillSent() throws Exception {
		// With credit disabled, the credit area stays hidden, but seconds are still reported.
		config().put("IsEnabledCredit", false);
		PlayTest.login();
		ActivityController<HTMLReaderActivity> c = article("k2", base + "kng/k2");
		Activity reader = c.get();
		idle(30);
		c.pause();
		// paused time does not count, and the count goes on after the resume
		idle(60);
		c.resume();
		idle(30);
		assertTrue(!shown(reader, R.id.pointsystem_layout));
		close(c);
		// 30 s before the pause plus 30 s after it make 60; the 60 paused seconds are not counted,
		// so 360 + 60 = 420.
		assertTrue(Screens.waitFor(() -> record("k2").path("StudySeconds").asInt() == 360 + 60));
	}

	@Test
	public void withCreditOffSecondsKeptOfflineAreSentOnce() throws Exception {
		config().put("IsEnabledCredit", false);
		PlayTest.login();
		Intent k2 = play("k2", base + "kng/k2", 1, 1, null, true);
		// A null active network makes the reader offline, so the 30 s studied are kept instead of
		// sent.
		shadowOf((ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<HTMLReaderActivity> c = open(HTMLReaderActivity.class, k2);
		idle(30);
		close(c);
		// opened and closed again offline: the 30 s kept stay 30 s
		close(open(HTMLReaderActivity.class, k2));
		// Once wifi is back, opening k2 sends the kept 30 s once: 360 + 30 = 390.
		Screens.wifi();
		c = open(HTMLReaderActivity.class, k2);
		assertTrue(Screens.waitFor(() -> record("k2").path("StudySeconds").asInt() == 390));
		close(c);
	}

	@Test
	public void withCreditOffAReportAnsweredAfterTheNextItemOpensClearsOnlyItsOwnItem() throws Exception {
		config().put("IsEnabledCredit", false);
		PlayTest.login();
		// The k1 intent is built before anything is held, so only the reports remain queued.
		Intent k1 = play("k1", base + "kng/k1", 1, 1, null, true);
		ActivityController<HTMLReaderActivity> c = article("k2", base + "kng/k2");
		idle(30);
		// every request thread waits, so k2's report is answered only after k1 has opened
		CountDownLatch hold = new CountDownLatch(1);
		// Five tasks that wait on the latch are queued on the module's HTTP requests before k2
		// closes.
		for (int i = 0; i < 5; i++)
			Framework.getModule(ThreadModule.class).addHttpRequest(() -> {
				try {
					hold.await();
				} catch (InterruptedException e) {
				}
			});
		// k2 is destroyed without PlayTest.close, so its report is queued behind the held tasks.
		c.pause().stop().destroy();
		// k1 opens while the report is held; the latch is released only after that.
		ActivityController<HTMLReaderActivity> next = Robolectric.buildActivity(HTMLReaderActivity.class, k1).setup();
		hold.countDown();
		close(next);
		// The late report still adds k2's 30 s once: 360 + 30 = 390.
		assertTrue(Screens.waitFor(() -> record("k2").path("StudySeconds").asInt() == 390));
		// k2's seconds were cleared with its report, so opening it again sends none of them twice
		close(article("k2", base + "kng/k2"));
		Screens.settle();
		// The total stays at 390 after k2 is opened and closed again, so the late reply cleared
		// k2's seconds and not k1's.
		assertEquals(390, record("k2").path("StudySeconds").asInt());
	}
}
