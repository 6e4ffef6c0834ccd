/*
 * Runs the login screen. The fragment registers as an AccountModule listener when its view is
 * built and removes itself in onDestroy, so server answers come back through the callbacks below.
 * A login click checks both fields and asks isMobileBound first. onLoginDevice then asks the user
 * to confirm a first bind, shows the error, or calls login(), which shows the spinner and calls
 * accountModule.login. onLogin, onLogfail and onLogerror end that spinner, and onLogin opens
 * MainActivity directly or, in offline mode, through a confirm dialog.
 */
package com.dradador.module.bind;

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
import com.dradador.module.account.AccountModule;
import com.dradador.module.guide.GuideModule;
import com.dradador.module.main.BaseFragment;

/**
 * 登录
 *
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class LoginDeviceFragment extends BaseFragment implements AccountModule.AccountListener {

    // Module references are read from App when the fragment object is created, before onCreateView
    // runs.
    private NetModule netModule = App.getNetModule();
    private GuideModule guideModule = App.getGuideModule();
    private AccountModule accountModule = App.getAccountModule();
    private PrefModule prefModule = App.getPrefModule();
    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;

    private ProgressDialog dialogLoading;
    // Built once in onCreateView and shown only through confirmLoginOffline, when onLogin finds
    // offline mode.
    private AlertDialog dialogOffline;

    private View lvRoot;
    private View lvContent;
    private Animation animContent;

    private TextView tvTitle;
    private TextView changedev;
    private TextView adddev;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with removeListener in onDestroy.
        accountModule.addListener(this);
        lvRoot = inflater.inflate(R.layout.login_device_layout, null);
        // The content block plays the login_in animation each time the view is built.
        animContent = AnimationUtils.loadAnimation(getActivity(), R.anim.login_in);

        lvContent = lvRoot.findViewById(com.dradador.R.id.layout_content);
        lvContent.startAnimation(animContent);

        tvTitle = (TextView) lvRoot.findViewById(com.dradador.R.id.text_name);
        tvTitle.setText(guideModule.getOrgName());
        etAccount = (EditText) lvRoot.findViewById(com.dradador.R.id.edit_account);
        etPassword = (EditText) lvRoot.findViewById(com.dradador.R.id.edit_password);
        changedev = (TextView) lvRoot.findViewById(R.id.changedev);
        adddev = (TextView) lvRoot.findViewById(R.id.adddev);
        // Pressing Enter in the password field runs the login button, so the isMobileBound check
        // and the first-bind question come first; offline, where that check cannot run, it logs in
        // with the saved account.
        etPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps one Enter press from firing twice; every other
                // key returns false so the EditText still handles it.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (netModule.isAvailable())
                        btnLogin.performClick();
                    else
                        login();
                    return true;
                }
                return false;
            }
        });
        // btnLogin is assigned after the key listener above is set; that listener reads it only
        // when a key arrives, after onCreateView has returned.
        btnLogin = (Button) lvRoot.findViewById(R.id.login_button);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: " Bob " becomes "bob", while the password is trimmed but keeps its
                // case; login() repeats this same check and normalization before it sends.
                String accountName = etAccount.getText().toString().trim().toLowerCase();
                if (StringUtils.isEmpty(accountName)) {
                    Toast.makeText(getActivity(), R.string.login_empty_account, Toast.LENGTH_SHORT).show();
                } else {
                    String accountPwd = etPassword.getText().toString().trim();
                    if (StringUtils.isEmpty(accountPwd)) {
                        Toast.makeText(getActivity(), R.string.login_empty_password, Toast.LENGTH_SHORT).show();
                    } else {
                        // Only asks about the binding; no spinner is shown on this path, and the
                        // answer arrives in onLoginDevice.
                        accountModule.isMobileBound(accountName, accountPwd);
                    }
                }
            }
        });

        adddev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                // Passes the field text trimmed but not lowercased, as name and pwd, with no empty
                // check; an empty field is passed as an empty string.
                intent.putExtra("name", etAccount.getText().toString().trim());
                intent.putExtra("pwd", etPassword.getText().toString().trim());
                getActivity().startActivity(intent);
            }
        });

        changedev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same name and pwd extras as the add-device link, sent to ChangeDeviceActivity.
                Intent intent = new Intent(getActivity(), ChangeDeviceActivity.class);
                intent.putExtra("name", etAccount.getText().toString().trim());
                intent.putExtra("pwd", etPassword.getText().toString().trim());
                getActivity().startActivity(intent);
            }
        });

        dialogLoading = new ProgressDialog(getActivity(), 0);
        dialogLoading.setIndeterminate(true);
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Shown only by login(), and dismissed by onLogin, onLogfail, onLogerror or the offline
        // confirm or cancel.
        dialogLoading.setMessage("登录中");
        // Outside touches do not close the spinner while a request is running.
        dialogLoading.setCanceledOnTouchOutside(false);

        // Confirm opens MainActivity and finishes the host activity, so back does not return to
        // login; cancel closes both dialogs and leaves the user on this screen.
        dialogOffline = new AlertDialog.Builder(getActivity())
                .setTitle("离线登录,学习已下载的知识课程")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        dialogLoading.dismiss();
                        getActivity().finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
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
        // Stops AccountModule from calling back into a destroyed fragment.
        accountModule.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the add or change device screens refills the
        // fields and, with auto login on and the network up, starts the bound check again.
        initSavedAccount();
    }

    private void initSavedAccount() {
        // Nothing is filled until the guide module reports it is configured.
        if (!guideModule.isConfiged())
            return;
        String accountName = prefModule.getAccountID();
        String accountPwd = prefModule.getAccountPassword();
        // The intent extras accountName and accountPwd replace the saved values only when
        // non-empty; an extra of "" keeps the saved account.
        String extraAccountName = getActivity().getIntent().getStringExtra("accountName");
        String extraAccountPwd = getActivity().getIntent().getStringExtra("accountPwd");
        if (StringUtils.isNotEmpty(extraAccountName))
            accountName = extraAccountName;
        if (StringUtils.isNotEmpty(extraAccountPwd))
            accountPwd = extraAccountPwd;
        boolean checkState = prefModule.isLoginAuto();
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountName))
            return;
        // These overwrite whatever the fields held, including text typed before the screen was
        // left.
        etAccount.setText(accountName);
        etPassword.setText(accountPwd);

        // Auto login goes through the button so it passes the isMobileBound check; without network
        // the fields are only filled.
        if (checkState && netModule.isAvailable()) {
            btnLogin.performClick();
        }
    }

    // Shared by the offline Enter key, the bind confirmation and the default bound-check result.
    // Empty input shows a toast and sends no request.
    private void login() {
        String accountName = etAccount.getText().toString().trim().toLowerCase();
        if (StringUtils.isEmpty(accountName)) {
            Toast.makeText(getActivity(), R.string.login_empty_account, Toast.LENGTH_SHORT).show();
        } else {
            String accountPwd = etPassword.getText().toString().trim();
            if (StringUtils.isEmpty(accountPwd)) {
                Toast.makeText(getActivity(), R.string.login_empty_password, Toast.LENGTH_SHORT).show();
            } else {
                // The spinner is shown before the request, so a callback that arrives quickly
                // still finds it open to dismiss.
                dialogLoading.show();
                accountModule.login(accountName, accountPwd);
            }
        }
    }

    // Called only from onLogin in offline mode; the spinner stays up until the user answers the
    // dialog.
    private void confirmLoginOffline() {
        dialogOffline.show();
    }

    @Override
    public void onLogin() {
        // In offline mode the user must confirm first; otherwise MainActivity opens at once and
        // the host activity finishes so back does not return here.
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

    }

    @Override
    public void onLogfail(String errMsg) {
        // A server message is shown when present; an empty errMsg falls back to the generic
        // login_failed text.
        if (StringUtils.isNotEmpty(errMsg)) {
            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.login_failed, Toast.LENGTH_SHORT).show();
        }
        dialogLoading.dismiss();
    }

    @Override
    public void onLogerror() {
        // This path has no server text, so the fixed error_server message is shown before the
        // spinner closes.
        Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_SHORT).show();
        dialogLoading.dismiss();
    }

    @Override
    public void onLoginDevice(int state, String errorMsg, boolean bindCurrentDevice) {
        // state picks one of three paths: DEVICE_UNBIND asks the user to confirm binding this
        // device, DEVICE_ERROR shows errorMsg, and any other value logs in at once.
        if (state == AccountModule.DEVICE_UNBIND) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Not cancelable, so back does not close it; only confirm, which calls login(), or
            // cancel ends it.
            AlertDialog binddialog = builder.setMessage(getString(R.string.firstbindTip))
                    .setPositiveButton("确认绑定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            login();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).create();
            binddialog.show();
        } else if (state == AccountModule.DEVICE_ERROR) {
            // No spinner is open here, since isMobileBound never shows one, so only the toast is
            // needed.
            Toast.makeText(App.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        } else {
            login();
        }
    }

}
