/*
 * Activity shown as a dialog that offers the pending update held by the shared UpdateModule and
 * then mirrors its download progress. It registers as a listener in onCreate and unregisters in
 * onDestroy, and forwards each callback through a Handler created with the activity, so the views
 * are changed on the main thread. An enforced update changes the text, the negative button's label
 * and whether the dialog stays open during the download.
 */
package com.dradador.module.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.App;

public class UpdateDialog extends Activity implements UpdateModule.UpdateListener {
	private ProgressBar pbDownload;
	private TextView tvDesc;
	private Button btnNegative, btnPositive;
	private View lvButtons;

	private UpdateModule updateModule = App.getUpdateModule();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, which is why it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		updateModule.addListener(this);

		setContentView(R.layout.dialog_update);
		tvDesc = (TextView) findViewById(R.id.updatemessage);
		// An enforced update shows MinDesc, an optional one shows Desc.
		tvDesc.setText(updateModule.isEnforce() ? updateModule.info.MinDesc
				: updateModule.info.Desc);
		pbDownload = (ProgressBar) findViewById(R.id.progressbar);
		pbDownload.setVisibility(View.GONE);

		btnNegative = (Button) findViewById(R.id.negativeButton);
		// The label differs by mode, but either way the button only finishes this activity.
		if (updateModule.isEnforce())
			btnNegative.setText("退出程序");
		else
			btnNegative.setText("以后再说");
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateDialog.this.finish();
			}
		});

		btnPositive = (Button) findViewById(R.id.positiveButton);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				updateModule.beginDownload();
				// For an optional update the dialog closes at once while the module keeps
				// downloading; in enforce mode it stays to show the progress.
				if (!updateModule.isEnforce())
					UpdateDialog.this.finish();

			}
		});

		lvButtons = findViewById(com.dradador.R.id.button);
		// The button row is made visible only when no download is under way; otherwise it keeps
		// its layout visibility until a status message arrives.
		if (!updateModule.isRunning())
			lvButtons.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		updateModule.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onStatusChanged(int status) {
		// The status code is used directly as the message's what, matched against the STATUS_
		// constants in handleMessage.
		handler.sendEmptyMessage(status);
	}

	@Override
	public void onPercentChanged(int percent) {
		// The percent rides in arg1 under STATUS_RUNNING, for example 42 shows "正在下载更新包：42%".
		handler.obtainMessage(UpdateModule.STATUS_RUNNING, percent, 0)
				.sendToTarget();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpdateModule.STATUS_STARTED:
				lvButtons.setVisibility(View.GONE);
				tvDesc.setText("正在下载更新包：0%");
				break;
			case UpdateModule.STATUS_FINISHED:
				finish();
				break;
			case UpdateModule.STATUS_RUNNING:
				lvButtons.setVisibility(View.GONE);
				tvDesc.setText("正在下载更新包：" + msg.arg1 + "%");
				break;
			case UpdateModule.STATUS_FAILED:
				// The buttons come back, to try again or leave.
				lvButtons.setVisibility(View.VISIBLE);
				tvDesc.setText("更新下载失败");
				break;
			// STATUS_STOPED and any other code leave the views unchanged.
			default:
				break;
			}
		}
	};
}
