/*
 * Login screen that shows the organisation name over an animated form, checks the typed account
 * and password, shows a spinner and hands the pair to the account module. The fragment registers
 * as an account listener when its view is built and unregisters in onDestroy; the outcome arrives
 * through the listener callbacks, and each callback that ends the attempt closes the spinner. On
 * each resume, saved credentials are filled in and, when auto-login is on and the network is up,
 * the login button is clicked programmatically. A successful login either opens MainActivity and
 * finishes the host activity, or, in offline mode, first asks the user to confirm.
 */
package com.dradador.module.account;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import android.app.AlertDialog;
import com.dradador.common.NetModule;
import com.dradador.common.PrefModule;
import com.dradador.common.util.StringUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.MainActivity;
import com.dradador.module.guide.GuideModule;
import com.dradador.module.main.BaseFragment;

@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class LoginFragment extends BaseFragment implements AccountModule.AccountListener {

	// Field initialisers, so the modules are fetched from App once, when the fragment object is
	// constructed.
	private NetModule netModule = App.getNetModule();
	private GuideModule guideModule = App.getGuideModule();
	private AccountModule accountModule = App.getAccountModule();
	private PrefModule prefModule = App.getPrefModule();

	private EditText etAccount;
	private EditText etPassword;
	private Button btnLogin;
	private ProgressDialog dialogLoading;
	private Animation animContent;
	private View lvContent;
	private View lvRoot;
	private TextView tvTitle;
	private AlertDialog dialogOffline;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Paired with removeListener in onDestroy; until then every login outcome from the account
		// module is delivered to this fragment.
		accountModule.addListener(this);

		lvRoot = inflater.inflate(R.layout.login_layout, null);
		animContent = AnimationUtils.loadAnimation(getActivity(), R.anim.login_in);
		lvContent = lvRoot.findViewById(com.dradador.R.id.layout_content);
		lvContent.startAnimation(animContent);
		tvTitle = (TextView) lvRoot.findViewById(com.dradador.R.id.text_name);
		tvTitle.setText(guideModule.getOrgName());

		etAccount = (EditText) lvRoot.findViewById(com.dradador.R.id.edit_account);
		etPassword = (EditText) lvRoot.findViewById(com.dradador.R.id.edit_password);

		// Enter only counts on ACTION_DOWN, so one press does not call login() again on key-up;
		// returning true consumes the event.
		etPassword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					login();
					result = true;
				}
				return result;
			}
		});
		btnLogin = (Button) lvRoot.findViewById(R.id.login_button);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});

		// One spinner is built per view and reused for every attempt; touching outside it does not
		// close it, so it stays up until a callback or the offline dialog dismisses it.
		dialogLoading = new ProgressDialog(getActivity(), 0);
		dialogLoading.setIndeterminate(true);
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setMessage("登录中");
		dialogLoading.setCanceledOnTouchOutside(false);

		// Confirm opens MainActivity and finishes the host activity; cancel closes both the
		// spinner and this dialog and leaves the user on the login form.
		dialogOffline = new AlertDialog.Builder(getActivity())
				.setTitle("离线登录,学习已下载的知识课程")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), MainActivity.class);
						startActivity(intent);
						dialogLoading.dismiss();
						getActivity().finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogLoading.dismiss();
						dialog.dismiss();
					}
				})
				.create();

		return lvRoot;
	}

	@Override
	public void onDestroy() {
		accountModule.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so auto-login can start again whenever the
		// screen comes back to the foreground.
		initSavedAccount();
	}

	private void initSavedAccount() {
		if (guideModule.isConfiged()) {
			String accountName = prefModule.getAccountID();
			String accountPwd = prefModule.getAccountPassword();
			boolean checkState = prefModule.isLoginAuto();
			// Fields are filled only when both saved values are non-empty; with either missing,
			// the form is left as it is.
			if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountPwd)) {
				etAccount.setText(accountName);
				etPassword.setText(accountPwd);
				if (checkState && netModule.isAvailable()) {
					// performClick goes through the same login() checks as a manual tap.
					btnLogin.performClick();
				}
			}
		}
	}

	private void login() {
		// The account is trimmed and lower-cased (" Alice " becomes "alice"); the password below
		// is trimmed but keeps its case.
		String accountName = etAccount.getText().toString().trim().toLowerCase();
		if (StringUtils.isEmpty(accountName)) {
			Toast.makeText(getActivity(), R.string.login_empty_account, Toast.LENGTH_SHORT).show();
			return;
		}
		String accountPwd = etPassword.getText().toString().trim();
		if (StringUtils.isEmpty(accountPwd)) {
			Toast.makeText(getActivity(), R.string.login_empty_password, Toast.LENGTH_SHORT).show();
			return;
		}
		// The spinner goes up before the request, so the callbacks below are what take it down
		// again.
		dialogLoading.show();
		accountModule.login(accountName, accountPwd);
	}

	private void confirmLoginOffline() {
		dialogOffline.show();
	}

	// Success callback from the account module.
	@Override
	public void onLogin() {
		// In offline mode the user must confirm before opening MainActivity; the spinner stays up
		// until the dialog's confirm or cancel button dismisses it.
		if (accountModule.isOfflineModel()) {
			confirmLoginOffline();
		} else {
			Intent intent = new Intent(getActivity(), MainActivity.class);
			startActivity(intent);
			dialogLoading.dismiss();
			getActivity().finish();
		}
	}

	@Override
	public void onLogout() {
		//退出登录
	}

	// Shows the server's message when there is one, otherwise the generic failure text.
	@Override
	public void onLogfail(String errMsg) {
		if (StringUtils.isNotEmpty(errMsg)) {
			Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), R.string.login_failed, Toast.LENGTH_SHORT).show();
		}
		dialogLoading.dismiss();
	}

	@Override
	public void onLogerror() {
		Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();
		dialogLoading.dismiss();
	}

	// Device-binding results are ignored on this screen.
	@Override public void onLoginDevice(int state, String errorMsg, boolean bindCurrentDevice) {}
}
