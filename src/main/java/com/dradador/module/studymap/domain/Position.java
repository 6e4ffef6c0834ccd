/*
 * Summary of one assigned position, filled field by field from each entry of the "Data" array by
 * GetMyPositionsRequest.
 */
package com.dradador.module.studymap.domain;

public class Position {
	/**
	 * 岗位名称
	 */
	public String Name;
	/**
	 * 岗位ID
	 */
	public String ID;
	/**
	 * 已完成课时数
	 */
	public int FinishedKnowledgeCount;
	/**
	 * 学习进度
	 */
	public float StudySchedule;
	/**
	 * 总课时数
	 */
	public int KnowledgeCount;

}
