/*
 * Implements the news-feed store on an ORMLite DAO taken from XMPPDatabase. Each method catches
 * SQLException and only logs it. On failure the finders return null, count returns 0, and the
 * writes do nothing. If getting the DAO fails in the constructor, the field stays null.
 */
package com.dradador.module.im.newsfeed.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dradador.module.im.XMPPDatabase;
import com.dradador.module.im.core.domain.NewsFeed;

import java.sql.SQLException;
import java.util.List;

public class SQLNewFeedProvider extends XMPPDatabase implements NewsFeedProvider {

	private static final String TAG = SQLNewFeedProvider.class.getName();
	
	private Dao<NewsFeed, Integer> newsFeedDao; 
	
	
	public SQLNewFeedProvider() {
		try {
			newsFeedDao = this.getDao(NewsFeed.class);
		} catch (SQLException e) {
			Log.e(TAG, "修改数据库失败", e);
		}
	}
	
	@Override
	public NewsFeed findByJID(String roomJID) {
		NewsFeed recentChat = null;
		
		try {
			QueryBuilder<NewsFeed, Integer> queryBuilder = newsFeedDao.queryBuilder();
			// "jid" and "type" are database column names and must match the columns that ORMLite
			// maps for NewsFeed.
			queryBuilder.where().eq("jid", roomJID);
			
			// Returns the first matching row, or null when no row has this jid.
			recentChat = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			Log.e(TAG, "查询失败" + e.getMessage());
		}
		
		return recentChat;
	}

	@Override
	public List<NewsFeed> findAll() {
		List<NewsFeed> list = null;
		try {
			// Sorted by time descending, so the newest row comes first.
			list = newsFeedDao.queryBuilder().orderBy("time", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "获取数据失败", e);
		}
		
		return list;
	}

	@Override
	public void insert(NewsFeed newsFeed) {
		try {
			newsFeedDao.create(newsFeed);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(NewsFeed newsFeed) {
		try {
			newsFeedDao.update(newsFeed);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void delete(String roomJID) {
		try {
			// Removes every row with this jid, whatever its type.
			DeleteBuilder<NewsFeed, Integer> deleteBuilder = newsFeedDao.deleteBuilder();
			deleteBuilder.where().eq("jid", roomJID);
			
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int count() {
		int count = 0;
		
		try {
			QueryBuilder<NewsFeed, Integer> queryBuilder = newsFeedDao.queryBuilder();
			// selectRaw replaces the column list, so the statement returns only the sum. queryRaw
			// then gives each value as a string. For example, rows with counts 2 and 3 yield "5",
			// which is parsed to 5.
			queryBuilder.selectRaw("SUM(count)");
			GenericRawResults<String[]> results = newsFeedDao.queryRaw(queryBuilder.prepareStatementString());
			
			String result[] = results.getFirstResult();
			
			// SUM yields NULL when the table is empty
			if (result != null && result[0] != null) {
				count = Integer.parseInt(result[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return count;
	}

	@Override
	public NewsFeed findByJID(String roomJID, int type) {
		NewsFeed recentChat = null;
		
		try {
			QueryBuilder<NewsFeed, Integer> queryBuilder = newsFeedDao.queryBuilder();
			// Both conditions must match, so the same jid stored under two types gives two
			// separately addressable rows.
			queryBuilder.where().eq("jid", roomJID)
			.and().eq("type", type);
			recentChat = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			Log.e(TAG, "查询失败" + e.getMessage());
		}
		
		return recentChat;
	}

}
