/*
 * Keeps a sorted in-memory copy of the user's contacts, merged from the local database and the
 * XMPP roster, and fills in each contact's avatar, department, phone and name from its vCard.
 * getAll with no search key starts a background load guarded by a lock. That thread reads the
 * roster and the stored contacts, adds named roster entries missing from the database, sorts the
 * list, then loads vCards for incomplete contacts and notifies ContactListeners. The list and map
 * are static and shared; connection events register the roster listener on login and clear
 * provider, list and map on disconnect.
 */
package com.dradador.module.im;

import android.os.Handler;
import android.util.Log;

import com.dradador.common.ThreadModule;
import com.dradador.common.util.PingYinUtil;
import com.dradador.common.util.StringUtils;
import com.dradador.module.Framework;
import com.dradador.module.im.contact.data.ContactProvider;
import com.dradador.module.im.contact.data.SQLContactProvider;
import com.dradador.module.im.contact.util.ContactComparator;
import com.dradador.module.im.core.domain.Contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;

/**
 * 联系人模块操作;管理联系人的数据落地、联系人的查询查找、联系人的自动同步等
 * 
 */
public class ContactModule implements com.dradador.module.Module, XMPPModule.ConnectionListener {

	/**
	 * The message code that loadAndSaveContact posts to a caller's Handler, one second after a
	 * vCard merge.
	 */
	public static final int SYNC_SUCCESS = 200;

	/** 仅为了判断是否是单聊还是多聊，方便做数据入库 */
	public static final int CONTACT_FRIEND = 0;

	public static final int CONTACT_MUC = 1;

	private ContactProvider provider;

	private XMPPModule xmppModule;
	/** 存储联系人的list */
	private static List<Contact> contantList;
	/** 存储联系人的map */
	private static Map<String, Contact> contantMap;
	/** 默认比较器 */
	private ContactComparator contactComparator = new ContactComparator();

	/**
	 * Held by the loading thread during the roster merge; getAll treats a held lock as loading
	 * still in progress.
	 */
	private ReentrantLock lock = new ReentrantLock();

	/** 是否加载成功，目前为了主页面进入后的状态判断 */
	public static boolean LOADING_COMPLETED = false;

	/**
	 * 只有在联系人数量发生改变的时候才会回调，并不刷新单个联系人信息
	 */
	private RosterListener rosterListener = new RosterListener() {
		@Override
		public void presenceChanged(Presence presence) {
		}

		// 联系人删除改变（XMPP改变）
		@Override
		public void entriesDeleted(Collection<String> users) {
			// Deletes each removed user from the database and the loaded list, then notifies once
			// for the whole batch.
			for (String user : users) {
				delete(user);
			}
			notifyContactListener();
		}

		// 联系人更新改变（XMPP改变）
		@Override
		public void entriesUpdated(Collection<String> addresses) {
		}

		// 联系人添加改变（XMPP改变）
		@Override
		public void entriesAdded(Collection<String> addresses) {
			// The next getAll loads the list again with the new entries.
			contantList = null;
			notifyContactListener();
		}
	};

	public ContactModule() {
		xmppModule = Framework.getModule(XMPPModule.class);
	}

	public String getName() {
		return ContactModule.class.getName();
	}

	@Override
	public void init() {
		xmppModule.addConnectionListener(this);
	}

	@Override
	public void destroy() {
		xmppModule.removeConnectionListener(this);
		xmppModule = null;
	}

	public ContactProvider getProvider() {
		if (provider == null) {
			provider = new SQLContactProvider();
		}
		return provider;
	}

	/**
	 * 获取联系人列表，搜索为空时表示获取全部通讯录
	 */
	public List<Contact> getAll(String searchKey) {
		List<Contact> result = null;
		if (StringUtils.isNotEmpty(searchKey)) {// 是查询
			result = getProvider().findAll(searchKey);
		} else {// 已加载完成则直接返回，尚未加载则开始加载
			// Callers receive the shared list itself. While the lock is held and a list exists,
			// null is returned and no new load starts.
			if (!lock.isLocked()&&contantList != null) {
				result = contantList;
			} else if (contantList == null) {
				// Returns at once; the loaded list reaches callers through
				// ContactListener.onChanged and a later getAll.
				syncInitAll();
			} 
		}
		return result;
	}

	/**
	 * 同步初始化联系人，找出XMPP客户端上所有联系人以及相关信息
	 */
	private void syncInitAll() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Taken inside the worker thread, so getAll's isLocked check only sees loading
				// from this point on.
				lock.lock();
				try {
					// 通过openfire获取联系人列表
					Collection<RosterEntry> entries = xmppModule.loadRoster();
					// 先取出数据库中所有的联系人
					contantList = getProvider().findAll();
					// Rebuilt on every load and keyed by JID, so the roster loop can skip contacts
					// already stored.
					contantMap = new HashMap<String, Contact>();

					/** 说明本地数据库中没有数据，重新进入程序时或者切换用户时，先填充一下基础名字数据 */
					if (contantList == null || contantList.size() == 0) {
						// Sized for the roster, since in this case every named entry will be
						// added.
						contantList = new ArrayList<Contact>(entries.size());
					} else {// 说明数据库中已经存储了数据，将其全部放入map中,后面只需处理contantList
							// <jid,Contact>
						for (Contact item : contantList) {
							contantMap.put(item.getJid(), item);
						}
					}

					for (RosterEntry entry : entries) {// 遍历openfire上的联系人

						// 在Openfire上联系人和VCard的JID是相同的，所以可以直接取用
						String jid = entry.getUser();
						String name = entry.getName();
						// Entries with an empty roster name are skipped and stored JIDs keep their
						// saved data; a roster of a (named), b (no name) and c (named, already
						// stored) adds only a.
						if (!StringUtils.isEmpty(name)
								&& !contantMap.containsKey(jid)) {// 如果openfire上的联系人在数据库中不存在，进行新增操作
							Contact contact = new Contact();
							contact.setJid(jid);
							contact.setName(name);
							contact.setNamePinyin(PingYinUtil
									.converterToFirstSpell(name));
							System.out.println("正在同步：" + contact.toString());
							// 将联系人基础信息添加到容器中（map为了后面检索）
							contantList.add(contact);
							contantMap.put(jid, contact);
						}
					}
					// 按照默认Comparator排序
					Collections.sort(contantList, contactComparator);
					// 标志已经加载成功
					LOADING_COMPLETED = true;

				} catch (Exception ex) {
					// On failure the list may be half built or null; listeners are still notified
					// by the finally block.
					Log.e(getName(), "载入联系人错误");
				} finally {// 释放锁,通知注册了该监听的变更名字
					// Released before the vCard pass, so getAll can return the list while the slow
					// network loads continue.
					lock.unlock();
					notifyContactListener();
				}

				// Each contact with a null avatar or department is loaded one after another on
				// this thread, then listeners are notified once more.
				if (contantList != null) {
					for (Contact item : contantList) {
						if (item.getAvatar() == null
								|| item.getDeptName() == null) {// 无头像或者无部门的，进行同步操作
							loadAndSaveContact(item, null);
						}
					}
					notifyContactListener();
				}
			}
		}).start();
	}

	/**
	 * 获取到指定联系人信息，无 handler
	 * 
	 * @param jid
	 * @return
	 */
	public Contact get(String jid) {
		return get(jid, null);
	}

	/**
	 * 获取到指定联系人信息
	 * 
	 * @param jid
	 * @param handler
	 *            用来通知activity更新的话使用
	 * @return
	 */
	public Contact get(final String jid, final Handler handler) {
		// Looks first in the loaded map, then in the database, and finally builds a Contact
		// holding only the JID, so the result is never null.
		Contact contact = null;
		if (contantMap != null) {
			contact = contantMap.get(jid);
		}

		if (contact == null) {
			contact = getProvider().findByJID(jid);
		}
		if (contact == null) {
			contact = new Contact();
			contact.setJid(jid);
		}

		// 有可能为null，可能还没有同步完成
		if (StringUtils.isEmpty(contact.getAvatar())
				|| StringUtils.isEmpty(contact.getDeptName())) {
			// 同同步联系人，若无时间间隔的话在查看时频繁进入页面，有可能有多条请求同时进行多次落地
			syncContact(contact, handler);
		}

		return contact;
	}

	// 同步联系人
	public void syncContact(final Contact contact, final Handler handler) {
		// 在短任务线程池里面执行
		Framework.getModule(ThreadModule.class).addShortRunningThreadPool(
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Runs on a pool thread, so the Contact returned by get can change after
						// get has returned.
						loadAndSaveContact(contact, handler);
					}
				}));

	}

	/**
	 * 进行落地持久的操作，会读取对应用户的信息（慢操作）
	 * 
	 * @param contact
	 */
	private void loadAndSaveContact(Contact contact, Handler handler) {
		try {
			// Any failure in loading the vCard or merging it is logged, and the contact keeps
			// whatever fields it already had.
			VCard card = xmppModule.loadVcard(contact.getJid());
			// 拿出所有必要的信息进行持久化
			String avatar = card.getField("URL");// 头像
			String vcardName = card.getField("FN");// 中文名字
			String deptName = card.getOrganizationUnit();// 部门名字
			String phone = card.getPhoneWork("CELL");
			contact.setName(StringUtils.isEmpty(vcardName) ? contact.getName()
					: vcardName);
			// Empty vCard fields become empty strings rather than null, so syncInitAll's null
			// check skips such a contact next time, while get's isEmpty check still queues it.
			contact.setAvatar(StringUtils.isEmpty(avatar) ? "" : avatar);
			contact.setDeptName(StringUtils.isEmpty(deptName) ? "" : deptName);
			contact.setPhone(StringUtils.isEmpty(phone) ? "" : phone);
			contact.setNamePinyin(PingYinUtil.converterToFirstSpell(vcardName));

			// （重要：只是更新VCard而已，此时不应该调用update方法（有可能前面进入了，而后面开始添加了））
			// 此处调用merge方法
			getProvider().merge(contact);
			System.out.println("正在更新："+contact.toString());

			// Rapid updates collapse into one message: each call drops any pending SYNC_SUCCESS
			// and reposts it a second later, so ten merges within half a second give one UI
			// message.
			if (handler != null) {
				// 若一秒间隔内同时有多次更新操作，间隔一秒进行更新界面通知操作
				if (handler.hasMessages(SYNC_SUCCESS)) {
					handler.removeMessages(SYNC_SUCCESS);
				}
				handler.sendEmptyMessageDelayed(SYNC_SUCCESS, 1000);
			}
		} catch (Exception ex) {
			Log.e(getName(), "载入Vcard失败");
		}
	}

	public void clean() {
	}

	public void delete(String jid) {
		getProvider().delete(jid);
		if (contantMap != null && contantList != null) {
			// Map and list are updated together, so lookups by JID and iteration over the list
			// stay in agreement.
			contantList.remove(contantMap.remove(jid));
		}
	}

	/**
	 * Copy-on-write lets notification iterate while listeners are added or removed; onChanged runs
	 * on whichever thread notifies, such as the loading thread.
	 */
	private Set<ContactListener> contactListeners = new CopyOnWriteArraySet<ContactListener>();

	public void addContactListener(ContactListener listener) {
		if (!contactListeners.contains(listener)) {
			contactListeners.add(listener);
		}
	}

	public void removeContactListener(ContactListener listener) {
		contactListeners.remove(listener);
	}

	protected void notifyContactListener() {
		for (ContactListener listener : contactListeners) {
			listener.onChanged();
		}
	}

	@Override
	public void onStatusChanged(int status, String message) {
		// 201 registers the roster listener and -201 removes it; -201 also drops the provider and
		// the loaded contacts so both are rebuilt on next use, for whichever account logs in.
		switch (status) {
		case XMPPModule.STATUS_LOGINED:
			// 在连通上之后登记监听，若断开则移除
			xmppModule.addRosterListener(rosterListener);
			break;
		case XMPPModule.STATUS_DISCONNECTED:
			xmppModule.removeRosterListener(rosterListener);
			provider = null; // 断开连接后直接注销联系人数据库落地提供者
			contantList = null;
			contantMap = null;
			break;
		default:
			break;
		}
	}

	/**
	 * No data is passed; listeners read the contacts again through getAll or get.
	 */
	public interface ContactListener {
		/**
		 * 通知联系人信息有更新
		 */
		public void onChanged();
	}

}
