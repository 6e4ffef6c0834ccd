/*
 * Opens each kind of learning item the way the lists do, by calling
 * PlayKnowledgeListHelper.playKnowledge from a bare Activity, then follows the started intent into
 * the reader, viewer or player. Every test starts from a reset stub server on Wi-Fi and a
 * logged-in account whose global score config has loaded. play() leaves the launching activity in
 * the static field list, and one test uses it as the context for its own intent. open() sets an
 * activity up and settles pending work, and close() pauses, stops and destroys it and settles
 * again, so what an activity keeps on closing can be checked when it is opened again.
 */
package com.dradador.elearning;

import static com.dradador.elearning.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dradador.module.App;
import com.dradador.module.common.FlowMonitorDialog;
import com.dradador.module.common.knowledgedetail.KnowledgeInfoActivity;
import com.dradador.module.common.publishcomment.CommentActivity;
import com.dradador.module.play.PlayController;
import com.dradador.module.play.PlayKnowledgeListHelper;
import com.dradador.module.play.html.HTMLReaderActivity;
import com.dradador.module.play.image.OpenImageActivity;
import com.dradador.module.play.pdf.PDFReaderActivity;
import com.dradador.module.play.pdf.PdfLoadingActivity;
import com.dradador.module.play.studyprocess.GlobaPointSystemConfig;
import com.dradador.module.play.studyprocess.pointsystem.request.GetGlobalScoreConfigRequest;
import com.dradador.module.play.video.PlayVideoActivity;
import com.dradador.module.play.video.widget.MediaController;
import com.dradador.module.play.video.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** Issue 8: each player as a list item opens it, through PlayController and the executors. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/**
	 * Server base URL, read again after each reset; item and file addresses are built on it, for
	 * example base + "files/doc_k9.pdf".
	 */
	static String base;
	/**
	 * The activity the last play() launched from.
	 */
	static Activity list;

	@Before
	public void setUp() throws Exception {
		Screens.server().reset();
		Screens.wifi();
		base = Screens.server().base();
		login();
	}

	/** alice of org1 logs in through the account module; the credit rules load as MainActivity loads them. */
	static void login() throws Exception {
		Screens.login();
		// Set to -1, so the wait below only passes once the request has written a fresh value of 0
		// or more, not a value left by an earlier test.
		GlobaPointSystemConfig.getInstance().StudyRate = -1;
		// The handler is on the main looper, the same thread that Screens.waitFor lets run.
		new GetGlobalScoreConfigRequest(new Handler(Looper.getMainLooper())).start();
		assertTrue(Screens.waitFor(() -> GlobaPointSystemConfig.getInstance().StudyRate >= 0));
	}

	/** Taps an item in a list, as the lists call the helper; the screen it opens, or null. */
	static Intent play(String id, int knowledgeType, int fileType, String file, boolean wait) throws Exception {
		// The view address defaults to base + "kng/" + id, for example base + "kng/k1".
		return play(id, base + "kng/" + id, knowledgeType, fileType, file, wait);
	}

	static Intent play(String id, String viewUrl, int knowledgeType, int fileType, String file, boolean wait) throws Exception {
		list = Robolectric.buildActivity(Activity.class).setup().get();
		new PlayKnowledgeListHelper(list).playKnowledge(list, id, knowledgeType, fileType, file, id, null, file, "", "", viewUrl, 0);
		// With wait, Screens.next gets the screen opened after background work. Without it, only a
		// screen started during the call counts, and null means none was started, as when a toast
		// or an alert is expected instead.
		return wait ? Screens.next(list) : shadowOf(list).getNextStartedActivity();
	}

	/** The PDF from its loading screen, once the download engine has fetched it. */
	static Intent fetchPdf(String id) throws Exception {
		// Knowledge type 2 with file type 4 is the PDF case; for "k9" the file is base +
		// "files/doc_k9.pdf". The loading screen is run, and the intent it starts is the reader.
		Intent loading = play(id, 2, 4, base + "files/doc_" + id + ".pdf", true);
		assertEquals(PdfLoadingActivity.class.getName(), loading.getComponent().getClassName());
		return Screens.next(Screens.start(loading));
	}

	static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) throws Exception {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		Screens.settle();
		return c;
	}

	static void close(ActivityController<?> c) throws Exception {
		c.pause().stop().destroy();
		Screens.settle();
	}

	@Test
	public void anArticleShowsTheBodyFromItsDetail() throws Exception {
		Intent next = play("k1", 1, 1, null, true);
		assertEquals(HTMLReaderActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<HTMLReaderActivity> c = open(HTMLReaderActivity.class, next);
		WebView web = find(c.get().getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("入职第一周请完成"));
		close(c);
	}

	@Test
	public void aPdfIsFetchedShownAndReopenedAtTheLastPageRead() throws Exception {
		ActivityController<PDFReaderActivity> c = open(PDFReaderActivity.class, fetchPdf("k9"));
		PDFReaderActivity reader = c.get();
		shadowOf(reader).clickMenuItem(0);
		Dialog goTo = ShadowDialog.getLatestDialog();
		((EditText) goTo.findViewById(com.dralaren.R.id.pageNumberTextEdit)).setText("3");
		goTo.findViewById(com.dralaren.R.id.goToButton).performClick();
		// the page shown out of the count the file gives
		assertTrue(Screens.waitFor(() -> "3/3".equals(ShadowToast.getTextOfLatestToast())));
		// keep the download: it shows in the download list
		reader.findViewById(R.id.download).performClick();
		assertEquals(0, App.getDownloadModule().getItem("k9").show);
		close(c);

		// Clears the earlier "3/3" toast, so the wait below can only pass on a toast from the
		// reopened reader.
		ShadowToast.reset();
		// The same item now opens the reader directly, without the loading screen, because the
		// file was kept.
		Intent again = play("k9", 2, 4, base + "files/doc_k9.pdf", true);
		assertEquals(PDFReaderActivity.class.getName(), again.getComponent().getClassName());
		c = open(PDFReaderActivity.class, again);
		assertTrue(Screens.waitFor(() -> "3/3".equals(ShadowToast.getTextOfLatestToast())));
		// The keep button is disabled, since the file is already kept.
		assertFalse(c.get().findViewById(R.id.download).isEnabled());
		close(c);
	}

	@Test
	public void onlyKnownTypesAndRealPdfsOpen() throws Exception {
		String unsupported = RuntimeEnvironment.getApplication().getString(R.string.unsuportTypeToastContent);
		// A zip, knowledge type 4 with file type 10, starts no screen and only shows the
		// unsupported-type toast.
		assertNull(play("k22", 4, 10, base + "files/tools_k22.zip", false));
		assertEquals(unsupported, ShadowToast.getTextOfLatestToast());
		// Cleared, so the next check cannot pass on the toast from the zip.
		ShadowToast.reset();
		assertNull(play("k10", 2, 6, base + "files/doc_k10.ppt", false));
		assertEquals(unsupported, ShadowToast.getTextOfLatestToast());

		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "k16.pdf");
		// A PNG under a .pdf name, so the reader gets a file that is not really a PDF.
		Files.copy(new File(stubserver.StubServer.DIR, "files/pic_k16.png").toPath(), picture.toPath());
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(picture)).setClass(list, PDFReaderActivity.class);
		// Only create() is run, because the reader is expected to show the error and finish during
		// create.
		ActivityController<PDFReaderActivity> c = Robolectric.buildActivity(PDFReaderActivity.class, view).create();
		assertEquals("打开文档失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	static VideoView surface(Activity player) {
		VideoView video = find(player.getWindow().getDecorView(), VideoView.class);
		// Robolectric's fake holder never creates a surface by itself, so each registered callback
		// is told the view's holder was created.
		shadowOf(video).getFakeSurfaceHolder().getCallbacks().forEach(cb -> cb.surfaceCreated(video.getHolder()));
		return video;
	}

	@Test
	public void aVideoPlaysPausesSeeksBuffersAndResumesWhereItStopped() throws Exception {
		String url = base + "files/video_k14.mp4";
		// A 60000 ms clip with a 100 ms preparation delay.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 100);
		info.scheduleBufferUnderrunAtOffset(2000, 3000);
		// Registered under the .mp4 address, so the player must ask for exactly that address.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
		// an .flv address plays as .mp4
		Intent next = play("k14", 3, 9, url.replace(".mp4", ".flv"), true);
		// The path extra already holds the .mp4 address, the one the media info was registered
		// for.
		assertEquals(url, next.getStringExtra("path"));
		ActivityController<PlayVideoActivity> c = open(PlayVideoActivity.class, next);
		VideoView video = surface(c.get());
		View buffering = c.get().findViewById(R.id.video_loading);
		assertTrue(Screens.waitFor(() -> video.isPlaying()));
		assertTrue(Screens.waitFor(() -> buffering.getVisibility() == View.VISIBLE && !video.isPlaying()));
		assertTrue(Screens.waitFor(() -> buffering.getVisibility() == View.GONE && video.isPlaying()));

		MediaController controller = find(c.get().getWindow().getDecorView(), MediaController.class);
		controller.getPauseButton().performClick();
		assertFalse(video.isPlaying());
		SeekBar bar = find(controller, SeekBar.class);
		// Progress 500 must seek to 30000 ms, half of the 60000 ms clip, as on a bar of 1000
		// steps.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
		assertTrue(Screens.waitFor(() -> video.getCurrentPosition() == 30000));
		// Closing saves the position, and the same intent opened again must resume from at least
		// there.
		close(c);

		c = open(PlayVideoActivity.class, next);
		VideoView again = surface(c.get());
		assertTrue(Screens.waitFor(() -> again.isPlaying()));
		assertTrue(again.getCurrentPosition() >= 30000);
		close(c);
	}

	@Test
	public void onMobileDataAVideoOnlyAlerts() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected mobile one, so playing a video goes to the
		// data-usage alert instead of the player.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// The alert starts during the call itself, so no wait is needed.
		Intent next = play("k14", 3, 9, base + "files/video_k14.mp4", false);
		assertEquals(FlowMonitorDialog.class.getName(), next.getComponent().getClassName());
		Activity alert = Screens.start(next);
		assertTrue(Screens.texts(alert).contains(alert.getString(R.string.videoflowmonitor_alertmsg)));
		alert.findViewById(R.id.iknown).performClick();
		assertTrue(alert.isFinishing());
	}

	@Test
	public void aPictureShowsWithTheBottomBar() throws Exception {
		String url = base + "files/pic_k16.png";
		Intent next = play("k16", 2, 7, url, true);
		// The viewer receives the picture address unchanged in the Url extra.
		assertEquals(url, next.getStringExtra("Url"));
		ActivityController<OpenImageActivity> c = open(OpenImageActivity.class, next);
		Activity viewer = c.get();
		// The progress view is hidden once the picture has loaded; the image must then have a
		// drawable.
		assertTrue(Screens.waitFor(() -> viewer.findViewById(R.id.progress).getVisibility() == View.GONE));
		assertTrue(((ImageView) viewer.findViewById(com.dradador.R.id.image)).getDrawable() != null);

		viewer.findViewById(R.id.collect).performClick();
		// Collecting disables the button once done, and the stub server's favorites then hold k16.
		assertTrue(Screens.waitFor(() -> !viewer.findViewById(R.id.collect).isEnabled()));
		assertTrue(Screens.server().data.get("favorites").toString().contains("\"k16\""));
		viewer.findViewById(R.id.comment).performClick();
		// The comment and detail screens both get the item id in the id extra.
		Intent comment = shadowOf(viewer).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("k16", comment.getStringExtra("id"));
		viewer.findViewById(R.id.detail).performClick();
		Intent detail = shadowOf(viewer).getNextStartedActivity();
		assertEquals(KnowledgeInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("k16", detail.getStringExtra("id"));
		close(c);
	}
}
