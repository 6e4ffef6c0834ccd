/*
 * Wraps one Smack XMPP connection for the app. login builds a fresh connection from the current
 * settings, attaches a StatusListener and a MessageListener, authenticates, then joins the known
 * rooms. The volatile connection field is the shared state. closeConnection clears it before
 * disconnecting, so listeners bound to a replaced connection go quiet. Status changes flow through
 * changeStatus to the ConnectionListeners. Incoming stanzas are sorted by MessageListener into
 * chat or system messages for the other two listener sets, and sendMessage tells the chat
 * listeners after a successful send. The account listener registered in init starts XMPPService on
 * account login and stops it on logout.
 */
package com.dradador.module.im;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dradador.common.util.JsonUtils;
import com.dradador.common.util.StringUtils;
import com.dradador.module.App;
import com.dradador.module.Global;
import com.dradador.module.account.AccountModule;
import com.dradador.module.im.core.domain.AppMessage;
import com.dradador.module.im.core.domain.ChatMessage;
import com.dradador.module.im.core.domain.Muc;
import com.dradador.module.platform.Imweb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;

/**
 * XMPP模块（Smack）：登录注销、花名册、VCard、群、消息收发，并把连接状态、聊天消息和系统消息分发给监听者。
 * 服务器由设置 XMPP_HOST、XMPP_PORT（默认5222）、XMPP_SERVICE_NAME（默认同 XMPP_HOST）给出，
 * 聊天图片上传地址由设置 XMPP_UPLOAD_URL 给出。重连由 XMPPService 负责。
 */
public class XMPPModule implements com.dradador.module.Module {
	private static final String TAG = XMPPModule.class.getName();

	/** 正在连接 */
	public static final int STATUS_CONNECTING = 200;
	/** 已登录 */
	public static final int STATUS_LOGINED = 201;
	/** 已断开（注销或连接正常关闭） */
	public static final int STATUS_DISCONNECTED = -201;
	/** 连接异常断开或登录失败，需要重连 */
	public static final int STATUS_ERROR = -203;
	/** 账户在其他地方登录 */
	public static final int STATUS_CONFLICT = -204;

	/**
	 * Used when XMPP_PORT is unset or not a number; see getPort.
	 */
	private static final int DEFAULT_PORT = 5222;

	/** 随消息发送的附加属性 */
	private static final String PROPERTY_FACE_JSON = "faceJson";
	private static final String PROPERTY_SERVER_IMAGES = "serverImages";
	private static final String PROPERTY_EXT = "ext";

	/**
	 * The live authenticated connection, or null. Readers copy it into a local first because
	 * login, logout and connection callbacks may swap it from other threads.
	 */
	private volatile XMPPConnection connection;

	/**
	 * The last status passed to changeStatus. It starts as disconnected.
	 */
	private volatile int status = STATUS_DISCONNECTED;

	/** 已知的群 <jid,Muc> */
	private final Map<String, Muc> mucs = new ConcurrentHashMap<String, Muc>();

	/** 已加入的群 <jid,MultiUserChat> */
	private final Map<String, MultiUserChat> joinedRooms = new ConcurrentHashMap<String, MultiUserChat>();

	/**
	 * Copy-on-write sets let listeners be added or removed while a dispatch loop is iterating. A
	 * duplicate registration is ignored, so a listener is called once per event.
	 */
	private final Set<ConnectionListener> connectionListeners = new CopyOnWriteArraySet<ConnectionListener>();
	private final Set<ChatMessageListener> chatMessageListeners = new CopyOnWriteArraySet<ChatMessageListener>();
	private final Set<AppMessageListener> appMessageListeners = new CopyOnWriteArraySet<AppMessageListener>();

	/** 账户登录后打开该用户的数据库并启动 XMPPService（由它登录与重连），注销时停止服务 */
	private AccountModule.AccountAdapter accountListener = new AccountModule.AccountAdapter() {
		@Override
		public void onLogin() {
			XMPPDatabase.init();
			Context context = App.getContext();
			context.startService(new Intent(context, XMPPService.class));
		}

		@Override
		public void onLogout() {
			Context context = App.getContext();
			context.stopService(new Intent(context, XMPPService.class));
			Imweb.logout();
		}
	};

	@Override
	public void init() {
		// 连接在 login() 时建立，服务器设置也在登录时读取，以便设置改变后重连即生效
		status = STATUS_DISCONNECTED;
		// This registration is undone in destroy.
		App.getAccountModule().addListener(accountListener);
	}

	@Override
	public void destroy() {
		App.getAccountModule().removeListener(accountListener);
		// logout also reports -201 to any connection listeners still registered.
		logout();
	}

	/***** 连接与登录 *****/

	/**
	 * 连接服务器并登录（慢操作，在后台线程调用）。结果通过状态监听通知：成功201，失败-203。
	 */
	public synchronized void login(String username, String password) {
		// An already authenticated connection makes the call a no-op, and no status change is
		// reported.
		if (isConnected()) {
			return;
		}
		String host = Global.getProperty("XMPP_HOST");
		// With no host configured, the attempt fails at once with -203 and the existing connection
		// is left as it is.
		if (StringUtils.isEmpty(host)) {
			changeStatus(STATUS_ERROR, "未设置即时通讯服务器");
			return;
		}
		changeStatus(STATUS_CONNECTING, "正在连接");
		// Drops any previous connection. Because connection is nulled first, that connection's
		// StatusListener ignores the close this causes.
		closeConnection();

		ConnectionConfiguration config = new ConnectionConfiguration(host, getPort(), getServerName());
		// 重连由 XMPPService 控制
		config.setReconnectionAllowed(false);
		XMPPConnection conn = new XMPPConnection(config);
		try {
			conn.connect();
			// Listeners go on before login, so packets arriving right after authentication are
			// handled. The StatusListener keeps this conn to tell later whether it is still
			// current.
			conn.addConnectionListener(new StatusListener(conn));
			conn.addPacketListener(new MessageListener(), new PacketTypeFilter(Message.class));
			// The resource part of the JID is APP_NAME, defaulting to Android.
			conn.login(username, password, Global.getProperty("APP_NAME", "Android"));
		} catch (Exception e) {
			Log.e(TAG, "登录即时通讯服务器失败", e);
			// A failure after connect can leave the socket open, so it is closed here. Since
			// connection was never set to conn, its StatusListener stays silent, and only the -203
			// below is reported.
			if (conn.isConnected()) {
				conn.disconnect();
			}
			changeStatus(STATUS_ERROR, "登录即时通讯服务器失败");
			return;
		}
		// The field is assigned only after login succeeds, so isConnected and requireConnection
		// never see this connection before it authenticates.
		connection = conn;
		changeStatus(STATUS_LOGINED, "登录成功");
		// Rooms are joined after 201 has been reported. A room that fails to join is only logged.
		joinRooms(conn);
	}

	/**
	 * 注销并断开连接，状态变为-201
	 */
	public synchronized void logout() {
		closeConnection();
		changeStatus(STATUS_DISCONNECTED, "已注销");
	}

	/** 丢弃当前连接；先清空引用，旧连接关闭时不再通知状态 */
	private void closeConnection() {
		XMPPConnection conn = connection;
		connection = null;
		// MultiUserChat objects belong to the old connection. Emptying the map makes joinRoom
		// create fresh ones on the next connection.
		joinedRooms.clear();
		if (conn != null && conn.isConnected()) {
			conn.disconnect();
		}
	}

	/** 是否已连接并登录 */
	public boolean isConnected() {
		XMPPConnection conn = connection;
		return conn != null && conn.isConnected() && conn.isAuthenticated();
	}

	public int getStatus() {
		return status;
	}

	/** 当前登录用户的JID（不含资源），未登录时为null */
	public String getCurrentJID() {
		XMPPConnection conn = connection;
		if (conn == null || conn.getUser() == null) {
			return null;
		}
		// For example, alice@server/Android becomes alice@server.
		return org.jivesoftware.smack.util.StringUtils.parseBareAddress(conn.getUser());
	}

	/** 服务器名称（系统消息的会话JID） */
	public String getServerName() {
		// Falls back to XMPP_HOST, then to an empty string when neither is set.
		return Global.getProperty("XMPP_SERVICE_NAME", Global.getProperty("XMPP_HOST", ""));
	}

	private int getPort() {
		String port = Global.getProperty("XMPP_PORT");
		try {
			// Surrounding spaces are trimmed: " 5223 " gives 5223, while an empty value or "abc"
			// gives 5222.
			return StringUtils.isEmpty(port) ? DEFAULT_PORT : Integer.parseInt(port.trim());
		} catch (NumberFormatException e) {
			Log.e(TAG, "XMPP_PORT 设置错误：" + port);
			return DEFAULT_PORT;
		}
	}

	private XMPPConnection requireConnection() {
		XMPPConnection conn = connection;
		// Callers that need a live session get an IllegalStateException instead of a null or
		// unauthenticated connection.
		if (conn == null || !conn.isAuthenticated()) {
			throw new IllegalStateException("尚未登录即时通讯服务器");
		}
		return conn;
	}

	private void changeStatus(int status, String msg) {
		// Listeners run on whichever thread called this: the login or logout caller, or a
		// connection callback.
		this.status = status;
		for (ConnectionListener listener : connectionListeners) {
			listener.onStatusChanged(status, msg);
		}
	}

	/** 监听一个连接的关闭；已被替换或注销的连接不再通知 */
	private class StatusListener extends AbstractConnectionListener {
		private final XMPPConnection conn;

		StatusListener(XMPPConnection conn) {
			this.conn = conn;
		}

		@Override
		public void connectionClosed() {
			// Identity check against the live field. A close event from a connection already
			// replaced or dropped by closeConnection is ignored.
			if (conn == connection) {
				joinedRooms.clear();
				changeStatus(STATUS_DISCONNECTED, "连接已关闭");
			}
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			if (conn != connection) {
				return;
			}
			joinedRooms.clear();
			// Only an XMPPException can carry a stream error. A stream error with code "conflict"
			// maps to -204; every other error maps to -203.
			StreamError error = e instanceof XMPPException ? ((XMPPException) e).getStreamError() : null;
			if (error != null && "conflict".equals(error.getCode())) {
				changeStatus(STATUS_CONFLICT, "您的账户在其他地方登录");
			} else {
				changeStatus(STATUS_ERROR, "与服务器的连接已断开");
			}
		}
	}

	/***** 联系人 *****/

	/** 花名册中的所有联系人 */
	public Collection<RosterEntry> loadRoster() {
		// Throws IllegalStateException when not logged in.
		return requireConnection().getRoster().getEntries();
	}

	public VCard loadVcard(String jid) throws XMPPException {
		VCard card = new VCard();
		// Throws IllegalStateException when not logged in, and XMPPException when the vCard cannot
		// be loaded.
		card.load(requireConnection(), jid);
		return card;
	}

	public void addRosterListener(RosterListener listener) {
		XMPPConnection conn = connection;
		// Without a connection the listener is dropped. A listener added here is attached to the
		// current connection's roster only, so it must be added again after a new login.
		if (conn != null) {
			conn.getRoster().addRosterListener(listener);
		}
	}

	public void removeRosterListener(RosterListener listener) {
		XMPPConnection conn = connection;
		if (conn != null) {
			conn.getRoster().removeRosterListener(listener);
		}
	}

	/***** 群 *****/

	/** 服务器上的群列表；未登录或获取失败时返回已知的群 */
	public List<Muc> loadMucList() {
		XMPPConnection conn = connection;
		if (conn != null && conn.isAuthenticated()) {
			try {
				List<Muc> result = new ArrayList<Muc>();
				// Walks every MUC service the server reports and every room on each, caching each
				// room in mucs by JID. Rooms cached earlier but no longer listed stay in the
				// cache.
				for (String service : MultiUserChat.getServiceNames(conn)) {
					for (HostedRoom room : MultiUserChat.getHostedRooms(conn, service)) {
						Muc muc = new Muc(room.getJid(), room.getName());
						mucs.put(muc.jid, muc);
						result.add(muc);
					}
				}
				return result;
			} catch (Exception e) {
				// On failure the partly filled result is discarded, and the cache is returned
				// instead; it may include rooms added before the failure.
				Log.e(TAG, "获取群列表失败", e);
			}
		}
		return new ArrayList<Muc>(mucs.values());
	}

	/** 群信息；不在列表中的群以JID的名称部分为群名 */
	public Muc getMuc(String jid) {
		Muc muc = mucs.get(jid);
		if (muc == null) {
			muc = new Muc(jid, org.jivesoftware.smack.util.StringUtils.parseName(jid));
			mucs.put(jid, muc);
		}
		return muc;
	}

	/** 登录后加入所有群，以便接收群消息 */
	private void joinRooms(XMPPConnection conn) {
		// Goes through loadMucList, so when the server query fails it joins the rooms cached from
		// earlier calls.
		for (Muc muc : loadMucList()) {
			try {
				joinRoom(conn, muc.jid);
			} catch (XMPPException e) {
				Log.e(TAG, "加入群失败：" + muc.jid, e);
			}
		}
	}

	private MultiUserChat joinRoom(XMPPConnection conn, String roomJID) throws XMPPException {
		MultiUserChat muc = joinedRooms.get(roomJID);
		// A cached room whose isJoined is false is replaced by a new MultiUserChat rather than
		// reused.
		if (muc == null || !muc.isJoined()) {
			muc = new MultiUserChat(conn, roomJID);
			// 历史消息已保存在本地，加入时不再取
			DiscussionHistory history = new DiscussionHistory();
			history.setMaxStanzas(0);
			// The nickname is the local part of the own JID, for example alice for
			// alice@server/Android. MessageListener drops group messages whose sender has no
			// nickname resource.
			String nickname = org.jivesoftware.smack.util.StringUtils.parseName(conn.getUser());
			// Blocks for up to Smack's packet reply timeout and throws XMPPException if the join
			// fails.
			muc.join(nickname, null, history, SmackConfiguration.getPacketReplyTimeout());
			joinedRooms.put(roomJID, muc);
		}
		return muc;
	}

	/***** 消息 *****/

	/**
	 * 发送聊天消息：ext为空时发给联系人，否则发到群（ext为自己的JID）。发送成功后通知监听者。
	 */
	public void sendMessage(ChatMessage chatMessage) throws XMPPException {
		XMPPConnection conn = requireConnection();
		// Any non-null ext, even an empty one, selects group chat.
		boolean group = chatMessage.ext != null;
		Message message = new Message(chatMessage.target, group ? Message.Type.groupchat : Message.Type.chat);
		message.setBody(chatMessage.body);
		// Empty or null extras are left off the stanza rather than sent as empty properties.
		if (StringUtils.isNotEmpty(chatMessage.faceJson)) {
			message.setProperty(PROPERTY_FACE_JSON, chatMessage.faceJson);
		}
		if (StringUtils.isNotEmpty(chatMessage.serverImages)) {
			message.setProperty(PROPERTY_SERVER_IMAGES, chatMessage.serverImages);
		}
		if (group) {
			message.setProperty(PROPERTY_EXT, chatMessage.ext);
			// The room is joined first when this connection has not joined it yet.
			joinRoom(conn, chatMessage.target).sendMessage(message);
		} else {
			conn.sendPacket(message);
		}
		// Listeners hear about the message only if nothing above threw. MessageListener later
		// skips the room's copy of it by matching ext against the own JID.
		for (ChatMessageListener listener : chatMessageListeners) {
			listener.chatMessageSended(chatMessage);
		}
	}

	/** 聊天图片的上传地址 */
	public String loadFileURL(String token) {
		String url = String.valueOf(Global.getProperty("XMPP_UPLOAD_URL"));
		return new StringBuilder(url).append(url.indexOf('?') == -1 ? '?' : '&').append("token=").append(token)
				.toString();
	}

	/** 系统消息类型名称 */
	public String getAppMessageTypeName(int type) {
		// Any code not listed gets the generic name.
		switch (type) {
		case 100:
			return "消息订阅";
		case 200:
			return "站内信";
		case 300:
			return "系统通知";
		case 400:
			return "提醒";
		case 500:
			return "公告";
		case 600:
			return "知识推荐";
		default:
			return "系统消息";
		}
	}

	/**
	 * 收到的消息：群消息、来自服务器的系统消息（内容为AppMessage的JSON）、联系人消息
	 */
	private class MessageListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			String from = message.getFrom();
			// Error stanzas and stanzas with no sender are dropped.
			if (message.getType() == Message.Type.error || from == null) {
				return;
			}
			String body = message.getBody();
			String faceJson = getStringProperty(message, PROPERTY_FACE_JSON);
			String serverImages = getStringProperty(message, PROPERTY_SERVER_IMAGES);
			// A message that carries only serverImages is kept; receiveChatMessage gives it an
			// empty body.
			if (body == null && serverImages == null) {
				// 主题、状态等无内容的消息
				return;
			}
			// The conversation key has the resource stripped, so a room message from
			// room@conf/alice is filed under room@conf.
			String bareJID = org.jivesoftware.smack.util.StringUtils.parseBareAddress(from);
			if (message.getType() == Message.Type.groupchat) {
				// 群本身发出的（无昵称）通知不作为聊天消息
				if (StringUtils.isEmpty(org.jivesoftware.smack.util.StringUtils.parseResource(from))) {
					return;
				}
				// ext carries the sender's JID when the sender set it. Otherwise the full room
				// address with the nickname stands in.
				String ext = getStringProperty(message, PROPERTY_EXT);
				if (ext == null) {
					ext = from;
				}
				// 自己发到群里的消息在发送时已通知
				if (ext.equals(getCurrentJID())) {
					return;
				}
				receiveChatMessage(bareJID, body, faceJson, serverImages, ext);
			} else if (StringUtils.isEmpty(org.jivesoftware.smack.util.StringUtils.parseName(from))) {
				receiveAppMessage(body);
			} else {
				receiveChatMessage(bareJID, body, faceJson, serverImages, null);
			}
		}
	}

	private static String getStringProperty(Message message, String name) {
		// A property value that is not a String is treated as absent.
		Object value = message.getProperty(name);
		return value instanceof String ? (String) value : null;
	}

	private void receiveChatMessage(String target, String body, String faceJson, String serverImages, String ext) {
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.target = target;
		// A null body becomes empty, so stored and displayed received messages don't hold null
		// text.
		chatMessage.body = body == null ? "" : body;
		chatMessage.faceJson = faceJson;
		chatMessage.serverImages = serverImages;
		chatMessage.ext = ext;
		// 1 marks the message as received. The time is the arrival time on this device, not the
		// sender's send time.
		chatMessage.relation = 1;
		chatMessage.time = System.currentTimeMillis();
		for (ChatMessageListener listener : chatMessageListeners) {
			listener.chatMessageReceived(chatMessage);
		}
	}

	private void receiveAppMessage(String body) {
		AppMessage appMessage = JsonUtils.fromJson(body, AppMessage.class);
		// A body that does not parse is logged and dropped, and no listener is called.
		if (appMessage == null) {
			Log.e(TAG, "无法识别的系统消息：" + body);
			return;
		}
		// A missing start time is filled with the arrival time.
		if (appMessage.starttime == null) {
			appMessage.starttime = new Date();
		}
		for (AppMessageListener listener : appMessageListeners) {
			// The type code is passed separately, for example 300 for a system notice.
			listener.appMessageReceived(appMessage.msgtype, appMessage);
		}
	}

	/***** 监听 *****/

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void addChatMessageListener(ChatMessageListener listener) {
		chatMessageListeners.add(listener);
	}

	public void removeChatMessageListener(ChatMessageListener listener) {
		chatMessageListeners.remove(listener);
	}

	public void addAppMessageListener(AppMessageListener listener) {
		appMessageListeners.add(listener);
	}

	public void removeAppMessageListener(AppMessageListener listener) {
		appMessageListeners.remove(listener);
	}

	public interface ConnectionListener {
		/**
		 * 连接状态改变：200连接中，201已登录，-201已断开，-203异常断开或登录失败，-204在其他地方登录
		 */
		public void onStatusChanged(int status, String msg);
	}

	public interface ChatMessageListener {
		/** 自己发送的消息已发出 */
		public void chatMessageSended(ChatMessage message);

		/** 收到联系人或群的消息 */
		public void chatMessageReceived(ChatMessage message);
	}

	public interface AppMessageListener {
		/** 收到系统消息 */
		public void appMessageReceived(int type, AppMessage message);
	}
}
