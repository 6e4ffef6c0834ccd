/*
 * Keeps the XMPP login alive in the background. onStartCommand registers a connectivity receiver
 * and calls connect. connect starts one retry thread, which logs in with growing delays while stop
 * is false and the module is not connected. Connection status events drive that loop: a login sets
 * stop, an error calls connect again, and a conflict reaches the main thread through the handler
 * and shows a dialog. The isRunning semaphore and the stop flag are the state that connect, the
 * receiver, the status callback and onDestroy share.
 */
package com.dradador.module.im;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import android.app.AlertDialog;
import com.dradador.common.NetModule;
import com.dradador.common.PrefModule;
import com.dradador.common.util.StringUtils;
import com.dradador.module.App;
import com.dradador.module.platform.Yxt;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * XMPP服务：状态监听、网络监听、重登陆
 */
@SuppressLint("HandlerLeak")
public class XMPPService extends Service implements XMPPModule.ConnectionListener {
	public static final String TAG = XMPPService.class.getName();
	
	private PrefModule prefModule;
	private XMPPModule xmppModule;
	private NetModule netModule;
	
	private Semaphore isRunning;

	private AtomicBoolean stop;

	private boolean registered;
	
	private BroadcastReceiver networkMonitor = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				if (netModule.isAvailable() && !xmppModule.isConnected() && prefModule.isLoginAuto()) {
					connect();
				}
			}
		}
	};
	
	/**
	 * This handler is made while the service is built on the main thread, so confirmConflict runs
	 * there, even when the status arrives on another thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			confirmConflict();
		}
	};
	@Override
	public void onCreate() {
		prefModule = App.getPrefModule();
		xmppModule = App.getXMPPModule();
		netModule = App.getNetModule();
		isRunning = new Semaphore(1);
		stop = new AtomicBoolean(false);
		
		xmppModule.addConnectionListener(this);
		
		// Replaces the receiver set up in the field. Unlike that one, it skips the auto-login
		// check, and it sets stop so a retry loop that is waiting quits before connect() starts a
		// new one; a loop still in login goes on, as connect() clears stop again.
		networkMonitor = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
					if (netModule.isAvailable() && !xmppModule.isConnected()) {
						stop.set(true);
						try {
							Thread.currentThread().sleep(1000);
						} catch (InterruptedException e) {}
						connect();
					}
				}
			}
		};
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent means the system restarted the service. The receiver is then not
		// registered, and onDestroy unregisters it only if it was.
		if (intent != null) {
			registerReceiver(networkMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			registered = true;
			connect();
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		if (registered) {
			unregisterReceiver(networkMonitor);
		}
		xmppModule.removeConnectionListener(this);
		new Thread() {
			@Override
			public void run() {
				// stop is set before logout so the retry loop ends and does not log in again.
				stop.set(true);
				xmppModule.logout();
			}
		}.start();
		super.onDestroy();
	}

	private boolean isReconnectionAllowed() {
		// Retrying goes on only while nothing has set stop and the module is still disconnected.
		return !stop.get() && !xmppModule.isConnected();
	}

	public void connect() {
		// The semaphore lets only one retry loop run at a time. Calls made while a loop is running
		// only clear stop, so that loop goes on.
		if (isRunning.tryAcquire()) {
			stop.set(false);
			// Already connected: no loop starts, and the permit is given back at once.
			if (isReconnectionAllowed()) {
				new Thread() {
					private int attempts;

					// Attempts 0 and 1 wait 0 s, 2 to 7 wait 10 s, 8 to 13 wait 60 s, and 14 on
					// wait 300 s.
					private int timeDelay() {
						if (attempts > 13)
							return 300;
						if (attempts > 7)
							return 60;
						if (attempts > 1)
							return 10;
						return 0;
					}
					
					@Override
					public void run() {
						while (isReconnectionAllowed()) {
							int remainingSeconds = timeDelay();
							// The wait is spent one second at a time, so a login or stop ends it
							// within about a second.
							while (isReconnectionAllowed() && remainingSeconds > 0) {
								try {
									Thread.sleep(1000);
									remainingSeconds--;
									Log.e(TAG, remainingSeconds + "秒后重连");
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							
							// With no network or no saved account, no login is tried, but attempts
							// still grows, so the delay keeps rising.
							if (isReconnectionAllowed() && netModule.isAvailable()) {
								String accountID = prefModule.getAccountID();
								if (StringUtils.isNotEmpty(accountID)) {
									xmppModule.login(Yxt.getXMPPUserName(accountID), prefModule.getAccountPassword());
								}
							}
							attempts++;
						}
						// Gives the permit back so a later connect can start a new loop.
						isRunning.release();
					}
				}.start();
			} else {
				isRunning.release();
			}
		} else {
			stop.set(false);
		}
	}
	
	public void confirmConflict(){
		// Needs the main activity as the dialog context. The dialog cannot be cancelled, so the
		// user must choose to log in again or log out.
		AlertDialog.Builder builder = new AlertDialog.Builder(App.getMainActivity());

		builder.setTitle("您的账户在其他地方登录").setCancelable(false).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				connect();
				dialog.dismiss();
			}
		}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				App.getMainActivity().logout();
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public class XMPPBinder extends Binder {
		/**
		 * Lets clients bound in the same process reach this service instance.
		 */
		public XMPPService getService() {
			return XMPPService.this;
		}
	}

	private XMPPBinder xmppBinder = new XMPPBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return xmppBinder;
	}

	@Override
	public void onStatusChanged(int status, final String msg) {
		switch (status) {
		case XMPPModule.STATUS_CONFLICT:
			handler.sendEmptyMessage(XMPPModule.STATUS_CONFLICT);
			break;
		case XMPPModule.STATUS_LOGINED:
			stop.set(true);
			break;
		case XMPPModule.STATUS_ERROR:
			// If a retry loop is already running, connect only clears stop, and that loop goes on
			// retrying.
			connect();
			break;
		default:
			break;
		}
	}

}
