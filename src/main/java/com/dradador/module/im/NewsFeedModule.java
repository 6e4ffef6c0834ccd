/*
 * Maintains the recent-conversations panel: one NewsFeed row per chat partner or group, plus one
 * row per system-message type stored under the server JID. Sent and received chat messages create
 * or update rows through addChatMessage. System rows are seeded as placeholders when the provider
 * is first built and refreshed from a server request started on login, whose result comes back
 * through the Handler. The module also tracks the conversation currently entered, sends text and
 * photo messages to it and clears its unread count on exit; every change is pushed to
 * NewsFeedListeners.
 */
package com.dradador.module.im;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.dradador.common.util.StringUtils;
import com.dradador.module.App;
import com.dradador.module.account.AccountModule;
import com.dradador.module.im.appmessage.domain.Msgtype;
import com.dradador.module.im.appmessage.request.MessageMarkRequest;
import com.dradador.module.im.chat.util.RFTUtils;
import com.dradador.module.im.core.domain.AppMessage;
import com.dradador.module.im.core.domain.ChatMessage;
import com.dradador.module.im.core.domain.Contact;
import com.dradador.module.im.core.domain.Muc;
import com.dradador.module.im.core.domain.NewsFeed;
import com.dradador.module.im.newsfeed.data.NewsFeedProvider;
import com.dradador.module.im.newsfeed.data.SQLNewFeedProvider;
import com.dradador.module.im.newsfeed.request.MessageAssortRequest;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

@SuppressLint("HandlerLeak")
public class NewsFeedModule implements com.dradador.module.Module, XMPPModule.ChatMessageListener,
		XMPPModule.AppMessageListener {

	public static final int NEWSFEED_CHANGED = 211;

	/**
	 * MessageFormat pattern whose {0} takes the type name, giving the body shown on a system row
	 * that has no messages.
	 */
	private static final String APPMESSAGE_EMPTY = "点击进入{0}页面";

	/** 系统消息类型 * */
	private static final int[] APPMESSAGE_TYPES = new int[] { 300, 100, 600,
			500, 400, 200 };

	private NewsFeedProvider provider;

	private XMPPModule xmppModule = App.getXMPPModule();

	private ContactModule contactModule = App.getContactModule();

	private AccountModule accountModule = App.getAccountModule();

	/**
	 * Last message sent successfully from this module; exit replays it into the panel.
	 */
	private ChatMessage lastMessage;// 最后一条消息

	/** 系统消息的jid（暂时取服务器JID） */
	private String serverJID;

	/** 监听账号情况 **/
	private AccountModule.AccountAdapter accountListener = new AccountModule.AccountAdapter() {

		@Override
		public void onLogin() {
			// Asks the server for per-type summaries; the reply arrives on handler with code 10.
			MessageAssortRequest request= new MessageAssortRequest(handler);
			request.start();
		}

		@Override
		public void onLogout() {
			// The next getProvider rebuilds the store and seeds the system rows again for the new
			// account.
			provider = null;
			currentJID = null;
			currentName = null;
			currentType = -1;
		}
	};

	/** 初始化所有系统消息 **/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 10 is handled, with msg.obj cast to a list of Msgtype; messages with other
			// codes are dropped.
			switch (msg.what) {

			case 10:
				@SuppressWarnings("unchecked")
				List<Msgtype> result = (List<Msgtype>) msg.obj;
				updateAppMessages(result);//更新到视图上并发生改变
				break;
			}
		};
	};

	/** 最近面板发生改变监听 **/
	private Set<NewsFeedListener> newsFeedListeners = new CopyOnWriteArraySet<NewsFeedListener>();

	// 进入系统消息要知道是當前哪一個

	/** 当前聊天的对象 jid **/
	private String currentJID;

	/** 当前聊天的对象 name **/
	private String currentName;

	/** 当前聊天的类型（联系人类型还是系统消息类型） **/
	private int currentType = -1;

	public String getName() {
		return NewsFeedModule.class.getName();
	}

	@Override
	public void init() {
		xmppModule.addAppMessageListener(this);
		xmppModule.addChatMessageListener(this);
		accountModule.addListener(accountListener);
	}

	@Override
	public void destroy() {
		xmppModule.removeAppMessageListener(this);
		xmppModule.removeChatMessageListener(this);
		accountModule.removeListener(accountListener);
	}

	/**
	 * serverJID is set only in this branch; enter(int) reads it without calling getProvider, so
	 * getProvider must have run before then.
	 */
	public NewsFeedProvider getProvider() {
		if (provider == null) {
			provider = new SQLNewFeedProvider();
			serverJID = xmppModule.getServerName();
			for (int type : APPMESSAGE_TYPES) {
				// Seeds a placeholder row for each listed system type that is missing, so
				// addAppMessage and updateAppMessages find a row for every such type.
				NewsFeed item = provider.findByJID(serverJID, type);
				if (item == null) {
					String name = xmppModule.getAppMessageTypeName(type);
					NewsFeed placeholder = new NewsFeed(serverJID, type, name,
							MessageFormat.format(APPMESSAGE_EMPTY, name), "",
							"", 0,0);
					provider.insert(placeholder);
				}
			}

		}
		return provider;
	}

	public List<NewsFeed> getAll() {
		return getProvider().findAll();
	}

	/***** 业务处理 *****/

	/** 新增或更新聊天会话并通知监听 */
	private void addChatMessage(int type, String jid, String body,
			String faceJson, long time, String name, String img, int changedCount) {
		// Rows are found by JID and type together, so a friend row and a group row with the same
		// JID stay separate.
		NewsFeed newsFeed = getProvider().findByJID(jid, type);
		if (newsFeed == null) {
			newsFeed = new NewsFeed(jid, type, name, body, faceJson, img, time, changedCount);
			getProvider().insert(newsFeed);
		} else {
			newsFeed.body = body;
			newsFeed.time = time;
			newsFeed.faceJson = faceJson;
			newsFeed.img = img;
			newsFeed.name = name;
			// changedCount is 1 for received and 0 for sent messages, so two received then one
			// sent leaves count at 2.
			newsFeed.count = newsFeed.count + changedCount;
			getProvider().update(newsFeed);
		}
		// 通知
		notifyLinsters(newsFeed);
	}

	/** 更新系统消息会话并通知监听 */
	private void addAppMessage(int type, String jid, String body, long time, int changedCount) {
		// Requires an existing row for this type; getProvider seeds one for each of the listed
		// types.
		NewsFeed newsFeed = getProvider().findByJID(jid, type);
		newsFeed.body = body;
		newsFeed.time = time;
		newsFeed.count = newsFeed.count + changedCount;
		getProvider().update(newsFeed);
		// 通知
		notifyLinsters(newsFeed);
	}

	public void delete(String jid) {
		getProvider().delete(jid);
		// Listeners get null here, since the removed rows no longer exist.
		notifyLinsters(null);
	}

	public void clear(String jid, int type) {
		NewsFeed newsFeed = getProvider().findByJID(jid, type);
		// Only a row with unread messages is written and announced, so clearing a conversation
		// that is already read costs just one lookup.
		if (newsFeed != null && newsFeed.count != 0) {
			newsFeed.count = 0;
			getProvider().update(newsFeed);
			notifyLinsters(newsFeed);// 不会引起最近面板界面数字显示问题
			if(jid.equals(serverJID)){//只有系统消息才会清除会话未读信息
				//清除服务器上的未读信息，但不会影响客户端本地SQLite数据库落地操作
				MessageMarkRequest request= new MessageMarkRequest(handler, type);
				// The server-side marking runs in the background and reports back to the same
				// handler.
				request.start();
			}

		}
	}

	/** 新消息到达时处理各个类型系统消息并通知监听（通过逻辑层主动获取） **/
	public void updateAppMessages(List<Msgtype> result) {
		if (result == null) {
			return;
		}
		String body;
		long time;
		int count;
		// Every seeded type is reset: a type missing from result gets count 0, time 0 and the
		// empty text, so a result holding only type 300 with count 4 leaves the other five rows at
		// zero.
		for (int type : APPMESSAGE_TYPES) {
			NewsFeed newsFeed = getProvider().findByJID(serverJID, type);
			if (newsFeed != null) {
				count = 0;
				body = MessageFormat.format(APPMESSAGE_EMPTY,
						xmppModule.getAppMessageTypeName(type));
				time = 0;
				for (Msgtype msg : result) {
					if (newsFeed.type == msg.msgtype) {
						count = msg.count;
						body = msg.title;
						// 此处最新消息的时间以开始时间为准显示
						time = msg.starttime.getTime();
						break;// 跳出循环
					}
				}

				newsFeed.count = count;
				newsFeed.body = body;
				newsFeed.time = time;
				// Uses the field directly because getProvider has already run earlier in this
				// loop.
				provider.update(newsFeed);
			}
		}
		// One notification, with null, once all rows have been written.
		notifyLinsters(null);
	}

	public int getAllCount() {
		return getProvider().count();
	}

	/***** 消息发生改变监听相关 *****/

	public void addListener(NewsFeedListener newsFeedListener) {
		newsFeedListeners.add(newsFeedListener);
	}

	public void removeListener(NewsFeedListener newsFeedListener) {
		newsFeedListeners.remove(newsFeedListener);
	}

	private void notifyLinsters(NewsFeed newsfeed) {
		for (NewsFeedListener newsFeedListener : newsFeedListeners) {
			newsFeedListener.onNewsFeedChanged(newsfeed);
		}
	}

	/***** 自己发送消息相关 *****/

	@Override
	public void chatMessageSended(ChatMessage message) {// 自己发送的消息
		// ext marks a group message, as the send methods set it for CONTACT_MUC; the row is keyed
		// by currentJID, so this relies on enter having been called.
		if (message.ext == null) {
			Contact contact = contactModule.get(currentJID);// 放入联系人信息
			addChatMessage(ContactModule.CONTACT_FRIEND, currentJID, message.body,
					message.faceJson, message.time, contact.getName(),
					contact.getAvatar(), 0);
		} else {
			addChatMessage(ContactModule.CONTACT_MUC, currentJID, message.body,
					message.faceJson, message.time, currentName, null, 0);
		}
	}

	/***** 接收消息相关 *****/
	// 此处两种消息均可以主动接收，也可以主动获取更新

	@Override
	public void chatMessageReceived(ChatMessage message) {// 接收的联系人消息
		receiveChatMessage(message);
	}

	@Override
	public void appMessageReceived(int type, AppMessage message) {// 接收的系统消息
		receiveAppMessage(type, message);
	}

	// 接收联系人消息，此时并不主动向联系人发送消息
	public void receiveChatMessage(ChatMessage message) {
		// message.target names the other party or room, and that becomes the row's JID.
		String jid = message.target;
		if (message.ext == null) {// 个人消息时
			Contact contact = App.getContactModule().get(jid);
			addChatMessage(ContactModule.CONTACT_FRIEND, jid, message.body,
					message.faceJson, message.time, contact.getName(),
					contact.getAvatar(), 1);
		} else {// 群组消息时，群组名需要特意拿到系统群名--naturname
			// The room's naturalName becomes the row name and no image is stored.
			Muc room = xmppModule.getMuc(jid);
			addChatMessage(ContactModule.CONTACT_MUC, jid, message.body,
					message.faceJson, message.time, room.naturalName, null, 1);
		}
	}

	// 接收系统消息，此时并不主动向系统发送任何消息
	public void receiveAppMessage(int type, AppMessage message) {

		// System rows live under the server name, take the message's start time as row time, and
		// add one unread.
		addAppMessage(type, xmppModule.getServerName(), message.title,
				message.starttime.getTime(), 1);
	}

	/***** 会话动作相关、进入与退出相关(在消息页面只可能有一个会话进行) *****/

	public String getCurrentJID() {
		return currentJID;
	}

	public String getCurrentName() {
		return currentName;
	}

	public int getCurrentType() {
		return currentType;
	}

	public void enter(String targetJID) {
		// The lookup may queue a vCard load; the conversation is entered as a one-to-one chat.
		enter(contactModule.get(targetJID));
	}

	public void enter(int type, String targetJID, String targetName) {
		this.currentJID = targetJID;
		this.currentName = targetName;
		this.currentType = type;
	}

	public void enter(Contact contacter) {
		this.currentJID = contacter.getJid();
		this.currentName = contacter.getName();
		this.currentType = ContactModule.CONTACT_FRIEND;// 进入为联系人类型
	}

	public void enter(int msgtype) {// 进入系统消息会话
		// Only JID and type change; currentName keeps its previous value.
		this.currentJID = serverJID;
		currentType = msgtype;
	}

	public void exit() {// 退出会话时清除当前会话最后一条信息内容
		// 显示最后一条消息
		if (lastMessage != null) {
			// Replays the last sent message as if received, which adds 1 to this row; clear below
			// then sets the count back to 0.
			receiveChatMessage(lastMessage);
		}
		// clear needs currentJID and currentType still set, so the fields are reset only after it.
		clear(currentJID, currentType);
		currentJID = null;
		currentName = null;
		currentType = -1;
		lastMessage = null;
	}

	/**
	 * Builds a message for the current target stamped with the current time; in group chats ext
	 * carries this user's JID. Any send failure returns false and leaves lastMessage unchanged.
	 */
	public boolean sendNormalMessage(String input) {
		boolean result = false;
		ChatMessage msgBean = RFTUtils.buildNormalMessage(input);
		msgBean.target = currentJID;
		msgBean.relation = 0;
		msgBean.time = new Date().getTime();
		if (currentType == ContactModule.CONTACT_MUC) {
			msgBean.ext = xmppModule.getCurrentJID();
		}
		try {
			xmppModule.sendMessage(msgBean);
			// Recorded only after a successful send, so exit replays just messages that went out.
			lastMessage = msgBean;
			result = true;
		} catch (Exception ex) {

		}
		return result;
	}

	/**
	 * 向对方发送图片消息。
	 * 
	 * @param serverImages 服务器上的图片
	 * @return 返回发送是否成功
	 */
	public boolean sendPhotoMessage(String serverImages) {
		boolean result = false;
		// Same flow as sendNormalMessage, with a photo body built from the server image reference.
		ChatMessage msgBean = RFTUtils.buildPhotoMessage(serverImages);
		msgBean.target = currentJID;
		msgBean.relation = 0;
		msgBean.time = new Date().getTime();
		if (currentType == ContactModule.CONTACT_MUC) {
			msgBean.ext = xmppModule.getCurrentJID();
		}
		try {
			xmppModule.sendMessage(msgBean);
			lastMessage = msgBean;
			result = true;
		} catch (Exception ex) {

		}
		return result;
	}

	public boolean isCurrentNewsFeed(NewsFeed newsFeed) {
		// Type and JID must both match, since one JID can have both a friend row and a group row.
		return newsFeed.type == currentType
				&& StringUtils.equals(newsFeed.jid, currentJID);
	}

	/**
	 * The argument is the changed row, or null after a delete or a refresh of all system rows.
	 */
	public interface NewsFeedListener {
		/**
		 * 通知最近会话信息有更新
		 */
		public void onNewsFeedChanged(NewsFeed body);
	}

}
