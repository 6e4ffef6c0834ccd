/*
 * Opens the local SQLite database that stores video URLs with an integer playback offset, creating
 * the table on first open. When the stored version differs from VERSION, the table is dropped and
 * recreated, so every saved offset is lost. A static accessor hands out one shared helper.
 */
package com.dradador.module.play.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	public static final String TABLENAME = "videooffset";
	private static final int VERSION = 1;
	private static final String DBNAME = "videorecord.db";
	private static DBHelper dbInstance = null;
	private static String CREATESQL = "create table " + TABLENAME
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, url varchar(200),off INTEGER)";
	private static final String TAG = "DBHelper";

	public DBHelper(Context context) {
		super(context, DBNAME, null, VERSION);
		Log.i(TAG, "DBHelper(Context context)...");

	}

	/**
	 * Builds the helper lazily on the first call; later calls ignore their context and return that
	 * same instance.
	 */
	public static DBHelper getDBInstance(Context context) {
		if (dbInstance == null) {
			dbInstance = new DBHelper(context);
		}
		return dbInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATESQL);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion != oldVersion) {
			String sql = "drop table " + TABLENAME;
			db.execSQL(sql);
			onCreate(db);
		}
	}

}
