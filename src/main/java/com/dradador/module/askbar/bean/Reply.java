/*
 * One answer to a question. IsBestAnswer marks the accepted answer, and ID is the key that
 * AskDetailHelper.findReply matches.
 */
package com.dradador.module.askbar.bean;

import java.util.List;

/**
 * 问题的一条回答，字段名与服务端 JSON 键一致。
 */
public class Reply {
	public String ID;
	public String AnswerContent;
	public String CreateUserName;
	public String CreateDateCn;
	public String HeadPictureUrl;
	public List<String> AttachmentsView;
	public boolean IsBestAnswer;
}
