package com.dradador.module.msg.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 保存在本地的推送消息
 */
@DatabaseTable
public class MessageBean {
	/**
	 * ORMLite fills this in on insert; the class has no accessor for it.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/** 消息guid */
	@DatabaseField(index = true)
	private String msgID;

	/** 消息类型（msgparamtype），见 JpushMessageModule.MsgProperty */
	@DatabaseField
	private String type;

	@DatabaseField
	private String title;

	/** 发送人头像 */
	@DatabaseField
	private String headpic;

	/** 发送人 */
	@DatabaseField
	private String fromname;

	/** 接收消息的账号 */
	@DatabaseField
	private String owner;

	/** 详情页面地址 */
	@DatabaseField
	private String contentUrl;

	/**
	 * Stored by ORMLite as a date column; it stays null until setCreateDate is called.
	 */
	@DatabaseField
	private Date createDate;

	/** 是否已读 */
	@DatabaseField
	private boolean readed;

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getFromname() {
		return fromname;
	}

	public void setFromname(String fromname) {
		this.fromname = fromname;
	}

	/**
	 * Owner has a setter but no getter in this class.
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * Stored as a boolean column; a new bean starts unread because a boolean field defaults to
	 * false.
	 */
	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}
}
