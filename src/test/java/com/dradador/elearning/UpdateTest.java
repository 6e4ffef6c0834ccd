/*
 * Tests the app's update flow under Robolectric with native graphics: the version check started at
 * login (flag 0) or by hand (flag 1), the in-app download with its progress notification and
 * install intent, the forced update below MinVersion, and the menu's download through the system
 * DownloadManager. setUp prepares the main-screen state, saves organisation org1 and keeps the
 * server's version node, which tests edit to change the reply. check and byHand start
 * UpdateService and wait for the screen it opens, download drives the dialog to its install
 * intent, and answer serves single raw HTTP replies from a loopback socket for the slow and
 * failing downloads.
 */
package com.dradador.elearning;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Looper;

import com.dradador.module.App;
import com.dradador.module.MainActivity;
import com.dradador.module.account.LoginActivity;
import com.dradador.module.update.UpdateService;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** The version check at login and by hand, the update download and install, and the forced update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest {
	private Application app;
	/**
	 * Tests edit fields of this node, such as MinVersion, VersionCode and Url, to set the version
	 * reply.
	 */
	private ObjectNode version;

	@Before
	public void setUp() throws Exception {
		MainScreenTest.prepare();
		app = RuntimeEnvironment.getApplication();
		version = (ObjectNode) Screens.server().data.get("version");
		// The saved organisation's code, demo, is what picks elearning_demo.apk over the common
		// package.
		App.getPrefModule().setGuide("org1", "demo", "演示企业大学");
	}

	/** The update service started as the app starts it (flag 1 by hand, 0 at login); the screen it opens, or null. */
	Intent check(Intent intent) throws Exception {
		// startCommand is given flags 0 and start id 1; the intent's flag extra tells a login
		// check from one by hand.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		Intent next = null;
		// Up to 20 rounds of 100 ms of virtual time plus 100 ms of real sleep, about 2 s; the loop
		// ends early on a started screen or any toast, and returns null when nothing opens.
		for (int i = 0; i < 20 && next == null && ShadowToast.shownToastCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			next = shadowOf(app).getNextStartedActivity();
			Thread.sleep(100);
		}
		return next;
	}

	/** The check by hand, with the version reply and the probe for the organisation's package given up to 15 s; the screen it opens. */
	Intent byHand() throws Exception {
		Robolectric.buildService(UpdateService.class, new Intent().putExtra("flag", 1)).create().startCommand(0, 1);
		Intent[] next = new Intent[1];
		// The intent is kept in an array because the lambda can only assign to an element of an
		// effectively final variable.
		assertTrue(Screens.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
		return next[0];
	}

	/** The stand-in's file (files/name), or the one at a path. */
	static byte[] file(String name) throws Exception {
		// Relative names are read under the server's files directory; with an empty parent, an
		// absolute path such as an install path is used as given.
		return Files.readAllBytes(new File(name.startsWith("/") ? "" : "stubs/server/files/", name).toPath());
	}

	/** Runs the update download from the dialog's button; the install intent it ends with. */
	Intent download(Activity dialog) throws Exception {
		// The positive button starts the in-app download of the package.
		dialog.findViewById(R.id.positiveButton).performClick();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Main-looper tasks run one at a time until the progress notification appears, so it is
		// seen before the download ends.
		while (shadowOf(nm).getAllNotifications().isEmpty() && !shadowOf(Looper.getMainLooper()).isIdle())
			shadowOf(Looper.getMainLooper()).runOneTask();
		// The notification's progress runs from 0 to 100.
		assertEquals(100, shadowOf(nm).getAllNotifications().get(0).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		Intent[] install = new Intent[1];
		assertTrue(Screens.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
		// The install intent carries the APK MIME type, and its data path is the downloaded file.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		return install[0];
	}

	@Test
	public void loginChecksAndANewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// Setting up the login screen starts UpdateService, which is read from the started-service
		// queue.
		Robolectric.buildActivity(LoginActivity.class).setup();
		Intent atLogin = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), atLogin.getComponent().getClassName());
		Intent next = check(atLogin);
		assertTrue(next.getComponent().getClassName().endsWith("UpdateDialog"));
		// A check that is not forced does not clear the task.
		assertEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
		Activity dialog = Screens.start(next);
		assertTrue(Screens.texts(dialog).containsAll(Arrays.asList("新增扫码登录，修复若干问题", "以后再说")));
		Intent install = download(dialog);
		assertTrue(dialog.isFinishing());
		// 机构有自己的安装包(_demo)时下载它
		assertEquals(App.getUpdateModule().getUpdateFilePath(), install.getData().getPath());
		// The bytes installed must be the organisation's own package.
		assertArrayEquals(file("elearning_demo.apk"), file(install.getData().getPath()));
	}

	@Test
	public void anOrganisationWithoutItsOwnPackageGetsTheCommonOne() throws Exception {
		// org2 has no package of its own, so elearning_0.apk is installed.
		App.getPrefModule().setGuide("org2", "bind", "绑定设备大学");
		Intent install = download(Screens.start(check(new Intent().putExtra("flag", 1))));
		assertArrayEquals(file("elearning_0.apk"), file(install.getData().getPath()));
	}

	@Test
	public void belowTheMinimumTheUpdateIsForcedAndStaysInForce() throws Exception {
		// MinVersion 2 puts the installed version below the minimum, which forces the update.
		version.put("MinVersion", 2);
		App.getPrefModule().setUpdateAuto(false);
		// With auto update off, the login check opens nothing.
		assertNull(check(new Intent()));
		Intent next = check(new Intent().putExtra("flag", 1));
		// The forced dialog clears the task, so no other screen is left behind it.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		Activity dialog = Screens.start(next);
		assertTrue(Screens.texts(dialog).containsAll(Arrays.asList("当前版本过低，请更新后使用", "退出程序")));
		// The negative button, to exit the app, closes the dialog.
		dialog.findViewById(R.id.negativeButton).performClick();
		assertTrue(dialog.isFinishing());
		// 自动更新关闭时，下次启动仍然强制检查
		dialog = Screens.start(check(new Intent()));
		// The forced dialog stays open after its update button and opens the package with
		// ACTION_VIEW.
		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isFinishing());
		assertEquals(Intent.ACTION_VIEW, Screens.next(dialog).getAction());
	}

	@Test
	public void anUpdateDownloadThatHasBegunCountsAsRunning() throws Exception {
		CountDownLatch end = new CountDownLatch(1);
		// Port 0 takes any free loopback port, with a backlog of 2 for the two requests.
		try (ServerSocket host = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			version.put("Url", "http://127.0.0.1:" + host.getLocalPort() + "/files/update.apk");
			// the probe for an organisation's own package finds none; the package then comes slowly
			new Thread(() -> {
				try {
					// The first request, the probe for the organisation's own package, gets a 404;
					// the second announces 1000 bytes, sends 10 and is held open until end, so the
					// download stays under way.
					answer(host, "404 Not Found\r\nContent-Length: 0\r\n\r\n", null);
					answer(host, "200 OK\r\nContent-Length: 1000\r\n\r\n0123456789", end);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			Screens.start(byHand()).findViewById(R.id.positiveButton).performClick();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(Screens.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty() && "正在下载：0%".equals(
					String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)))));
			// While the held download is under way, the update module reports that it is running.
			assertTrue(App.getUpdateModule().isRunning());
		} finally {
			// Releasing the latch in finally lets the server thread close its connection even if
			// an assertion fails.
			end.countDown();
		}
	}

	@Test
	public void aForcedUpdateWhoseDownloadFailsOffersItsButtonsAgain() throws Exception {
		version.put("MinVersion", 2);
		try (ServerSocket host = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			version.put("Url", "http://127.0.0.1:" + host.getLocalPort() + "/files/update.apk");
			// no package of the organisation's own; the package's server is in trouble
			new Thread(() -> {
				try {
					answer(host, "404 Not Found\r\nContent-Length: 0\r\n\r\n", null);
					// The package request gets a 500, so the download fails.
					answer(host, "500 Internal Server Error\r\nContent-Length: 4\r\n\r\nbusy", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			Activity dialog = Screens.start(byHand());
			dialog.findViewById(R.id.positiveButton).performClick();
			// After the failure, the forced dialog stays open and shows its buttons with the
			// failure text.
			assertFalse(dialog.isFinishing());
			assertTrue(Screens.waitFor(() -> dialog.findViewById(com.dradador.R.id.button).getVisibility() == android.view.View.VISIBLE));
			assertTrue(Screens.texts(dialog).containsAll(Arrays.asList("更新下载失败", "退出程序")));
		}
	}

	@Test
	public void theUpdateServiceStopsWhenNoDownloadWasBegun() throws Exception {
		version.put("VersionCode", 1);
		// The service is destroyed straight after its command; the test passes if that throws
		// nothing.
		Robolectric.buildService(UpdateService.class, new Intent().putExtra("flag", 1)).create().startCommand(0, 1).destroy();
	}

	@Test
	public void theSameVersionSaysSoOnlyWhenCheckedByHand() throws Exception {
		// VersionCode 1 makes the reply the same version as the app.
		version.put("VersionCode", 1);
		assertNull(check(new Intent()));
		assertEquals(0, ShadowToast.shownToastCount());
		// Only the check by hand reports in a toast that the app is up to date.
		assertNull(check(new Intent().putExtra("flag", 1)));
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCheckUpdateOptionDownloadsWithTheSystemDownloadManager() throws Exception {
		MainActivity main = MainScreenTest.login();
		// The check-update option opens the update dialog with the organisation's package address
		// in its url extra.
		main.dispatchOption(R.string.nav_checkupdate);
		Intent next = Screens.next(main);
		String url = Screens.server().base() + "files/elearning_demo.apk";
		assertEquals(url, next.getStringExtra("url"));
		Activity dialog = Screens.start(next);
		assertTrue(Screens.texts(dialog).contains("新增扫码登录，修复若干问题"));
		dialog.findViewById(R.id.positiveButton).performClick();
		// The dialog closes and hands the download to the system DownloadManager.
		assertTrue(dialog.isFinishing());
		assertEquals("已经加入下载队列，完成后将自动安装", ShadowToast.getTextOfLatestToast());
		// 系统下载完成：文件写到请求的位置，状态成功，发出完成广播
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download id is kept in default shared preferences under downloadId; 0 is used if it
		// is absent.
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getLong("downloadId", 0)));
		assertEquals(Uri.parse(url), request.getUri());
		// Writing the file and setting STATUS_SUCCESSFUL plays the system download's end before
		// the completion broadcast.
		Files.write(new File(request.getDestination().getPath()).toPath(), file("elearning_demo.apk"));
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		Intent install = Screens.next(main);
		assertEquals(request.getDestination().getPath(), install.getData().getPath());
	}

	@Test
	public void updateTappedAgainBeforeTheFinishedPackageIsInstalledInstallsIt() throws Exception {
		MainActivity main = MainScreenTest.login();
		main.dispatchOption(R.string.nav_checkupdate);
		Intent next = Screens.next(main);
		Screens.start(next).findViewById(R.id.positiveButton).performClick();
		// the system download finishes while the app is not told of it
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getLong("downloadId", 0)));
		Files.write(new File(request.getDestination().getPath()).toPath(), file("elearning_demo.apk"));
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Tapping update again finds the finished download and installs that file instead of
		// downloading again.
		Screens.start(next).findViewById(R.id.positiveButton).performClick();
		Intent install = Screens.next(main);
		assertEquals(request.getDestination().getPath(), install.getData().getPath());
		assertArrayEquals(file("elearning_demo.apk"), file(install.getData().getPath()));
	}

	/** Answers the next request on host with this status, headers and body; holds the connection until end, if given. */
	private static void answer(ServerSocket host, String reply, CountDownLatch end) throws Exception {
		// One connection is accepted per call and closed when the reply is done.
		try (Socket c = host.accept()) {
			java.io.InputStream in = c.getInputStream();
			// The last four bytes read are kept in an int; the loop stops at the blank line ending
			// the headers, 0x0d0a0d0a (CR LF CR LF), or at end of stream. Any request body is not
			// read.
			for (int last = 0, n; (n = in.read()) >= 0 && (last = last << 8 | n) != 0x0d0a0d0a;)
				;
			// The caller's reply supplies the status, headers and body after the HTTP/1.1 prefix.
			c.getOutputStream().write(("HTTP/1.1 " + reply).getBytes());
			c.getOutputStream().flush();
			// With a latch given, the connection stays open until it is released.
			if (end != null)
				end.await();
		}
	}
}
