/*
 * Lets a user answer question "ID" with text and up to three uploaded images. The image button
 * opens the system picker, and each chosen Uri goes to AttachUploadThread. uploadHandler then
 * appends the returned address to attachList, the same list the grid shows and deletes from.
 * Submit sends SetMyAnswerRequest with the text and that list; answerHandler closes the screen on
 * success or re-enables the button on failure. One progress dialog covers both the uploads and the
 * submit.
 */
package com.dradador.module.askbar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.askbar.adapter.QuestionAtttachsAdapter;
import com.dradador.module.askbar.bean.QuestionAttachBean;
import com.dradador.module.askbar.request.SetMyAnswerRequest;
import com.dradador.module.base.AbsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 带图片回答问题 "ID"：接着回答列表中已输入的 "content" 编辑，最多添加3张图片后提交。
 */
public class PublishAnswerWithPicActivity extends AbsActivity implements
		QuestionAtttachsAdapter.ItemDeltListener {

	private static final int MAX_ATTACHS = 3;
	private static final int REQUEST_PIC = 1;

	/**
	 * Shared by reference with QuestionAtttachsAdapter and passed to SetMyAnswerRequest, so
	 * deletions made in the grid are reflected in what gets submitted.
	 */
	private List<QuestionAttachBean> attachList = new ArrayList<QuestionAttachBean>();
	private QuestionAtttachsAdapter attachAdapter;
	private EditText edit_content;
	private GridView attach_grid;
	private Button btn_submit;
	private ProgressDialog dialogLoading;

	@Override
	public void init() {
		setContentView(R.layout.ask_publish_answer_layout);
		mTitle = "回答问题";
		initActionbar();
		setTitle(mTitle);

		edit_content = (EditText) findViewById(R.id.answer_content);
		attach_grid = (GridView) findViewById(R.id.attach_grid);
		btn_submit = (Button) findViewById(R.id.answer_submit);

		// Text already typed in the answer list is carried over, with the cursor placed at its
		// end.
		String content = getIntent().getStringExtra("content");
		if (!TextUtils.isEmpty(content)) {
			edit_content.setText(content);
			edit_content.setSelection(content.length());
		}

		attachAdapter = new QuestionAtttachsAdapter(attachList, this, this);
		attach_grid.setAdapter(attachAdapter);
		// Stays hidden until the first upload succeeds.
		attach_grid.setVisibility(View.GONE);

		dialogLoading = new ProgressDialog(this, 0);
		dialogLoading.setIndeterminate(true);
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setMessage("请稍后...");
		dialogLoading.setCanceledOnTouchOutside(false);

		findViewById(R.id.add_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With three images already in attachList, the picker is not opened and a toast
				// states the limit.
				if (attachList.size() >= MAX_ATTACHS) {
					Toast.makeText(PublishAnswerWithPicActivity.this,
							"最多添加" + MAX_ATTACHS + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_PIC);
				}
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String answer = edit_content.getText().toString();
				if (TextUtils.isEmpty(answer)) {
					Toast.makeText(PublishAnswerWithPicActivity.this, "回复内容不能为空！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The question ID is read from the launching intent at the moment of submit.
				new SetMyAnswerRequest(getIntent().getStringExtra("ID"), answer,
						answerHandler, attachList).start();
				btn_submit.setEnabled(false);
				dialogLoading.show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without a Uri are ignored. A valid Uri starts one upload,
		// and the progress dialog stays up until uploadHandler receives the result.
		if (requestCode == REQUEST_PIC && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			new AttachUploadThread(this, data.getData(), uploadHandler).start();
			dialogLoading.show();
		}
	}

	/**
	 * 最后一张图片被删除后隐藏图片栏
	 */
	@Override
	public void isLastItem(boolean is) {
		if (is) {
			attach_grid.setVisibility(View.GONE);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialogLoading.isShowing()) {
				dialogLoading.dismiss();
			}
			switch (msg.what) {
			case AttachUploadThread.UPLOAD_SUCCESS:
				// Images uploaded here get their delete button shown (isShow true), and the grid
				// is made visible.
				attachList.add(new QuestionAttachBean((String) msg.obj, true));
				attachAdapter.notifyDataSetChanged();
				attach_grid.setVisibility(View.VISIBLE);
				break;
			case AttachUploadThread.UPLOAD_FAILED:
				Toast.makeText(App.getContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 回答结果：10 成功后关闭本页（回答列表返回时重新加载），-10 失败，-18 网络错误
	 */
	@SuppressLint("HandlerLeak")
	private Handler answerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialogLoading.isShowing()) {
				dialogLoading.dismiss();
			}
			switch (msg.what) {
			case 10:
				Toast.makeText(App.getContext(), "回复成功！", Toast.LENGTH_SHORT).show();
				finish();
				return;
			case -10:
				Toast.makeText(App.getContext(), "回复失败！", Toast.LENGTH_SHORT).show();
				break;
			case -18:
				Toast.makeText(App.getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(App.getContext(), R.string.net_type_mobile, Toast.LENGTH_SHORT).show();
				return;
			}
			// After -10, -18 or an unknown code, the button is enabled again for a retry.
			btn_submit.setEnabled(true);
		}
	};
}
