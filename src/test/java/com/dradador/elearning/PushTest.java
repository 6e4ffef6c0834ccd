/*
 * Robolectric tests of what the app does with push messages. Each test logs alice in through
 * MainScreenTest and then hands custom-message broadcasts to the receiver the manifest declares.
 * The tests check the notifications, the unread badge, the inbox by category, message pages,
 * replies and device-disable messages. The push helpers build the broadcast's extras from the
 * server's "messages" records, and the assertions show records 0 and 1 as ids m1 and m2. setUp
 * empties the message table because its helper outlives a single test.
 */
package com.dradador.elearning;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.dradador.custom.SuzhouFangyActivity;
import com.dradador.module.App;
import com.dradador.module.MainActivity;
import com.dradador.module.bind.DevUtil;
import com.dradador.module.msg.JpushMessageModule;
import com.dradador.module.msg.JpushMessagesSqliteHelper;
import com.fasterxml.jackson.databind.JsonNode;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Push messages: received as the push SDK delivers them, the inbox by category, reading and replying. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
	/**
	 * The Robolectric application, fetched fresh in setUp. It is the context for intents, the
	 * package manager and the notification manager.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		MainScreenTest.prepare();
		app = RuntimeEnvironment.getApplication();
		// 消息库是进程里的单例，清掉上一个测试收到的消息
		JpushMessagesSqliteHelper.getHelper(app).getMessageDao().deleteBuilder().delete();
	}

	/** The push service's custom-message broadcast, delivered as the system does: a new receiver that the manifest names. */
	void push(JSONObject extra) throws Exception {
		// Setting the package limits the query below to this app's own receivers.
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName());
		// EXTRA_MESSAGE carries only the title. EXTRA_EXTRA carries the whole JSON, so the
		// receiver gets both parts of the broadcast.
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, extra.optString("title"));
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extra.toString());
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// The action must resolve to exactly one declared receiver. A missing or second entry
		// fails here instead of delivering to nothing or to the wrong class.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
		// Runs the main looper so the receiver's follow-up work has finished before the caller
		// inspects screens or notifications.
		Screens.settle();
	}

	/** The server's message announced by its id, as the push service sends it. */
	void push(int index) throws Exception {
		// The index picks a server record. Its Type, MsgID, Title and FromName become
		// msgparamtype, guid, title and fromname, and absent fields turn into empty strings
		// through path().asText().
		JsonNode m = Screens.server().data.withArray("messages").get(index);
		push(new JSONObject().put("msgparamtype", m.path("Type").asText()).put("guid", m.path("MsgID").asText())
				.put("title", m.path("Title").asText()).put("headpic", "").put("fromname", m.path("FromName").asText()));
	}

	/** The unread count shown after a category on the messages tab. */
	static String count(MainActivity main, String category) {
		// The count is the text that comes right after the category label in layout order. If the
		// label is absent, indexOf gives -1 and the screen's first text is returned.
		List<String> texts = Screens.texts(main);
		return texts.get(texts.indexOf(category) + 1);
	}

	/**
	 * Every notification the shadowed NotificationManager has recorded in this test's sandbox.
	 */
	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void aMessageIsStoredNotifiedAndCountedAfterTheTagsAreSet() throws Exception {
		MainActivity main = MainScreenTest.login();
		// Logging in must have set the push tag demo_alice with result 0 before any message
		// arrives.
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").toString().contains("setTags [demo_alice] -> 0"));
		assertTrue(ShadowLog.getLogsForTag("JPush").toString().contains("Set tag and alias success"));
		TextView badge = (TextView) main.findViewById(R.id.newsfeed_number);
		// With nothing unread, the badge is hidden.
		assertEquals(View.GONE, badge.getVisibility());
		push(0);
		assertTrue(badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
		assertEquals(1, notifications().size());
		assertEquals("请完成本月必修课程", notifications().get(0).tickerText.toString());
		// getSavedIntent recovers the Intent inside the notification's PendingIntent, which is
		// what a tap would start.
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertTrue(open.getComponent().getClassName().endsWith("MessageDetailActivity"));
		assertEquals("m1", open.getStringExtra("msgID"));
		// The page URL goes through the login handler with from=/inboxmessage.htm, the user, the
		// org code and msgid m1.
		assertEquals(Screens.server().base() + "Common/MobileLogin.ashx?from=/inboxmessage.htm&name=alice&orgcode=demo&msgid=m1",
				open.getStringExtra("url"));
	}

	@Test
	public void eachNotificationOpensItsOwnMessage() throws Exception {
		MainScreenTest.login();
		push(0);
		push(1);
		assertEquals(2, notifications().size());
		// The loop matches each notification to its expected id by ticker text. If both
		// notifications opened the same message, one of them would fail.
		for (Notification n : notifications())
			assertEquals(n.tickerText.toString(), "请完成本月必修课程".equals(n.tickerText.toString()) ? "m1" : "m2",
					shadowOf(n.contentIntent).getSavedIntent().getStringExtra("msgID"));
	}

	@Test
	public void theInboxListsACategoryNewestFirstAndReadingDropsTheCounts() throws Exception {
		MainActivity main = MainScreenTest.login();
		push(0);
		// The short pause makes the second message strictly newer, which the newest-first check
		// below depends on.
		Thread.sleep(20);
		push(1);
		MainScreenTest.tab(main, R.string.nav_message);
		TextView badge = (TextView) main.findViewById(R.id.newsfeed_number);
		// After two pushes, both the category count and the bottom badge read 2.
		assertEquals("2 2", count(main, "站内信") + " " + badge.getText());
		ListView categories = (ListView) main.findViewById(R.id.msg_list);
		// Row 1 of the category list is checked below to be the site-message category.
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		Intent next = Screens.next(main);
		assertEquals(JpushMessageModule.MsgProperty.SiteMessage, next.getIntExtra("type", 0));
		Activity list = Screens.start(next);
		List<String> texts = Screens.texts(list);
		// m2 was pushed later, so its title must be listed above m1's.
		assertTrue(texts.indexOf("周五分享会") >= 0 && texts.indexOf("周五分享会") < texts.indexOf("请完成本月必修课程"));
		ListView messages = (ListView) list.findViewById(R.id.listview);
		// Tapping row 0 opens the newest message, so the detail intent carries m2.
		messages.performItemClick(messages.getChildAt(0), 0, 0);
		next = Screens.next(list);
		assertEquals("m2", next.getStringExtra("msgID"));
		Activity detail = Screens.start(next);
		String url = next.getStringExtra("url");
		assertEquals(url, shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
		// The shadow WebView only records URLs, so the page is fetched directly to check what it
		// would show.
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page.contains("孙七") && page.contains("三楼会议室"));
		// 已读：分类和底部的未读数各减一
		assertEquals("1 1", count(main, "站内信") + " " + badge.getText());
	}

	@Test
	public void afterLoggingOutAndInAgainAMessageCountsOnce() throws Exception {
		MainActivity main = MainScreenTest.login();
		MainScreenTest.tab(main, R.string.nav_message);
		MainScreenTest.tab(main, R.string.nav_more);
		// Row 4 of the settings list is the logout entry, and the positive button of its dialog
		// confirms it.
		MainScreenTest.click((ListView) main.findViewById(R.id.settinglistview), 4);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 注销时取到机构资料后按是否绑定设备打开一个登录页
		assertEquals("LoginActivity", MainScreenTest.started(main));
		main = MainScreenTest.login();
		MainScreenTest.tab(main, R.string.nav_message);
		push(0);
		// After the second login, one push must count as exactly 1, not once per login.
		assertEquals("1", count(main, "站内信"));
	}

	/** The news pages' web screen, the same layout as a message's page. */
	@Test
	public void backOnTheNewsPagesGoesBackOnePagePerPress() throws Exception {
		// The news screen is built on its own, without logging in.
		Activity news = Robolectric.buildActivity(SuzhouFangyActivity.class).setup().get();
		WebView web = (WebView) news.findViewById(R.id.webview);
		// the first page and the two that its links open are loaded, one after the other
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		for (String page : new String[] { "03.html", "04.html" }) {
			// Calling the app's WebViewClient directly stands for tapping a link, and the page it
			// loads becomes the last loaded URL.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://203.0.113.10:8021/" + page);
			shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		}
		TextView title = (TextView) news.findViewById(R.id.actionbar_title_tv);
		assertEquals("育儿百科", title.getText().toString());
		// one press of back: its down and up reach the page's key listener (Robolectric's WebView passes keys to none)
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		// A down and an up together must give one goBack, not two. The title then returns from
		// 育儿百科 to 教育新闻.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals("教育新闻", title.getText().toString());
	}

	@Test
	public void aReplyIsKeptForTheSenderAndAnEmptyOneIsRefused() throws Exception {
		MainScreenTest.login();
		push(0);
		// Starts the detail screen that tapping the notification would open.
		Activity detail = Screens.start(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_reply).getVisibility());
		detail.findViewById(R.id.btn_reply).performClick();
		Intent next = Screens.next(detail);
		// The reply screen is addressed to the message's sender.
		assertEquals("赵六", next.getStringExtra("fromname"));
		Activity leave = Screens.start(next);
		leave.findViewById(R.id.btn_submit).performClick();
		// Submitting with no text is refused with a toast.
		assertEquals("留言不可为空！", ShadowToast.getTextOfLatestToast());
		Screens.settle();
		((EditText) leave.findViewById(R.id.content)).setText("收到，月底前学完");
		leave.findViewById(R.id.btn_submit).performClick();
		// The reply screen closes once its submission is accepted.
		assertTrue(Screens.waitFor(leave::isFinishing));
		assertEquals("留言成功！", ShadowToast.getTextOfLatestToast());
		// The reply is stored after the two existing records, at index 2, from u1 to c1.
		JsonNode reply = Screens.server().data.withArray("messages").get(2);
		assertEquals("c1 u1 收到，月底前学完", reply.path("ToUserID").asText() + " " + reply.path("FromUserID").asText() + " "
				+ reply.path("Content").asText());
	}

	@Test
	public void withTheShowPushSwitchOffAMessageIsNotShown() throws Exception {
		MainActivity main = MainScreenTest.login();
		MainScreenTest.tab(main, R.string.nav_more);
		((ListView) main.findViewById(R.id.settinglistview)).getChildAt(1).findViewById(R.id.switchbutton).performClick();
		push(0);
		assertTrue(notifications().isEmpty());
		assertEquals(View.GONE, main.findViewById(R.id.newsfeed_number).getVisibility());
		// With the switch off, the message is not stored either, so nothing is counted.
		assertEquals(0, JpushMessageModule.getModule().getMsgForType(JpushMessageModule.MsgProperty.SiteMessage).size());
	}

	@Test
	public void aDeviceDisabledPushLogsOutOnlyTheDeviceItNames() throws Exception {
		// Fixes the secure ANDROID_ID before login, ahead of the DevUtil.getIMEI call below.
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		MainActivity main = MainScreenTest.login();
		// A type 520 message naming another device leaves this session open.
		push(new JSONObject().put("msgparamtype", "520").put("equipmentno", "another-device"));
		assertFalse(main.isFinishing());
		// Naming this device's number shows the toast, closes the main screen, opens the login
		// screen and ends the session.
		push(new JSONObject().put("msgparamtype", "520").put("equipmentno", DevUtil.getIMEI(app)));
		assertEquals("当前设备已被禁用", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		assertEquals("LoginActivity", MainScreenTest.started(main));
		assertFalse(App.getAccountModule().isLogin());
	}
}
