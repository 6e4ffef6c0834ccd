package com.dradador.module.askbar.bean;

import java.util.List;

/**
 * 问题详情（GetQuestionById 的 Data），字段名与服务端 JSON 键一致。
 * Status 为 "Resolved"（已采纳最佳答案）或 "NoSatisfiedAnswer"（无满意答案）时问题已关闭。
 */
public class AskDetailBean {
	public String ID;
	public String Title;
	public String QuestionContents;
	public String CreateUserID;
	public String CreateUserName;
	public String CreateDateCn;
	public String AskUserPhotourl;
	public List<String> AttachmentsView;
	/**
	 * Any other Status, including null, is shown as pending on the detail page.
	 */
	public String Status;
	/** 悬赏积分，采纳最佳答案时奖励给回答者 */
	public int Score;
}
