/*
 * Plain holder pairing a room JID with its display name; XMPPModule caches these by jid.
 */
package com.dradador.module.im.core.domain;

/**
 * 群（多人聊天室）
 */
public class Muc {
	/** 群的JID，如 room@conference.server */
	public String jid;

	/** 群的显示名称 */
	public String naturalName;

	public Muc(String jid, String naturalName) {
		this.jid = jid;
		this.naturalName = naturalName;
	}
}
