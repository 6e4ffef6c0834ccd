/*
 * Opens the single studyhour.db database shared by every caller of getStudyHourSqlHelper. It
 * defines the one table: an auto id, a unique knowledge id, and the stored study seconds as text.
 */
package com.dradador.module.play.studyprocess.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StudyHourSql extends SQLiteOpenHelper {

	public static final String TABLENAME = "studyhour";
	public static final String column_knowledgeid = "knowledgeid";
	public static final String column_studyhour = "studyhour";
	
	private static final String NAME = "studyhour.db";
	private static final int VERSION = 1;
	
	private static StudyHourSql instance = null;
	
	/**
	 * The first context passed creates the instance; later callers get it back and their context
	 * goes unused.
	 */
	public static StudyHourSql getStudyHourSqlHelper(Context context){
		synchronized (StudyHourSql.class) {
			if(instance == null){
				instance = new StudyHourSql(context);
			}
		}
		return instance;
	}
	
	private StudyHourSql(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE constraint lets a lookup by id treat a match as the item's only row.
		String sql = "create table "+TABLENAME+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+column_knowledgeid+" varchar(200) UNIQUE, "+column_studyhour+" varchar(200))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change drops the table and recreates it empty, discarding any stored seconds.
		if(newVersion != oldVersion){
			String sql = "drop table "+TABLENAME;
			db.execSQL(sql);
			onCreate(db);
		}
	}

}
