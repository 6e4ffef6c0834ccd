/*
 * Declares the per-account SQLite schema for chat messages, app messages, news feeds and contacts
 * through ORMLite. The static init must run before any subclass is built, because the constructor
 * opens the database under DB_NAME.
 */
package com.dradador.module.im;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dradador.module.App;
import com.dradador.module.ContextModule;
import com.dradador.module.im.core.domain.AppMessage;
import com.dradador.module.im.core.domain.ChatMessage;
import com.dradador.module.im.core.domain.Contact;
import com.dradador.module.im.core.domain.NewsFeed;

import java.sql.SQLException;

/**
 * XMPP数据库
 */
public abstract class XMPPDatabase extends OrmLiteSqliteOpenHelper {
	protected static final int DB_VERSION = 1;
	
	/**
	 * Set only by init; until init runs this is null.
	 */
	protected static String DB_NAME;
	
	/**
	 * 初始化数据库名称
	 */
	public static void init() {
		// For example, account "u1" and org code "abc" give "u1@abc", one database file per
		// account and organisation.
		DB_NAME = App.getPrefModule().getAccountID() + "@" + App.getGuideModule().getOrgCode();
	}

	private static final String TAG = XMPPDatabase.class.getName();
	
	public XMPPDatabase() {
		super(ContextModule.getContext(), DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Any failure is logged and not rethrown, so open goes on even if some tables were not
		// created.
		try {
			TableUtils.createTable(connectionSource, ChatMessage.class);
			TableUtils.createTable(connectionSource, AppMessage.class);
			TableUtils.createTable(connectionSource, NewsFeed.class);
			TableUtils.createTable(connectionSource, Contact.class);
		} catch (SQLException e) {
			Log.e(TAG, "创建数据库失败", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// Runs when the stored version is below DB_VERSION. The true argument makes ORMLite ignore
		// errors from each drop.
		try {   
			TableUtils.dropTable(connectionSource, ChatMessage.class, true);  
			TableUtils.dropTable(connectionSource, AppMessage.class, true);  
			TableUtils.dropTable(connectionSource, NewsFeed.class, true);   
			TableUtils.dropTable(connectionSource, Contact.class, true);
		} catch (SQLException e) {
			Log.e(TAG, "升级数据库失败", e);
		}
	}

}
