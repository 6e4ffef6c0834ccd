package com.dradador.module.common.knowledgedetail.domain;

/**
 * 知识详情，字段名与服务器返回的 JSON 键一致。viewUrl 和 sourceType 不由服务器返回，由详情页填入。
 */
public class KnowledgeInfo {

	public String ID;
	public String Title;
	// 知识点类型
	public int KnowledgeType;
	// 附件类型
	public int FileType;
	// 知识点资源地址
	public String KnowledgeFileUrl;
	public String ImageUrl;
	// 文件存放的相对路径
	public String HttpServerFilePath;
	/**
	 * Kept as the server's text; nothing here parses it as a date.
	 */
	public String CreateDate;
	public String CreateUserName;
	public String CreateUserID;
	// 文章的内容(HTML)
	public String Content;
	// 简介
	public String Summary;
	// 大小文字，如 "12页"、"3MB"
	public String PageSize;
	public int StudyPersonCount;
	public int ReadCount;
	public int CommentCount;
	// 平均评分(0～5)
	public float AverageCommentScore;
	// 是否已收藏
	public boolean IsMyFavourite;
	// 课程包/三分屏课程的ID
	public String SourceID;

	// 在线浏览地址，由详情页从 intent 填入
	public String viewUrl;
	// 来源类型，由详情页从 intent 填入
	public int sourceType;

}
