/*
 * Drives the app's main screen under Robolectric against the stub server reached through Screens.
 * Each test starts from a reset server on Wi-Fi and usually logs alice in with login(), which
 * walks the splash and login screens and returns the MainActivity they lead to. The tests then
 * check tabs, badges, the home page, the More tab and photo upload through views, started intents
 * and the preference module. The controller of the open main screen is kept in the static field
 * main, so the next login() or close() can tear it down before another is built. The intent
 * Screens.next returns is treated as the screen started next.
 */
package com.dradador.elearning;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.dradador.module.App;
import com.dradador.module.MainActivity;
import com.dradador.module.account.LoginActivity;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.download.MyDownloadFragment;
import com.dradador.module.findknowledge.FindKnowledgeFragment;
import com.dradador.module.guide.WelcomeActivity;
import com.dradador.module.home.HomeFragment;
import com.dradador.module.main.OptionManager;
import com.dradador.module.msg.JpushMessageFragment;
import com.dradador.module.msg.JpushMsgReceiver;
import com.dradador.module.setting.MoreFragment;
import com.fasterxml.jackson.databind.node.ObjectNode;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The main screen after login: tabs and badges, the home page, the More tab and the profile photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
	/**
	 * Runs before every test. prepare is static and package-visible, so it can be called without
	 * an instance of this class.
	 */
	@Before
	public void setUp() throws Exception {
		prepare();
	}

	/** Server reset and Wi-Fi. */
	static void prepare() throws Exception {
		// Resets the stub data, so changes a test makes, such as removed adverts or a raised plan
		// count, do not reach the next test.
		Screens.server().reset();
		Screens.wifi();
	}

	/**
	 * Controller of the main screen currently open, or null. login() replaces it and close()
	 * clears it; a test that builds a main screen itself must store it here so it is torn down
	 * later.
	 */
	private static ActivityController<MainActivity> main;

	/** The organisation saved, the splash, then alice logs in on the login screen: the main screen. */
	static MainActivity login() throws Exception {
		// 上一个测试的主界面关掉、账号注销，像用户注销时一样
		close();
		// Clears the login state of both modules, so the splash below starts as it would for a
		// user who has signed out.
		App.getAccountModule().logout();
		OptionManager.logout();
		// Saved before WelcomeActivity is built, because the splash reads the preferences as it
		// starts.
		App.getPrefModule().setGuide("org1", "demo", "演示企业大学");
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = Screens.next(splash.get());
		// The splash is destroyed before the login screen is built, as the system would do when
		// moving on.
		splash.pause().stop().destroy();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next).setup();
		Activity form = login.get();
		((EditText) form.findViewById(com.dradador.R.id.edit_account)).setText("alice");
		((EditText) form.findViewById(com.dradador.R.id.edit_password)).setText("123456");
		// The intent read next must name MainActivity, or the assert below fails before any main
		// screen is built.
		form.findViewById(R.id.login_button).performClick();
		next = Screens.next(form);
		login.pause().stop().destroy();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		main = Robolectric.buildActivity(MainActivity.class, next).setup();
		// Lets the main screen's startup work finish before any test looks at its views.
		Screens.settle();
		// Forgets the activities started during startup, so started(main) in a test sees only what
		// its own taps start.
		shadowOf(main.get()).clearNextStartedActivities();
		// Each getNextStartedService call removes one recorded service and returns null once none
		// are left. Draining them here lets a later test check only the service its own tap
		// starts.
		while (shadowOf(main.get()).getNextStartedService() != null)
			;
		return main.get();
	}

	/** Closes the main screen as the system does, so its pages stop listening. */
	static void close() {
		// main is null on the first login of a run and after an earlier close().
		if (main != null)
			main.pause().stop().destroy();
		main = null;
	}

	/**
	 * With id 0 nothing is clicked and only the current content fragment is read. Otherwise the
	 * view with that id is clicked first; the tests pass R.string.nav_* values, which are the ids
	 * the bottom buttons carry.
	 */
	static Fragment tab(MainActivity main, int id) throws Exception {
		if (id != 0)
			main.findViewById(id).performClick();
		Screens.settle();
		return main.getSupportFragmentManager().findFragmentById(com.dradador.R.id.layout_content);
	}

	/** The simple name of the activity started next. */
	static String started(Activity a) throws Exception {
		// For example "com.x.MipcaActivityCapture" gives "MipcaActivityCapture"; a name with no
		// dot comes back whole, because lastIndexOf returns -1.
		String name = Screens.next(a).getComponent().getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	static void click(ListView list, int i) {
		// getChildAt counts only rows on screen, so i is both the position and the id only while
		// the list is scrolled to the top.
		list.performItemClick(list.getChildAt(i), i, i);
	}

	@Test
	public void tabsSwitchTheContentScanReturnsAndBackGoesHome() throws Exception {
		MainActivity main = login();
		// Id 0 only reads the content: home is what the main screen shows right after login.
		assertTrue(tab(main, 0) instanceof HomeFragment);
		// The action bar is hidden on home and More but shown on search, so each tab must set its
		// visibility itself.
		assertFalse(main.getSupportActionBar().isShowing());
		assertTrue(tab(main, R.string.nav_search) instanceof FindKnowledgeFragment);
		assertTrue(main.getSupportActionBar().isShowing());
		assertTrue(tab(main, R.string.nav_download) instanceof MyDownloadFragment);
		assertTrue(tab(main, R.string.nav_more) instanceof MoreFragment);
		assertFalse(main.getSupportActionBar().isShowing());
		assertTrue(tab(main, R.string.nav_message) instanceof JpushMessageFragment);
		// Tapping scan leaves the message page in place and only starts the capture screen; the
		// message button stays checked.
		assertTrue(tab(main, R.string.nav_scan) instanceof JpushMessageFragment);
		assertEquals("MipcaActivityCapture", started(main));
		assertTrue(((RadioButton) main.findViewById(R.string.nav_message)).isChecked());
		// 返回键：其他标签回到首页，首页时退出
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(tab(main, 0) instanceof HomeFragment);
		assertFalse(main.isFinishing());
		main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void afterBackOnHomeTheAppOpensAgainOnHome() throws Exception {
		MainActivity main = login();
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		close();
		// 进程还在，从图标再打开：启动页自动登录后进入主界面
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = Screens.next(splash.get());
		splash.pause().stop().destroy();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The qualified name is needed because the local variable main hides the field; storing
		// the controller lets the next login() destroy this screen.
		MainScreenTest.main = Robolectric.buildActivity(MainActivity.class, next).setup();
		Screens.settle();
		assertTrue(tab(MainScreenTest.main.get(), 0) instanceof HomeFragment);
		// Checks that the home grid is laid out and visible, not just that the fragment exists.
		assertTrue(MainScreenTest.main.get().findViewById(com.dradador.R.id.gridview2).isShown());
	}

	@Test
	public void aClosedMainScreenNoLongerCountsPushMessages() throws Exception {
		TextView badge = (TextView) login().findViewById(R.id.newsfeed_number);
		// Visibility and text are joined into one string, so a change to either one fails the
		// single assert.
		String before = badge.getVisibility() + " " + badge.getText();
		close();
		Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA,
				"{\"msgparamtype\":\"200\",\"guid\":\"m-closed\",\"title\":\"通知\",\"headpic\":\"\",\"fromname\":\"赵六\"}");
		// The receiver is called directly with the application context, as if the push broadcast
		// had arrived after the screen closed.
		new JpushMsgReceiver().onReceive(RuntimeEnvironment.getApplication(), message);
		Screens.settle();
		assertEquals(before, badge.getVisibility() + " " + badge.getText());
	}

	@Test
	public void downloadBadgeCountsDownloadsInProgressAndHidesAtZero() throws Exception {
		MainActivity main = login();
		TextView badge = (TextView) main.findViewById(R.id.download_number);
		assertEquals(View.GONE, badge.getVisibility());
		DownloadItem item = new DownloadItem();
		item.id = item.knowledgeID = "k9";
		item.url = Screens.server().base() + "files/no_such_file.pdf";
		App.getDownloadModule().begin(item);
		// Checked through waitFor because the badge is expected to change after begin returns, not
		// during the call.
		assertTrue(Screens.waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString())));
		App.getDownloadModule().delete("k9");
		assertTrue(Screens.waitFor(() -> badge.getVisibility() == View.GONE));
	}

	@Test
	public void homeShowsTheAdvertsAndProfileFiguresAndTheGridOpensItsOptions() throws Exception {
		((ObjectNode) Screens.server().data.withArray("profiles").get(0)).put("PersonalPlanCount", 5);
		MainActivity main = login();
		ViewPager pager = (ViewPager) main.findViewById(com.dradador.R.id.viewpager);
		// The three pages match the stub's ads array as it is after reset.
		assertEquals(3, pager.getAdapter().getCount());
		// Each row holds a suffix of the activity class, an extra key and its expected value, and
		// row i belongs to page i. For example, page 0 must open AdLinkActivity with url equal to
		// base + "files/ad_link.html".
		String[][] opens = { { "AdLinkActivity", "url", Screens.server().base() + "files/ad_link.html" },
				{ "AdHtmlActivity", "body", Screens.server().data.withArray("ads").get(1).path("AdBody").asText() },
				{ "HTMLReaderActivity", "knowledgeID", "k1" } };
		for (int i = 0; i < 3; i++) {
			// false turns off the smooth scroll, so page i is current at once and settle only has
			// to finish the rest.
			pager.setCurrentItem(i, false);
			Screens.settle();
			((ViewGroup) ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView()).getChildAt(0).performClick();
			Intent next = Screens.next(main);
			// endsWith is used because the component holds the fully qualified class name.
			assertTrue(next.getComponent().getClassName().endsWith(opens[i][0]));
			assertEquals(opens[i][2], next.getStringExtra(opens[i][1]));
		}
		// 学习计划5项、收藏3项
		assertEquals(Arrays.asList("学习计划", "5", "我的收藏", "3"), Screens.texts(main).subList(0, 4));
		GridView grid = (GridView) main.findViewById(com.dradador.R.id.gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("StudyPlanActivity", started(main));
		GridView grid2 = (GridView) main.findViewById(com.dradador.R.id.gridview2);
		// The fifth cell of the second grid switches the content itself; tab(main, 0) then only
		// reads the fragment it put in place.
		grid2.performItemClick(grid2.getChildAt(4), 4, 4);
		assertTrue(tab(main, 0) instanceof FindKnowledgeFragment);
	}

	@Test
	public void withNoAdvertsTheDefaultAdvertShows() throws Exception {
		// With the ads array empty, the pager is expected to fall back to one default page, and
		// its indicator is hidden.
		Screens.server().data.withArray("ads").removeAll();
		MainActivity main = login();
		assertEquals(1, ((ViewPager) main.findViewById(com.dradador.R.id.viewpager)).getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(com.dradador.R.id.viewpager_indicator).getVisibility());
	}

	@Test
	public void moreShowsTheProfileAndItsRowsOpenTheirScreens() throws Exception {
		MainActivity main = login();
		tab(main, R.string.nav_more);
		// The name, department and title come from the stub profile; the version row is part of
		// the same list of texts.
		assertTrue(Screens.texts(main).containsAll(Arrays.asList("张三", "市场部", "大学生", "当前版本1.0")));
		ListView list = (ListView) main.findViewById(com.dradador.R.id.listview), settings = (ListView) main.findViewById(R.id.settinglistview);
		click(list, 0);
		assertEquals("MyPointHistorysActivity", started(main));
		click(list, 1);
		assertEquals("SettingActivity", started(main));
		// 开关写入设置
		settings.getChildAt(0).findViewById(R.id.switchbutton).performClick();
		settings.getChildAt(1).findViewById(R.id.switchbutton).performClick();
		assertFalse(App.getPrefModule().isUpdateAuto() || App.getPrefModule().isShowMsg());
		// getNextStartedService returns only this service because login() drained the ones started
		// at startup.
		click(settings, 2);
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals("com.dradador.module.update.UpdateService", service.getComponent().getClassName());
		// 0 is the default when the extra is missing, so a missing flag fails this check.
		assertEquals(1, service.getIntExtra("flag", 0));
		click(settings, 3);
		// The about screen shows the organisation name that login() saved with setGuide.
		assertTrue(Screens.texts(Screens.start(Screens.next(main))).containsAll(Arrays.asList("演示企业大学", "版本：1.0")));
		main.findViewById(R.id.quit).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aSwitchRowReusedForTheOtherSwitchLeavesTheFirstSettingAsItWas() throws Exception {
		MainActivity main = login();
		tab(main, R.string.nav_more);
		ListView settings = (ListView) main.findViewById(R.id.settinglistview);
		settings.getChildAt(0).findViewById(R.id.switchbutton).performClick();
		assertFalse(App.getPrefModule().isUpdateAuto());
		assertTrue(App.getPrefModule().isShowMsg());
		// the list hands the auto-update row to the push-message item, as it does when rows are reused
		settings.getAdapter().getView(1, settings.getChildAt(0), settings);
		Screens.settle();
		assertFalse(App.getPrefModule().isUpdateAuto());
	}

	@Test
	public void aPhotoUploadThatFailsAfterThePageIsLeftSaysSo() throws Exception {
		MainActivity main = login();
		MoreFragment more = (MoreFragment) tab(main, R.string.nav_more);
		// A 10×10 PNG in the cache is all the upload needs to send.
		File picture = new File(main.getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// an upload address that answers only when told to
		try (java.net.ServerSocket host = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			// Port 0 picks a free port, and the backlog of 1 is enough for the one expected
			// connection. YXT_SERVICE points the app's service address at this socket, so the
			// upload arrives here.
			System.setProperty("YXT_SERVICE", "http://127.0.0.1:" + host.getLocalPort() + "/ELMOBILESERVICE.svc/");
			// Starts the upload. The main screen is then closed at once, so the answer comes after
			// the page is gone.
			more.clipsuccess(picture.getPath());
			close();
			// accept waits until the app's upload request connects.
			try (java.net.Socket c = host.accept()) {
				java.io.InputStream in = c.getInputStream();
				// Each byte is shifted into last, which keeps only the latest four bytes, so the
				// loop stops at the blank line that ends the request headers: bytes 0d 0a 0d 0a
				// give 0x0d0a0d0a. It also stops at end of stream. The request body is left
				// unread.
				for (int last = 0, n; (n = in.read()) >= 0 && (last = last << 8 | n) != 0x0d0a0d0a;)
					;
				// An empty 500 answer is what makes the upload fail.
				c.getOutputStream().write("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\n\r\n".getBytes());
			}
		} finally {
			// Runs on every exit from the block, including a failure while talking to the socket.
			Screens.server();
		}
		// The failure toast must still appear although the page that started the upload is closed.
		assertTrue(Screens.waitFor(() -> "修改头像失败".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aPickedPhotoIsCroppedUploadedAndShown() throws Exception {
		MainActivity main = login();
		tab(main, R.string.nav_more);
		main.findViewById(R.id.head).performClick();
		// The photo source menu opens as a popup window; fromlocal picks from local files.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fromlocal).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File picture = new File(main.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 300×200 picture, so the crop step has a non-square image to work on.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivers the picked file as a gallery would, as a file Uri in the result data.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// After the pick, the app starts the crop screen for a result.
		IntentForResult cut = shadowOf(main).getNextStartedActivityForResult();
		Activity cutter = Screens.start(cut.intent);
		cutter.findViewById(R.id.cut_ok).performClick();
		// The cropper's own result code and data are handed back to the main screen, as the system
		// would do.
		shadowOf(main).receiveResult(cut.intent, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());
		// Only the prefix is fixed; the part after u1_ varies, so the check is startsWith.
		String prefix = Screens.server().base() + "files/Media/u1_";
		assertTrue(Screens.waitFor(() -> App.getPrefModule().getAccountPhotoURL().startsWith(prefix)));
		// The URL saved in preferences must equal what the stub server stored for the first
		// account.
		assertEquals(App.getPrefModule().getAccountPhotoURL(), Screens.server().data.withArray("accounts").get(0).path("PhotoUrl").asText());
	}
}
