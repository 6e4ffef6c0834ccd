package com.dradador.module.msg;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dradador.common.PrefModule;
import com.dradador.module.App;
import com.dradador.module.Framework;
import com.dradador.module.account.AccountModule;
import com.dradador.module.msg.bean.MessageBean;

import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class JpushMessageModule implements AccountModule.AccountListener {

	private static JpushMessageModule module = null;
	private PrefModule prefModule = Framework.getModule(PrefModule.class);

	private JpushMessagesSqliteHelper messagesHelper = JpushMessagesSqliteHelper.getHelper(App.getInstance());
	private CopyOnWriteArraySet<JpushMsgListener> msgListeners = new CopyOnWriteArraySet<JpushMsgListener>();

	private JpushMessageModule() {
		module = this;
	}

	public void addListener(JpushMsgListener listener) {
		msgListeners.add(listener);
	}

	public void removeListener(JpushMsgListener listener) {
		msgListeners.remove(listener);
	}

	public static JpushMessageModule getModule() {
		synchronized (JpushMessageModule.class) {
			if (module == null)
				module = new JpushMessageModule();
		}
		return module;

	}

	public static interface JpushMsgListener {
		public void notifyMsg(int type, int status, String guid);
	}

	/**
	 * 通知类型
	 * 
	 */
	public static class MsgProperty {
		/**
		 * 消息订阅
		 */
		public static final int Subscribe = 100;

		/**
		 * 站内信
		 */
		public static final int SiteMessage = 200;
		/**
		 * 系统通知
		 */
		public static final int Notice = 300;
		/**
		 * 提醒
		 */
		public static final int Remind = 400;

		/**
		 * 公告
		 */
		public static final int Placard = 500;
		
		/**
		 * 知识推荐
		 */
		public static final int RecommendKnowledge = 600;
	}

	public static final int STATUS_ADD = 100;
	public static final int STATUS_REMOVE = 110;

	public void notify(int type, int status, String guid) {
		for (JpushMsgListener l : msgListeners) {
			l.notifyMsg(type, status,guid);
		}
	}

	public int getnewAllCount() {
		List<MessageBean> results = null;
		Dao<MessageBean, Integer> messageDao = messagesHelper.getMessageDao();
		QueryBuilder<MessageBean, Integer> queryBuilder = messageDao
				.queryBuilder();

		try {

			results = queryBuilder.where().eq("readed", false).and()
					.eq("owner", prefModule.getAccountID()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return results != null ? results.size() : 0;

	}

	public int getnewCountForType(int type) {

		List<MessageBean> results = null;
		Dao<MessageBean, Integer> messageDao = messagesHelper.getMessageDao();
		QueryBuilder<MessageBean, Integer> queryBuilder = messageDao
				.queryBuilder();

		try {

			results = queryBuilder.where().eq("type", type).and()
					.eq("readed", false).and()
					.eq("owner", prefModule.getAccountID()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return results != null ? results.size() : 0;
	}

	public List<MessageBean> getMsgForType(int type) {
		List<MessageBean> results = null;
		Dao<MessageBean, Integer> messageDao = messagesHelper.getMessageDao();
		QueryBuilder<MessageBean, Integer> queryBuilder = messageDao
				.queryBuilder();

		try {
			results = queryBuilder.orderBy("createDate", false).where()
					.eq("type", type).and()
					.eq("owner", prefModule.getAccountID()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return results;
	}

	@Override
	public void onLogin() {

		loginMsgServer();
	}

	@Override
	public void onLogout() {

	}

	@Override
	public void onLogfail(String errMsg) {

	}

	@Override
	public void onLogerror() {

	}

	public void loginMsgServer() {

		Set<String> tagSet = new LinkedHashSet<String>();

		String tag = App.getGuideModule().getOrgCode() + "_"
				+ prefModule.getAccountID();
		tagSet.add(tag);

		JPushInterface.setTags(App.getContext(), tagSet, mTagsCallback);

	}

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);

				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}

	};
	private static final String TAG = "JPush";

	@Override
	public void onLoginDevice(int state, String errorMsg, boolean bindCurrentDevice) {

	}
}
