package com.dradador.module.common.knowledgedetail.domain;

/**
 * 在线浏览培训包领域对象
 */
public class PackageKnowledgeInfo {

	//附件类型
	public int FileType ;
		
	//文件存放的相对路径
	public String HttpServerFilePath ;
	
	//资讯ID
	public String ID;
	
	//标题
	public String Title;
	
	//知识点类型
	public int KnowledgeType;
	
	//学习进度
	public int StudySchedule;
	
	//最近学习时间
	public String LastestStudyTime;
	
	//图像路径
	public String ImageUrl;
	
	//知识点内容
	public String KnowledgeContent;
	
	//知识点资源地址
	public String KnowledgeFileUrl;
	
	//知识点在线浏览地址
	public String ViewUrl;
	
	//在线测试最大积分
	public int ExamMaxScore;
	
	//在线测试得分
	public int ExamScore;
	
	//已学习知识点积分
	public int AlreadyStudyScore ;
	
	//学习知识点积分
	public int StudyScore;
	
}
