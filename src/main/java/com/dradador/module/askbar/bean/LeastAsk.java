/*
 * Plain holder for one row of the newest-questions list, with private fields behind getters and
 * setters; the list request fills it and the list screen reads it.
 */
package com.dradador.module.askbar.bean;

import java.util.List;

/**
 * 最新问题列表项，由 GetLeastAskRequest 逐项手工解析填充。
 */
public class LeastAsk {
	/**
	 * Sent as the "ID" extra when LeastAskFragment opens the question detail.
	 */
	private String ID;
	private String CreateUserID;
	private String CreateUserName;
	private String Title;
	private String CreateDate;
	private String AskUserPhotourl;
	private String QuestionContents;
	/**
	 * The attachment count is stored separately from the AttachmentsView list and is not derived
	 * from it.
	 */
	private int AttachedFileCount;
	private List<String> AttachmentsView;
	/**
	 * Read and reply counts are held as strings here, unlike the int counts in MyAskBean.
	 */
	private String ReadCount;
	private String ReplyCount;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setCreateUserID(String createUserID) {
		CreateUserID = createUserID;
	}

	public String getCreateUserName() {
		return CreateUserName;
	}

	public void setCreateUserName(String createUserName) {
		CreateUserName = createUserName;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getAskUserPhotourl() {
		return AskUserPhotourl;
	}

	public void setAskUserPhotourl(String askUserPhotourl) {
		AskUserPhotourl = askUserPhotourl;
	}

	public String getQuestionContents() {
		return QuestionContents;
	}

	public void setQuestionContents(String questionContents) {
		QuestionContents = questionContents;
	}

	public void setAttachedFileCount(int attachedFileCount) {
		AttachedFileCount = attachedFileCount;
	}

	public List<String> getAttachmentsView() {
		return AttachmentsView;
	}

	public void setAttachmentsView(List<String> attachmentsView) {
		AttachmentsView = attachmentsView;
	}

	public String getReadCount() {
		return ReadCount;
	}

	public void setReadCount(String readCount) {
		ReadCount = readCount;
	}

	public String getReplyCount() {
		return ReplyCount;
	}

	public void setReplyCount(String replyCount) {
		ReplyCount = replyCount;
	}
}
