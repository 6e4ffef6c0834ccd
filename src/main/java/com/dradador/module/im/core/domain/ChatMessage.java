/*
 * ORMLite-mapped record of one chat message. XMPPModule.receiveChatMessage builds received ones
 * with relation 1, and a non-null ext switches sendMessage to group chat.
 */
package com.dradador.module.im.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一条聊天消息（单聊或群聊），发送与接收的消息都保存在本地数据库中
 */
@DatabaseTable
public class ChatMessage {
	/**
	 * Assigned by the database on insert.
	 */
	@DatabaseField(generatedId = true)
	public int id;

	/** 会话对象的JID：单聊为对方JID，群聊为群JID */
	@DatabaseField(index = true)
	public String target;

	/** 文字内容（表情已从中去掉） */
	@DatabaseField
	public String body;

	/** 表情位置信息（FaceJson列表的JSON） */
	@DatabaseField
	public String faceJson;

	/** 图片消息：服务器上的图片（FaceJson的JSON） */
	@DatabaseField
	public String serverImages;

	/** 群聊时为发送人的JID，单聊时为null */
	@DatabaseField
	public String ext;

	/** 0：自己发送的，1：接收的 */
	@DatabaseField
	public int relation;

	/** 消息时间（毫秒） */
	@DatabaseField
	public long time;
}
