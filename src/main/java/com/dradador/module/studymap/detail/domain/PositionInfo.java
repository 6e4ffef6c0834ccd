/*
 * Holds one position's study summary, bound by Jackson from the "Data" object in
 * GetPositionStudyInfoRequest, with one public field per JSON key of the same name.
 * PositionIntroduceFragment reads the standard hours, completion percent, obtained and standard
 * credits and LastStudyTime. LastStudyTime stays a string until that fragment parses it into a
 * Date. The required ("must") scores are ints, while the overall score and percent fields are
 * floats.
 */
package com.dradador.module.studymap.detail.domain;

public class PositionInfo {
	/**
	 * ID
	 */
	public String ID;
	/**
	 * 机构ID
	 */
	public String OrgID;
	/**
	 * 人员ID
	 */
	public String UserID;
	/**
	 * 岗位ID
	 */
	public String PositionID;
	/**
	 * 岗位
	 */
	public String PositionName;
	/**
	 * 浏览Url
	 */
	public String ViewUrl;
	/**
	 * 重合度（比例）
	 */
	public int CoincidenceDegree;
	/**
	 * 实际学习学时
	 */
	public int ActualStudyHours;
	/**
	 * 必修实际学习学时
	 */
	public int MustActualStudyHours;
	/**
	 * 标准学习学时
	 */
	public int StandardStudyHours;
	/**
	 * 必修标准学习学时
	 */
	public int MustStandardStudyHours;
	/**
	 * 学习岗位类别（0通用岗位，1核心岗位）
	 */
	public int PositionStudyType;
	/**
	 * 完成知识课时数量
	 */
	public int TotalFinishedCount;
	/**
	 * 必修完成知识课时数量
	 */
	public int TotalMustFinishedCount;
	/**
	 * 知识课时数量
	 */
	public int TotalKnowledgeCount;
	/**
	 * 必修知识课时数量
	 */
	public int TotalMustKnowledgeCount;
	/**
	 * 已获成绩
	 */
	public float TotalObtainedScore;
	/**
	 * 必修已获成绩
	 */
	public int TotalMustObtainedScore;
	/**
	 * 学分
	 */
	public float TotalStandardScore;
	/**
	 * 必修学分
	 */
	public int TotalMustStandardScore;
	/**
	 * 完成比例
	 */
	public float TotalCompletePercent;
	/**
	 * 必修完成比例
	 */
	public float TotalMustCompletePercent;
	/**
	 * 上次学习时间
	 */
	public String LastStudyTime;
	

}
