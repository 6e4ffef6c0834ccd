/*
 * Storage contract for chat messages grouped by conversation jid: count, load all or the newest
 * few, insert, update, and delete.
 */
package com.dradador.module.im.chat.data;

import com.dradador.module.im.core.domain.ChatMessage;

import java.util.List;

public interface ChatMessageProvider {
	long count(String jid);
	
	List<ChatMessage> findByJID(String jid);
	
	List<ChatMessage> findByCount(String jid, long count);

	void insert(ChatMessage message);

	void update(ChatMessage msg);

	void delete(String jid);
}
