/*
 * Hosts the main screen, where a navigation radio group drives everything: each checked id is
 * looked up in OptionManager and becomes a dialog, a new activity, a swap of the content fragment,
 * or a jump to another tab. The activity listens to the download module and the message module
 * from onCreate until onDestroy. Download status changes are posted to the main-thread handler as
 * message 11, which refreshes the download badge, while message notifications refresh the news
 * badge directly. currentOption and currentFragment are shared state: dispatchOption sets
 * currentOption before fragmentOption reads it, and the back key reads it to choose between
 * finishing and going home.
 */
package com.dradador.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Window;
import com.mining.app.zxing.MipcaActivityCapture;
import android.app.AlertDialog;
import com.dradador.android.widget.NestedRadioGroup;
import com.dradador.common.NetModule;
import com.dradador.common.PrefModule;
import com.dradador.elearning.R;
import com.dradador.module.account.AccountModule;
import com.dradador.module.account.LoginActivity;
import com.dradador.module.bind.LoginDeviceActivity;
import com.dradador.module.common.URLUtil;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.download.DownloadModule;
import com.dradador.module.findknowledge.FindKnowledgeFragment;
import com.dradador.module.guide.GuideModule;
import com.dradador.module.guide.request.GetAndroidAppProfile;
import com.dradador.module.main.BaseActivity;
import com.dradador.module.main.OptionManager;
import com.dradador.module.main.domain.ActivityOption;
import com.dradador.module.main.domain.DialogOption;
import com.dradador.module.main.domain.FragmentOption;
import com.dradador.module.main.domain.LocatFragmentOption;
import com.dradador.module.main.domain.Option;
import com.dradador.module.msg.JpushMessageModule;
import com.dradador.module.play.studyprocess.pointsystem.request.GetGlobalScoreConfigRequest;
import com.dradador.module.update.UpdateRequest;
import com.dradador.module.update.UpdateVersionHandler;

/**
 * 主窗体
 */
@SuppressLint({ "HandlerLeak", "InlinedApi" })
public class MainActivity extends BaseActivity implements Module, DownloadModule.DownloadListener,JpushMessageModule.JpushMsgListener {
	private final static String TAG = MainActivity.class.getSimpleName();

	private final static int SCANNIN_GREQUEST_CODE = 10000;

	private NestedRadioGroup rgNav;

	private TextView tvNewsfeed, tvDownload;// 通知，离线

	// These module references are read from App when the activity object is constructed, so they
	// are already set when onCreate runs.
	private NetModule netModule = App.getNetModule();
	private PrefModule prefModule = App.getPrefModule();
	private DownloadModule downloadModule = App.getDownloadModule();
	private AccountModule accountModule = App.getAccountModule();

	// The last fragment option shown. Dialog and activity options never change it, and it stays
	// null until a fragment option is dispatched.
	protected Option currentOption;
	// The fragment now in layout_content. When it is null, fragmentOption does a plain replace;
	// otherwise it detaches this fragment first.
	protected Fragment currentFragment;
	GuideModule guideModule = App.getGuideModule();

	@Override
	public void init() {

	}

	@Override
	public void destroy() {

	}

	/******************** Activity Manifesto ********************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is handed to Framework.loadModule first. The window feature has to be
		// requested before any content is set, so it comes before super.onCreate and before initUI
		// calls setContentView.
		Framework.loadModule(this);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// From here on, download status changes reach onStatusChanged. The listener is removed
		// again in onDestroy.
		downloadModule.addListener(this);

		if (prefModule.getAutodownloaduncompleted()) {
			downloadModule.proceedAllwithoutFailed();
		}
		// The score config reply goes to handler, where only what 11 has an effect, so any other
		// reply code is ignored.
		GetGlobalScoreConfigRequest configRequest = new GetGlobalScoreConfigRequest(
				handler);
		configRequest.start();

		// initUI ends by checking a navigation item, so the first option is already dispatched
		// when onCreate returns.
		initUI();

		JpushMessageModule.getModule().addListener(this);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both listeners added in onCreate are removed here, so the modules stop calling into a
		// destroyed activity.
		downloadModule.removeListener(this);
		JpushMessageModule.getModule().removeListener(this);
		OptionManager.logout();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// When the activity is brought forward with a new intent, the selection goes back to the
		// home item.
		rgNav.check(R.string.nav_home);
		
		super.onNewIntent(intent);
	}
	/**************** 创建UI **********************/
	private void initUI() {
		setContentView(R.layout.main_layout);
		rgNav = (NestedRadioGroup) findViewById(com.dradador.R.id.layout_nav);
		rgNav.setOnCheckedChangeListener(new NestedRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(NestedRadioGroup group, int checkedId) {
				// 扫一扫；
				if (checkedId == R.string.nav_scan) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,
							MipcaActivityCapture.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					rgNav.check(lastCheckedId);

				} else {
					// Only non-scan ids are remembered here, so a scan can always restore a real
					// tab.
					lastCheckedId = checkedId;
					dispatchOption(checkedId);
				}

			}

		});

		tvNewsfeed = (TextView) findViewById(R.id.newsfeed_number);
		tvDownload = (TextView) findViewById(R.id.download_number);
		updateDownloadNumber();
		// Without a network, the screen starts on the download tab (offline content). Otherwise it
		// starts on home.
		if (!netModule.isAvailable()) {
			rgNav.check(R.string.nav_download);
		} else {
			rgNav.check(R.string.nav_home);
		}
	}
	@Override
	protected void onResume() {
		// The message badge is refreshed every time the screen returns to the foreground.
		updateJPushMsgCount();
		super.onResume();
	} 
	// Starts as home, so a scan chosen before any other item returns to home.
	private int lastCheckedId = R.string.nav_home;

	// Shows the number of active downloads on the badge and hides it at zero; for example, three
	// items from getAllDownloading() show "3". It touches views, so callers off the main thread go
	// through handler.
	private void updateDownloadNumber() {
		int num = downloadModule.getAllDownloading().size();
		if (num == 0) {
			tvDownload.setVisibility(View.GONE);
		} else {
			tvDownload.setText(String.valueOf(num));
			tvDownload.setVisibility(View.VISIBLE);
		}
	}

	
	/******************** back key ********************/
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.e(TAG, "onKeyUp");
		boolean ret;
		// 按下后退键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// This relies on currentOption being non-null. On home, back finishes the app; on any
			// other tab, it returns to home.
			if (currentOption.id == R.string.nav_home) {
				prefModule.setOpenSolution(2);
				finish();
			} else {
				rgNav.check(R.string.nav_home);
			}

			// Back is consumed in both branches, so the default handling does not also close the
			// activity.
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	/********************** Options**********************/
	public void logout() {
		// Clears account, download and tip state. The login screen is then started with NEW_TASK
		// and CLEAR_TASK, which removes this activity and the rest of the task, so back cannot
		// return here.
		accountModule.logout();
		downloadModule.logout();
		prefModule.clearTipPref();
		OptionManager.logout();
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("您确定要退出吗？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void confirmLogout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("您确定要注销登录吗？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Asks for the profile of the organisation chosen in the guide.
						// loginMethodHandler receives the reply, picks a login screen and finishes
						// this activity.
						GetAndroidAppProfile request = new GetAndroidAppProfile(
								loginMethodHandler, guideModule.getOrgID());
						request.start();
						// The reply opens the login screen that fits the organisation, so only
						// logout's clearing runs here, not its own start of the login screen.
						accountModule.logout();
						downloadModule.logout();
						prefModule.clearTipPref();
						OptionManager.logout();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void developing() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("敬请期待！").setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void dispatchOption(int resId) {
		// An id that OptionManager does not know throws IllegalStateException. Dialog and activity
		// options act without touching currentOption, so the shown fragment stays.
		Option option = OptionManager.getOption(resId);
		if (option == null) {
			throw new IllegalStateException("option error!");
		}

		// 弹窗Option
		if (option instanceof DialogOption) {
			DialogOption clickItem = (DialogOption) option;
			clickOption(clickItem.id);

		} else if (option instanceof ActivityOption) {
			ActivityOption activityItem = (ActivityOption) option;
			activityOption(activityItem.cls);

		} else {
			// Re-selecting the option already shown does nothing, so the fragment is not reloaded.
			if (currentOption == option) {
			} else {
				// 切换主Fragment
				if (option instanceof FragmentOption) {
					// currentOption is assigned before fragmentOption runs, because that method
					// reads it for the title.
					currentOption = option;
					FragmentOption fragmentOption = (FragmentOption) option;
					fragmentOption(fragmentOption.cls);
				}
				// 加载本地Fragment
				if (option instanceof LocatFragmentOption) {
					// A local option redirects to another tab. For search, the search fragment is
					// loaded through OptionManager and told which tab to show, then the search
					// item is checked; checking an item re-enters dispatchOption with that id.
					switch (option.id) {
					// 跳转到搜索页面的指定标签
					case R.string.nav_search:
						FragmentOption op = (FragmentOption) OptionManager
								.getOption(R.string.nav_search);
						FindKnowledgeFragment findKnowledgeFragment = (FindKnowledgeFragment) OptionManager
								.loadFragment(op.cls);
						LocatFragmentOption locatop = (LocatFragmentOption) option;
						findKnowledgeFragment.setTab(locatop.tab_indicator);
						rgNav.check(R.string.nav_search);
						break;

					// 如果是通过通知跳转到应用时
					case R.string.nav_message:
						rgNav.check(R.string.nav_message);
						break;
					default:
						break;
					}
				}
				// Chooses by the id that was passed in, not by the option's id. For example,
				// nav_home and nav_more hide the action bar, and nav_search shows it.
				switch (resId) {
				case R.string.nav_home:
				case R.string.nav_more:
					getSupportActionBar().hide();
					break;
				default:
					getSupportActionBar().show();
					break;
				}

			}
		}
	}

	/**
	 * 点击事件弹窗处理
	 */
	private void clickOption(int title) {
		// Any dialog option id not listed here falls to the "stay tuned" dialog.
		switch (title) {

		case R.string.nav_checkupdate:
			UpdateRequest updataRequest = new UpdateRequest(this, URLUtil.URL_UPDATE,
					new UpdateVersionHandler(this, false));
			updataRequest.start();
			break;

		case R.string.nav_logout:
			// 退出登录
			confirmLogout();
			break;

		case R.string.nav_exit:
			// 退出应用
			confirmExit();
			break;

		default:
			// 敬请期待
			developing();
			break;
		}
	}

	private void fragmentOption(Class<? extends Fragment> cls) {
		// The title comes from currentOption, so dispatchOption must set it first.
		setTitle(currentOption.id);
		Fragment fragment = OptionManager.loadFragment(cls);
		// With a previous fragment, one transaction detaches it, replaces the container's content
		// and attaches the new fragment, tagged by class name. The first call only replaces.
		if (currentFragment != null) {
			getSupportFragmentManager()
					.beginTransaction()
					.detach(currentFragment)
					.replace(com.dradador.R.id.layout_content, fragment, cls.getName())
					.attach(fragment).commit();
		} else {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(com.dradador.R.id.layout_content, fragment, cls.getName())
					.commit();
		}

		currentFragment = fragment;
	}

	private void activityOption(Class<? extends Activity> activity) {
		Intent intent = new Intent(this, activity);
		startActivity(intent);
	}

	/********************* 回调监听 **********************/
	@Override
	public void onStatusChanged(DownloadItem item) {
		// The badge is not updated here. Message 11 is posted so that updateDownloadNumber runs on
		// the thread that created handler.
		handler.obtainMessage(11).sendToTarget();
	}

	@Override
	public void onPercentChanged(DownloadItem item, int percent) {
	}

	@Override
	public void notifyMsg(int type, int status, String msgID) {
		updateJPushMsgCount();
	}

	private void updateJPushMsgCount()
	{
		// Same pattern as the download badge: a count of 0 hides it, and any other count is shown
		// as text.
		int num = JpushMessageModule.getModule().getnewAllCount();
		if (num == 0) {
			tvNewsfeed.setVisibility(View.GONE);
		} else {
			tvNewsfeed.setText(String.valueOf(num));
			tvNewsfeed.setVisibility(View.VISIBLE);
		}
	}
	/*********************** Handler **********************/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				updateDownloadNumber();
				break;
			default:
				break;
			}

		}

	};

	// Receives the reply to confirmLogout's profile request. Code 2 does nothing. Code 11 opens
	// the device login screen when guideModule reports device binding, and the normal login screen
	// otherwise. Any other code falls back to the normal login screen. Each path that opens a
	// screen also finishes this activity.
	private Handler loginMethodHandler = new Handler() {
		// 获取数据
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // 移动网络提示，回复随后到
				break;
			case 11:
				if (guideModule.IsDeviceBinding()) {
					Intent intent = new Intent(MainActivity.this,
							LoginDeviceActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			default:
				Intent intent = new Intent(MainActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
}
