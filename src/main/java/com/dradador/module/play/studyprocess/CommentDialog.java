/*
 * Collects a star rating and a text comment after a study item, then submits them through
 * CommentFinshAccessCreditRequest. onCreate reads the intent extras, then builds the title from
 * the helper's plan flag, the file type and the global credit mode. Building the title also sets
 * obtainScoreAftercomment, which later picks the success toast and whether observers are notified.
 * The request reports back to the handler, which closes the dialog on success or re-enables the
 * submit button on any other message.
 */
package com.dradador.module.play.studyprocess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper.FileType;
import com.dradador.module.play.studyprocess.pointsystem.request.CommentFinshAccessCreditRequest;

import java.math.BigDecimal;

public class CommentDialog extends Activity implements
		RatingBar.OnRatingBarChangeListener, View.OnClickListener {

	private RatingBar comment_ratingBar;
	private EditText comment_content;
	private RelativeLayout scorelayout;
	private TextView titlemsg;
	private TextView comment_rank, commitbutton, cacelbutton;
	private int rat;
	private String knowledgeID, viewUrl;
	/**
	 * Indexed by the rounded rating 0–5; index 0 is the text for no rating.
	 */
	private int[] commRating = { R.string.comment_default, R.string.comment_1,
			R.string.comment_2, R.string.comment_3, R.string.comment_4,
			R.string.comment_5, };
	private FileType fileType = FileType.UNKNOW;
	/**
	 * When true, the score row is hidden and the request sends a rate of 0.
	 */
	private boolean iscommentedScore = false;
	private PointSystemStudyTrackHelper helper = null;
	/**
	 * Only set to true in the non-plan branch when GetCreditMode is 1.
	 */
	private boolean obtainScoreAftercomment = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommentFinshAccessCreditRequest.COMMENTFINSHACCESSCREDIT_SUCCESS:
				String res = "\u611f\u8c22\u60a8\u63d0\u4f9b\u7684\u8bc4\u4ef7";
				if (obtainScoreAftercomment) {
					Toast.makeText(
							App.getContext(),
							res + "\uff0c\u5e76\u5df2\u6210\u529f\u83b7\u5f97"
									+ helper.getStandardStudyScore() + "\u4e2a\u5b66\u5206\uff01",
							Toast.LENGTH_SHORT).show();
					PointSystemStudyTrackHelper.getHelper().notifyAllData();// 评论完成后通知观察者刷新数据
				} else {
					Toast.makeText(App.getContext(), res, Toast.LENGTH_SHORT)
							.show();
				}
				CommentDialog.this.onBackPressed();
				break;
			// Any message other than success counts as a failure; the button disabled in
			// sendCommitRequest is re-enabled so the user can retry.
			default:
				commitbutton.setEnabled(true);
				Toast.makeText(App.getContext(), "\u8bc4\u8bba\u5931\u8d25", Toast.LENGTH_SHORT)
						.show();
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views and extras must be ready, and helper assigned, before iniDialogTitle runs, since
		// it reads fileType and calls helper.Isplan.
		initView();

		initData();

		helper = PointSystemStudyTrackHelper.getHelper();

		String msg = iniDialogTitle();

		titlemsg.setText(msg);
		if (iscommentedScore)
			scorelayout.setVisibility(View.GONE);
	}

	/**
	 * 根据当前学习的文件类型初始化提示内容
	 */
	private String iniDialogTitle() {
		String msg = "";
		// In plan mode only the message is set; obtainScoreAftercomment stays false, so no credit
		// toast or notifyAllData follows.
		if (helper.Isplan()) {// 基于计划后的获得分
			switch (fileType) {
			case PDF:
				msg += "\u606d\u559c\u60a8\u5df2\u5b8c\u6210\u6b64\u6587\u6863\u7684\u5b66\u4e60";
				break;
			case VIDEO:
				msg += "\u606d\u559c\u60a8\u5df2\u5b8c\u6210\u6b64\u89c6\u9891\u7684\u5b66\u4e60";
				break;
			case ARTICLE:
				msg += "\u606d\u559c\u60a8\u5df2\u5b8c\u6210\u6b64\u6587\u7ae0\u7684\u5b66\u4e60";
				break;

			// An unrecognised type leaves the title empty.
			default:
				break;
			}

		} else {// 基于文件后的获得分
			// In each type, mode 1 sets obtainScoreAftercomment to true; any other mode sets it
			// false.
			switch (fileType) {
			case PDF:
				if (GlobaPointSystemConfig.getInstance().GetCreditMode == 1) {// 该模式下评价后才获得学分
					msg += "\u606d\u559c\u60a8\u5df2\u5b8c\u6210\u6b64\u6587\u6863\u7684\u5b66\u4e60\uff0c\u5728\u60a8\u4e3a\u6b64\u77e5\u8bc6\u6253\u5206\u8bc4\u4ef7\u540e\u5c06\u83b7\u5f97"
							+ helper.getStandardStudyScore() + "\u4e2a\u5b66\u5206";
					obtainScoreAftercomment = true;
				} else {
					obtainScoreAftercomment = false;
					msg += "\u606d\u559c\u60a8\u5df2\u5b8c\u6210\u6b64\u6587\u6863\u7684\u5b66\u4e60\uff0c\u5e76\u83b7\u5f97"
							+ helper.getStandardStudyScore() + "\u4e2a\u5b66\u5206";
				}
				break;
			case VIDEO:
				if (GlobaPointSystemConfig.getInstance().GetCreditMode == 1) {// 该模式下评价后才获得学分
					obtainScoreAftercomment = true;
					msg += "\u606d\u559c\u60a8\u5df2\u5b8c\u6210\u6b64\u89c6\u9891\u7684\u5b66\u4e60\uff0c\u5728\u60a8\u4e3a\u6b64\u77e5\u8bc6\u6253\u5206\u8bc4\u4ef7\u540e\u5c06\u83b7\u5f97"
							+ helper.getStandardStudyScore() + "\u4e2a\u5b66\u5206";
				} else {
					obtainScoreAftercomment = false;
					msg += "\u606d\u559c\u60a8\u5df2\u5b8c\u6210\u6b64\u89c6\u9891\u7684\u5b66\u4e60\uff0c\u5e76\u83b7\u5f97"
							+ helper.getStandardStudyScore() + "\u4e2a\u5b66\u5206";
				}

				break;
			case ARTICLE:
				if (GlobaPointSystemConfig.getInstance().GetCreditMode == 1) {// 该模式下评价后才获得学分
					obtainScoreAftercomment = true;
					msg += "\u606d\u559c\u60a8\u5df2\u5b8c\u6210\u6b64\u6587\u7ae0\u7684\u5b66\u4e60\uff0c\u5728\u60a8\u4e3a\u6b64\u77e5\u8bc6\u6253\u5206\u8bc4\u4ef7\u540e\u5c06\u83b7\u5f97"
							+ helper.getStandardStudyScore() + "\u4e2a\u5b66\u5206";
				} else {
					obtainScoreAftercomment = false;
					msg += "\u606d\u559c\u60a8\u5df2\u5b8c\u6210\u6b64\u6587\u7ae0\u7684\u5b66\u4e60\uff0c\u5e76\u83b7\u5f97"
							+ helper.getStandardStudyScore() + "\u4e2a\u5b66\u5206";
				}

				break;
			default:
				break;
			}
		}

		return msg;
	}

	private void initData() {
		iscommentedScore = getIntent().getBooleanExtra("IsCommented", false);
		knowledgeID = this.getIntent().getStringExtra("knowledgeID");
		viewUrl = this.getIntent().getStringExtra("viewUrl");

		// A missing extra yields -1, which is passed to FileType.valueOf as well.
		int type = getIntent().getIntExtra("fileType", -1);
		fileType = FileType.valueOf(type);
	}

	private void initView() {
		setContentView(R.layout.scorecomment_layout);
		comment_rank = (TextView) findViewById(R.id.comment_rank);
		comment_content = (EditText) findViewById(R.id.comment_content);

		comment_ratingBar = (RatingBar) findViewById(R.id.comment_ratingBar);
		scorelayout = (RelativeLayout) findViewById(R.id.scorelayout);
		titlemsg = (TextView) findViewById(R.id.titlemsg);

		commitbutton = (TextView) findViewById(R.id.commitbutton);
		cacelbutton = (TextView) findViewById(R.id.cacelbutton);
		cacelbutton.setOnClickListener(this);
		commitbutton.setOnClickListener(this);

		comment_ratingBar.setOnRatingBarChangeListener(this);
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Rounds half up, so 2.5 becomes 3, 0.5 becomes 1 and 0 stays 0.
		BigDecimal decimal = new BigDecimal(rating).setScale(0,
				BigDecimal.ROUND_HALF_UP);
		rat = decimal.intValue();

		int result = 0;
		// Values 1–5 map to themselves; anything else leaves result at 0, keeping the commRating
		// index within 0–5.
		switch (rat) {
		case 1:
			result = 1;
			break;
		case 2:
			result = 2;
			break;
		case 3:
			result = 3;
			break;
		case 4:
			result = 4;
			break;
		case 5:
			result = 5;
			break;
		}

		comment_rank.setText(getResources().getString(commRating[result]));

	}

	// ---------------------------------------------
	// 描述：按钮集合的监听事件
	// ---------------------------------------------
	@Override
	public void onClick(View view) {
		// Cancel closes the dialog without sending; commit validates and sends.
		switch (view.getId()) {
		case R.id.cacelbutton:
			this.onBackPressed();
			break;
		case R.id.commitbutton:
			sendCommitRequest();
			break;
		}
	}

	private void sendCommitRequest() {
		if (comment_content != null) {
			// An empty comment shows a toast and sends nothing, leaving the button enabled.
			if (TextUtils.isEmpty(comment_content.getText().toString())) {
				Toast.makeText(this, "\u8bf7\u8bbe\u7f6e\u8bc4\u8bba\u5185\u5bb9\uff01", Toast.LENGTH_SHORT).show();
				return;
			}
			// Stays 0 when a score was already given; otherwise the bar's rating is rounded the
			// same way as in onRatingChanged.
			int rate = 0;
			if (!iscommentedScore) {
				BigDecimal decimal = new BigDecimal(
						comment_ratingBar.getRating()).setScale(0,
						BigDecimal.ROUND_HALF_UP);
				rate = decimal.intValue();
			}
			// The rate is sent as a string, e.g. 4 becomes "4".
			CommentFinshAccessCreditRequest request = new CommentFinshAccessCreditRequest(
					viewUrl, knowledgeID, rate + "", comment_content.getText()
							.toString(), handler);
			// 请求结束后由handler在失败时重新启用按钮
			commitbutton.setEnabled(false);
			// The reply arrives as a message on handler.
			request.start();

		}

	}

}
