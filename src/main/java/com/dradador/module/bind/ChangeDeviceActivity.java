/*
 * Collects an account, password and reason, then asks the server whether that account may change
 * its bound device. init builds the screen and wires add_button, whose click starts
 * IsMobileBoundRequest and shows the spinner. handler picks the next step from the reply. Code 10
 * with arg1 of 0 offers the device login screen, and any other arg1 opens the bound-device list.
 * Codes -2, -18 and -10 show the error text. accountName, accountPwd and reason are written at
 * click time and read later by handler.
 */
package com.dradador.module.bind;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import android.app.AlertDialog;
import com.dradador.common.PrefModule;
import com.dradador.common.util.StringUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsActivity;
import com.dradador.module.bind.request.IsMobileBoundRequest;

/**
 * <p>描述：  更换设备Activity<br>
 */

public class ChangeDeviceActivity extends AbsActivity {
    /**
     * Written by the click listener and read by handler when it builds the next intent, so these
     * hold the values of the latest submission.
     */
    private String reason;
    private String accountName;
    private String accountPwd;
    private ProgressDialog dialogLoading;
    private PrefModule prefModule = App.getPrefModule();
    /**
     * Filled by ButterKnife.inject in init. The fields are not private because the injector
     * assigns them directly.
     */
    @InjectView(R.id.edit_reason)
    EditText edit_reason;
    @InjectView(com.dradador.R.id.edit_password)
    EditText edit_password;
    @InjectView(R.id.tv_tip)
    TextView tv_tip;
    @InjectView(R.id.add_button)
    Button add_button;
    @InjectView(com.dradador.R.id.edit_account)
    EditText edit_account;

    @Override
    public void init() {
        // The layout must be set before ButterKnife.inject, which looks the views up in it.
        setContentView(R.layout.change_dev_layout);
        ButterKnife.inject(this);
        mTitle = "更换绑定设备";
        initActionbar();
        setTitle(mTitle);
        // The "name" and "pwd" extras prefill the form only when both are non-empty. If only one
        // is present, both fields stay blank.
        String saved_accountName = getIntent().getStringExtra("name");
        String saved_accountPwd = getIntent().getStringExtra("pwd");
        if (!TextUtils.isEmpty(saved_accountName) && !TextUtils.isEmpty(saved_accountPwd)) {
            edit_account.setText(saved_accountName);
            edit_password.setText(saved_accountPwd);
        }
        // The tip is tip_text followed by the manager's phone number from the guide module.
        tv_tip.setText(getResources().getString(R.string.tip_text) + App.getGuideModule().getManagerTel());
        dialogLoading = new ProgressDialog(this, 0);
        dialogLoading.setIndeterminate(true);
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setMessage("请稍后");
        dialogLoading.setCanceledOnTouchOutside(false);
        add_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The account is trimmed and lower-cased, so " Alice " is sent as "alice". The
                // password below is only trimmed, so its case is kept.
                accountName = edit_account.getText().toString().trim().toLowerCase();

                // The checks run in order: an empty account stops before the password is read. The
                // reason may be empty.
                if (StringUtils.isEmpty(accountName)) {
                    Toast.makeText(App.getContext(), R.string.login_empty_account, Toast.LENGTH_SHORT).show();
                } else {

                    accountPwd = edit_password.getText().toString().trim();

                    if (StringUtils.isEmpty(accountPwd)) {
                        Toast.makeText(App.getContext(), R.string.login_empty_password, Toast.LENGTH_SHORT).show();
                    } else {

                        reason = edit_reason.getText().toString().trim();
                        // The server's reply arrives on handler, which was created on the main
                        // thread and so runs there.
                        IsMobileBoundRequest request = new IsMobileBoundRequest(accountName, accountPwd, handler);
                        request.start();
                        // The spinner stays up until handler receives 10, -10 or a network failure.
                        dialogLoading.show();
                    }
                }
            }
        });
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Codes -2, -18 and -10 share one branch that shows the text in obj, if there is any,
            // and closes the spinner.
            switch (msg.what) {
                // 失败
                case -2:
                case -18:
                case -10:
                    String err_message = (String) msg.obj;
                    if (StringUtils.isNotEmpty(err_message)) {
                        Toast.makeText(App.getInstance(), err_message, Toast.LENGTH_SHORT).show();
                    }

                    if (dialogLoading.isShowing()) {
                        dialogLoading.dismiss();
                    }
                    break;
                // 成功
                case 10:
                    // 0 is treated as a first binding. Any other value means the account already
                    // has bound devices that can be swapped.
                    int iscanchange = msg.arg1;
                    //获取更换设备次数，并判断现在是否为第一次登录绑定
                    if (iscanchange == 0) {
                        //第一次登录绑定时，弹出提示框
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                        // The dialog offers either to log in through LoginDeviceActivity with the
                        // same credentials, which closes this screen, or to cancel and stay on the
                        // form.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeDeviceActivity.this);
                        AlertDialog binddialog = builder.setMessage(getString(R.string.firstbindTip))
                                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(ChangeDeviceActivity.this, LoginDeviceActivity.class);
                                        intent.putExtra("accountName", accountName);
                                        intent.putExtra("accountPwd", accountPwd);
                                        startActivity(intent);
                                        // Finishing removes this form from the back stack, so
                                        // going back from the login screen does not return here.
                                        finish();
                                    }

                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        binddialog.show();

                    } else {
                        if (dialogLoading.isShowing()) {
                            dialogLoading.dismiss();
                        }
                        // These extra keys are the ones BindedListFragment reads from its
                        // activity's intent to list the devices and to submit the change.
                        Intent intent = new Intent(ChangeDeviceActivity.this, BindedListActivity.class);
                        intent.putExtra("accountName", accountName);
                        intent.putExtra("accountPwd", accountPwd);
                        intent.putExtra("reason", reason);
                        // This screen is not finished, so going back returns to the filled form.
                        startActivity(intent);
                    }
                    break;
            }
        }

        ;
    };

    @SuppressLint("HandlerLeak")
    private Handler changeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 10: {
                    String messages = (String) msg.obj;
                    if (StringUtils.isNotEmpty(messages)) {
                        Toast.makeText(App.getContext(), messages, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case -10: {
                    String err = (String) msg.obj;
                    if (StringUtils.isNotEmpty(err)) {
                        Toast.makeText(App.getContext(), err, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
        }

        ;
    };

}
