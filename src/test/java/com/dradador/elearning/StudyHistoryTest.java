package com.dradador.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dradador.module.myknowledgelib.StudyHistoryActivity;
import com.dradador.module.play.studyprocess.UpdateStudyTrackRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Study history: what the user studied, newest first, a page at a time; an item plays, its detail area opens the detail. */
@RunWith(RobolectricTestRunner.class)
public class StudyHistoryTest {
	@Before
	public void setUp() throws Exception {
		Screens.server().reset();
		Screens.wifi();
		Screens.login();
	}

	@Test
	public void historyShowsTheLatestStudyFirstPagesAndPlays() throws Exception {
		// k10 studied a minute in a player: it is now the latest
		boolean[] done = new boolean[1];
		new UpdateStudyTrackRequest("k10", Screens.server().base() + "kng/k10", "60", new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				done[0] = msg.what == UpdateStudyTrackRequest.UPDATESTUDYTRACK_SUCCESS;
			}
		}).start();
		// The history is opened only after the track update succeeded, so k10 is already the
		// latest study.
		assertTrue(Screens.waitFor(() -> done[0]));

		Activity history = DownloadTest.fromHome(com.dradador.R.id.gridview2, 0);
		assertEquals(StudyHistoryActivity.class, history.getClass());
		ListView list = Screens.find(history.getWindow().getDecorView(), ListView.class);
		// The first page holds 10 rows.
		assertTrue(Screens.waitFor(() -> rows(list) == 10));
		assertEquals("沟通技巧培训讲义", DownloadTest.text(row(list, 0), R.id.title));
		assertEquals("刚刚", DownloadTest.text(row(list, 0), R.id.laststudytime));
		assertEquals("产品演示视频", DownloadTest.text(row(list, 1), R.id.title));
		assertEquals("2014-05-19", DownloadTest.text(row(list, 1), R.id.laststudytime));
		assertEquals("进度50%", DownloadTest.text(row(list, 2), R.id.studySchedule));

		// the footer's "more" asks for the second page: 18 in all, the oldest last
		history.findViewById(R.id.listview_footer_more).performClick();
		assertTrue(Screens.waitFor(() -> rows(list) == 18));
		assertEquals("如何进行绩效面谈", DownloadTest.text(row(list, 17), R.id.title));

		// the video plays online; its detail area opens the detail page
		int at = list.getHeaderViewsCount() + 1;
		list.performItemClick(row(list, 1), at, list.getItemIdAtPosition(at));
		Intent play = Screens.next(history);
		assertEquals("com.dradador.module.play.video.PlayVideoActivity", play.getComponent().getClassName());
		assertEquals(Screens.server().base() + "files/video_k14.mp4", play.getStringExtra("path"));
		row(list, 1).findViewById(R.id.detail).performClick();
		Intent detail = Screens.next(history);
		assertEquals("k14", detail.getStringExtra("id"));
	}

	static int rows(ListView list) {
		// Header and footer views are not rows; before an adapter is set there are 0 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(ListView list, int i) {
		// getView with no view to reuse builds a new row view on each call, so two calls never
		// return the same view.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}
}
