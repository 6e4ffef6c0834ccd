/*
 * Plain holder for one study-history entry; unlike MyFravorite, the image key is ImageUrl and
 * LastStudyTime is a date string.
 */
package com.dradador.module.myknowledgelib.domain;

/**
 * 学习历史中的一条知识，字段名与服务器返回的 JSON 键一致。
 */
public class StudyHistory {

	public String KnowledgeID;
	public String KnowledgeTitle;
	// 知识点类型
	public int KnowledgeType;
	// 附件类型
	public int FileType;
	public String KnowledgeFileUrl;
	public String ImageUrl;
	public String HttpServerFilePath;
	public String CreateDate;
	public String CreateUserName;
	public String ViewUrl;
	// 学习进度(百分比)
	public float StudySchedule;
	// 最近学习时间，如 "2014/05/20 10:30:00"
	public String LastStudyTime;

}
