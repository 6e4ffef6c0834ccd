/*
 * Plain holder for one favorited knowledge item; its public fields match the JSON keys, so
 * JsonUtils can map the server list straight into it.
 */
package com.dradador.module.myfavorite.domain;

/**
 * 收藏的知识，字段名与服务器返回的 JSON 键一致。
 */
public class MyFravorite {

	// 收藏记录ID(删除收藏时使用)
	public String ID;
	public String KnowledgeID;
	public String KnowledgeTitle;
	// 知识点类型
	public int KnowledgeType;
	// 附件类型
	public int FileType;
	public String KnowledgeFileUrl;
	public String KnowledgeImageUrl;
	public String HttpServerFilePath;
	public String CreateDate;
	public String CreateUserName;
	public String ViewUrl;
	// 学习进度(百分比，可带小数)
	public float StudySchedule;
	// 最近学习时间(毫秒)
	public long LastStudyTime;

}
