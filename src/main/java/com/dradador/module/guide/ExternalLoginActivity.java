/*
 * A splash screen that logs in with the user name and app key passed in the launching Intent, then
 * after two seconds opens MainActivity on success or LoginActivity otherwise. Login results arrive
 * through an AccountModule listener that is added in onCreate and removed in onDestroy. Each
 * callback sets targetActivity, plus an error string on failure, and posts a delayed DELAY_TIME
 * message that the handler turns into a toast and navigation. The same handler takes message 11
 * from GetAndroidAppProfile, whose URL it only preloads as an image.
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

import com.dradador.common.util.StringUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.MainActivity;
import com.dradador.module.account.AccountModule;
import com.dradador.module.account.LoginActivity;
import com.dradador.module.guide.request.GetAndroidAppProfile;

@SuppressLint("HandlerLeak")
public class ExternalLoginActivity extends Activity {
	/**
	 * Serves as both the delay in milliseconds and the message code the handler switches on.
	 */
	private final int DELAY_TIME = 2000;
	private GuideModule guideModule = App.getGuideModule();
	private AccountModule accountModule = App.getAccountModule();
	private AccountModule.AccountAdapter accountListener;
	private ImageView ivWelcome;
	private TextView tvName;
	private Activity activity;
	private Class<? extends Activity> targetActivity = LoginActivity.class;
	/**
	 * 0 means no toast. Only the two failure callbacks set it.
	 */
	private int messageRes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		activity = this;

		accountListener = new AccountModule.AccountAdapter() {
			@Override
			public void onLogin() {
				targetActivity = MainActivity.class;
				// Both arguments are 2000: the first is the message code and the second is the
				// delay.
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

		setContentView(R.layout.welcome_layout);
		// Added before loginExternal is called below, so a result reported during that call still
		// reaches the listener.
		this.accountModule.addListener(accountListener);

		ivWelcome = (ImageView) this.findViewById(com.dradador.R.id.image_content);
		tvName = (TextView) this.findViewById(com.dradador.R.id.text_name);

		Bitmap bm = guideModule.getWelcomeBitmap();
		if (bm != null) {
			ivWelcome.setImageBitmap(bm);
		}
		tvName.setText(guideModule.getOrgName());

		Intent intent = getIntent();
		String userName = intent.getStringExtra("userName");
		String appKey = intent.getStringExtra("appKey");
		// Both extras must be non-empty. If either is missing, no login is tried, and
		// LoginActivity opens after the delay without a toast.
		if(StringUtils.isNotEmpty(userName) && StringUtils.isNotEmpty(appKey)) {
			this.accountModule.loginExternal(userName, appKey);
		} else {
			targetActivity = LoginActivity.class;
			// Posts the same delayed DELAY_TIME message as the callbacks, just built through
			// obtainMessage.
			handler.sendMessageDelayed(handler.obtainMessage(DELAY_TIME), DELAY_TIME);
		}

		// Runs alongside the login, and its result (message 11) only preloads an image.
		GetAndroidAppProfile request = new GetAndroidAppProfile(handler, guideModule.getOrgID());
		request.start();
	}

	@Override
	protected void onDestroy() {
		this.accountModule.removeListener(accountListener);
		// Drops pending delayed messages so a destroyed activity does not start the next screen.
		handler.removeCallbacksAndMessages(null);
		targetActivity = LoginActivity.class;
		super.onDestroy();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11: {
				String url = msg.obj.toString();
				App.getImageModule().loadImage(url, null);
				break;
			}
			case DELAY_TIME: {
				if (activity != null) {
					if(messageRes != 0) {
						Toast.makeText(activity, messageRes, Toast.LENGTH_LONG).show();
					}
					Intent intent = new Intent(activity, targetActivity);
					startActivity(intent);
					// Finishing the splash keeps the back button from returning to it.
					activity.finish();
				}
				break;
			}
			default:
				break;
			}
		};
	};
}
