/*
 * ORMLite row for one recent conversation. The no-argument constructor is for ORMLite. The full
 * constructor fills every column except id, which the database generates on insert.
 */
package com.dradador.module.im.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 最近会话：每个会话对象（联系人、群或一类系统消息）一条，保存最后一条消息与未读数
 */
@DatabaseTable
public class NewsFeed {
	@DatabaseField(generatedId = true)
	public int id;

	/** 会话对象JID（系统消息为服务器JID） */
	@DatabaseField(index = true)
	public String jid;

	/** 0：联系人，1：群，其它：系统消息类型 */
	@DatabaseField
	public int type;

	@DatabaseField
	public String name;

	/** 最后一条消息内容 */
	@DatabaseField
	public String body;

	@DatabaseField
	public String faceJson;

	/** 头像 */
	@DatabaseField
	public String img;

	/** 最后一条消息时间（毫秒） */
	@DatabaseField
	public long time;

	/** 未读数 */
	@DatabaseField
	public int count;

	/** ORMLite 需要无参构造 */
	public NewsFeed() {
	}

	/**
	 * Arguments map one-to-one onto columns in declaration order. type follows the column's rule:
	 * 0 contact, 1 group, otherwise a system message type.
	 */
	public NewsFeed(String jid, int type, String name, String body, String faceJson, String img, long time, int count) {
		this.jid = jid;
		this.type = type;
		this.name = name;
		this.body = body;
		this.faceJson = faceJson;
		this.img = img;
		this.time = time;
		this.count = count;
	}
}
