/*
 * Reads and writes per-URL playback offsets in the table DBHelper defines, all through the one
 * shared helper. Saving always inserts a new row, so one URL can collect several rows, while
 * updating changes every row with that URL.
 */
package com.dradador.module.play.video.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class VideoCRUD {
	
	private DBHelper dbHelper = null;
	
	public VideoCRUD(Context context) {
		super();
		dbHelper = DBHelper.getDBInstance(context);
	}


	/**
	 * Does not check for an existing row with this URL; use updateVedioURLOffset to change one.
	 */
	public void saveVedioURLOffset(String url, long offset) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		
		/* 插入一条数据*/
		database.execSQL("insert into " + DBHelper.TABLENAME + "(url , off)"
					+ "values(?,?)", 
				new Object[]{url, offset});
	}
	
	/**
	 * 查询videooffset表中所有的数据
	 * @return Cursor对象
	 */
	public Cursor selectAll() {
		// Returns an open cursor over every column and row; the caller owns it and must close it.
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query(DBHelper.TABLENAME, null, null, null, null, null, null);
		return cursor;
	}
	
	/**
	 * 根据视频的url查询视频的播放偏移位置
	 * @param url
	 * @return
	 */
	public long selectoffsetofURL(String url) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query(DBHelper.TABLENAME, null, "url = ?", new String[]{url}, null, null, null);
		// Stays -1 when no row has this URL.
		long result_off = -1;
		// Each match overwrites result_off, so with duplicates the last row the cursor yields
		// wins; rows with 100 then 250 give 250.
		while (cursor.moveToNext()) {
			// The column is read as text and parsed with Long.parseLong, which accepts only whole
			// numbers.
			String tempOffset = cursor.getString(cursor.getColumnIndex("off"));
			result_off = Long.parseLong(tempOffset);
		}

		return result_off;
	}
	
	/**
	 * 根据videourl更新offset
	 * @param url 视频的url
	 * @param offset 偏移量
	 */
	public void updateVedioURLOffset(String url, double offset) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// With no matching row nothing changes and no row is inserted.
		database.execSQL("update " + DBHelper.TABLENAME + " set off = ? where url = ?",
				new Object[]{offset, url});
	}
	


}
