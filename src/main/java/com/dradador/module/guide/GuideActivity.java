/*
 * A first-run screen where the user enters their organization's domain. Once a dot is typed, a
 * single completion is offered, built from the text before the first dot plus the guide suffix.
 * Pressing next sends CheckDomain with the trimmed text and shows a spinner. The handler replaces
 * the stored config and opens LoginActivity on message 10, or shows a toast and hides the spinner
 * on -18 (server error) or -10 (unknown domain).
 */
package com.dradador.module.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.android.internal.ProgressDialog;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.account.AccountModule;
import com.dradador.module.account.LoginActivity;
import com.dradador.module.guide.domain.Guide;
import com.dradador.module.guide.request.CheckDomain;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class GuideActivity extends Activity {

	private GuideModule guideModule = App.getGuideModule();
	private AccountModule accountModule = App.getAccountModule();
	private AutoCompleteTextView etDomain;
	private ImageButton btnNext;
	private TextView contentText;
	private ProgressDialog dialogLoading;

	@Override
	protected void onDestroy() {
		// Dismissing the dialog here stops its window from outliving the activity.
		dialogLoading.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guide_layout);
		this.etDomain = (AutoCompleteTextView) this.findViewById(R.id.edit_guide_domain);
		// With a threshold of 1, suggestions can appear after a single character.
		this.etDomain.setThreshold(1);
		this.etDomain.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String input = s.toString();
				// Only the first dot counts, so "acme.x.y" gives the code "acme" and one
				// candidate, "acme" plus the suffix.
				int index = input.indexOf(".");
				if (index != -1) {
					String code = input.substring(0, index);
					// The old list selection is cleared before the adapter is replaced with the
					// new single candidate.
					etDomain.clearListSelection();
					createCandidateURL(code);
					if (!etDomain.isPopupShowing())
						etDomain.showDropDown();
				}
			}

		});
		this.btnNext = (ImageButton) this.findViewById(R.id.btn_guide_next);
		this.btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String domain = etDomain.getText().toString().trim();
				CheckDomain request = new CheckDomain(handler, domain);
				request.start();
				dialogLoading.show();
			}
		});

		// The dialog is created after the click listener is set, but onCreate finishes before any
		// click can arrive, so it exists by the time next is pressed.
		dialogLoading = new ProgressDialog(this, 0);
		dialogLoading.setIndeterminate(true);
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setMessage("认证中");
		dialogLoading.setCanceledOnTouchOutside(false);

		String content = "请联系我们400-000-0000，10分钟为您开通我们永久免费的企业网络大学，让您的员工开始在线学习和移动学习，或访问<a href=\"http://m.campus.example\">http://m.campus.example</a>在线申请试用！";
		contentText = (TextView) this.findViewById(R.id.note_content);
		contentText.setText(Html.fromHtml(content));
	}

	private Handler handler = new Handler() {
		// Overriding dispatchMessage instead of handleMessage means messages are handled here
		// directly, and Runnables posted to this handler would not run.
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 10: {
				Guide config = (Guide) msg.obj;
				// The old config is cleared before the new one is saved, and account preferences
				// are cleared too, so the login screen starts from the newly chosen organization.
				guideModule.clearMobileConfig();
				guideModule.saveMobileConfig(config);
				accountModule.clearAccountPref();

				Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
				startActivity(intent);
				// The dialog is dismissed here because the activity finishes. The error cases only
				// hide it, so it can be shown again on the next try.
				dialogLoading.dismiss();
				finish();
				break;
			}
			case -18: {
				Toast.makeText(GuideActivity.this, R.string.error_server, Toast.LENGTH_SHORT).show();
				dialogLoading.hide();
				break;
			}
			case -10: {
				Toast.makeText(GuideActivity.this, "企业大学网址不存在，如果您还没有企业大学请免费注册！", Toast.LENGTH_SHORT).show();
				dialogLoading.hide();
				break;
			}
			default:
				break;
			}
		};
	};

	private void createCandidateURL(String code) {
		ArrayList<String> candidateString = new ArrayList<String>();
		// The candidate list always holds exactly one entry: the code plus the module's guide
		// suffix.
		candidateString.add(code + App.getGuideModule().getGuideSuffix());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				candidateString);
		etDomain.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

}
