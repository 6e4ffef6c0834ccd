/*
 * Robolectric tests of the knowledge detail screen and the comment screen it opens, each run
 * against freshly reset server data with wifi on and a logged-in user. The detail and comment
 * helpers build the same intents the app would send, filling their extras from the server's
 * knowledges record, so each test depends on the ids present there. Assertions poll with
 * Screens.waitFor because replies arrive asynchronously. Two tests hold the server's monitor to
 * keep a reply back until after a tap, or until after the screen is destroyed.
 */
package com.dradador.elearning;

import static com.dradador.elearning.FindKnowledgeTest.find;
import static com.dradador.elearning.FindKnowledgeTest.list;
import static com.dradador.elearning.FindKnowledgeTest.rows;
import static com.dradador.elearning.FindKnowledgeTest.shown;
import static com.dradador.elearning.FindKnowledgeTest.tab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.dradador.module.common.knowledgedetail.KnowledgeCommentFragment;
import com.dradador.module.common.knowledgedetail.KnowledgeInfoActivity;
import com.dradador.module.common.knowledgedetail.PackageCourseLessonsFragment;
import com.dradador.module.common.knowledgedetail.ScreenCourseLessonFragement;
import com.dradador.module.common.knowledgedetail.domain.PackageKnowledgeInfo;
import com.dradador.module.common.knowledgedetail.domain.ReferenceDataInfo;
import com.dradador.module.common.publishcomment.CommentActivity;
import com.dradador.module.common.publishcomment.domain.CommentInfo;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Knowledge detail and comments (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeDetailTest {
	@Before
	public void setUp() throws Exception {
		// Resetting first means comments posted by an earlier test do not change counts such as
		// the eleven comments expected on k1.
		Screens.server().reset();
		Screens.wifi();
		Screens.login();
	}

	/** The detail page as a list's detail area opens it. */
	static ActivityController<KnowledgeInfoActivity> detail(String id) throws Exception {
		// setup() runs create, start and resume, and settle then lets the loads that start in
		// those callbacks deliver.
		ActivityController<KnowledgeInfoActivity> c = Robolectric.buildActivity(KnowledgeInfoActivity.class, intent(id)).setup();
		Screens.settle();
		return c;
	}

	/**
	 * SourceType is derived rather than read: KnowledgeType 6 with FileType 12 gives 3, and any
	 * other pair, such as 6 with 1, gives 0.
	 */
	static Intent intent(String id) throws Exception {
		JsonNode k = find("knowledges", "ID", id);
		int type = k.path("KnowledgeType").asInt(), file = k.path("FileType").asInt();
		return new Intent(RuntimeEnvironment.getApplication(), KnowledgeInfoActivity.class).putExtra("name", k.path("Title").asText())
				.putExtra("id", id).putExtra("viewUrl", k.path("ViewUrl").asText()).putExtra("KnowledgeType", type).putExtra("FileType", file)
				.putExtra("SourceType", type == 6 && file == 12 ? 3 : 0);
	}

	/**
	 * Each row is mapped by its class, and any row that is neither a CommentInfo nor a
	 * PackageKnowledgeInfo is cast to ReferenceDataInfo, so a list holding another type throws
	 * ClassCastException.
	 */
	static List<String> texts(ListView list) {
		List<String> out = new ArrayList<>();
		for (Object row : rows(list))
			out.add(row instanceof CommentInfo ? ((CommentInfo) row).Content
					: row instanceof PackageKnowledgeInfo ? ((PackageKnowledgeInfo) row).Title : ((ReferenceDataInfo) row).Title);
		return out;
	}

	@Test
	public void theDetailShowsItsIntroductionAndCommentsAndPlays() throws Exception {
		KnowledgeInfoActivity a = detail("k1").get();
		assertTrue(Screens.waitFor(() -> Screens.texts(a).contains("入职第一周需要了解的流程、制度和工具。")));
		List<String> texts = Screens.texts(a);
		assertTrue(texts.toString(), texts.contains("新员工入职指南") && texts.contains("培训中心") && texts.contains("11人评论"));
		ListView comments = tab(a.getSupportFragmentManager(), KnowledgeCommentFragment.class);
		// The first page shows 10 of the 11 comments, so 10 rows is the expected count, not the
		// total.
		assertTrue(Screens.waitFor(() -> texts(comments).size() == 10));
		assertEquals("已经转给新同事了。", texts(comments).get(0));
		// The play button's result is checked through the next started intent, which must carry
		// the id under the key knowledgeID.
		a.findViewById(R.id.tv_play).performClick();
		Intent play = Screens.next(a);
		assertNotNull(play);
		assertEquals("k1", play.getStringExtra("knowledgeID"));
	}

	@Test
	public void aCoursePackageListsItsLessonsAndAScreenCourseItsReferences() throws Exception {
		KnowledgeInfoActivity pkg = detail("k17").get();
		ListView lessons = tab(pkg.getSupportFragmentManager(), PackageCourseLessonsFragment.class);
		assertTrue(Screens.waitFor(() -> texts(lessons).size() == 3));
		assertEquals("第一课：认识你的客户", texts(lessons).get(0));
		// A course package hides the download area, while k21 goes down the screen-course branch
		// and lists references instead of lessons.
		assertFalse(shown(pkg.findViewById(R.id.linear_download)));
		KnowledgeInfoActivity screen = detail("k21").get();
		ListView refs = tab(screen.getSupportFragmentManager(), ScreenCourseLessonFragement.class);
		assertTrue(Screens.waitFor(() -> texts(refs).size() == 2));
		assertEquals("课程讲义", texts(refs).get(0));
	}

	@Test
	public void downloadWaitsForTheDetail() throws Exception {
		KnowledgeInfoActivity a;
		// The server answers only once this monitor is released, so the tap lands while the detail
		// is still loading.
		synchronized (Screens.server()) { // the detail's reply waits
			a = Robolectric.buildActivity(KnowledgeInfoActivity.class, intent("k9")).setup().get();
			tap(a.findViewById(R.id.mystudy_detail_downloadknowledge));
		}
		// Passing only if the button becomes enabled shows that the early tap did not leave it
		// disabled once the detail arrived.
		assertTrue(Screens.waitFor(() -> a.findViewById(R.id.mystudy_detail_downloadknowledge).isEnabled()));
	}

	/** A finger's tap: down and up on the view. */
	private static void tap(View v) {
		// Both events use time 0 and point (1, 1), which keeps them inside the view's bounds, so
		// the touch goes through the view's own touch handling rather than calling its click
		// listener directly.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling runs whatever the touch posted to the main looper before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aDetailOpenedOnTopLeavesTheFirstOneItsOwnPages() throws Exception {
		// The lessons ListView is captured before the second detail opens and is checked again
		// afterwards, so the same list must still hold its own three lessons.
		ActivityController<KnowledgeInfoActivity> pkg = detail("k17");
		ListView lessons = tab(pkg.get().getSupportFragmentManager(), PackageCourseLessonsFragment.class);
		assertTrue(Screens.waitFor(() -> texts(lessons).size() == 3));
		// a lesson's player opens its own detail on top, and both are closed again
		pkg.pause().stop();
		ActivityController<KnowledgeInfoActivity> top = detail("k1");
		assertTrue(Screens.waitFor(() -> Screens.texts(top.get()).contains("入职第一周需要了解的流程、制度和工具。")));
		// The top detail is fully destroyed before the first is restarted, matching a player that
		// is closed again.
		top.pause().stop().destroy();
		pkg.restart().resume();
		// Both the first detail's introduction and its three lessons must come back, not k1's
		// content.
		assertTrue(Screens.waitFor(() -> Screens.texts(pkg.get()).contains("三节课掌握从接触客户到成交的全过程。") && texts(lessons).size() == 3));
		assertEquals("第一课：认识你的客户", texts(lessons).get(0));
	}

	@Test
	public void knowledgeTheUserMayNotSeeShowsThePermissionMessage() throws Exception {
		Activity a = detail("k26").get();
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("您没有权限或数据不存在!")));
		// After the refusal the bottom tab group stays hidden.
		assertFalse(shown(a.findViewById(R.id.detailradiogroup_bottom)));
	}

	@Test
	public void aCommentIsPostedAndThenShownFirst() throws Exception {
		ActivityController<KnowledgeInfoActivity> c = detail("k1");
		ListView comments = tab(c.get().getSupportFragmentManager(), KnowledgeCommentFragment.class);
		// Waiting for the full first page first means the later check at 164 compares against a
		// loaded list.
		assertTrue(Screens.waitFor(() -> texts(comments).size() == 10));
		c.get().findViewById(R.id.mystudy_detail_comment).performClick();
		Intent open = Screens.next(c.get());
		assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());
		// Pausing the detail before the comment screen starts lets the later resume trigger its
		// reload.
		c.pause();
		Activity comment = Screens.start(open);
		Screens.settle();
		// The first click has no rating and no text, so only the warning toast is expected and the
		// screen stays open.
		FindKnowledgeTest.click(comment, 0);
		assertTrue(ShadowToast.showedToast("请设置评论内容！"));
		((RatingBar) comment.findViewById(R.id.comment_class_ratingBar)).setRating(4);
		// A rating of 4 must show its label text on the screen.
		assertTrue(Screens.texts(comment).contains("推荐"));
		((EditText) comment.findViewById(R.id.comment_class_reply_content)).setText("讲得很清楚");
		FindKnowledgeTest.click(comment, 0);
		assertTrue(Screens.waitFor(comment::isFinishing));
		assertTrue(ShadowToast.showedToast("评论成功"));
		c.resume();
		// The list is still 10 rows long, because the page size stays the same while the new
		// comment takes the first row.
		assertTrue(Screens.waitFor(() -> texts(comments).size() == 10 && texts(comments).get(0).equals("讲得很清楚")));
		assertEquals(4, ((CommentInfo) rows(comments).get(0)).CommentScore);
		// The count text goes from 11 to 12 with the one new comment.
		assertTrue(Screens.waitFor(() -> Screens.texts(c.get()).contains("12人评论")));
	}

	/** The comment screen as the detail's comment button opens it. */
	static ActivityController<CommentActivity> comment(String id) throws Exception {
		// The viewUrl and SourceType are copied from the detail intent, so the -1 default is never
		// reached, since intent always puts SourceType.
		Intent detail = intent(id);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("id", id)
				.putExtra("viewUrl", detail.getStringExtra("viewUrl")).putExtra("SourceType", detail.getIntExtra("SourceType", -1));
		return Robolectric.buildActivity(CommentActivity.class, open).setup();
	}

	@Test
	public void aCommentOnKnowledgeThatDidNotLoadIsRefusedAndTheLoadingEnds() throws Exception {
		// Here the comment screen's own load of k26 is refused, and its toast text differs from
		// the detail's by the final exclamation mark.
		Activity comment = comment("k26").get();
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("您没有权限或数据不存在")));
		// The latest dialog being hidden shows that the loading dialog was dismissed on the
		// refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		((EditText) comment.findViewById(R.id.comment_class_reply_content)).setText("看不到内容");
		FindKnowledgeTest.click(comment, 0);
		Screens.settle();
		assertTrue(ShadowToast.showedToast("未取得知识信息，无法评论"));
		// Posting without loaded knowledge only toasts and leaves the screen open.
		assertFalse(comment.isFinishing());
	}

	@Test
	public void aCommentWhoseReplyComesAfterTheUserLeftIsKept() throws Exception {
		ActivityController<CommentActivity> c = comment("k1");
		// Waiting for the loading dialog to close makes sure the knowledge has loaded before the
		// post.
		assertTrue(Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		((EditText) c.get().findViewById(R.id.comment_class_reply_content)).setText("讲得很清楚");
		// While the monitor is held, the post is sent and the screen is destroyed before any reply
		// can arrive.
		synchronized (Screens.server()) { // the reply waits until the screen is gone
			FindKnowledgeTest.click(c.get(), 0);
			c.pause().stop().destroy();
		}
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("评论成功")));
		// The server's comments data proves that the comment was stored against k1 even though the
		// screen was gone.
		assertEquals("k1", find("comments", "Content", "讲得很清楚").path("KnowledgeID").asText());
	}
}
