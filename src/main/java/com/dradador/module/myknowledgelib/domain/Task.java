package com.dradador.module.myknowledgelib.domain;

import java.io.Serializable;

/** 任务计划实体
 */
public class Task implements Serializable{
	/**
	 * Fields are public and named to match the server's JSON keys, so renaming one breaks both the
	 * field-by-field parsing and any key-based mapping into this class.
	 */
	private static final long serialVersionUID = 1L;
	
	/** 计划编号
	 */
	public String ID;
	
	/** 计划名称
	 */
	public String Name;
	
	/** 父级计划编号
	 */
	public String ParentPlanID;
	
	/** 计划创建时间
	 */
	public String CreateDate;
	
	/** 计划创建人编号
	 */
	public String CreateUserID;
	
	/** 计划创建人名称
	 */
	public String CreateUserName;

	/** 计划完成时间
	 */
	public String PlannedEndDate;
	
	/** 进度
	 */
	public float Progress;
	
	/** 参与人数
	 */
	public int PlanExcutorCount;
	
	/** 标准学时
	 */
	public int StandardStudyHours;
	
	/** 标准学分
	 */
	public int StandardStudyScore;
	
	/** 实际学分
	 */
	public float ActualStudyScore;
	
	/** 最近学习时间
	 */
	public String LastStudyTime;
	
	/** 序号
	 */
	public int StudyOrderIndex;
	
	/** 任务描述
	 */
	public String Description;
}
