package com.dradador.module.msg.bean;

/**
 * 一类推送消息的汇总：名称、类型与未读数
 */
public class MsgSummary {
	/**
	 * Plain holder filled by the caller. Here type is an int, while MessageBean.type is a String.
	 */
	public String title;

	/** 消息类型，见 JpushMessageModule.MsgProperty */
	public int type;

	/** 未读数 */
	public int newCount;
}
