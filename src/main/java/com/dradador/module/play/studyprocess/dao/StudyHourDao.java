/*
 * Stores, reads and deletes unsent study seconds by knowledge id, keeping the values as strings.
 */
package com.dradador.module.play.studyprocess.dao;

/**
 * 本地保存的未提交学时（秒），按知识id存取。
 */
public interface StudyHourDao {
	public void save(String knowledgeid, String seconds);

	public String getStudyHourwithKnowledgeid(String knowledgeid);

	public void deleteStudyHourwithKnowledgeid(String knowledgeid);
}
