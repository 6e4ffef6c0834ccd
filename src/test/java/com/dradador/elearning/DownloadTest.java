/*
 * Robolectric tests of downloading for offline study, run against a local stub server that each
 * test resets, on Wi-Fi, with external storage mounted and writable and a user logged in.
 * Downloads are started either through DownloadModule directly or through the detail page, the
 * main screen's downloads tab or the settings screen. Each test then polls with Screens.waitFor
 * until an item reaches the expected status. A loopback ServerSocket that accepts connections but
 * stays silent holds a download open until release or answer replies to it. Downloaded files are
 * compared byte for byte with the originals the server serves from disk.
 */
package com.dradador.elearning;

import static com.dradador.elearning.Screens.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradador.common.util.FileEnDecryptManager;
import com.dradador.module.App;
import com.dradador.module.MainActivity;
import com.dradador.module.common.KnowledgeInfoProvider;
import com.dradador.module.common.knowledgedetail.KnowledgeInfoActivity;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.download.DownloadModule;
import com.dradador.module.download.JsonDownloadItemProvider;
import com.dradador.module.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

/** Download for offline study: the detail page's button, the downloads tab, the network rule and the settings. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The app's shared download module, fetched after login; tests both drive it and look its
	 * items up by ID.
	 */
	private DownloadModule downloads;

	@Before
	public void setUp() throws Exception {
		// Resetting first keeps data changed by an earlier test from reaching this one.
		Screens.server().reset();
		Screens.wifi();
		// a device with an SD card the app may write to
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Screens.login();
		downloads = App.getDownloadModule();
	}

	@Test
	public void detailPageDownloadsOnWifiAndKeepsTheFileEncrypted() throws Exception {
		// Extras name k9 and its view URL on the stub server; KnowledgeType 2 and FileType 4 are
		// the same values the item helper passes.
		Activity page = Robolectric.buildActivity(KnowledgeInfoActivity.class, new Intent(App.getContext(), KnowledgeInfoActivity.class)
				.putExtra("id", "k9").putExtra("viewUrl", Screens.server().base() + "kng/k9").putExtra("KnowledgeType", 2).putExtra("FileType", 4)).setup().get();
		// The page loads its knowledge info in the background, so the button is only pressed once
		// the provider holds k9's info; on timeout the message shows the page's texts and the
		// latest toast.
		assertTrue(Screens.texts(page) + " " + ShadowToast.getTextOfLatestToast(), Screens.waitFor(() -> KnowledgeInfoProvider.getInstance().getknowledgeInfo() != null
				&& "k9".equals(KnowledgeInfoProvider.getInstance().getknowledgeInfo().ID)));
		View button = page.findViewById(R.id.mystudy_detail_downloadknowledge);
		// on mobile data it asks first and downloads nothing yet
		network(ConnectivityManager.TYPE_MOBILE);
		button.performClick();
		// The prompt is a separate activity, so the check reads the next started intent rather
		// than a dialog.
		Intent ask = Screens.next(page);
		assertEquals("com.dradador.module.common.FlowMonitorDialog", ask.getComponent().getClassName());
		assertNull(downloads.getItem("k9"));

		Screens.wifi();
		button.performClick();
		byte[] original = served("doc_k9.pdf");
		// Success alone is not enough: the stored file must also differ from the served bytes,
		// which shows it was encrypted after writing.
		assertTrue(Screens.waitFor(() -> done("k9") && !Arrays.equals(original, read(downloads.getItem("k9").filePath))));
		DownloadItem item = downloads.getItem("k9");
		// The file sits directly inside the directory named downloadDirName.
		assertTrue(item.filePath, new File(item.filePath).getParentFile().getName().equals(DownloadModule.downloadDirName));
		assertEquals(original.length, item.totalSize);
		// kept in the list file; decrypted for a player and encrypted again after it
		assertEquals(DownloadModule.DOWNLOAD_SUCCESS, new JsonDownloadItemProvider().get("k9").status);
		// Decryption rewrites the file at the same path, so the next read sees the plain bytes
		// there.
		FileEnDecryptManager.getInstance().Initdecrypt(item.filePath);
		assertArrayEquals(original, read(item.filePath));
		FileEnDecryptManager.getInstance().clear();
		assertFalse(Arrays.equals(original, read(item.filePath)));
	}

	@Test
	public void downloadsTabPausesResumesDeletesAndPlaysFinishedItemsOffline() throws Exception {
		// Finishing k9 first gives the finished page exactly one row before the other two are
		// queued.
		downloads.begin(item("k9", "doc_k9.pdf"));
		assertTrue(Screens.waitFor(() -> done("k9")));
		// Port 0 lets the system pick a free port, with a backlog of 1 and bound to loopback;
		// try-with-resources closes the socket even if an assertion fails.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// an address that never answers keeps the one download thread busy; k10 waits behind it
			downloads.begin(item("hold", "http://127.0.0.1:" + silent.getLocalPort() + "/files/hold.pdf"));
			downloads.begin(item("k10", "doc_k10.pdf"));
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			TextView badge = (TextView) main.findViewById(R.id.download_number);
			// The badge counts unfinished items: hold and k10 give 2.
			assertEquals("2", badge.getText().toString());
			main.findViewById(R.string.nav_download).performClick();
			Screens.settle();
			ListView finished = list(main, 0), running = list(main, 1);
			assertEquals(1, StudyHistoryTest.rows(finished));
			assertEquals(2, StudyHistoryTest.rows(running));
			// Row 1 is k10, queued behind hold; pausing and then beginning it returns it to the
			// queued status.
			assertEquals("队列中", text(StudyHistoryTest.row(running, 1), R.id.itemstatusTxt));
			StudyHistoryTest.row(running, 1).findViewById(R.id.download_item_pause).performClick();
			Screens.settle();
			assertEquals("已暂停", text(StudyHistoryTest.row(running, 1), R.id.itemstatusTxt));
			StudyHistoryTest.row(running, 1).findViewById(R.id.download_item_begin).performClick();
			Screens.settle();
			assertEquals("队列中", text(StudyHistoryTest.row(running, 1), R.id.itemstatusTxt));
			// the held download fails when its connection closes; k10 then finishes and moves over
			release(silent);
			assertTrue(Screens.waitFor(() -> done("k10") && StudyHistoryTest.rows(finished) == 2));
			// The failed hold stays in the in-progress list at row 0, and the badge still counts
			// it, so it drops only from 2 to 1.
			assertEquals("已失败", text(StudyHistoryTest.row(running, 0), R.id.itemstatusTxt));
			assertEquals("1", badge.getText().toString());
			// Position getHeaderViewsCount() is the first data row, hold; the long press opens a
			// dialog whose view is clicked to delete it.
			running.getOnItemLongClickListener().onItemLongClick(running, null, running.getHeaderViewsCount(), 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().performClick();
			// The badge is hidden once no unfinished item remains.
			assertTrue(Screens.waitFor(() -> StudyHistoryTest.rows(running) == 0 && badge.getVisibility() == View.GONE));
			assertNull(downloads.getItem("hold"));

			// with no network the finished PDF opens from the device, decrypted
			shadowOf((ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			// the latest finished first
			assertEquals("k10", text(StudyHistoryTest.row(finished, 0), R.id.download_item_title));
			// k10 finished last and is listed first, so one row past the headers is k9.
			int at = finished.getHeaderViewsCount() + 1;
			finished.performItemClick(null, at, finished.getItemIdAtPosition(at));
			Intent play = Screens.next(main);
			assertEquals("com.dradador.module.play.pdf.PDFReaderActivity", play.getComponent().getClassName());
			assertEquals(downloads.getItem("k9").filePath, play.getData().getPath());
			// By the time the reader is started, the file at that path holds the decrypted bytes.
			assertArrayEquals(served("doc_k9.pdf"), read(play.getData().getPath()));
		}
	}

	@Test
	public void mobileDataPausesDownloadsAndWifiResumesThemButNotFailedOnes() throws Exception {
		// The server has no file by this name, so the item fails.
		downloads.begin(item("gone", "no_such_file.pdf"));
		assertTrue(Screens.waitFor(() -> downloads.getItem("gone").status == DownloadModule.DOWNLOAD_FAILED));
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			downloads.begin(item("hold", "http://127.0.0.1:" + silent.getLocalPort() + "/files/hold.pdf"));
			downloads.begin(item("k10", "doc_k10.pdf"));
			// Switching to mobile data while hold occupies the download thread turns the queued
			// k10 into a stopped item.
			network(ConnectivityManager.TYPE_MOBILE);
			Screens.settle();
			assertEquals(App.getContext().getString(R.string.net_type_mobile), ShadowToast.getTextOfLatestToast());
			assertEquals(DownloadModule.DOWNLOAD_STOP, downloads.getItem("k10").status);
			release(silent);
			assertTrue(Screens.waitFor(() -> downloads.getItem("hold").status == DownloadModule.DOWNLOAD_FAILED));
			// The pause gives a wrongly resumed k10 time to start after hold frees the thread; it
			// must still be stopped.
			Thread.sleep(300);
			assertEquals(DownloadModule.DOWNLOAD_STOP, downloads.getItem("k10").status);
		}
		// Back on Wi-Fi, the stopped k10 resumes, but the failed item is not restarted.
		network(ConnectivityManager.TYPE_WIFI);
		assertTrue(Screens.waitFor(() -> done("k10")));
		assertEquals(DownloadModule.DOWNLOAD_FAILED, downloads.getItem("gone").status);
	}

	/** k11 from url, stopped after the first 500 bytes of original were written. */
	private DownloadItem stoppedAt500(String url, byte[] original) throws Exception {
		// The first 500 plain bytes are written into the download directory and currentSize is set
		// to 500, so a resume continues from there. The item is added straight to getAll, so the
		// module knows it without begin.
		DownloadItem item = item("k11", url);
		item.filePath = new File(App.getDownloadModule().getDownloadDirPath(), "doc_k11.pdf").getPath();
		item.status = DownloadModule.DOWNLOAD_STOP;
		item.currentSize = 500;
		item.totalSize = original.length;
		try (FileOutputStream out = new FileOutputStream(item.filePath)) {
			out.write(original, 0, 500);
		}
		downloads.getAll().add(item);
		return item;
	}

	@Test
	public void startingTheMainScreenResumesAPartialDownloadWhereItStopped() throws Exception {
		byte[] original = served("doc_k11.pdf");
		DownloadItem item = stoppedAt500("doc_k11.pdf", original);
		// Only starting the main screen triggers the resume; this depends on the auto-resume
		// setting, which the settings test switches off.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(Screens.waitFor(() -> done("k11")));
		FileEnDecryptManager.getInstance().Initdecrypt(item.filePath);
		// The decrypted file equals the whole original: the kept 500 bytes plus the rest fetched
		// on resume.
		assertArrayEquals(original, read(item.filePath));
	}

	@Test
	public void aResumeAnsweredWithAnErrorFailsAndOneWithTheWholeFileWritesItFromTheStart() throws Exception {
		byte[] original = served("doc_k11.pdf");
		try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			DownloadItem item = stoppedAt500("http://127.0.0.1:" + host.getLocalPort() + "/files/doc_k11.pdf", original);
			// a server that ignores the Range header: first busy, then the whole file
			answer(host, "500 Internal Server Error", "busy".getBytes());
			downloads.proceed(item);
			assertTrue(Screens.waitFor(() -> item.status == DownloadModule.DOWNLOAD_FAILED));
			// A 200 reply carries the whole file, so the module must write it from the start.
			// Appending it after the kept 500 bytes would leave original.length + 500 bytes, and
			// the comparison below would fail.
			answer(host, "200 OK", original);
			downloads.proceed(item);
			assertTrue(Screens.waitFor(() -> done("k11")));
			FileEnDecryptManager.getInstance().Initdecrypt(item.filePath);
			assertArrayEquals(original, read(item.filePath));
		}
	}

	@Test
	public void settingsShowSpaceClearAllDownloadsAndSwitchAutoResume() throws Exception {
		downloads.begin(item("k9", "doc_k9.pdf"));
		assertTrue(Screens.waitFor(() -> done("k9")));
		String file = downloads.getItem("k9").filePath;
		PreferenceActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView prefs = settings.getListView();
		// The single finished PDF makes the used-space summary begin with a 1.
		assertTrue(String.valueOf(settings.findPreference("freememory").getSummary()).startsWith("剩余空间"));
		assertTrue(String.valueOf(settings.findPreference("cachedspace").getSummary()).startsWith("当前：1."));
		// Preference positions follow the screen's order: 4 clears all downloads after the confirm
		// dialog, and 1 toggles auto-resume.
		prefs.performItemClick(null, 4, 4);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertTrue(downloads.getAll().isEmpty());
		assertFalse(new File(file).exists());
		assertTrue(String.valueOf(settings.findPreference("cachedspace").getSummary()).startsWith("当前：0"));
		prefs.performItemClick(null, 1, 1);
		// The setting starts on, so one click turns it off.
		assertFalse(App.getPrefModule().getAutodownloaduncompleted());
	}

	/* ---- what the study tests share ---- */

	/** Opens an entry of the main screen's home grid and starts the screen it leads to. */
	static Activity fromHome(int grid, int position) throws Exception {
		// The clicked position is also passed as the item ID; the activity that the click requests
		// is then started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((android.widget.GridView) main.findViewById(grid)).performItemClick(null, position, position);
		return Screens.start(Screens.next(main));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/* ---- downloads ---- */

	private DownloadItem item(String id, String file) throws Exception {
		// A value that starts with "http" is used as the whole URL; any other value is a file name
		// under the server's files/ path.
		String url = file.startsWith("http") ? file : Screens.server().base() + "files/" + file;
		// The ID also fills the title and other text fields; the view URL points at kng/ plus the
		// ID on the stub server.
		DownloadItem item = new DownloadItem(id, id, 1, 2, 4, url, id, "", url, id, "2014/04/03 09:00:00", "李明",
				Screens.server().base() + "kng/" + id, 0, "");
		item.show = 0;
		return item;
	}

	/** Answers the held download "not found", which frees the download thread. */
	private static void release(ServerSocket silent) throws Exception {
		// Request bytes are read until the blank line that ends the headers. Each byte is shifted
		// into an int that keeps the last four, so CR LF CR LF gives 0x0d0a0d0a. End of stream
		// also stops the loop.
		try (Socket c = silent.accept()) {
			java.io.InputStream in = c.getInputStream();
			for (int last = 0, n; (n = in.read()) >= 0 && (last = last << 8 | n) != 0x0d0a0d0a;)
				;
			// A 404 with an empty body ends the request, and closing the socket frees the
			// connection.
			c.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
		}
	}

	/** Answers the next request on host with this status and body, from another thread. */
	private static void answer(ServerSocket host, String status, byte[] body) {
		// A separate thread is needed because accept blocks until the module connects, which only
		// happens after the test thread calls proceed.
		new Thread(() -> {
			try (Socket c = host.accept()) {
				java.io.InputStream in = c.getInputStream();
				for (int last = 0, n; (n = in.read()) >= 0 && (last = last << 8 | n) != 0x0d0a0d0a;)
					;
				c.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
				c.getOutputStream().write(body);
			} catch (Exception e) {
				// Errors are only printed; the test then sees a timeout in its waitFor.
				e.printStackTrace();
			}
		}).start();
	}

	/** Whether this process holds the file open. */
	static boolean opened(String path) {
		// Each entry in /proc/self/fd is a symbolic link to an open file, so this only works where
		// Linux's /proc is available. Links that cannot be read are skipped.
		for (File fd : new File("/proc/self/fd").listFiles())
			try {
				if (Files.readSymbolicLink(fd.toPath()).toString().equals(new File(path).getCanonicalPath()))
					return true;
			} catch (Exception e) {
			}
		return false;
	}

	private boolean done(String id) {
		// An unknown ID gives null from getItem and so counts as not done.
		return downloads.getItem(id) != null && downloads.getItem(id).status == DownloadModule.DOWNLOAD_SUCCESS;
	}

	/** The page of the downloads tab: 0 finished, 1 in progress. */
	private static ListView list(FragmentActivity main, int page) {
		Fragment tab = main.getSupportFragmentManager().findFragmentById(com.dradador.R.id.layout_content);
		// Pages of a ViewPager's FragmentPagerAdapter are tagged "android:switcher:" plus the
		// pager's ID and the page index.
		Fragment f = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + com.dradador.R.id.viewpager + ":" + page);
		return find(f.getView(), ListView.class);
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow sets a connected network of the given type; the broadcast then lets the app's
		// receiver react to the change.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	private static byte[] served(String name) throws Exception {
		// The server serves these files from its DIR, so reading them there gives the original
		// bytes.
		return Files.readAllBytes(new File(StubServer.DIR, "files/" + name).toPath());
	}

	private static byte[] read(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (Exception e) {
			// A file that does not exist yet reads as empty, so waitFor conditions comparing bytes
			// do not throw while a download is still starting.
			return new byte[0];
		}
	}
}
