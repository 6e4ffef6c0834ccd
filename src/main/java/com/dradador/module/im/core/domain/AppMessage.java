package com.dradador.module.im.core.domain;

import com.dradador.common.util.jackson.JavaDateDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 系统消息（订阅、站内信、系统通知、提醒、公告、荐阅），由 Imweb 消息服务或 XMPP 推送
 */
@DatabaseTable
public class AppMessage {
	/**
	 * Local row id from ORMLite, separate from the server-side guid used for de-duplication.
	 */
	@DatabaseField(generatedId = true)
	public int id;

	/** 消息唯一标识，本地去重用 */
	@DatabaseField(index = true)
	public String guid;

	/** 存储分类 */
	@DatabaseField
	public String ns;

	/** 消息类型：100订阅 200站内信 300系统通知 400提醒 500公告 600荐阅 */
	@DatabaseField
	public int msgtype;

	@DatabaseField
	public String title;

	/** 内容（HTML） */
	@DatabaseField
	public String body;

	/** 发送人 */
	@DatabaseField
	public String fromname;

	/** 发送人头像 */
	@DatabaseField
	public String url;

	/**
	 * Parsed with JavaDateDeserializer. XMPPModule fills in the receive time when it is absent.
	 */
	@JsonDeserialize(using = JavaDateDeserializer.class)
	@DatabaseField
	public Date starttime;

	/** 附加参数：KnowledgeRecommend 列表的 JSON 文本 */
	@DatabaseField
	public String msgparam;
}
