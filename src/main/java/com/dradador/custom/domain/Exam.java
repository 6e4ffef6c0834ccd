package com.dradador.custom.domain;

import java.io.Serializable;

/**
 * Filled by Jackson from the "Data" array, so the field names must match the server's JSON keys
 * exactly.
 */
public class Exam implements Serializable
{
	public String ExamName; // 试卷名称
	public String ArrangeName; // 考试名称
	public String ExamArrangeID; // 考试ID
	public String StartDateCn; // 开始日期
	public String EndDateCn; // 结束日期
	public String CreateUserName; // 创建人
	public String CreateDateCn; // 创建日期
	public String PublishDateNew; // 有效期

}
