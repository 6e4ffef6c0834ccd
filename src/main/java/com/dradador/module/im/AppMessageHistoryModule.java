/*
 * Persists application messages through a lazily created SQL provider and reads them back by
 * namespace. init registers the module as an app-message listener on the XMPP module and as an
 * account listener, and destroy removes both. On logout the provider field is dropped, so the next
 * getProvider call builds a fresh one for whichever account is active.
 */
package com.dradador.module.im;

import android.annotation.SuppressLint;
import android.util.Log;

import com.dradador.module.App;
import com.dradador.module.account.AccountModule;
import com.dradador.module.im.appmessage.data.AppMessageProvider;
import com.dradador.module.im.appmessage.data.SQLAppMessageProvider;
import com.dradador.module.im.core.domain.AppMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存应用消息
 */
@SuppressLint("HandlerLeak")
public class AppMessageHistoryModule implements com.dradador.module.Module, XMPPModule.AppMessageListener {

	private AppMessageProvider provider;

	private XMPPModule xmppModule;

	private AccountModule accountModule;
	
	private AccountModule.AccountAdapter accountListener = new AccountModule.AccountAdapter(){
		@Override
		public void onLogout() {
			//退出登录时注销掉数据库提供者
			provider = null;
		}
	};

	public AppMessageHistoryModule() {
		xmppModule = App.getXMPPModule();
		accountModule = App.getAccountModule();
	}

	public String getName() {
		return AppMessageHistoryModule.class.getName();
	}

	public void init() {
		xmppModule.addAppMessageListener(this);
		accountModule.addListener(accountListener);
	}

	public void destroy() {
		xmppModule.removeAppMessageListener(this);
		accountModule.removeListener(accountListener);
	}

	/**
	 * Created on first use, and again after each logout has cleared the field.
	 */
	public AppMessageProvider getProvider() {
		if (provider == null) {
			provider = new SQLAppMessageProvider();
		}
		return provider;
	}

	public void save(List<AppMessage> saveList) {
		for (AppMessage message : saveList) {
			save(message);
		}
	}

	public void save(AppMessage message) {
		// A failed insert is logged and swallowed, so in the list overload one bad message does
		// not stop the rest from being saved.
		try {
			getProvider().insert(message);
		} catch (Exception e) {
			Log.e(getName(), "保存通知失败", e);
		}
	}

	public List<AppMessage> getAppMessages(
			String ns) {
		List<AppMessage> result = null;
		try {
			result = getProvider().findAll(ns);
		} catch (Exception e) {
			Log.e(getName(), "获取通知列表失败", e);
		}
		// Callers always get a list: both an exception and a null from the provider yield an empty
		// ArrayList.
		if (result == null) {
			result = new ArrayList<AppMessage>();
		}
		return result;
	}

	/**
	 * Incoming app messages are not stored by this callback; messages are persisted only through
	 * save.
	 */
	@Override
	public void appMessageReceived(int type, AppMessage message) {
	}
}
