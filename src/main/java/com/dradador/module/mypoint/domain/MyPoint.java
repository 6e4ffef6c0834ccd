/*
 * Plain holder for one credit record, keyed like the server JSON.
 */
package com.dradador.module.mypoint.domain;

/**
 * 学分记录：学习的知识、获得学分的时间和所得学分。
 */
public class MyPoint {

	public String KnowledgeName;

	// 获得时间，如 "2014/05/20 10:30:00"
	public String CreateDate;

	// 本次获得的学分
	public float CurrentStudyScore;

}
