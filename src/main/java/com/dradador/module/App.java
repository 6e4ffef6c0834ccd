/*
 * Application class that sets global properties, loads the app's modules into Framework, pauses or
 * resumes downloads on network changes and creates a launcher shortcut once.
 * ContextModule.onCreate registers the app itself with Framework, which calls init. So every
 * module is loaded before the rest of onCreate here runs. The static getters then look modules up
 * by class name, and the helpers that use instance need onCreate to have run.
 */
package com.dradador.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dradador.common.ExceptionModule;
import com.dradador.common.FileModule;
import com.dradador.common.ImageModule;
import com.dradador.common.NetModule;
import com.dradador.common.PrefModule;
import com.dradador.common.ThreadModule;
import com.dradador.elearning.R;
import com.dradador.module.account.AccountModule;
import com.dradador.module.download.DownloadModule;
import com.dradador.module.guide.GuideModule;
import com.dradador.module.guide.WelcomeActivity;
import com.dradador.module.im.AppMessageHistoryModule;
import com.dradador.module.im.ChatMessageHistoryModule;
import com.dradador.module.im.ContactModule;
import com.dradador.module.im.NewsFeedModule;
import com.dradador.module.im.NotificationModule;
import com.dradador.module.im.XMPPModule;
import com.dradador.module.update.UpdateModule;

public class App extends ContextModule {
	/**
	 * Set in onCreate and cleared in onTerminate; the static version and device helpers
	 * dereference it.
	 */
	public static App instance;

	@Override
	public void init() {
        // 应用一般属性
        Global.putProperty("APP_NAME", "Elearning");
		
		Global.putProperty("GUIDE_SUFFIX", ".yunxuetang.cn");

		Global.putProperty("YXT_SERVICE","http://172.16.21.45:6081/ELMOBILESERVICE.svc/");

        // 应用一些关键配置 AUTHORITY:数据库mimetype路径
        Global.putProperty("AUTHORITY", "com.dradador.eschool.provider.DataProvider");
        // Each module is built and initialised at once, in this order, so a module's init can
        // reach only those loaded above it. A module whose construction fails is never stored, and
        // its getter returns null.
        Framework.loadModule(FileModule.class); // 文件
        Framework.loadModule(ExceptionModule.class); // 异常
        Framework.loadModule(ThreadModule.class); // 线程
        Framework.loadModule(NetModule.class); // 网络
        Framework.loadModule(PrefModule.class); // 属性
        Framework.loadModule(ImageModule.class); // 图片
        Framework.loadModule(GuideModule.class); // 学校引导
        Framework.loadModule(AccountModule.class); // 账户
        Framework.loadModule(DownloadModule.class); // 下载
        Framework.loadModule(UpdateModule.class);   // 版本更新
        Framework.loadModule(XMPPModule.class); // 即时通讯
        Framework.loadModule(ContactModule.class); // 联系人
        Framework.loadModule(ChatMessageHistoryModule.class); // 消息历史
        Framework.loadModule(AppMessageHistoryModule.class); // app消息历史
        Framework.loadModule(NewsFeedModule.class); // 新闻推送历史
        Framework.loadModule(NotificationModule.class); // 通知
	}

	@Override
	public void onCreate() {
		// Must come first, because it runs init and loads the modules that getPrefModule below
		// relies on.
		super.onCreate();
		
		instance = this;
		registerReceiver(networkMonitor, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		// The flag is stored by createDeskShortCut, so the shortcut is requested only on the first
		// start.
		if(!getPrefModule().isShortcutCreated()){
			createDeskShortCut();
		}
		
		JPushInterface.setDebugMode(true); 
	    JPushInterface.init(this);
	}

	private BroadcastReceiver networkMonitor = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
				// Only a logged-in user is affected. Mobile data pauses all downloads except
				// failed ones and shows a warning; Wi-Fi resumes them; other network types change
				// nothing.
				if (getAccountModule().isLogin()) {
					if (getNetModule().isMobileType()) {
						getDownloadModule().stopAllwithoutFailed();
						Toast.makeText(getApplicationContext(), R.string.net_type_mobile, Toast.LENGTH_LONG).show();
					} else if (getNetModule().isWifiType()) {
						getDownloadModule().proceedAllwithoutFailed();
					}
				}
			}
		}
	};

    @Override
	public void onTerminate() {
		// At the application's end: clears the instance and destroys every module. Low memory
		// leaves them alone, as the process keeps running.
		instance = null;
		// The app was registered first, so it is destroyed last. Its destroy does nothing, and
		// super.onTerminate then clears the static context.
		Framework.destroyAllModules();
		super.onTerminate();
	}
    
    /**
     * Broadcasts the launcher's install-shortcut intent, named after the app and showing its logo,
     * with duplicates turned off.
     */
    public void createDeskShortCut() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 是否可以有多个快捷方式的副本，参数如果是true就可以生成多个快捷方式，如果是false就不会重复添加
		shortcut.putExtra("duplicate", false);
		// 快捷方式的标题
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(com.dradador.R.string.app_name));
		// 快捷方式的图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		Intent target=new Intent(getApplicationContext(),WelcomeActivity.class);
		// MAIN plus LAUNCHER makes the shortcut start WelcomeActivity the same way the launcher
		// icon does.
		target.setAction(Intent.ACTION_MAIN);
		target.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
		sendBroadcast(shortcut);
		
		// The flag is set right after the broadcast, whether or not a launcher acted on it, so the
		// request is never repeated.
		getPrefModule().setShortcutCreated(true);
		// Build.VERSION.SDK is the API level as a string, so the toast appears only on API level
		// 10.
		if(Build.VERSION.SDK.equals("10")){
			Toast.makeText(instance,"已创建" + instance.getResources().getString(com.dradador.R.string.app_name) + "快捷方式。", Toast.LENGTH_LONG).show();
		}
		// 写到logcat
		String info = "手机型号:"+Build.MODEL+",SDK版本:"+Build.VERSION.SDK+",系统版本:"+Build.VERSION.RELEASE;
		// Logs model, SDK level and release at error level under the tag HANDINFO.
		Log.e("HANDINFO", info);
	}


	public static App getInstance(){
		return instance;		
	}
	
	/**
	 * Returns 0, and getLocalVersionName returns "", if the package lookup fails.
	 */
	public static int getLocalVersionCode() {
		int versionCode = 0;
		try {
			PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public static String getLocalVersionName() {
		String versionName = "";
		try {
			PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Reads the telephony device ID, which Android allows only with the phone-state permission.
	 */
	public static String getDeviceNo(){
		TelephonyManager tm = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Returns null unless a MainActivity has been registered under its class name; init does not
	 * load one.
	 */
	public static MainActivity getMainActivity() {
		return Framework.getModule(MainActivity.class);
	}

    /**
     * Lookup by name string or by Class is equivalent, since both key on the class name.
     */
    public static GuideModule getGuideModule() {
		return (GuideModule) Framework.getModule(GuideModule.class.getName());
	}

	public static AccountModule getAccountModule() {
		return (AccountModule) Framework.getModule(AccountModule.class.getName());
	}

    /**
     * Hides ContextModule's method of the same name and does the same lookup.
     */
    public static DownloadModule getDownloadModule(){
        return Framework.getModule(DownloadModule.class);
    }

    public static UpdateModule getUpdateModule(){
        return Framework.getModule(UpdateModule.class);
    }

    public static ContactModule getContactModule(){
        return Framework.getModule(ContactModule.class);
    }

    public static ChatMessageHistoryModule getChatMessageHistoryModule(){
        return Framework.getModule(ChatMessageHistoryModule.class);
    }

    public static AppMessageHistoryModule getAppMessageHistoryModule(){
        return Framework.getModule(AppMessageHistoryModule.class);
    }

    public static NewsFeedModule getNewsFeedModule(){
        return Framework.getModule(NewsFeedModule.class);
    }
    
    public static NotificationModule getNotificationModule(){
    	return Framework.getModule(NotificationModule.class);
    }
}
