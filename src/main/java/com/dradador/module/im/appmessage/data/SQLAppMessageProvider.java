/*
 * Stores app messages in a local database through an ORMLite DAO taken from the inherited database
 * helper. It keeps one row per guid and lists a namespace newest first by starttime.
 */
package com.dradador.module.im.appmessage.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dradador.module.im.XMPPDatabase;
import com.dradador.module.im.core.domain.AppMessage;

import java.sql.SQLException;
import java.util.List;

public class SQLAppMessageProvider extends XMPPDatabase implements AppMessageProvider {

	private Dao<AppMessage, Integer> appMessageDao;

	private static final String TAG = SQLAppMessageProvider.class.getName();

	public SQLAppMessageProvider() {
		super();
		try {
			// A failure to get the DAO is only logged, so the constructor itself never throws.
			appMessageDao = getDao(AppMessage.class);
		} catch (SQLException e) {
			Log.e(TAG, "修改数据库失败", e);
		}
	}

	@Override
	public AppMessage findByGuid(String guid) throws SQLException {
		QueryBuilder<AppMessage, Integer> queryBuilder = appMessageDao.queryBuilder();
		queryBuilder.where().eq("guid", guid);
		// Yields null when no row has this guid, which insert relies on.
		return queryBuilder.queryForFirst();
	}

	@Override
	public void insert(AppMessage appMessage) throws SQLException {
		// The create is skipped when a row with the same guid exists, so inserting one message
		// twice still leaves one row.
		AppMessage exist = findByGuid(appMessage.guid);
		if (exist == null) {
			appMessageDao.create(appMessage);
		}
	}

	@Override
	public List<AppMessage> findAll(String ns) throws SQLException {
		QueryBuilder<AppMessage, Integer> queryBuilder = appMessageDao.queryBuilder();
		queryBuilder.where().eq("ns", ns);
		return queryBuilder.orderBy("starttime", false).query();
	}

}
