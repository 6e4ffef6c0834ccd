/*
 * Runs the app's instant-messaging code under Robolectric against a live Prosody XMPP server and
 * the test HTTP server. Each test logs alice in through the account module, starts XMPPService as
 * the system would, and waits for the XMPP module to connect; tearDown disconnects every Smack
 * client the test opened, then logs alice out. The other parties are plain Smack connections made
 * by client: they send chats, run a group room, change the roster or post app messages as the
 * organisation's account. The tests check the history, contact and news-feed stores, the
 * notifications and the screens opened from them, reconnection, and the handling of a second login
 * elsewhere.
 */
package com.dradador.elearning;

import static com.dradador.elearning.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradador.module.App;
import com.dradador.module.MainActivity;
import com.dradador.module.account.LoginActivity;
import com.dradador.module.common.knowledgedetail.KnowledgeInfoActivity;
import com.dradador.module.im.ChatMessageHistoryModule;
import com.dradador.module.im.ContactModule;
import com.dradador.module.im.NewsFeedModule;
import com.dradador.module.im.XMPPModule;
import com.dradador.module.im.XMPPService;
import com.dradador.module.im.appmessage.AppMessageActivity;
import com.dradador.module.im.appmessage.AppMessageDetailActivity;
import com.dradador.module.im.appmessage.RecommendActivity;
import com.dradador.module.im.appmessage.SubscribeActivity;
import com.dradador.module.im.appmessage.TipActivity;
import com.dradador.module.im.appmessage.TipTaskActivity;
import com.dradador.module.im.appmessage.domain.AppMessageWrapper;
import com.dradador.module.im.chat.ChatMessageActivity;
import com.dradador.module.im.contact.MucListActivity;
import com.dradador.module.im.contact.data.SQLContactProvider;
import com.dradador.module.im.core.domain.ChatMessage;
import com.dradador.module.im.core.domain.Contact;
import com.dradador.module.im.core.domain.NewsFeed;
import com.dradador.module.main.OptionManager;
import com.dradador.module.studyplan.PlanDetailActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Instant messaging against a real XMPP server (prosody): alice logged in through the app, the others plain Smack clients. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
	/**
	 * All JIDs live on Prosody.HOST; STUDY is the group room's JID on its conference service.
	 */
	static final String ALICE = "alice_demo@" + Prosody.HOST, DAVE = "dave_demo@" + Prosody.HOST, STUDY = "study@conference." + Prosody.HOST;
	/**
	 * Every Smack client is kept so tearDown can disconnect it.
	 */
	private final List<XMPPConnection> clients = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Both fields are set by each login and used by logout, so after a re-login they refer to the
	 * new session.
	 */
	private ServiceController<XMPPService> service;
	private XMPPModule xmpp;

	@Before
	public void setUp() throws Exception {
		Screens.server().reset();
		Screens.wifi();
		Prosody.start(Screens.server());
		// The organisation guide is set before login, so alice logs into org1.
		App.getPrefModule().setGuide("org1", "demo", "演示企业大学");
		login();
	}

	private void login() throws Exception {
		login("alice", "123456");
	}

	/** Logs in through the app; the session's start asks for the XMPP service, started as the system would. */
	private void login(String user, String password) throws Exception {
		App.getAccountModule().login(user, password);
		assertTrue(Screens.waitFor(() -> App.getAccountModule().isLogin()));
		// Logging in must ask for XMPPService; the test starts it itself with startCommand, as the
		// system would.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(XMPPService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(XMPPService.class, started).create().startCommand(0, 1);
		xmpp = App.getXMPPModule();
		assertTrue(Screens.waitFor(xmpp::isConnected));
	}

	private void logout() throws Exception {
		App.getAccountModule().logout();
		// Logout must ask to stop the service. destroy then runs its onDestroy, after which the
		// connection has to drop.
		assertEquals(XMPPService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertTrue(Screens.waitFor(() -> !xmpp.isConnected()));
	}

	@After
	public void tearDown() throws Exception {
		// Clients are disconnected before alice logs out.
		for (XMPPConnection c : clients)
			c.disconnect();
		logout();
	}

	private XMPPConnection client(String user, String password, String resource) throws Exception {
		// The socket host and port come from the XMPP_HOST and XMPP_PORT properties, while the
		// service name is Prosody.HOST. parseInt throws if the port property is missing.
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(System.getProperty("XMPP_HOST"),
				Integer.parseInt(System.getProperty("XMPP_PORT")), Prosody.HOST));
		c.connect();
		// The resource tells sessions of one account apart: pc stands for alice's other device,
		// and Elearning triggers the login conflict.
		c.login(user, password, resource);
		clients.add(c);
		return c;
	}

	private static void send(XMPPConnection from, String body) {
		// A chat message always addressed to alice.
		Message m = new Message(ALICE, Message.Type.chat);
		m.setBody(body);
		from.sendPacket(m);
	}

	/** The organisation's system posts a message: Imweb keeps it, and its account announces it over XMPP. */
	private static void post(XMPPConnection org, int type, String title, String param) throws Exception {
		StubServer s = Screens.server();
		ObjectNode m;
		// Changes to the server's data are made under its lock, as the other tests here do.
		synchronized (s) {
			// The guid is n plus the type, so posts of different types get different guids.
			m = s.data.withArray("appMessages").addObject().put("guid", "n" + type).put("OrgID", "org1").put("msgtype", type)
					.put("title", title).put("body", "<p>" + title + "</p>").put("fromname", "培训中心").put("url", "")
					.put("starttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			m.putArray("readBy");
			if (param != null)
				m.set("msgparam", StubServer.JSON.readTree(param));
		}
		// The pushed body is a deep copy, so removing OrgID and readBy leaves the stored row
		// whole. msgparam is sent as the raw JSON string, or as JSON null when param is null.
		ObjectNode body = m.deepCopy();
		body.remove(Arrays.asList("OrgID", "readBy"));
		body.put("msgparam", param);
		// Sent to the server's announce address for online users, so it reaches every connected
		// session, alice's included.
		Message push = new Message(Prosody.HOST + "/announce/online");
		push.setBody(body.toString());
		org.sendPacket(push);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private Intent notified(String text) throws Exception {
		Notification[] n = new Notification[1];
		// Waits for notification ID 1 to carry the text in its ticker, then returns the intent
		// saved in its PendingIntent. The assignment inside the condition hands the notification
		// out of the lambda.
		assertTrue(Screens.waitFor(() -> (n[0] = notifications().getNotification(1)) != null && String.valueOf(n[0].tickerText).contains(text)));
		return shadowOf(n[0].contentIntent).getSavedIntent();
	}

	private NewsFeed feed(String jid, int type) {
		// Returns the first feed with this jid and type, or null.
		for (NewsFeed f : App.getNewsFeedModule().getAll())
			if (f.jid.equals(jid) && f.type == type)
				return f;
		return null;
	}

	/** dave opens the public, kept group chat 学习交流群. */
	private static MultiUserChat room(XMPPConnection dave) throws Exception {
		// dave joins under the nickname dave_demo. The answers make the room persistent and
		// public, so it outlives dave's session and alice can find and join it later.
		MultiUserChat room = new MultiUserChat(dave, STUDY);
		room.join("dave_demo");
		Form form = room.getConfigurationForm().createAnswerForm();
		form.setAnswer("muc#roomconfig_roomname", "学习交流群");
		form.setAnswer("muc#roomconfig_persistentroom", true);
		form.setAnswer("muc#roomconfig_publicroom", true);
		room.sendConfigurationForm(form);
		return room;
	}

	@Test
	public void aMessageIsStoredNotifiedAndOpensTheChatWhereHistoryPullsInAndARepliesAndAPictureReachTheSender() throws Exception {
		XMPPConnection dave = client("dave_demo", "223344", "test");
		// The collector is created before any message is sent, so alice's replies are queued for
		// the checks below.
		PacketCollector inbox = dave.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		send(dave, "你好");
		// Eleven messages in all: 你好 plus ten numbered ones, the last being the one notified.
		for (int i = 1; i <= 10; i++)
			send(dave, "消息" + i);
		Intent open = notified("消息10");
		assertTrue(Screens.waitFor(() -> App.getChatMessageHistoryModule().getChatMessagesCount(DAVE) == 11));
		// relation 1 marks the stored 你好 as received from dave.
		assertTrue(App.getChatMessageHistoryModule().getChatMessages(DAVE, 11).stream().anyMatch(m -> m.body.equals("你好") && m.relation == 1));

		Activity chat = Screens.start(open);
		PullToRefreshListView list = chat.findViewById(R.id.chat_message_list);
		Screens.settle();
		// The chat opens on the latest 10 of the 11; the pull below brings in the oldest.
		assertEquals(10, StudyHistoryTest.rows(list.getRefreshableView()));
		assertTrue(Screens.texts(chat).contains("消息10"));
		// Scrolled to the top, a pull down loads the older ones
		list.getRefreshableView().setSelection(0);
		assertTrue(Screens.waitFor(() -> list.getRefreshableView().getFirstVisiblePosition() == 0));
		long t = SystemClock.uptimeMillis();
		// A down at y 50, moves to 80, 100 and 600, then an up at 600, 50 ms apart: index 0 is the
		// down, 1 to 3 are moves and 4 is the up.
		int[] ys = { 50, 80, 100, 600, 600 };
		for (int i = 0; i < ys.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : i < 4 ? MotionEvent.ACTION_MOVE
					: MotionEvent.ACTION_UP, 100, ys[i], 0));
		assertTrue(Screens.waitFor(() -> StudyHistoryTest.rows(list.getRefreshableView()) == 11));

		// The reply with an emoji picked from the panel
		((EditText) chat.findViewById(R.id.chat_input_edit)).setText("收到");
		chat.findViewById(R.id.chat_emoji_button).performClick();
		// Picks the first emoji of the panel's grid; the sent message carries it in the faceJson
		// property.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class).performItemClick(null, 0, 0);
		chat.findViewById(R.id.chat_send_button).performClick();
		Message reply = (Message) inbox.nextResult(5000);
		assertEquals("收到", reply.getBody());
		assertTrue(String.valueOf(reply.getProperty("faceJson")).contains("e01#1.gif"));

		// A photo from the camera is uploaded, then sent as a link to it
		chat.findViewById(R.id.chat_image_button).performClick();
		// Answers the camera request with a 40x30 bitmap in the data extra, as a camera thumbnail
		// would arrive.
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		Message[] picture = new Message[1];
		assertTrue(Screens.waitFor(() -> (picture[0] = (Message) inbox.pollResult()) != null));
		// The picture message points to the uploaded file through the ServerURL field of its
		// serverImages JSON.
		String url = new JSONObject((String) picture[0].getProperty("serverImages")).getString("ServerURL");
		try (InputStream in = new URL(url).openStream()) {
			byte[] jpeg = in.readAllBytes();
			// Bytes 0 and 1 read as a little-endian number: 0xD8FF means 0xFF then 0xD8, the JPEG
			// start-of-image marker, so the uploaded file is a JPEG.
			assertEquals(0xD8FF, (jpeg[1] & 0xFF) << 8 | jpeg[0] & 0xFF);
		}
	}

	@Test
	public void aMessageComingWhileTheChatIsOpenJoinsItsListOnTheMainThread() throws Exception {
		XMPPConnection dave = client("dave_demo", "223344", "test");
		send(dave, "你好");
		// The first message is stored before the chat screen opens, so the list starts with 1 row.
		assertTrue(Screens.waitFor(() -> App.getChatMessageHistoryModule().getChatMessagesCount(DAVE) == 1));
		ActivityController<ChatMessageActivity> c = Robolectric.buildActivity(ChatMessageActivity.class,
				new Intent().putExtra("jid", DAVE).putExtra("name", "钱六")).setup();
		Screens.settle();
		ListView list = ((PullToRefreshListView) c.get().findViewById(R.id.chat_message_list)).getRefreshableView();
		// Told after the chat screen, on the same network thread
		CountDownLatch told = new CountDownLatch(1);
		// This listener is added after the chat screen's own, so it is called after the screen's
		// listener on the same network thread.
		XMPPModule.ChatMessageListener after = new XMPPModule.ChatMessageListener() {
			public void chatMessageSended(ChatMessage message) {
			}

			public void chatMessageReceived(ChatMessage message) {
				told.countDown();
			}
		};
		xmpp.addChatMessageListener(after);
		send(dave, "在吗");
		assertTrue(told.await(5, TimeUnit.SECONDS));
		xmpp.removeChatMessageListener(after);
		// Until the main thread runs, the adapter holds only the rows the list view was told of
		assertEquals(1, StudyHistoryTest.rows(list));
		assertTrue(Screens.waitFor(() -> StudyHistoryTest.rows(list) == 2));
		c.pause().stop().destroy();
	}

	@Test
	public void theRosterIsLoadedWithNamesPhotosAndDepartmentsAndItsChangesArePassedOn() throws Exception {
		ContactModule contacts = App.getContactModule();
		int[] changes = { 0 };
		// Counts listener calls in an array, since the lambda cannot change a local int.
		contacts.addContactListener(() -> changes[0]++);
		// The roster first, then each one's vCard
		List<List<Contact>> all = new ArrayList<>();
		// Each poll records a snapshot; all.add always returns true. The wait ends when the latest
		// snapshot is non-empty and its first contact has an avatar, that is, once dave's vCard
		// has arrived.
		assertTrue(Screens.waitFor(() -> all.add(contacts.getAll(null)) && all.get(all.size() - 1) != null
				&& !all.get(all.size() - 1).isEmpty() && all.get(all.size() - 1).get(0).getAvatar() != null));
		assertEquals(1, all.get(all.size() - 1).size());
		Contact dave = all.get(all.size() - 1).get(0);
		// The avatar URL is built from the HTTP server's base address.
		assertEquals(Arrays.asList(DAVE, "钱六", Screens.server().base() + "files/Media/ask_pic1.png", "研发部"),
				Arrays.asList(dave.getJid(), dave.getName(), dave.getAvatar(), dave.getDeptName()));

		// alice adds and removes a contact on another device: the server pushes both changes
		XMPPConnection other = client("alice_demo", "123456", "pc");
		// Each wait compares against the count taken just before its change, so only a call caused
		// by that change passes.
		int before = changes[0];
		other.getRoster().createEntry("carol_bind@" + Prosody.HOST, "王五", null);
		assertTrue(Screens.waitFor(() -> changes[0] > before && other.getRoster().getEntry("carol_bind@" + Prosody.HOST) != null));
		// and the contact list follows
		assertTrue(Screens.waitFor(() -> jids(contacts).contains("carol_bind@" + Prosody.HOST)));
		int added = changes[0];
		other.getRoster().removeEntry(other.getRoster().getEntry("carol_bind@" + Prosody.HOST));
		assertTrue(Screens.waitFor(() -> changes[0] > added));
		assertTrue(Screens.waitFor(() -> !jids(contacts).contains("carol_bind@" + Prosody.HOST)));
	}

	/** The jids of the contact list, empty while it loads. */
	private static List<String> jids(ContactModule contacts) {
		List<String> jids = new ArrayList<>();
		List<Contact> all = contacts.getAll(null);
		if (all != null)
			for (Contact c : all)
				jids.add(c.getJid());
		return jids;
	}

	@Test
	public void anotherAccountLoggingInGetsItsOwnContacts() throws Exception {
		ContactModule contacts = App.getContactModule();
		// dave must be among alice's contacts before the switch.
		assertTrue(Screens.waitFor(() -> jids(contacts).contains(DAVE)));
		logout();
		login("dave", "223344");
		// After dave logs in, his list holds alice and not himself, so none of alice's contacts
		// are left over.
		assertTrue(Screens.waitFor(() -> jids(contacts).contains(ALICE)));
		assertFalse(jids(contacts).contains(DAVE));
	}

	@Test
	public void theStoresDeleteAConversationSearchOnlyPeopleAndMergeAContactByItsJid() throws Exception {
		ChatMessageHistoryModule history = App.getChatMessageHistoryModule();
		send(client("dave_demo", "223344", "test"), "你好");
		assertTrue(Screens.waitFor(() -> history.getChatMessagesCount(DAVE) == 1));
		// Deleting through the provider drops the conversation's stored messages at once.
		history.getProvider().delete(DAVE);
		assertEquals(0, history.getChatMessagesCount(DAVE));

		SQLContactProvider contacts = (SQLContactProvider) App.getContactModule().getProvider();
		// A group kept among the contacts (type 1, ContactModule.CONTACT_MUC) is not found by a search
		contacts.getWritableDatabase().execSQL("INSERT INTO contact (jid, name, namePinyin, type) VALUES (?, ?, ?, 1)",
				new Object[] { STUDY, "学习交流群", "xxjlq" });
		assertEquals(0, contacts.findAll("学习").size());
		// A second object for the same jid updates its row
		String carol = "carol_bind@" + Prosody.HOST;
		// Two Contact objects with the same jid: the second merge updates the row, so its name
		// wins.
		for (String name : new String[] { "王五", "王五五" }) {
			Contact c = new Contact();
			c.setJid(carol);
			c.setName(name);
			contacts.merge(c);
		}
		assertEquals("王五五", contacts.findByJID(carol).getName());
	}

	@Test
	public void theNextSessionFindsTheHistoryAndJoinsTheGroupChatsWhereMessagesComeAndGo() throws Exception {
		XMPPConnection dave = client("dave_demo", "223344", "test");
		send(dave, "单聊");
		assertTrue(Screens.waitFor(() -> App.getChatMessageHistoryModule().getChatMessagesCount(DAVE) == 1));
		// The room is made before alice's session ends, so the next session has a kept room to
		// join.
		MultiUserChat room = room(dave);

		logout();
		login();
		// The chat history outlives logout and login.
		assertEquals(1, App.getChatMessageHistoryModule().getChatMessagesCount(DAVE));
		// Two occupants means alice's new session has rejoined the room.
		assertTrue(Screens.waitFor(() -> room.getOccupantsCount() == 2));
		PacketCollector inbox = dave.createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
		// As the app's clients do, a group message names its sender in "ext"
		Message hello = room.createMessage();
		hello.setBody("大家好");
		hello.setProperty("ext", DAVE);
		room.sendMessage(hello);
		Intent open = notified("大家好");
		// A group chat opens with the room's JID and name and type 1.
		assertEquals(Arrays.asList(ChatMessageActivity.class.getName(), STUDY, "学习交流群", 1), chat(open));
		Activity chat = Screens.start(open);
		((EditText) chat.findViewById(R.id.chat_input_edit)).setText("收到");
		chat.findViewById(R.id.chat_send_button).performClick();
		Message reply;
		// Skips other group messages, such as the room's copy of dave's greeting, until alice's
		// reply arrives.
		do
			reply = (Message) inbox.nextResult(5000);
		while (reply != null && !"收到".equals(reply.getBody()));
		assertEquals(ALICE, reply.getProperty("ext"));
	}

	@Test
	public void anAppMessageOfEachTypeIsNotifiedAndListedWithTheOlderOnesAndOpensItsDetail() throws Exception {
		XMPPConnection org = client("notice_demo", "notice123", "system");
		// Arrays are matched by index: each type has a message already on the server (older), the
		// screen its notification opens, the screen its first row opens, and a msgparam.
		int[] types = { 300, 200, 500, 400, 100, 600 };
		String[] older = { "系统维护通知", "欢迎加入", "端午节放假公告", "学习计划提醒", "您订阅的目录有新知识", "为您推荐" };
		List<Class<?>> screens = Arrays.asList(AppMessageActivity.class, AppMessageActivity.class, AppMessageActivity.class,
				TipActivity.class, SubscribeActivity.class, RecommendActivity.class);
		List<Class<?>> details = Arrays.asList(AppMessageDetailActivity.class, AppMessageDetailActivity.class,
				AppMessageDetailActivity.class, TipTaskActivity.class, KnowledgeInfoActivity.class, KnowledgeInfoActivity.class);
		String knowledge = "[{\"ID\":\"k1\",\"KnowledgeType\":1,\"FileType\":1,\"Title\":\"新员工入职指南\"}]";
		// Only types 400, 500 and 600 carry a parameter: a plan for 400, a knowledge item for the
		// other two.
		String[] params = { null, null, null, "[{\"ID\":\"plan1\",\"Title\":\"2014新员工入职培训\"}]", knowledge, knowledge };
		for (int i = 0; i < types.length; i++) {
			String title = "新消息" + types[i];
			post(org, types[i], title, params[i]);
			Intent open = notified(title);
			assertEquals(screens.get(i).getName(), open.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screens.get(i).asSubclass(Activity.class), open).setup();
			List<String> listed = Arrays.asList(title, older[i]);
			assertTrue(Screens.waitFor(() -> Screens.texts(c.get()).containsAll(listed)));
			ListView list = find(c.get().getWindow().getDecorView(), ListView.class);
			// Skips header rows. In an ExpandableListView the first flat position after the
			// headers is a group row, so its first item is one further on.
			int first = list.getHeaderViewsCount() + (list instanceof ExpandableListView ? 1 : 0);
			list.performItemClick(null, first, list.getItemIdAtPosition(first));
			Intent detail = Screens.next(c.get());
			assertEquals(details.get(i).getName(), detail.getComponent().getClassName());
			if (types[i] == 400) {
				// The reminder's plan, then the plan itself
				Activity task = Screens.start(detail);
				assertTrue(Screens.waitFor(() -> Screens.texts(task).contains("2014新员工入职培训")));
				task.findViewById(com.dradador.R.id.button_enter).performClick();
				assertEquals(PlanDetailActivity.class.getName(), Screens.next(task).getComponent().getClassName());
			}
			// Each type's screen is destroyed before the next type is posted.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void aTipListGoesOnWithTheNextPageAfterALiveMessage() throws Exception {
		StubServer s = Screens.server();
		synchronized (s) {
			// 24 reminders, t1 to t24, on days 30 - i, so t1 is the newest and t24 the oldest.
			for (int i = 1; i <= 24; i++)
				s.data.withArray("appMessages").addObject().put("guid", "t" + i).put("OrgID", "org1").put("msgtype", 400)
						.put("title", "提醒" + i).put("body", "").put("fromname", "培训中心").put("url", "").put("msgparam", "")
						.put("starttime", String.format("2014-04-%02d 09:00:00", 30 - i)).putArray("readBy");
		}
		ActivityController<TipActivity> c = Robolectric.buildActivity(TipActivity.class).setup();
		ListView list = find(c.get().getWindow().getDecorView(), ListView.class);
		// Pages of ten: 10 rows, then 20 after the footer.
		assertTrue(Screens.waitFor(() -> StudyHistoryTest.rows(list) == 10));
		c.get().findViewById(com.dradador.R.id.listview_footer_more).performClick();
		assertTrue(Screens.waitFor(() -> StudyHistoryTest.rows(list) == 20));
		post(client("notice_demo", "notice123", "system"), 400, "新提醒", null);
		// The live message arrives as one more row: 21.
		assertTrue(Screens.waitFor(() -> StudyHistoryTest.rows(list) == 21));
		c.get().findViewById(com.dradador.R.id.listview_footer_more).performClick();
		// The third page of 26 follows the 21 rows: its first one is the 20th of before, shifted by the live one
		assertTrue(Screens.waitFor(() -> StudyHistoryTest.rows(list) == 27));
		// The server now holds 26 reminders. The third page starts at offset 20 and has 6 rows, so
		// 21 + 6 = 27, and the last data row, index 26 past the headers, is the oldest, 提醒24.
		assertEquals("提醒24", ((AppMessageWrapper) list.getItemAtPosition(list.getHeaderViewsCount() + 26)).appMessage.title);
		c.pause().stop().destroy();
	}

	@Test
	public void aMessageDetailMakesRoomForItsPictureOutlivesARotationAndClosesWithoutItsMessageAfterARestart() throws Exception {
		StubServer s = Screens.server();
		synchronized (s) {
			s.data.withArray("appMessages").addObject().put("guid", "p1").put("OrgID", "org1").put("msgtype", 300).put("title", "新机房启用")
					.put("body", "<p>新机房<img src=\"" + s.base() + "files/Media/ask_pic1.png\"/>启用</p>").put("fromname", "培训中心")
					.put("url", "").put("starttime", "2014-06-01 09:00:00").putArray("readBy");
		}
		ActivityController<AppMessageActivity> c = Robolectric.buildActivity(AppMessageActivity.class,
				new Intent().putExtra("type", 300)).setup();
		ListView list = find(c.get().getWindow().getDecorView(), ListView.class);
		assertTrue(Screens.waitFor(() -> StudyHistoryTest.rows(list) > 0));
		// The list row loaded the picture: let it go from memory, so the detail loads it again
		App.getImageModule().clear();
		list.performItemClick(null, list.getHeaderViewsCount(), list.getItemIdAtPosition(list.getHeaderViewsCount()));
		ActivityController<AppMessageDetailActivity> detail = Robolectric.buildActivity(AppMessageDetailActivity.class,
				Screens.next(c.get())).setup();
		// The 200x150 picture, once loaded, is laid out in the text at its size
		TextView content = (TextView) detail.get().findViewById(com.dradador.R.id.text_content);
		// The text's layout only reaches 150 once the picture has loaded and been laid out in it.
		assertTrue(Screens.waitFor(() -> content.getLayout() != null && content.getLayout().getHeight() >= 150));
		detail.recreate();
		assertTrue(Screens.texts(detail.get()).contains("新机房启用"));
		// The process gone, the screens come back without what the list screens handed them
		AppMessageDetailActivity.wrapper = null;
		TipTaskActivity.appMessageWrapper = null;
		assertTrue(Robolectric.buildActivity(AppMessageDetailActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(TipTaskActivity.class).setup().get().isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void theNewsFeedKeepsTheLatestItemAndUnreadCountOfEachConversation() throws Exception {
		// After login: each app message type with its latest title and unread count from Imweb
		NewsFeedModule feeds = App.getNewsFeedModule();
		// The unread counts come from the server after login: one unread of type 300 and none of
		// 200.
		assertTrue(Screens.waitFor(() -> feed(Prosody.HOST, 300) != null && feed(Prosody.HOST, 300).count == 1));
		assertEquals("系统维护通知", feed(Prosody.HOST, 300).body);
		assertEquals(0, feed(Prosody.HOST, 200).count);
		// 5 is the sum of unread counts at login; the two messages from dave below raise it to 7.
		assertEquals(5, feeds.getAllCount());

		XMPPConnection dave = client("dave_demo", "223344", "test");
		send(dave, "第一条");
		// The second message waits until dave's contact name is known, so the feed row shows his
		// name.
		assertTrue(Screens.waitFor(() -> feed(DAVE, 0) != null && "钱六".equals(App.getContactModule().get(DAVE).getName())));
		send(dave, "第二条");
		assertTrue(Screens.waitFor(() -> feed(DAVE, 0).count == 2));
		NewsFeed latest = feeds.getAll().get(0);
		assertEquals(Arrays.asList(DAVE, "钱六", "第二条", 2), Arrays.asList(latest.jid, latest.name, latest.body, latest.count));
		assertEquals(7, feeds.getAllCount());
	}

	@Test
	public void leavingAConversationClearsItsUnreadCountAndNotificationAndMarksAppMessagesReadOnImweb() throws Exception {
		XMPPConnection dave = client("dave_demo", "223344", "test");
		send(dave, "在吗");
		Intent open = notified("在吗");
		// Leaving the chat screen, through pause, stop and destroy, sets its count to 0 and
		// removes every notification.
		assertEquals(1, feed(DAVE, 0).count);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(ChatMessageActivity.class, open).setup();
		c.pause().stop().destroy();
		assertEquals(0, feed(DAVE, 0).count);
		assertEquals(0, notifications().size());

		post(client("notice_demo", "notice123", "system"), 300, "新通知", null);
		open = notified("新通知");
		// 2 is the one type-300 message unread at login plus the new one.
		assertEquals(2, feed(Prosody.HOST, 300).count);
		c = Robolectric.buildActivity(AppMessageActivity.class, open).setup();
		c.pause().stop().destroy();
		assertEquals(0, feed(Prosody.HOST, 300).count);
		StubServer s = Screens.server();
		// Every type-300 message on the server must list u1 in readBy once the screen is left.
		assertTrue(Screens.waitFor(() -> {
			synchronized (s) {
				for (JsonNode m : s.data.withArray("appMessages"))
					if (m.path("msgtype").asInt() == 300 && !m.path("readBy").toString().contains("u1"))
						return false;
				return true;
			}
		}));
	}

	/** Taps an option's cell in the home grid. */
	private static void grid(MainActivity main, int option) throws Exception {
		GridView grid = (GridView) main.findViewById(com.dradador.R.id.gridview2);
		// The grid's items are option string IDs; each cell whose item matches is clicked, and
		// settle lets the page open.
		for (int i = 0; i < grid.getCount(); i++)
			if ((int) grid.getItemAtPosition(i) == option)
				grid.performItemClick(grid.getChildAt(i), i, i);
		Screens.settle();
	}

	/** Windows of the screen other than its own, such as the contacts' index letter. */
	private static long overlays(Activity activity) {
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		// Counts only TextViews among the window manager's views.
		return windows.getViews().stream().filter(v -> v instanceof TextView).count();
	}

	/** The screen, jid, name and type a chat is opened with. */
	private static List<Object> chat(Intent open) {
		// A missing type extra reads as 0, the one-to-one type.
		return Arrays.asList(open.getComponent().getClassName(), open.getStringExtra("jid"), open.getStringExtra("name"), open.getIntExtra("type", 0));
	}

	@Test
	public void theHomeGridOpensTheGroupChatsTheContactsWhereAChatBeginsAndTheConversationsWithTheirUnreadCounts() throws Exception {
		XMPPConnection dave = client("dave_demo", "223344", "test");
		PacketCollector inbox = dave.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		room(dave);
		// OptionManager is reset before a new main screen is built.
		OptionManager.logout();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		Screens.settle();

		// 群聊: the room's row opens its chat
		grid(main, R.string.nav_muc);
		Intent open = Screens.next(main);
		assertEquals(MucListActivity.class.getName(), open.getComponent().getClassName());
		Activity rooms = Screens.start(open);
		assertTrue(Screens.texts(rooms).containsAll(Arrays.asList("群", "学习交流群")));
		ListView list = rooms.findViewById(com.dradador.R.id.listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(Arrays.asList(ChatMessageActivity.class.getName(), STUDY, "学习交流群", 1), chat(Screens.next(rooms)));

		// 通讯录: dave's row, 更多, 发消息 opens the chat, and a message sent there reaches him
		grid(main, R.string.nav_contact);
		assertTrue(Screens.waitFor(() -> Screens.texts(main).containsAll(Arrays.asList("钱六", "研发部"))));
		// Exactly one overlay, the contacts' index letter, while the contacts page shows.
		assertEquals(1, overlays(main));
		list = (ListView) main.findViewById(com.dradador.R.id.listview);
		list.getChildAt(0).findViewById(R.id.friends_more).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.linear_chat).performClick();
		open = Screens.next(main);
		assertEquals(Arrays.asList(ChatMessageActivity.class.getName(), DAVE, "钱六", 0), chat(open));
		ActivityController<ChatMessageActivity> talk = Robolectric.buildActivity(ChatMessageActivity.class, open).setup();
		((EditText) talk.get().findViewById(R.id.chat_input_edit)).setText("你好");
		talk.get().findViewById(R.id.chat_send_button).performClick();
		assertEquals("你好", ((Message) inbox.nextResult(5000)).getBody());
		talk.pause().stop().destroy();

		// 会话: dave's answer comes first with its unread count, and its row opens the chat.
		// 首页 stays checked while a page of the grid shows, so another tab first.
		MainScreenTest.tab(main, R.string.nav_message);
		// The contacts' index letter floats in its own window while they show
		assertEquals(0, overlays(main));
		MainScreenTest.tab(main, R.string.nav_home);
		grid(main, R.string.nav_newsfeed);
		send(dave, "在吗");
		ListView feeds = (ListView) main.findViewById(R.id.newsfeed_list);
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("在吗")));
		// A feed row's first four texts are its unread count, the name, the time and the last
		// message.
		assertEquals(Arrays.asList("1", "钱六", "刚刚", "在吗"), Screens.texts(main).subList(0, 4));
		feeds.performItemClick(feeds.getChildAt(0), 0, 0);
		assertEquals(Arrays.asList(ChatMessageActivity.class.getName(), DAVE, "钱六", 0), chat(Screens.next(main)));
		c.pause().stop().destroy();
	}

	@Test
	public void aServiceTheSystemRestartedStopsCleanly() throws Exception {
		ServiceController<XMPPService> restarted = Robolectric.buildService(XMPPService.class).create();
		// A null intent with start ID 2 is how a restarted service is started again; destroying it
		// afterwards must not throw.
		restarted.get().onStartCommand(null, 0, 2);
		restarted.destroy();
	}

	@Test
	public void aNetworkChangeWhileALoginHangsLetsThatLoginTryAgain() throws Exception {
		String port = System.getProperty("XMPP_PORT");
		int timeout = SmackConfiguration.getPacketReplyTimeout();
		// A server that takes the connection and never answers: the login waits 3 s, then fails
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			SmackConfiguration.setPacketReplyTimeout(1000);
			System.setProperty("XMPP_PORT", String.valueOf(silent.getLocalPort()));
			xmpp.logout();
			service.get().connect();
			// The pause leaves time for the connect to reach the silent socket before the network
			// change is broadcast.
			Thread.sleep(300);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Idling the main looper delivers the broadcast to the app's receiver.
			shadowOf(Looper.getMainLooper()).idle();
			// The real port is restored before the retry, so that attempt reaches Prosody.
			System.setProperty("XMPP_PORT", port);
			assertTrue(Screens.waitFor(xmpp::isConnected));
		} finally {
			// The finally block restores both settings even when an assertion fails, so later
			// tests keep the real server.
			System.setProperty("XMPP_PORT", port);
			SmackConfiguration.setPacketReplyTimeout(timeout);
		}
	}

	@Test
	public void theBeepVibrates() throws Exception {
		App.getNotificationModule().playBeepSoundAndVibrate();
		// The beep vibrates for 500 ms.
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void aDroppedConnectionIsReconnected() throws Exception {
		// A thread-safe list, since the listener runs on connection threads while the test reads
		// it.
		List<Integer> states = new java.util.concurrent.CopyOnWriteArrayList<>();
		xmpp.addConnectionListener((state, text) -> states.add(state));
		Prosody.restart();
		// Two quick attempts, then one after 10 s
		assertTrue(Screens.waitFor(() -> states.contains(XMPPModule.STATUS_LOGINED)) || Screens.waitFor(xmpp::isConnected));
		// Reconnecting must have gone through an error state first.
		assertTrue(states.contains(XMPPModule.STATUS_ERROR));
		send(client("dave_demo", "223344", "test"), "又连上了");
		// A message sent after the reconnect reaches the history.
		assertTrue(Screens.waitFor(() -> App.getChatMessageHistoryModule().getChatMessagesCount(DAVE) == 1));
	}

	@Test
	public void loggedInElsewhereAsksToLogInAgainOrToLeave() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second session as alice with the Elearning resource makes the server drop the app's
		// session, which shows the conflict dialog.
		client("alice_demo", "123456", "Elearning");
		AlertDialog dialog = conflict();
		// The positive button logs in again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.waitFor(xmpp::isConnected));

		client("alice_demo", "123456", "Elearning");
		// The negative button opens the login screen and stops the service.
		conflict().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(LoginActivity.class.getName(), Screens.next(main).getComponent().getClassName());
		assertEquals(XMPPService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	private AlertDialog conflict() throws Exception {
		AlertDialog[] d = new AlertDialog[1];
		assertTrue(Screens.waitFor(() -> (d[0] = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()));
		assertEquals("您的账户在其他地方登录", shadowOf(d[0]).getTitle().toString());
		// The reset ensures the next call waits for a new dialog rather than finding this one.
		ShadowAlertDialog.reset();
		return d[0];
	}
}
