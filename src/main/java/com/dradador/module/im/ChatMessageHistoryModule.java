/*
 * Stores chat messages sent and received over XMPP and reads back recent history per contact.
 * After init registers it, the sent and received callbacks each write the message through a lazily
 * created SQL provider. The provider field is cleared on logout, so the next call rebuilds it.
 * Unlike the app-message store, insert and query errors here are not caught and reach the caller.
 */
package com.dradador.module.im;

import com.dradador.module.App;
import com.dradador.module.account.AccountModule;
import com.dradador.module.im.chat.data.ChatMessageProvider;
import com.dradador.module.im.chat.data.SQLChatMessageProvider;
import com.dradador.module.im.core.domain.ChatMessage;

import java.util.Collections;
import java.util.List;

/**
 * 保存与获取聊天历史消息
 */
public class ChatMessageHistoryModule implements com.dradador.module.Module, XMPPModule.ChatMessageListener{

	private ChatMessageProvider provider;
	
	private XMPPModule xmppModule;

	private AccountModule accountModule;
	
	private AccountModule.AccountAdapter accountListener = new AccountModule.AccountAdapter(){
		@Override
		public void onLogout() {
			//退出登录时注销掉数据库提供者
			provider = null;
		}
	};
	
	/**
	 * Rebuilt on first use after the logout listener has set the field to null.
	 */
	public ChatMessageProvider getProvider() {
		if(provider==null){
			provider = new SQLChatMessageProvider();
		}
		return provider;
	}

	public ChatMessageHistoryModule() {
		xmppModule = App.getXMPPModule();
		accountModule = App.getAccountModule();
	}		
	
	public void init() {
		xmppModule.addChatMessageListener(this);
		accountModule.addListener(accountListener);
	}

	public void destroy() {
		xmppModule.removeChatMessageListener(this);
		accountModule.removeListener(accountListener);
	}

	/**
	 * 部分获取聊天消息记录
	 * 
	 * @param targetJID 要获取的用户JID
	 * @param count 从新到老倒序取多少条数据
	 * @return 按时间顺序排列的聊天消息
	 */
	public List<ChatMessage> getChatMessages(String targetJID, long count) {
		// Collections.reverse works in place on the returned list, so the provider must hand back
		// a mutable list.
		List<ChatMessage> result = getProvider().findByCount(targetJID, count);
		Collections.reverse(result);// 翻转成按时间的顺序
		return result;
	}
	
	public void saveChatMessage(ChatMessage message) {
		getProvider().insert(message);
	}
	
	public long getChatMessagesCount(String targetJID) {
		return getProvider().count(targetJID);
	}

	@Override
	public void chatMessageSended(ChatMessage chatMessage) {//发送完了保存消息
		// Sent and received messages go through the same insert, so history holds both directions
		// for a target.
		saveChatMessage(chatMessage);
	}

	@Override
	public void chatMessageReceived(ChatMessage chatMessage) {//接收到消息也要保存
		saveChatMessage(chatMessage);
	}
	
}
