/*
 * ORMLite entity for one contact, stored as private fields behind getters and setters. jid carries
 * an index for lookups. Contact lists are sorted and split into letter groups using namePinyin.
 */
package com.dradador.module.im.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 联系人（XMPP花名册中的好友及其VCard信息）
 */
@DatabaseTable
public class Contact {
	/**
	 * Assigned by ORMLite on insert; set by hand only for rows that already exist.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(index = true)
	private String jid;

	@DatabaseField
	private String name;

	/** 名字拼音首字母，用于排序与索引 */
	@DatabaseField
	private String namePinyin;

	/** 头像地址 */
	@DatabaseField
	private String avatar;

	/** 部门名称 */
	@DatabaseField
	private String deptName;

	@DatabaseField
	private String phone;

	/** 联系人类型，与ContactModule.CONTACT_FRIEND一致，通讯录只取0 */
	@DatabaseField
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamePinyin() {
		return namePinyin;
	}

	public void setNamePinyin(String namePinyin) {
		this.namePinyin = namePinyin;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String toString() {
		// Includes only jid, name and department, for example Contact[jid=a@s, name=Li,
		// dept=Sales]. id, phone, avatar and pinyin are left out.
		return "Contact[jid=" + jid + ", name=" + name + ", dept=" + deptName + "]";
	}
}
