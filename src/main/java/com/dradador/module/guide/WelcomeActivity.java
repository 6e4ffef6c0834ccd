/*
 * Shows a splash screen with the welcome image and org name, then picks the next screen.
 * Unconfigured installs go to `GuideActivity`. Configured ones either go to `LoginActivity` or try
 * an automatic login through `AccountModule`. The login listener's callbacks and `onCreate` write
 * `targetActivity` and `messageRes`. The handler reads them when message 2000 fires, 2000 ms after
 * it is posted. A profile request is started on every path and reports back through the same
 * handler.
 */
package com.dradador.module.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.dradador.common.PrefModule;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.MainActivity;
import com.dradador.module.account.AccountModule;
import com.dradador.module.account.LoginActivity;
import com.dradador.module.guide.request.GetAndroidAppProfile;
import com.dradador.module.main.OptionManager;

/**
 * The handler is an inner class holding the activity; onDestroy drops its pending messages.
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends InstrumentedActivity {

	/**
	 * Used both as the message code and as the delay in milliseconds, so message 2000 is always
	 * handled two seconds after posting.
	 */
	private final int DELAY_TIME = 2000;
	
	private Activity activity;

	private ImageView ivWelcome;
	private TextView tvName;
	/**
	 * Zero means no toast; only the failure callbacks set a string resource.
	 */
	private int messageRes;

	/**
	 * Only read when message 2000 is handled, so the last value written before that moment decides
	 * the destination.
	 */
	private Class<? extends Activity> targetActivity = LoginActivity.class;

	private GuideModule guideModule;
	private PrefModule prefModule;
	private AccountModule accountModule;
	private AccountModule.AccountAdapter accountListener;
	private Handler handler;

	public WelcomeActivity() {
		guideModule = App.getGuideModule();
		prefModule = App.getPrefModule();
		accountModule = App.getAccountModule();
		// Callbacks use `handler`, assigned just below; they can only run after `onCreate`
		// registers this listener.
		accountListener = new AccountModule.AccountAdapter() {
			@Override
			public void onLogin() {
				targetActivity = MainActivity.class;
				// Example: auto-login succeeds, so `targetActivity` becomes `MainActivity` and two
				// seconds later the handler opens it.
				handler.sendEmptyMessageDelayed(DELAY_TIME, DELAY_TIME);
			}

			public void onLogfail(String errMsg) {
				messageRes = R.string.login_failed;
				targetActivity = LoginActivity.class;
				handler.sendEmptyMessageDelayed(DELAY_TIME, DELAY_TIME);
			}

			@Override
			public void onLogerror() {
				messageRes = R.string.error_network;
				targetActivity = LoginActivity.class;
				handler.sendEmptyMessageDelayed(DELAY_TIME, DELAY_TIME);
			}
		};
		// Code 2000 opens targetActivity, 11 preloads an image from msg.obj, 2 (mobile data) waits
		// for the reply, and any other code goes to login.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DELAY_TIME: {
					if (activity != null) {
						if (messageRes != 0) {
							Toast.makeText(activity, messageRes, Toast.LENGTH_LONG).show();
						}
						Intent intent = new Intent(activity, targetActivity);
						// Finishing after starting the next screen takes the splash out of the
						// back stack.
						startActivity(intent);
						activity.finish();
					}
					break;	
				}	
				case 11:{
					String href = msg.obj.toString();
					App.getImageModule().loadImage(href, null);
					break;
				}
				case 2: // 移动网络提示，回复随后到
					break;
				default: {
					// Unlike code 2000, this path ignores `targetActivity` and `messageRes` and
					// does not check `activity`.
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
					activity.finish();
					break;
				}
				}
			}
		};
}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, hence first in `onCreate`.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		activity = this;
		
		OptionManager.init();
		// Registered before `login()` below so no login result is missed.
		accountModule.addListener(accountListener);

		setContentView(R.layout.welcome_layout);	
		ivWelcome = (ImageView) findViewById(com.dradador.R.id.image_content);
		tvName = (TextView) findViewById(com.dradador.R.id.text_name);

		Bitmap bm = guideModule.getWelcomeBitmap();
		if (bm != null)
			ivWelcome.setImageBitmap(bm);
		tvName.setText(guideModule.getOrgName());
		
		if (!guideModule.isConfiged()) {
			// 未导入，进入导入页面
			targetActivity = GuideActivity.class;
			handler.sendMessageDelayed(handler.obtainMessage(DELAY_TIME), DELAY_TIME);
		} else {
			if (prefModule.isLoginAuto()) {
				// 已配置，登录
				accountModule.login();
			} else {
				targetActivity = LoginActivity.class;
				handler.sendMessageDelayed(handler.obtainMessage(DELAY_TIME), DELAY_TIME);
			}
		}
		// Started whatever the configuration state, with the org ID from prefs, which may be empty
		// when unconfigured.
		GetAndroidAppProfile request = new GetAndroidAppProfile(handler, guideModule.getOrgID());
		request.start();
		App.getPrefModule().setOpenSolution(0);
	}
	
	protected void onDestroy() {
		accountModule.removeListener(accountListener);
		// Drops pending delayed messages so no screen is opened after this activity is gone.
		handler.removeCallbacksAndMessages(null);
		targetActivity = LoginActivity.class;
		super.onDestroy();
	};

}
