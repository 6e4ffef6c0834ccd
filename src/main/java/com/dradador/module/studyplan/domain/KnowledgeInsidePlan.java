/*
 * Data holder for one knowledge item inside a study plan, filled by JsonUtils.fromJson from the
 * objects of the plan reply's Data array and read field by field by the adapter.
 */
package com.dradador.module.studyplan.domain;

public class KnowledgeInsidePlan {
	public String  ID ;
	public String  CreateDate;
	public String  CreateUserName;
	public String  KnowledgeSourceID ;
	public int KnowledgeSourceType ;
	public String KnowledgeID ;
	/**
	 * KnowledgeType and FileType are compared with KnowledgeConstants values to choose the icon,
	 * whether the item opens, and its SourceType.
	 */
	public int KnowledgeType ;
	public int FileType;
	public String KnowledgeUrl ;
	public String Name ;
	public String ImageUrl;
	public String Type;
	public String Status;
	public int IndexNumber ;
	public boolean IsCanStudyExam ;
	/**
	 * The adapter multiplies this by 3.6 for the progress wheel, so it reads it on a 0–100 scale.
	 */
	public float StudySchedule;
	public int ExamScore ;
	public boolean IsMustStudy;
	public boolean IsCanStudy;
	public float StandardStudyScore;
	public float  ActualObtainedScore;
	public int StudyHours;
	public int ExamMaxScore;
	public String KnowledgeFileUrl;
	public boolean ExamIsPass;
	public String ExamStatus;
	public boolean ExamIsAllowRepeat ;
	public boolean ExamIsAllowViewResult ;
	public boolean ExamIsMustPass;
	public boolean IsCanEnable ;
	public boolean IsNeedCheck;
	public boolean IsAllowRepeat;
	public boolean IsControlStudyOrder;
	public int OrderIndex;
	public String ViewUrl;
	public String HttpServerFilePath;
	
}
