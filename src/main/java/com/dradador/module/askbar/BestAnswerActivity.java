/*
 * Confirms a best answer, or closes the question without one, for the question held in
 * AskDetailHelper. Whether the "ReplyID" extra is present decides the mode, the labels and which
 * reply is shown. Submit sends SatisOrNosatisRequest with the remark, the question's Score and ID,
 * and the reply ID. The handler reports the outcome and, on success, finishes with RESULT_OK so
 * that AskDetailActivity reloads the question.
 */
package com.dradador.module.askbar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.askbar.bean.AskDetailBean;
import com.dradador.module.askbar.bean.Reply;
import com.dradador.module.askbar.detail.AskDetailHelper;
import com.dradador.module.askbar.request.SatisOrNosatisRequest;
import com.dradador.module.base.AbsActivity;

/**
 * 采纳最佳答案：把回答 "ReplyID" 设为当前问题的最佳答案，悬赏积分奖励给回答者；
 * 不带 "ReplyID" 时以无满意答案关闭问题。可附评价，成功后以 RESULT_OK 返回。
 */
public class BestAnswerActivity extends AbsActivity {

	private EditText edit_remark;
	private Button btn_submit;
	private ProgressDialog dialogLoading;

	@Override
	public void init() {
		setContentView(R.layout.ask_best_answer_layout);
		final AskDetailBean detail = AskDetailHelper.getHelper().getDetail();
		final String replyId = getIntent().getStringExtra("ReplyID");
		// A missing or empty "ReplyID" means closing with no satisfying answer. replyId may then
		// be null, findReply(null) finds nothing, and the reply texts stay unset.
		final boolean satisfied = !TextUtils.isEmpty(replyId);
		mTitle = satisfied ? "采纳最佳答案" : "无满意答案";
		initActionbar();
		setTitle(mTitle);
		// Without a loaded question there is nothing to confirm, so the screen closes at once; the
		// title has already been set by this point.
		if (detail == null) {
			finish();
			return;
		}

		TextView tv_user = (TextView) findViewById(R.id.best_reply_user);
		TextView tv_content = (TextView) findViewById(R.id.best_reply_content);
		TextView tv_score = (TextView) findViewById(R.id.best_score);
		edit_remark = (EditText) findViewById(R.id.best_remark);
		btn_submit = (Button) findViewById(R.id.best_submit);

		Reply reply = AskDetailHelper.getHelper().findReply(replyId);
		if (reply != null) {
			tv_user.setText(reply.CreateUserName + " 的回答：");
			tv_content.setText(reply.AnswerContent);
		}
		// Example: with Score 20, the text says that the 20 points go to the answerer once the
		// answer is accepted.
		tv_score.setText(satisfied ? "采纳后悬赏的" + detail.Score + "积分将奖励给回答者" : "关闭问题后不再接受回答，悬赏积分不奖励给任何人");
		if (!satisfied) {
			btn_submit.setText("关闭问题");
		}

		dialogLoading = new ProgressDialog(this, 0);
		dialogLoading.setIndeterminate(true);
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setMessage("请稍后...");
		dialogLoading.setCanceledOnTouchOutside(false);

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String remark = edit_remark.getText().toString().trim();
				new SatisOrNosatisRequest(remark, detail.Score, detail.ID, replyId, handler).start();
				// The button stays disabled while the request runs, so the choice is not sent
				// twice.
				btn_submit.setEnabled(false);
				dialogLoading.show();
			}
		});
	}

	/**
	 * 采纳结果：SATISORNOSATIS_SUCCESS 成功，-10 带错误信息，-18 网络错误
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialogLoading.isShowing()) {
				dialogLoading.dismiss();
			}
			switch (msg.what) {
			case SatisOrNosatisRequest.SATISORNOSATIS_SUCCESS:
				// The toast wording follows msg.obj: "Resolved" means an answer was accepted, and
				// any other value is reported as a closed question.
				Toast.makeText(App.getContext(), "Resolved".equals(msg.obj) ? "已采纳为最佳答案" : "问题已关闭", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				return;
			case -10:
				String errormsg = (String) msg.obj;
				Toast.makeText(App.getContext(),
						TextUtils.isEmpty(errormsg) ? "提交失败" : errormsg,
						Toast.LENGTH_SHORT).show();
				break;
			case -18:
				Toast.makeText(App.getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(App.getContext(), R.string.net_type_mobile, Toast.LENGTH_SHORT).show();
				return;
			}
			// After -10, -18 or an unknown code, the button is enabled again so the user can
			// retry.
			btn_submit.setEnabled(true);
		}
	};
}
