/*
 * Keeps one row of accumulated study seconds per knowledge id in the studyhour table, stored as
 * text. save looks the id up with getStudyHourwithKnowledgeid, then either inserts a first row or
 * adds to the stored total through update. An empty string from the lookup stands for "no row",
 * and the delete removes a row once its seconds have been reported.
 */
package com.dradador.module.play.studyprocess.daoimpl;

import static com.dradador.module.play.studyprocess.database.StudyHourSql.TABLENAME;
import static com.dradador.module.play.studyprocess.database.StudyHourSql.column_knowledgeid;
import static com.dradador.module.play.studyprocess.database.StudyHourSql.column_studyhour;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dradador.module.play.studyprocess.dao.StudyHourDao;
import com.dradador.module.play.studyprocess.database.StudyHourSql;

import java.util.ArrayList;
import java.util.List;

public class StudyHourDaoImpl implements StudyHourDao {

	private StudyHourSql sql = null;
	
	public StudyHourDaoImpl(Context context){
		sql = StudyHourSql.getStudyHourSqlHelper(context);
	}
	
	public void save(String knowledgeid, String seconds) {
		SQLiteDatabase db = sql.getWritableDatabase();
		// Example: with "40" stored, save(id, "25") parses both and writes "65"; with nothing
		// stored it inserts "25" as given.
		String result = getStudyHourwithKnowledgeid(knowledgeid);
		if(TextUtils.isEmpty(result)){		
			ContentValues values = new ContentValues();
			values.put(column_knowledgeid, knowledgeid);
			values.put(column_studyhour, seconds);
			db.insert(TABLENAME, null, values);			
		}else{
			// Both strings must be decimal longs, or parseLong throws NumberFormatException.
			long sec = Long.parseLong(seconds);
			long res = Long.parseLong(result);
			sec = sec + res;
			update(knowledgeid, sec+"");
		}
	}

	/**
	 * Returns the matching row's study-hour text, or "" when no row matches. The knowledge-id
	 * column is UNIQUE, so at most one row is read.
	 */
	public String getStudyHourwithKnowledgeid(String knowledgeid) {
		String result = "";
		SQLiteDatabase db = sql.getReadableDatabase();
		Cursor cursor = db.query(TABLENAME, null, column_knowledgeid+"=?", new String[]{knowledgeid}, null, null, null);
		while(cursor != null && cursor.moveToNext()){
			result = cursor.getString(cursor.getColumnIndex(column_studyhour));
		}
		cursor.close();
		return result;
	}
	
	public void update(String knowledgeid,String seconds){
		SQLiteDatabase db = sql.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(column_studyhour, seconds);
		db.update(TABLENAME, values, column_knowledgeid+"=?", new String[]{knowledgeid});
	}

	/**
	 * Collects the seconds of every row without their ids, in the order the query returns them. An
	 * empty table gives an empty list.
	 */
	public List<String> getall() {
		List<String> result = new ArrayList<String>();
		SQLiteDatabase db = sql.getReadableDatabase();
		Cursor cursor = db.query(TABLENAME, null, null, null, null, null, null);
		while(cursor != null && cursor.moveToNext()){
			result.add(cursor.getString(cursor.getColumnIndex(column_studyhour)));
		}
		cursor.close();
		return result;
	}

	/**
	 * Deleting an id that has no row changes nothing.
	 */
	public void deleteStudyHourwithKnowledgeid(String knowledgeid) {
		SQLiteDatabase db = sql.getWritableDatabase();
		db.delete(TABLENAME, column_knowledgeid+"=?", new String[]{knowledgeid});
	}

}
