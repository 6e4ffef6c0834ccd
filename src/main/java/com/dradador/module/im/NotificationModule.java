/*
 * Shows one status-bar notification for incoming IM news feeds and clears it when a feed is read
 * or the user logs out. After construction, init must run to register the listeners and fetch the
 * system services that the other methods use; destroy unregisters both listeners. Each feed change
 * goes through onNewsFeedChanged, which picks the alert defaults and calls showNotification. That
 * method builds the tap intent from the feed type and posts through one reused builder under a
 * single fixed ID.
 */
package com.dradador.module.im;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.Framework;
import com.dradador.module.account.AccountModule;
import com.dradador.module.im.appmessage.AppMessageActivity;
import com.dradador.module.im.appmessage.RecommendActivity;
import com.dradador.module.im.appmessage.SubscribeActivity;
import com.dradador.module.im.appmessage.TipActivity;
import com.dradador.module.im.chat.ChatMessageActivity;
import com.dradador.module.im.core.domain.NewsFeed;

/**
 * 通知模块 : XMPP Notifications
 */
public class NotificationModule implements com.dradador.module.Module, NewsFeedModule.NewsFeedListener {
	/**
	 * Every notification is posted under this one ID, so a new one replaces the last, and
	 * cancel(ID) clears whichever is showing.
	 */
	private static final int ID = 1;
	
	private Context context;
	/**
	 * Shared state: onNewsFeedChanged writes this just before each showNotification call, and
	 * showNotification reads it.
	 */
	private int defaults;
	private Uri sound;
	private long[] vibrate;
	
	private String targetJID;
	private String targetName;
	private int targetType;
	
	private XMPPModule xmppModule;
	private NewsFeedModule newsFeedModule;
	private AccountModule accountModule;
	
	private NotificationManager notificationManager;
	 
	private NotificationCompat.Builder builder;

	private KeyguardManager keyguardManager;
	
	private Vibrator vibrator;
	
	public NotificationModule() {
		this.context = App.getContext();
		this.newsFeedModule = App.getNewsFeedModule();
		this.xmppModule = Framework.getModule(XMPPModule.class);
		this.accountModule = App.getAccountModule();
	}
	
	/**
	 * Clears every notification this app posted once the account logs out. It uses
	 * notificationManager, which init assigns.
	 */
	private AccountModule.AccountAdapter accountListener = new AccountModule.AccountAdapter(){
		@Override
		public void onLogout() {
			notificationManager.cancelAll();
		}
	};
	
	@Override
	public void init() {
		accountModule.addListener(accountListener);
		
		newsFeedModule.addListener(this);
		// Builds an android.resource URI from the package name and the raw resource id of the
		// bundled sound.
		sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound);
		// A one-element vibration pattern whose only entry is 0.
		vibrate = new long[1];
		defaults = Notification.DEFAULT_ALL;
		
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// One builder is reused for every notification; each post sets all the fields it uses
		// again.
		builder = new NotificationCompat.Builder(context);
		keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public void destroy() {
		accountModule.removeListener(accountListener);
		
		newsFeedModule.removeListener(this);
	}
	
	/**
	 * 手机屏幕是否锁住了
	 * @return
	 */
	private boolean isLockedScreen() {
		boolean result = false;
		
		// Counts as locked while the keyguard restricts input, such as while the lock screen
		// shows.
		if (keyguardManager.inKeyguardRestrictedInputMode()) {
			result = true;
		}
		return result;
	}
	
	@SuppressWarnings("deprecation")
	private void showNotification(NewsFeed newsFeed) {
		// The feed's target is stored in fields. The default branch copies it into the chat
		// intent's extras.
		targetJID = newsFeed.jid;
		targetName = newsFeed.name;
		targetType = newsFeed.type;

		CharSequence contentTitle;
		CharSequence contentText;
		String title = "星海书院";
		CharSequence ticker;
		Intent notificationIntent;
		// Types 100, 200, 300, 400, 500 and 600 open app-message screens titled by
		// xmppModule.getAppMessageTypeName. Any other type opens the chat screen for the feed's
		// jid and name, titled with the feed name.
		switch (targetType) {
		case 400:
			contentTitle = xmppModule.getAppMessageTypeName(targetType);
			contentText = newsFeed.body;
			notificationIntent = new Intent(context, TipActivity.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			break;
		case 200:
		case 300:
		case 500:
			contentTitle = xmppModule.getAppMessageTypeName(targetType);
			contentText = newsFeed.body;
			notificationIntent = new Intent(context, AppMessageActivity.class);
			notificationIntent.putExtra("type", targetType);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			break;
		case 100:
			contentTitle = xmppModule.getAppMessageTypeName(targetType);
			contentText = newsFeed.body;
			notificationIntent = new Intent(context, SubscribeActivity.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			break;
		case 600:
			contentTitle = xmppModule.getAppMessageTypeName(targetType);
			contentText = newsFeed.body;
			notificationIntent = new Intent(context, RecommendActivity.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			break;
		default:
			contentTitle = newsFeed.name;
			contentText = newsFeed.body;
			notificationIntent = new Intent(context, ChatMessageActivity.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.putExtra("type", targetType);
			notificationIntent.putExtra("jid", targetJID);
			notificationIntent.putExtra("name", targetName);
			break;
		}
		
		// For example, title "A" and body "B" give "A : B". This text is both the ticker and the
		// content text, under the fixed title.
		ticker = contentTitle + " : " + contentText;
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the pending intent for an equal intent
		// and replaces its extras with the newest ones, so tapping opens the latest feed.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		Notification notification = builder
				.setTicker(ticker)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.logo)
				.setSound(sound)
				.setDefaults(defaults)
				.setVibrate(vibrate)
				.setContentText(ticker)
				.setContentTitle(title)
				.setContentIntent(contentIntent)
				.setLights(0xff00ff00, 300, 1000)
				.setAutoCancel(true)
				.build();
		
		notificationManager.notify(ID, notification);
	}
	

	/** 
	 * 震动提示
	 */
	public void playBeepSoundAndVibrate() {
		// Only vibrates, for 500 ms, through the vibrator service fetched in init.
		vibrator.vibrate(500 /* ms */);
	}

	@Override
	public void onNewsFeedChanged(NewsFeed newsFeed) {
		if (newsFeed != null) {
			// A count of 0 means the feed has no unread items; the notification is cleared only if
			// that feed is the current one.
			if (newsFeed.count == 0) {
				if (newsFeedModule.isCurrentNewsFeed(newsFeed)) {
					notificationManager.cancel(ID);
				}
			} else {
				// A feed that is not current alerts with the default sound only. The current feed
				// alerts, with all defaults, only while the screen is locked; with the screen
				// unlocked it raises nothing.
				if(!newsFeedModule.isCurrentNewsFeed(newsFeed)) {
					defaults = Notification.DEFAULT_SOUND;
					showNotification(newsFeed);
				} else if (isLockedScreen()) {
					defaults = Notification.DEFAULT_ALL;
					showNotification(newsFeed);
				}
			}
		}
	}
}
