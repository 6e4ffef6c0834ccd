/*
 * Asks for an account and password to bind a new device, then runs two requests in sequence. The
 * add button validates the input, sends IsMobileBoundRequest to handler and shows a spinner; a
 * what=10 reply with arg1 0 offers a dialog that opens LoginDeviceActivity with the same
 * credentials, while any other arg1 sends MobileBoundChangeRequest to changeHandler, which closes
 * the screen on success. accountName and accountPwd, set on each click, carry the credentials into
 * both follow-ups.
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
import com.dradador.module.bind.request.MobileBoundChangeRequest;

/**
 * 新增设备
 * 
 */
public class AddDeviceActivity extends AbsActivity
{
	private PrefModule prefModule = App.getPrefModule();

	@InjectView(R.id.edit_reason) // 申请原因
	EditText edit_reason;

	@InjectView(com.dradador.R.id.edit_password)
	EditText edit_password;

	@InjectView(R.id.add_button)
	Button add_button;

	private String accountName;
	private String accountPwd;

	@InjectView(com.dradador.R.id.edit_account)
	EditText edit_account;

	private ProgressDialog dialogLoading;

	@InjectView(R.id.tv_tip)
	TextView tv_tip;

	/**
	 * Any message ends with the spinner dismissed, whatever its what value; only 10 finishes the
	 * activity, after toasting its text when present.
	 */
	@SuppressLint("HandlerLeak")
	private Handler changeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 10:
				{
					String messages = (String) msg.obj;
					if (StringUtils.isNotEmpty(messages))
					{
						Toast.makeText(App.getContext(), messages, Toast.LENGTH_SHORT).show();
					}
					finish();
				}
					break;
				case -10:
				{
					String err = (String) msg.obj;
					if (StringUtils.isNotEmpty(err))
					{
						Toast.makeText(App.getContext(), err, Toast.LENGTH_SHORT).show();
					}
				}
					break;
			}

			if (dialogLoading.isShowing())
			{
				dialogLoading.dismiss();
			}
		}
	};

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * its messages run only after onClick returns.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
					case 10:
					{
						// On any arg1 other than 0 the spinner stays up, because the second
						// request is still running; changeHandler dismisses it later.
						if (msg.arg1 == 0)
						{

							if (dialogLoading.isShowing())
							{
								dialogLoading.dismiss();
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(AddDeviceActivity.this);
							AlertDialog binddialog = builder
									.setMessage(getString(R.string.firstbindTip))
									.setPositiveButton("去登录", new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											Intent intent = new Intent(AddDeviceActivity.this, LoginDeviceActivity.class);
											intent.putExtra("accountName", accountName);
											intent.putExtra("accountPwd", accountPwd);
											startActivity(intent);
											finish();
										}
									})
									.setNegativeButton("取消", new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
										}
									})
									.create();
							binddialog.show();

						}
						else
						{
							MobileBoundChangeRequest request = new MobileBoundChangeRequest(accountName, accountPwd, changeHandler);
							request.start();
						}
					}
				break;

				// No network (-2) or a failed request (-18) is shown and ends the spinner as a
				// refusal does.
				case -2:
				case -18:
				case -10:
				{
					// AbsRequest posts -18 with no obj, so that case only ends the spinner without
					// a toast.
					String err_message = (String) msg.obj;
					if (StringUtils.isNotEmpty(err_message))
					{
						Toast.makeText(App.getInstance(), err_message, Toast.LENGTH_SHORT).show();
					}
					if (dialogLoading.isShowing())
						dialogLoading.dismiss();
				}
					break;
			}

		}

	};

	@Override
	public void init()
	{
		setContentView(R.layout.add_dev_layout);
		ButterKnife.inject(this);
		mTitle = "新增绑定设备";
		initActionbar();
		setTitle(mTitle);

		// Both extras must be non-empty for either one to prefill the form.
		String saved_accountName = getIntent().getStringExtra("name");
		String saved_accountPwd = getIntent().getStringExtra("pwd");

		if (!TextUtils.isEmpty(saved_accountName) && !TextUtils.isEmpty(saved_accountPwd))
		{
			edit_account.setText(saved_accountName);
			edit_password.setText(saved_accountPwd);
		}

		// The tip line ends with the manager phone number from the guide module.
		tv_tip.setText(getResources().getString(R.string.tip_text) + App.getGuideModule().getManagerTel());

		// Built here in init, before the button can start a request, so both handlers find it
		// non-null.
		dialogLoading = new ProgressDialog(this, 0);
		dialogLoading.setIndeterminate(true);
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setMessage("请稍后");
		dialogLoading.setCanceledOnTouchOutside(false);

		add_button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only the account is lower-cased; for example "  Alice " becomes "alice", while
				// the password is just trimmed.
				accountName = edit_account.getText().toString().trim().toLowerCase();
				if (StringUtils.isEmpty(accountName))
				{
					Toast.makeText(App.getContext(), R.string.login_empty_account, Toast.LENGTH_SHORT).show();
					return;
				}

				accountPwd = edit_password.getText().toString().trim();
				if (StringUtils.isEmpty(accountPwd))
				{
					Toast.makeText(App.getContext(), R.string.login_empty_password, Toast.LENGTH_SHORT).show();
					return;
				}

				IsMobileBoundRequest request = new IsMobileBoundRequest(accountName, accountPwd, handler);
				// start is called before show, which still works since a reply is handled on this
				// same thread only after onClick returns.
				request.start();
				dialogLoading.show();

			}
		});

	}
}
