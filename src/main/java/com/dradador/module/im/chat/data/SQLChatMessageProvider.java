/*
 * Implements the message store with an ORMLite DAO obtained from XMPPDatabase, matching messages
 * to a conversation through the target column. Each method catches SQLException and logs or prints
 * it rather than throwing, so callers see a fallback instead: 0 from count, null from findByJID,
 * an empty list from findByCount, and nothing from the write methods.
 */
package com.dradador.module.im.chat.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dradador.module.im.XMPPDatabase;
import com.dradador.module.im.core.domain.ChatMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLChatMessageProvider extends XMPPDatabase implements
		ChatMessageProvider {
	private static final String TAG = SQLChatMessageProvider.class.getName();
	private Dao<ChatMessage, Integer> chatMessageDao;

	/**
	 * The DAO is fetched once here and shared by every method; a failure is only logged.
	 */
	public SQLChatMessageProvider() {
		try {
			chatMessageDao = getDao(ChatMessage.class);
		} catch (SQLException e) {
			Log.e(TAG, "修改数据库失败", e);
		}
	}

	@Override
	public long count(String jid) {
		long result = 0;
		try {
			QueryBuilder<ChatMessage, Integer> queryBuilder = chatMessageDao
					.queryBuilder();
			queryBuilder.where().eq("target", jid);
			result = queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "获取数据失败", e);
		}
		return result;
	}

	@Override
	public List<ChatMessage> findByJID(String jid) {
		List<ChatMessage> result = null;
		try {
			result = chatMessageDao.queryForEq("target", jid);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "获取数据失败", e);
		}
		return result;
	}

	@Override
	public List<ChatMessage> findByCount(String jid, long count) {
		List<ChatMessage> result = null;
		try {
			QueryBuilder<ChatMessage, Integer> queryBuilder = chatMessageDao
					.queryBuilder();
			queryBuilder.where().eq("target", jid);
			result = queryBuilder.orderBy("time", false).limit(count).query();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "获取数据失败", e);
		}
		if (result == null) {
			result = new ArrayList<ChatMessage>();
		}
		return result;
	}

	@Override
	public void insert(ChatMessage message) {
		try {
			chatMessageDao.create(message);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "插入数据库失败", e);
		}
	}

	@Override
	public void update(ChatMessage msg) {
		try {
			// ORMLite updates the row whose id matches the id field of msg.
			chatMessageDao.update(msg);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void delete(String jid) {
		try {
			DeleteBuilder<ChatMessage, Integer> deleteBuilder = chatMessageDao
					.deleteBuilder();
			Where<ChatMessage, Integer> where = deleteBuilder.where();
			where.eq("target", jid);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

}
