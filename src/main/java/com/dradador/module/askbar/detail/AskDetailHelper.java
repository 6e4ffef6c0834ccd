/*
 * Process-wide singleton, created lazily under the class lock, that holds the question last loaded
 * by AskDetailActivity and a reply list set from outside. Screens such as BestAnswerActivity can
 * then read them without passing them through intents.
 */
package com.dradador.module.askbar.detail;

import com.dradador.module.askbar.bean.AskDetailBean;
import com.dradador.module.askbar.bean.Reply;

import java.util.ArrayList;

/**
 * 在问题详情的各界面之间共享当前打开的问题及其回答列表。
 */
public class AskDetailHelper {

	private static AskDetailHelper helper = null;

	private AskDetailBean detail = null;
	private ArrayList<Reply> replys = new ArrayList<Reply>();

	private AskDetailHelper() {
	}

	public static synchronized AskDetailHelper getHelper() {
		if (helper == null) {
			helper = new AskDetailHelper();
		}
		return helper;
	}

	public AskDetailBean getDetail() {
		return detail;
	}

	public void setDetail(AskDetailBean detail) {
		this.detail = detail;
	}

	public void setReplys(ArrayList<Reply> replys) {
		this.replys = replys;
	}

	/**
	 * 按ID在当前回答列表中查找回答，找不到时返回null
	 */
	public Reply findReply(String replyId) {
		for (Reply reply : replys) {
			// A null replyId never matches, so findReply(null) returns null; BestAnswerActivity
			// relies on this when closing without an answer.
			if (reply.ID != null && reply.ID.equals(replyId)) {
				return reply;
			}
		}
		return null;
	}
}
