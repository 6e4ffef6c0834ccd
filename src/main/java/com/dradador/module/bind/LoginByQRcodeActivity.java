/*
 * Confirms a login from a scanned code. The login button sends the "result" extra of the launching
 * intent to the server with MobileSweepRecordNewRequest and shows a spinner. The cancel button
 * just closes the screen. loginHandler shows a success toast and finishes on code 10, shows a
 * failure toast on -10, and closes the spinner after any message.
 */
package com.dradador.module.bind;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsActivity;
import com.dradador.module.bind.request.MobileSweepRecordNewRequest;

/**
 * <p>描述：  扫码登录Activity<br>
 * 1. 用于扫码登录的页面展示<br>
 */

public class LoginByQRcodeActivity extends AbsActivity {
    @InjectView(R.id.cacel_button)
    Button cacel_button;
    @InjectView(R.id.login_button)
    Button login_button;
    private ProgressDialog dialogLoading;

    @Override
    public void init() {
        setContentView(R.layout.login_by_qr_layout);
        ButterKnife.inject(this);
        mTitle = "扫码登录";
        initActionbar();
        setTitle(mTitle);
        // A touch outside the dialog does not cancel it, so the user waits for loginHandler to
        // close it.
        dialogLoading = new ProgressDialog(this, 0);
        dialogLoading.setIndeterminate(true);
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setMessage("请稍后");
        dialogLoading.setCanceledOnTouchOutside(false);
        login_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                // The value is read from the current intent at click time, so every click sends
                // the same result again.
                String result = intent.getStringExtra("result");
                MobileSweepRecordNewRequest req = new MobileSweepRecordNewRequest(result, loginHandler);
                req.start();
                dialogLoading.show();
            }
        });
        cacel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    // Success closes the screen. After a failure the screen stays open, so the
                    // login can be tried again.
                    Toast.makeText(App.getContext(), "登录成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case -10:
                    Toast.makeText(App.getContext(), "登录失败", Toast.LENGTH_SHORT).show();

                    break;
            }
            // This also runs after finish(), so the dialog is dismissed while the activity is
            // closing.
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
        }

        ;
    };

}
