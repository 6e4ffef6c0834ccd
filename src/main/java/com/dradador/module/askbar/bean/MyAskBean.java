/*
 * Public-field holder for one question row in list screens; its read and reply counts are ints,
 * unlike LeastAsk's strings.
 */
package com.dradador.module.askbar.bean;

import java.util.List;

/**
 * 问题列表项（我的提问/回答、邀请我答、分类、搜索），字段名与服务端 JSON 键一致。
 */
public class MyAskBean {
	public String ID;
	public String Title;
	public String QuestionContents;
	public String CreateUserName;
	public String CreateDateCn;
	public String AskUserPhotourl;
	public List<String> AttachmentsView;
	public int ReadCount;
	public int ReplyCount;
}
