/*
 * Splash screen like `WelcomeActivity`, except a configured install never logs in from here and is
 * routed by the profile reply. An unconfigured install gets a delayed message 2000 that opens
 * `GuideActivity`. A configured one waits for message 11. That message opens `LoginDeviceActivity`
 * or `LoginActivity` depending on `GuideModule`'s device-binding flag. `onDestroy` clears
 * `activity`, and every navigating branch checks it.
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
import com.dradador.module.bind.LoginDeviceActivity;
import com.dradador.module.guide.request.GetAndroidAppProfile;
import com.dradador.module.main.OptionManager;

@SuppressLint("HandlerLeak")
public class WelcomeActivityNew extends InstrumentedActivity {

	private final int DELAY_TIME = 2000;
	
	/**
	 * Set in `onCreate` and nulled in `onDestroy`; a null value makes each navigating branch of
	 * the handler do nothing.
	 */
	private Activity activity;

	private ImageView ivWelcome;
	private TextView tvName;
	private int messageRes;

	/**
	 * Read only by the code-2000 branch; the code 11 and default branches choose their own
	 * destination.
	 */
	private Class<? extends Activity> targetActivity = LoginActivity.class;

	private GuideModule guideModule;
	private PrefModule prefModule;
	private AccountModule accountModule;
	private AccountModule.AccountAdapter accountListener;
	private Handler handler;

	public WelcomeActivityNew() {
		guideModule = App.getGuideModule();
		prefModule = App.getPrefModule();
		accountModule = App.getAccountModule();
		// `onCreate` here never calls `login()`, so these callbacks only fire if a login started
		// elsewhere reports to this listener while the activity is alive.
		accountListener = new AccountModule.AccountAdapter() {
			@Override
			public void onLogin() {
				targetActivity = MainActivity.class;
				handler.sendEmptyMessageDelayed(DELAY_TIME, DELAY_TIME);
			}

			public void onLogfail() {
				// The toast appears when the delayed message 2000 is handled, before moving to
				// login.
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
		// Code 2000 opens targetActivity, 11 loads the profile image and, when configured, routes by
		// device binding, 2 (mobile data) waits for the reply, others open login when configured.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DELAY_TIME: {
					if (activity != null) {
						if (messageRes != 0) {
							Toast.makeText(activity, messageRes, Toast.LENGTH_LONG).show();
						}
						Intent intent = new Intent(activity, targetActivity);
						startActivity(intent);
						activity.finish();
					}
					break;	
				}	
				case 11:{
					String href = msg.obj.toString();
					App.getImageModule().loadImage(href, null);
					// Unconfigured, the delayed move to import is the only navigation; none after
					// onDestroy.
					if (activity == null || !guideModule.isConfiged())
						break;

					// The flag lives only in `GuideModule`'s memory and is false unless
					// `setDeviceBinding(true)` was called earlier in this process.
					if(guideModule.IsDeviceBinding()){
						Intent intent = new Intent(WelcomeActivityNew.this,
								LoginDeviceActivity.class);
						startActivity(intent);
						WelcomeActivityNew.this.finish();
					}else{
						Intent intent = new Intent(WelcomeActivityNew.this,
								LoginActivity.class);
						startActivity(intent);
						WelcomeActivityNew.this.finish();
					}

					break;
				}
				case 2: // 移动网络提示，回复随后到
					break;
				default: {
					// Same guard as code 11, so for an unconfigured install only the delayed move
					// to `GuideActivity` navigates.
					if (activity == null || !guideModule.isConfiged())
						break;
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
		// Requested before `setContentView`, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		activity = this;
		
		OptionManager.init();
		// The listener is registered even though no login is started here, so any account
		// callbacks during the splash still reach it.
		accountModule.addListener(accountListener);

		setContentView(R.layout.welcome_layout);	
		ivWelcome = (ImageView) findViewById(com.dradador.R.id.image_content);
		tvName = (TextView) findViewById(com.dradador.R.id.text_name);

		Bitmap bm = guideModule.getWelcomeBitmap();
		if (bm != null)
			ivWelcome.setImageBitmap(bm);
		tvName.setText(guideModule.getOrgName());
		
		// When configured, nothing is scheduled here; the screen stays until the handler receives
		// message 11 or a code other than 2 and 2000.
		if (!guideModule.isConfiged()) {
			// 未导入，进入导入页面
			targetActivity = GuideActivity.class;
			handler.sendMessageDelayed(handler.obtainMessage(DELAY_TIME), DELAY_TIME);
		}
		// Also sent when unconfigured, where its reply only loads the image and the delayed move to
		// import navigates.
		GetAndroidAppProfile request = new GetAndroidAppProfile(handler, guideModule.getOrgID());
		request.start();
		App.getPrefModule().setOpenSolution(0);
	}
	
	protected void onDestroy() {
		accountModule.removeListener(accountListener);
		handler.removeCallbacksAndMessages(null);
		// Besides removing messages, clearing `activity` stops any message that still reaches the
		// handler from navigating.
		activity = null;
		targetActivity = LoginActivity.class;
		super.onDestroy();
	};

}
