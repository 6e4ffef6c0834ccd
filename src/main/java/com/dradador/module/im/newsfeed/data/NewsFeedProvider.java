/*
 * Contract for storing news-feed rows keyed by jid: lookup by jid alone or by jid and type, list
 * all rows, insert, update, delete by jid, and a total unread count.
 */
package com.dradador.module.im.newsfeed.data;

import com.dradador.module.im.core.domain.NewsFeed;

import java.util.List;

public interface NewsFeedProvider {

	public NewsFeed findByJID(String roomJID);
	
	public NewsFeed findByJID(String roomJID, int type);
	
	
	public List<NewsFeed> findAll();

	public void insert(NewsFeed newsFeed);

	public void update(NewsFeed newsFeed);

	public void delete(String roomJID);
	
	
	/**
	 * 最近聊天的未读消息数
	 */
	public int count();
}
