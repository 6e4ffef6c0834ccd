/*
 * Robolectric tests of favourites against the stub server's JSON data: adding one from the detail
 * page and from a player, the paged My favourites list, deleting, shown progress and the long
 * press. Each check looks at both the screen and the server's data, which kept() reads as the
 * "favorites" entries of user u1. The shared helpers favourites, titles and record are also used
 * by other tests.
 */
package com.dradador.elearning;

import static com.dradador.elearning.FindKnowledgeTest.list;
import static com.dradador.elearning.FindKnowledgeTest.rows;
import static com.dradador.elearning.FindKnowledgeTest.scrollToEnd;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dradador.module.common.knowledgedetail.KnowledgeInfoActivity;
import com.dradador.module.common.knowledgedetail.request.AddToMyFavoriteRequest;
import com.dradador.module.myfavorite.MyFrvoriteActivity;
import com.dradador.module.myfavorite.domain.MyFravorite;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Favourites (issue 7): adding from the detail page and a player, the list, deleting. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {
	/**
	 * Static so that the static helpers can read it; it is set anew in each setUp.
	 */
	private static StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Screens.server();
		server.reset();
		Screens.wifi();
		Screens.login();
	}

	/** alice's favourites the stand-in keeps, by knowledge ID. */
	static List<String> kept() {
		List<String> out = new ArrayList<>();
		// Only entries of user u1 are counted.
		for (JsonNode f : server.data.withArray("favorites"))
			if (f.path("UserID").asText().equals("u1"))
				out.add(f.path("KnowledgeID").asText());
		return out;
	}

	/** My favourites, once its page has made its list. */
	static Activity favourites() throws Exception {
		Activity a = Robolectric.buildActivity(MyFrvoriteActivity.class).setup().get();
		// The page builds its ListView only after its data arrives, so the wait checks that one
		// exists in the window.
		assertTrue(Screens.waitFor(() -> !FindKnowledgeTest.views(a.getWindow().getDecorView(), ListView.class).isEmpty()));
		return a;
	}

	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		for (Object row : rows(list))
			out.add(((MyFravorite) row).KnowledgeTitle);
		return out;
	}

	@Test
	public void addingFromTheDetailIsKeptAndAddingAgainFromAPlayerIsNotDoubled() throws Exception {
		// The user starts with three favourites, so adding k1 makes four.
		Activity detail = KnowledgeDetailTest.detail("k1").get();
		View collect = detail.findViewById(R.id.mystudy_detail_collect);
		assertTrue(collect.isEnabled());
		collect.performClick();
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("收藏成功")));
		assertFalse(collect.isEnabled());
		assertEquals(4, kept().size());
		assertTrue(kept().contains("k1"));
		// the page opened again knows it from the server
		Activity again = KnowledgeDetailTest.detail("k1").get();
		// The reopened page learns from the server that k1 is kept and disables the button.
		assertTrue(Screens.waitFor(() -> !again.findViewById(R.id.mystudy_detail_collect).isEnabled()));
		again.findViewById(R.id.tv_play).performClick();
		Activity player = Screens.start(Screens.next(again));
		Screens.settle();
		// Clearing toasts lets the next check see only the player's toast.
		ShadowToast.reset();
		player.findViewById(R.id.collect).performClick();
		// the stand-in answers that it is kept already (Result 1), which the bar shows as saved
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("收藏成功")));
		assertFalse(player.findViewById(R.id.collect).isEnabled());
		// Still four, so the second add did not create a duplicate.
		assertEquals(4, kept().size());
	}

	@Test
	public void myFavouritesListNewestFirstInPagesAndOpen() throws Exception {
		// k3 to k13 without k9 is ten requests, sent directly with each item's ViewUrl; with the
		// three already kept this makes 13.
		for (int i = 3; i <= 13; i++)
			if (i != 9) // k9 is one already
				new AddToMyFavoriteRequest("AddToMyFavorite", FindKnowledgeTest.find("knowledges", "ID", "k" + i).path("ViewUrl").asText(), new Handler()).start();
		assertTrue(Screens.waitFor(() -> kept().size() == 13));
		Activity a = favourites();
		ListView list = list(a.getWindow().getDecorView());
		// The first page shows 10 rows; scrolling to the end loads the remaining 3.
		assertTrue(Screens.waitFor(() -> titles(list).size() == 10));
		scrollToEnd(list);
		assertTrue(Screens.waitFor(() -> titles(list).size() == 13));
		// the ten just added, then those of May 12, 11 and 10
		assertEquals(java.util.Arrays.asList("产品演示视频", "销售话术手册", "企业文化与价值观"), titles(list).subList(10, 13));
		list.performItemClick(null, 0, 0);
		Intent play = Screens.next(a);
		assertEquals(((MyFravorite) rows(list).get(0)).KnowledgeID, play.getStringExtra("knowledgeID"));
		// getView builds the row afresh, so its detail view can be clicked without any layout
		// pass.
		list.getAdapter().getView(1, null, list).findViewById(R.id.detail).performClick();
		Intent detail = Screens.next(a);
		assertEquals(KnowledgeInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((MyFravorite) rows(list).get(1)).KnowledgeID, detail.getStringExtra("id"));
	}

	@Test
	public void deletingRemovesItFromTheServerAndTheListUntilItIsEmpty() throws Exception {
		Activity a = favourites();
		ListView list = list(a.getWindow().getDecorView());
		assertTrue(Screens.waitFor(() -> titles(list).size() == 3));
		// Each pass long-presses position 0 and confirms, so list and server shrink together: 3,
		// 2, 1, then 0.
		for (int n = 3; n > 0; n--) {
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			int left = n - 1;
			assertTrue(Screens.waitFor(() -> titles(list).size() == left));
			assertEquals(left, kept().size());
		}
		assertTrue(ShadowToast.showedToast("删除成功"));
		assertTrue(Screens.waitFor(() -> Screens.texts(a).contains("收藏为空！")));
	}

	/** alice's study record of a knowledge item, as the stand-in keeps it. */
	static ObjectNode record(String knowledge) throws Exception {
		for (JsonNode r : Screens.server().data.withArray("studyRecords"))
			if (r.path("UserID").asText().equals("u1") && r.path("KnowledgeID").asText().equals(knowledge))
				return (ObjectNode) r;
		return null;
	}

	@Test
	public void aFavouriteStudiedInPartShowsItsProgress() throws Exception {
		// The record is changed in the server's data before the page opens, so 12.5 comes back as
		// the progress prefix.
		record("k9").put("StudySchedule", 12.5);
		Activity a = favourites();
		ListView list = list(a.getWindow().getDecorView());
		assertTrue(Screens.waitFor(() -> titles(list).size() == 3));
		// The adapter position adds the header count to the title's index.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + titles(list).indexOf("销售话术手册"), null, list);
		assertTrue(DownloadTest.text(row, com.dradador.R.id.text_sub).startsWith("进度12.5% - "));
	}

	@Test
	public void aLongPressAsksToDeleteAndPlaysNothing() throws Exception {
		Activity a = favourites();
		ListView list = list(a.getWindow().getDecorView());
		assertTrue(Screens.waitFor(() -> titles(list).size() == 3 && list.getChildCount() > list.getHeaderViewsCount()));
		// The child index is the first data row's adapter position minus the first visible
		// position.
		View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		float x = 3, y = row.getTop() + 3; // the row's edge, outside its cover and detail areas
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the main looper by one second passes the long-press timeout before the finger
		// lifts at the same spot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你确定要删除该收藏记录吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No activity was started, so the long press did not also count as a click.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
