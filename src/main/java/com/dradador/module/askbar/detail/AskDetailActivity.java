/*
 * Shows one question and its answers. loadDetail sends GetQuestionByIdRequest, and detailHandler
 * stores the result in AskDetailHelper, fills the header, adds AskReplyFragment the first time,
 * and refreshes it. The question's owner can add a supplement through a dialog, which reloads the
 * question on success, or can open BestAnswerActivity without a reply ID to close the question. A
 * RESULT_OK from that screen reloads the question, onRestart refreshes the answers, and
 * scrollCompute puts the question title in the bar while the header is collapsed.
 */
package com.dradador.module.askbar.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.askbar.BestAnswerActivity;
import com.dradador.module.askbar.ImgPreviewActivity;
import com.dradador.module.askbar.adapter.DetlAttachAdapter;
import com.dradador.module.askbar.bean.AskDetailBean;
import com.dradador.module.askbar.request.GetQuestionByIdRequest;
import com.dradador.module.askbar.request.SetQuestionSupplyRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 问题详情：上方是问题（可上拉收起），下方是回答列表 AskReplyFragment。
 * 问题ID取自 intent 的 "ID"，AskReplyFragment 也从这里读取。
 * 提问人在问题关闭前可补充问题，或以“无满意答案”关闭问题。
 */
public class AskDetailActivity extends BaseScrollerActivity {

	/**
	 * Stays null until the first detail arrives; the null check in detailHandler keeps the
	 * fragment from being added twice.
	 */
	private AskReplyFragment replyFragment = null;

	private ImageView headimg;
	private TextView tv_username;
	private TextView tv_time;
	private TextView tv_score;
	private TextView tv_title;
	private TextView tv_content;
	private GridView attach_grid;
	/**
	 * Panel shown only to the question's creator while the question is still open.
	 */
	private View owner;
	private DetlAttachAdapter attachAdapter;
	/**
	 * The same list object stays bound to attachAdapter; showDetail clears and refills it in
	 * place.
	 */
	private List<String> attachs = new ArrayList<String>();

	@Override
	public void init() {
		setContentView(R.layout.ask_detail_layout);
		mTitle = "问题详情";
		initActionbar();
		setTitle(mTitle);
		initScrollLayout();

		headimg = (ImageView) findViewById(R.id.ask_detail_headimg);
		tv_username = (TextView) findViewById(R.id.ask_detail_username);
		tv_time = (TextView) findViewById(R.id.ask_detail_time);
		tv_score = (TextView) findViewById(R.id.ask_detail_score);
		tv_title = (TextView) findViewById(R.id.ask_detail_title);
		tv_content = (TextView) findViewById(R.id.ask_detail_content);
		attach_grid = (GridView) findViewById(R.id.ask_detail_attachs);
		owner = findViewById(R.id.ask_detail_owner);
		findViewById(R.id.ask_detail_supply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSupplyDialog();
			}
		});
		// 不带 ReplyID 打开最佳答案页，即以无满意答案关闭问题
		findViewById(R.id.ask_detail_nosatis).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AskDetailActivity.this, BestAnswerActivity.class), 0);
			}
		});

		attachAdapter = new DetlAttachAdapter(this);
		attachAdapter.setList(attachs);
		attach_grid.setAdapter(attachAdapter);
		attach_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AskDetailActivity.this, ImgPreviewActivity.class);
				// A copy is passed, so the preview is not affected when a reload refills attachs.
				intent.putStringArrayListExtra("urls", new ArrayList<String>(attachs));
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});

		loadDetail();
	}

	/**
	 * The result arrives on detailHandler. This runs at start, after a successful supplement, and
	 * after BestAnswerActivity returns RESULT_OK.
	 */
	private void loadDetail() {
		new GetQuestionByIdRequest(getIntent().getStringExtra("ID"), detailHandler).start();
	}

	/**
	 * Text that is empty after trimming only shows a toast and sends nothing. Either way the
	 * dialog closes when a button is pressed.
	 */
	private void showSupplyDialog() {
		final EditText edit = new EditText(this);
		edit.setHint("补充说明");
		new AlertDialog.Builder(this).setTitle("补充问题").setView(edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = edit.getText().toString().trim();
						if (TextUtils.isEmpty(text)) {
							Toast.makeText(App.getContext(), "补充内容不能为空", Toast.LENGTH_SHORT).show();
						} else {
							new SetQuestionSupplyRequest(getIntent().getStringExtra("ID"), text, supplyHandler).start();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 补充问题的结果：成功后重新加载问题，-10 带错误信息，-18 网络错误
	 */
	@SuppressLint("HandlerLeak")
	private Handler supplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SetQuestionSupplyRequest.SETQUESTIONSUPPLY_SUCCESS:
				Toast.makeText(App.getContext(), "补充成功", Toast.LENGTH_SHORT).show();
				loadDetail();
				break;
			case -10:
				String errormsg = (String) msg.obj;
				Toast.makeText(App.getContext(), TextUtils.isEmpty(errormsg) ? "补充失败" : errormsg,
						Toast.LENGTH_SHORT).show();
				break;
			case -18:
				Toast.makeText(App.getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 问题栏收起时在标题栏显示问题标题，展开时恢复
	 */
	@Override
	public void scrollCompute(int visible) {
		// Example: visible 0 with a loaded detail titled "X" puts "X" in the bar. With visible 1,
		// no detail yet, or an empty title, the bar falls back to "问题详情".
		AskDetailBean detail = AskDetailHelper.getHelper().getDetail();
		if (visible == 0 && detail != null && !TextUtils.isEmpty(detail.Title)) {
			setTitle(detail.Title);
		} else {
			setTitle(mTitle);
		}
	}

	/**
	 * 从带图回答页、最佳答案页等返回时重新加载回答
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// The list is refreshed only once the fragment exists and has a view to fill.
		if (replyFragment != null && replyFragment.getView() != null) {
			replyFragment.refreashList();
		}
	}

	/**
	 * 最佳答案页（请求码0）采纳或关闭成功后问题状态改变，重新加载问题
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// BestAnswerActivity sets RESULT_OK only after a successful accept or close, and the
		// question's status has then changed.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			loadDetail();
		}
	}

	private void showDetail(AskDetailBean detail) {
		tv_username.setText(detail.CreateUserName);
		String timeStr = "未知";
		if (!TextUtils.isEmpty(detail.CreateDateCn)) {
			// CreateDateCn is parsed with Date(String) into milliseconds, then formatted by
			// TimeUtils as a news-feed style time.
			timeStr = TimeUtils.getTimeForNewsFeed(new Date(detail.CreateDateCn).getTime());
		}
		tv_time.setText(timeStr);
		// Example: Status "NoSatisfiedAnswer" gives closed true and the label "无满意答案". "Resolved"
		// gives "已解决", and any other value, null included, gives "待解决" with the question still
		// open.
		boolean closed = "Resolved".equals(detail.Status) || "NoSatisfiedAnswer".equals(detail.Status);
		String state = "Resolved".equals(detail.Status) ? "已解决" : closed ? "无满意答案" : "待解决";
		// The owner panel needs an open question and a CreateUserID equal to the signed-in user's
		// ID; a null CreateUserID hides it.
		owner.setVisibility(!closed && detail.CreateUserID != null
				&& detail.CreateUserID.equals(App.getAccountModule().getUserID()) ? View.VISIBLE : View.GONE);
		tv_score.setText("悬赏" + detail.Score + "积分 · " + state);
		tv_title.setText(detail.Title);
		// The body is hidden when empty or identical to the title, so the same text is not shown
		// twice.
		if (TextUtils.isEmpty(detail.QuestionContents)
				|| detail.QuestionContents.equals(detail.Title)) {
			tv_content.setVisibility(View.GONE);
		} else {
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(detail.QuestionContents);
		}
		attachs.clear();
		if (detail.AttachmentsView != null) {
			attachs.addAll(detail.AttachmentsView);
		}
		attachAdapter.notifyDataSetChanged();
		// The attachment grid takes space only when there is at least one image.
		attach_grid.setVisibility(attachs.isEmpty() ? View.GONE : View.VISIBLE);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(com.dradador.R.drawable.ic_head_default)
				.showImageOnFail(com.dradador.R.drawable.ic_head_default).build();
		ImageLoader.getInstance().displayImage(detail.AskUserPhotourl, headimg, options);
	}

	/**
	 * 问题详情：10 时 obj 为 AskDetailBean；首次取得后才加入回答列表，
	 * 因回答列表的采纳按钮要用到问题的提问人和状态
	 */
	@SuppressLint("HandlerLeak")
	private Handler detailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				AskDetailBean detail = (AskDetailBean) msg.obj;
				if (detail == null) {
					Toast.makeText(App.getContext(), "获取问题详情失败", Toast.LENGTH_SHORT).show();
					break;
				}
				// The detail is stored in the helper before the fragment is created, because the
				// reply list and BestAnswerActivity read the question from there.
				AskDetailHelper.getHelper().setDetail(detail);
				showDetail(detail);
				if (replyFragment == null) {
					replyFragment = new AskReplyFragment();
					mBaseTabFragment = replyFragment;
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.ask_reply_content, replyFragment).commitAllowingStateLoss();
					getSupportFragmentManager().executePendingTransactions();
				}
				// Later loads reuse the existing fragment and only refresh it.
				replyFragment.refresh();
				break;
			case -10:
				String errormsg = (String) msg.obj;
				Toast.makeText(App.getContext(),
						TextUtils.isEmpty(errormsg) ? "获取问题详情失败" : errormsg,
						Toast.LENGTH_SHORT).show();
				break;
			case -18:
				Toast.makeText(App.getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(App.getContext(), R.string.net_type_mobile, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
