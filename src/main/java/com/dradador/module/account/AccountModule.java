/*
 * Keeps a single login session: the current Account and its context string are static, and status
 * records logged in, offline or logged out. With a network, login sends either a device login or a
 * normal Login request, and both are answered on handler. Without a network, it accepts only the
 * credentials saved in preferences and switches to offline status. Handler replies set status,
 * save the account on success and notify every registered AccountListener. Bind checks reply
 * through mobileBoundHandler and are reported only via onLoginDevice.
 */
package com.dradador.module.account;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dradador.common.CommonException;
import com.dradador.common.NetModule;
import com.dradador.common.PrefModule;
import com.dradador.common.util.StringUtils;
import com.dradador.module.App;
import com.dradador.module.Framework;
import com.dradador.module.account.domain.Account;
import com.dradador.module.account.request.ExternalLogin;
import com.dradador.module.account.request.Login;
import com.dradador.module.bind.DevUtil;
import com.dradador.module.bind.DeviceBindHelper;
import com.dradador.module.bind.request.IsMobileBoundRequest;
import com.dradador.module.bind.request.LoginForMobileRequest;
import com.dradador.module.msg.JpushMessageModule;
import com.dradador.module.platform.Yxt;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 统一账户模块
 */
@SuppressLint("HandlerLeak")
public class AccountModule implements com.dradador.module.Module {

	public static final int LOGIN_SUCCESS = 2001, LOGIN_FAILED = -2001, // 在线登陆失败
			LOGIN_OFFLINE = 2002;
	
	/**
	 * The state values passed to onLoginDevice by mobileBoundHandler: error on failure, unbound
	 * when arg1 is 0, and bound otherwise.
	 */
	public static final int DEVICE_ERROR = 111, DEVICE_UNBIND = 112, DEVICE_BINDED = 113;
	
	public static final int LOGIN_LOADING = 2100, LOGIN_LOGOUT = 2100,  //用户处于登录注销
			STATUS_LOGOUT = 2102, STATUS_LOGIN = 2103, STATUS_OFFLINE = -2003;

	/**
	 * Static, so every instance shares the session. logout sets both to null, and getContext
	 * rebuilds them.
	 */
	private static Account account;
	private static String context;
	/**
	 * Only STATUS_LOGIN, STATUS_OFFLINE and STATUS_LOGOUT are ever assigned in this class.
	 */
	private int status = STATUS_LOGOUT;

	private PrefModule prefModule = Framework.getModule(PrefModule.class);
	private NetModule netModule = Framework.getModule(NetModule.class);

	@Override
	public void init() {
	}

	@Override
	public void destroy() {
	}

	/****************** Login ******************/

	public void login() {
		// Uses the saved id and password. If either one is empty, listeners get onLogfail(null)
		// and no request is sent.
		String id = prefModule.getAccountID();
		String password = prefModule.getAccountPassword();
		if (StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(password)) {
			login(id, password);
		} else {
			notifyLogfail(null);
		}
	}

	// 在线登陆
	public void login(String accountID, String password) {
		// 这里避免login之前，JPush对象还未生成导致没监听上的情况
		if (listeners != null) {
			// The target is a set, so repeated logins register the message module only once.
			listeners.add(JpushMessageModule.getModule());
		}
		if (netModule.isAvailable()) {
			// A LoginMethod() value of 1 selects device login. Any other value sends the plain
			// Login request.
			if (DeviceBindHelper.getHelper().LoginMethod() == 1) {
				loginForDevice(accountID, password, DevUtil.getDevBrand(), DevUtil.getIMEI(App.getContext()));
			} else {
				Login request = new Login(handler, accountID, password);
				request.start();
			}
		} else { // offline
			// Offline login works only if both strings match the saved ones. For example, a
			// changed password leads to onLogerror, not onLogfail.
			if (StringUtils.equals(accountID, prefModule.getAccountID())
					&& StringUtils.equals(password, prefModule.getAccountPassword())) {
				status = STATUS_OFFLINE;
				notifyLogin();
			} else {
				status = STATUS_LOGOUT;
				notifyLogerror();
			}
		}
	}
	
	public void loginForDevice(String accountID, String password, String equipmentName, String equipmentNo) {
		// The reply goes to the same handler as Login, so a what 10 reply completes the login the
		// same way.
		LoginForMobileRequest request = new LoginForMobileRequest(accountID, password, handler);
		request.start();
	}
	
	public void isMobileBound(String accountID, String password) {
		// The reply goes to mobileBoundHandler, which only calls onLoginDevice and never changes
		// status.
		IsMobileBoundRequest isMobileBoundRequest = new IsMobileBoundRequest(accountID, password, mobileBoundHandler);
		isMobileBoundRequest.start();
	}

	// 外部应用登陆
	public void loginExternal(String customerID, String customerKey) {
		if (netModule.isAvailable()) {
			ExternalLogin request = new ExternalLogin(handler, customerID, customerKey);
			request.start();
		} else {
			status = STATUS_LOGOUT;
			notifyLogerror();
		}
	}

	public void logout() {
		// The saved id and password are kept; only auto-login is switched off.
		account = null;
		context = null;
		prefModule.setLoginAuto(false);
		status = STATUS_LOGOUT;
		notifyLogout();
	}

	public boolean isOfflineModel() {
		return status == STATUS_OFFLINE;
	}

	public boolean isLogin() {
		return status == STATUS_LOGIN;
	}

	private void loginSuccessful() {
		// Needs a non-null account. Saves its name, password, photo and nickname, and turns
		// auto-login on.
		prefModule.setLoginAuto(true);
		prefModule.setAccountPreferences(account.UserName, account.Password);
		prefModule.setAccountPhotoURL(account.PhotoUrl);
		prefModule.setAccountNickname(account.CnName);
	}

	public void clearAccountPref() {
		// With empty credentials saved, the no-argument login() reports onLogfail(null).
		prefModule.setAccountPreferences("", "");
		prefModule.setLoginAuto(false);
		prefModule.setAccountPhotoURL("");
		prefModule.setAccountNickname("");
	}

	public String getContext() throws CommonException {
		// Returns the cached context when there is one. Otherwise it calls Yxt.login directly on
		// the caller's thread with the saved credentials if no account is held, then reads the
		// context. If that context is null, it logs in once more and uses the new value, which may
		// also be null. These paths save the account but do not change status.
		if (StringUtils.isEmpty(context)) {
			if (account == null) {
				account = Yxt.login(prefModule.getAccountID(),
						prefModule.getAccountPassword());
				loginSuccessful();
			}
			context = account.getContext();

			// 如果context无效，需要重新登录一次
			if (context == null) {
				Log.e(AccountModule.class.getName(), "尝试重新登录");
				account = Yxt.login(prefModule.getAccountID(),
						prefModule.getAccountPassword());
				loginSuccessful();
				context = account.getContext();
			}
		}
		return context;
	}

	public String getUserID() {
		return account == null ? null : account.UserID;
	}

	public String getPhotoUrl() {
		return account == null ? null : account.PhotoUrl;
	}

	public String getRoleName() {
		return account == null ? null : account.RoleNames;
	}

	/***************** Listener *****************/
	private Set<AccountListener> listeners = new CopyOnWriteArraySet<AccountListener>();

	public void addListener(AccountListener listener) {
		listeners.add(listener);
	}

	public void removeListener(AccountListener listener) {
		listeners.remove(listener);
	}

	private void notifyLogin() {
		for (AccountListener listener : listeners) {
			listener.onLogin();
		}
	}

	private void notifyLogout() {
		for (AccountListener listener : listeners) {
			listener.onLogout();
		}
	}

	private void notifyLogfail(String errMsg) {
		for (AccountListener listener : listeners) {
			listener.onLogfail(errMsg);
		}
	}

	private void notifyLogerror() {
		for (AccountListener listener : listeners) {
			listener.onLogerror();
		}
	}

	/***************** Handler *****************/

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 10 is success: the account from msg.obj is stored and saved, and status becomes
			// STATUS_LOGIN. Code 2 is ignored. Code -10 means rejected credentials and passes
			// msg.obj as the error text when it is present. Any other code counts as an unknown
			// error and gives onLogerror.
			switch (msg.what) {
			case 10:
				account = (Account) msg.obj;
				loginSuccessful();
				status = STATUS_LOGIN;
				notifyLogin();
				break;

			case 2:
				break;

			case -10: // 在线登陆认证失败
				status = STATUS_LOGOUT;
				if (msg.obj != null) {
					String err = (String) msg.obj;
					notifyLogfail(err);
				} else {
					notifyLogfail(null);
				}
				break;

			default:
				status = STATUS_LOGOUT;
				notifyLogerror();
				break;
			}
		}
	};
	
	private Handler mobileBoundHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes -2, -18 and -10 report DEVICE_ERROR with msg.obj as the text. Other codes are
			// dropped, and bindCurrentDevice is always false here.
			switch (msg.what) {
			case 10:
				if (msg.arg1 == 0) {
					// 0代表帐号未与设备绑定
					for (final AccountListener listener : listeners) {
						listener.onLoginDevice(DEVICE_UNBIND, "", false);
					}
				} else {
					// 其他值代表帐号与设备已绑定
					for (final AccountListener listener : listeners) {
						listener.onLoginDevice(DEVICE_BINDED, "", false);
					}
				}
				break;
			case -2: // 无网络
			case -18: // 网络异常
			case -10: // 在线登陆认证失败
				String err_message = (String) msg.obj;
				for (final AccountListener listener : listeners) {
					listener.onLoginDevice(DEVICE_ERROR, err_message, false);
					
				}
				break;
			}
		}
	};

	/****************** Listener ******************/
	public static interface AccountListener {
		public void onLogin();
		public void onLogout();

		// 在线登陆认证失败
		public void onLogfail(String errMsg);

		// 未知错误
		public void onLogerror();
		public void onLoginDevice(int state, String errorMsg, boolean bindCurrentDevice);
	}

	/**
	 * Empty implementations, so a listener overrides only the callbacks it needs.
	 */
	public static abstract class AccountAdapter implements AccountListener {

		@Override
		public void onLogin() {
		}

		@Override
		public void onLogout() {
		}
		
		@Override
		public void onLogfail(String errMsg) {
		}

		@Override
		public void onLogerror() {
		}

		@Override
		public void onLoginDevice(int state, String errorMsg, boolean bindCurrentDevice) {
		}
	}
}
