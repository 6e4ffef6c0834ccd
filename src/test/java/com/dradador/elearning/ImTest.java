package com.dradador.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.dradador.module.App;
import com.dradador.module.im.XMPPModule;
import com.dradador.module.im.XMPPService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Instant messaging against a real XMPP server (prosody): alice logged in through the app, the others plain Smack clients. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
	static final String ALICE = "alice_demo@" + Prosody.HOST, DAVE = "dave_demo@" + Prosody.HOST;
	private final List<XMPPConnection> clients = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<XMPPService> service;
	private XMPPModule xmpp;

	@Before
	public void setUp() throws Exception {
		Screens.server().reset();
		Screens.wifi();
		Prosody.start(Screens.server());
		App.getPrefModule().setGuide("org1", "demo", "演示企业大学");
		App.getAccountModule().login("alice", "123456");
		assertTrue(Screens.waitFor(() -> App.getAccountModule().isLogin()));
		// The session's start asks for the XMPP service; start it as the system would
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(XMPPService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(XMPPService.class, started).create().startCommand(0, 1);
		xmpp = App.getXMPPModule();
		assertTrue(Screens.waitFor(xmpp::isConnected));
	}

	@After
	public void tearDown() throws Exception {
		for (XMPPConnection c : clients)
			c.disconnect();
		App.getAccountModule().logout();
		assertEquals(XMPPService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		Screens.waitFor(() -> !xmpp.isConnected());
	}

	private XMPPConnection client(String user, String password, String resource) throws Exception {
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(System.getProperty("XMPP_HOST"),
				Integer.parseInt(System.getProperty("XMPP_PORT")), Prosody.HOST));
		c.connect();
		c.login(user, password, resource);
		clients.add(c);
		return c;
	}

	private static void send(XMPPConnection from, String to, String body) {
		Message m = new Message(to, Message.Type.chat);
		m.setBody(body);
		from.sendPacket(m);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void aMessageIsStoredAndNotifiedOpensTheChatAndAReplyAndAPictureReachTheSender() throws Exception {
		XMPPConnection dave = client("dave_demo", "223344", "test");
		PacketCollector inbox = dave.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		send(dave, ALICE, "你好");
		assertTrue(Screens.waitFor(() -> notifications().size() == 1));
		assertEquals("你好", App.getChatMessageHistoryModule().getChatMessages(DAVE, 10).get(0).body);

		Activity chat = Screens.start(shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent());
		Screens.settle();
		assertTrue(Screens.texts(chat).toString(), Screens.texts(chat).contains("你好"));
		((EditText) chat.findViewById(R.id.chat_input_edit)).setText("收到");
		chat.findViewById(R.id.chat_send_button).performClick();
		Message reply = (Message) inbox.nextResult(5000);
		assertEquals("收到", reply.getBody());

		// A photo from the camera is uploaded, then sent as a link to it
		chat.findViewById(R.id.chat_image_button).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		Message[] picture = new Message[1];
		assertTrue(Screens.waitFor(() -> (picture[0] = (Message) inbox.pollResult()) != null));
		String url = new JSONObject((String) picture[0].getProperty("serverImages")).getString("ServerURL");
		try (InputStream in = new URL(url).openStream()) {
			byte[] jpeg = in.readAllBytes();
			assertEquals(0xFF, jpeg[0] & 0xFF);
			assertEquals(0xD8, jpeg[1] & 0xFF);
		}
	}
}
