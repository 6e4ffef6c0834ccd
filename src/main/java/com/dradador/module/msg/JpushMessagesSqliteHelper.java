package com.dradador.module.msg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dradador.module.msg.bean.MessageBean;

import java.sql.SQLException;

public class JpushMessagesSqliteHelper extends OrmLiteSqliteOpenHelper {
	private static JpushMessagesSqliteHelper instance;
	/* 数据库名 */
	private static final String databaseName = "Jpushmsg.db";
	/* 数据库版本 */
	private static int databaseVersion = 3;
	private Dao<MessageBean, Integer> msgDao = null;

	public JpushMessagesSqliteHelper(Context context) {

		super(context, databaseName, null, databaseVersion);

	}

	public static synchronized JpushMessagesSqliteHelper getHelper(
			Context context) {

		if (instance == null) {
			synchronized (JpushMessagesSqliteHelper.class) {
				if (instance == null)
					instance = new JpushMessagesSqliteHelper(context);
			}
		}

		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					MessageBean.class);
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
			TableUtils.dropTable(connectionSource, MessageBean.class, true);
			onCreate(sqliteDatabase, connectionSource);
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	public synchronized Dao<MessageBean, Integer> getMessageDao() {
		if (msgDao == null) {
			try {
				msgDao = getDao(MessageBean.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return msgDao;
	}

	@Override
	public void close() {
		super.close();

		msgDao = null;
	}
}
