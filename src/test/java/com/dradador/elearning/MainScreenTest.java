package com.dradador.elearning;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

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
import com.dradador.module.setting.MoreFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

/** The main screen after login: tabs and badges, the home page, the More tab and the profile photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
	@Before
	public void setUp() throws Exception {
		Screens.server().reset();
		Screens.wifi();
	}

	/** The organisation saved, the splash, then alice logs in on the login screen: the main screen. */
	static MainActivity login() throws Exception {
		// 上一个测试的页面缓存在 OptionManager 里，像注销时一样清掉
		OptionManager.logout();
		App.getPrefModule().setGuide("org1", "demo", "演示企业大学");
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = Screens.next(splash.get());
		splash.pause().stop().destroy();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next).setup();
		((EditText) login.get().findViewById(com.dradador.R.id.edit_account)).setText("alice");
		((EditText) login.get().findViewById(com.dradador.R.id.edit_password)).setText("123456");
		login.get().findViewById(R.id.login_button).performClick();
		next = Screens.next(login.get());
		login.pause().stop().destroy();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = (MainActivity) Screens.start(next);
		Screens.settle();
		shadowOf(main).clearNextStartedActivities();
		while (shadowOf(main).getNextStartedService() != null)
			;
		return main;
	}

	static Fragment content(MainActivity main) throws Exception {
		Screens.settle();
		return main.getSupportFragmentManager().findFragmentById(com.dradador.R.id.layout_content);
	}

	static String started(Activity a) throws Exception {
		Intent next = Screens.next(a);
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void tabsSwitchTheContentScanReturnsAndBackGoesHome() throws Exception {
		MainActivity main = login();
		assertTrue(content(main) instanceof HomeFragment);
		assertFalse(main.getSupportActionBar().isShowing());
		main.findViewById(R.string.nav_search).performClick();
		assertTrue(content(main) instanceof FindKnowledgeFragment);
		assertTrue(main.getSupportActionBar().isShowing());
		main.findViewById(R.string.nav_download).performClick();
		assertTrue(content(main) instanceof MyDownloadFragment);
		main.findViewById(R.string.nav_more).performClick();
		assertTrue(content(main) instanceof MoreFragment);
		assertFalse(main.getSupportActionBar().isShowing());
		main.findViewById(R.string.nav_message).performClick();
		assertTrue(content(main) instanceof JpushMessageFragment);
		main.findViewById(R.string.nav_scan).performClick();
		assertEquals("com.mining.app.zxing.MipcaActivityCapture", started(main));
		assertTrue(((RadioButton) main.findViewById(R.string.nav_message)).isChecked());
		assertTrue(content(main) instanceof JpushMessageFragment);
		// 返回键：其他标签回到首页，首页时退出
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(content(main) instanceof HomeFragment);
		assertFalse(main.isFinishing());
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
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
		assertTrue(Screens.waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString())));
		App.getDownloadModule().delete("k9");
		assertTrue(Screens.waitFor(() -> badge.getVisibility() == View.GONE));
	}

	@Test
	public void homeShowsTheAdvertsAndProfileFiguresAndTheGridOpensItsOptions() throws Exception {
		MainActivity main = login();
		ViewPager pager = (ViewPager) main.findViewById(com.dradador.R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		String[] opens = { "com.dradador.module.home.AdLinkActivity", "com.dradador.module.home.AdHtmlActivity",
				"com.dradador.module.play.html.HTMLReaderActivity" };
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(i, false);
			Screens.settle();
			Fragment ad = (Fragment) pager.getAdapter().instantiateItem(pager, i);
			((ViewGroup) ad.getView()).getChildAt(0).performClick();
			Intent next = Screens.next(main);
			assertEquals(opens[i], next.getComponent().getClassName());
			if (i == 0)
				assertEquals(Screens.server().base() + "files/ad_link.html", next.getStringExtra("url"));
			else if (i == 1)
				assertTrue(Screens.texts(Screens.start(next)).toString().contains("本月完成两门必修课程即可获得额外2学分"));
			else
				assertEquals("k1", next.getStringExtra("knowledgeID"));
		}
		// 学习计划2项、收藏3项
		assertTrue(Screens.texts(main).subList(0, 4).equals(java.util.Arrays.asList("学习计划", "2", "我的收藏", "3")));
		GridView grid = (GridView) main.findViewById(com.dradador.R.id.gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("com.dradador.module.studyplan.StudyPlanActivity", started(main));
		GridView grid2 = (GridView) main.findViewById(com.dradador.R.id.gridview2);
		grid2.performItemClick(grid2.getChildAt(4), 4, 4);
		assertTrue(content(main) instanceof FindKnowledgeFragment);
	}

	@Test
	public void withNoAdvertsTheDefaultAdvertShows() throws Exception {
		Screens.server().data.withArray("ads").removeAll();
		MainActivity main = login();
		ViewPager pager = (ViewPager) main.findViewById(com.dradador.R.id.viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(com.dradador.R.id.viewpager_indicator).getVisibility());
	}

	@Test
	public void moreShowsTheProfileAndItsRowsOpenTheirScreens() throws Exception {
		MainActivity main = login();
		main.findViewById(R.string.nav_more).performClick();
		Screens.settle();
		assertTrue(Screens.texts(main).containsAll(java.util.Arrays.asList("张三", "市场部", "大学生", "当前版本1.0")));
		ListView list = (ListView) main.findViewById(com.dradador.R.id.listview), settings = (ListView) main.findViewById(R.id.settinglistview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("com.dradador.module.mypoint.MyPointHistorysActivity", started(main));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("com.dradador.module.setting.SettingActivity", started(main));
		// 开关写入设置
		settings.getChildAt(0).findViewById(R.id.switchbutton).performClick();
		settings.getChildAt(1).findViewById(R.id.switchbutton).performClick();
		assertFalse(App.getPrefModule().isUpdateAuto());
		assertFalse(App.getPrefModule().isShowMsg());
		settings.performItemClick(settings.getChildAt(2), 2, 2);
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals("com.dradador.module.update.UpdateService", service.getComponent().getClassName());
		assertEquals(1, service.getIntExtra("flag", 0));
		settings.performItemClick(settings.getChildAt(3), 3, 3);
		Activity about = Screens.start(Screens.next(main));
		assertTrue(Screens.texts(about).containsAll(java.util.Arrays.asList("演示企业大学", "版本：1.0")));
		main.findViewById(R.id.quit).performClick();
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aPickedPhotoIsCroppedUploadedAndShown() throws Exception {
		MainActivity main = login();
		main.findViewById(R.string.nav_more).performClick();
		Screens.settle();
		main.findViewById(R.id.head).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fromlocal).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File picture = new File(main.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		IntentForResult cut = shadowOf(main).getNextStartedActivityForResult();
		Activity cutter = Screens.start(cut.intent);
		cutter.findViewById(R.id.cut_ok).performClick();
		assertTrue(cutter.isFinishing());
		shadowOf(main).receiveResult(cut.intent, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());
		String prefix = Screens.server().base() + "files/Media/u1_";
		assertTrue(Screens.waitFor(() -> App.getPrefModule().getAccountPhotoURL().startsWith(prefix)));
		assertEquals(App.getPrefModule().getAccountPhotoURL(), Screens.server().data.withArray("accounts").get(0).path("PhotoUrl").asText());
	}
}
