/*
 * Shows the replies to one question as a paged list and lets the user post a text reply, reading
 * the question id from the hosting activity's intent extra "ID" for both loading and posting.
 * Loading goes through sendRequest to a request whose results come back on replyHandler, which
 * feeds the list view and the reply count label. Posting goes through the submit button to a
 * request answered on handler, which puts the new reply at the top. The count field is shared:
 * replyHandler sets it from the server total and each successful post increments it.
 */
package com.dradador.module.askbar.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.askbar.PublishAnswerWithPicActivity;
import com.dradador.module.askbar.adapter.ReplyAdapter;
import com.dradador.module.askbar.bean.AskDetailBean;
import com.dradador.module.askbar.bean.Reply;
import com.dradador.module.askbar.request.GetQuestionByReplyIdRequest;
import com.dradador.module.askbar.request.SetMyAnswerRequest;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.AbsFragment;

import java.util.ArrayList;

public class AskReplyFragment extends AbsFragment<Reply> {

	@InjectView(R.id.edit_reply)
	EditText edit_reply;
	@InjectView(R.id.btn_submit)
	TextView btn_submit;
	@InjectView(R.id.reply_layout)
	LinearLayout reply_layout;
	@InjectView(R.id.edit_reply_count)
	TextView tv_replyCount;
	@InjectView(R.id.img_pic)
	ImageView img_pic;

	private InputMethodManager imm = null;
	/**
	 * Number of replies shown in the count label; reset from each loaded page's total and
	 * incremented once per successful post.
	 */
	private int count;

	private View view;

	public AskReplyFragment() {
		layout = R.layout.askreplylistlayout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The listeners below use the injected views, so they are set up only after the base call
		// returns the inflated view.
		view = super.onCreateView(inflater, container, savedInstanceState);

		AskDetailHelper.getHelper().setReplys(this.list);
		// 提交按钮
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				// Empty content only shows a toast; otherwise the request starts with an empty
				// image list and the button stays disabled until handler receives a result, so a
				// second tap cannot start another post meanwhile.
				String id = getActivity().getIntent().getStringExtra("ID");
				String content = edit_reply.getText().toString();				
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(getActivity(), "回复内容不能为空！",
							Toast.LENGTH_SHORT).show();
				} else {
					// 发送回复请求
					SetMyAnswerRequest request = new SetMyAnswerRequest(id,
							content, handler, new ArrayList<>());
					request.start();
					btn_submit.setEnabled(false);
					// imm is assigned at the end of onCreateView, before any click can arrive; the
					// toggle closes the soft keyboard while it is up after typing.
					if (imm.isActive()) {
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}

		});
		edit_reply.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The count label shows only while the input is empty; clearing the input after a
				// post brings it back.
				if (s.length() > 0) {
					tv_replyCount.setVisibility(View.GONE);
				} else {
					tv_replyCount.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		listView.getEmptyView().setText("暂无回复");
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		return view;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Every message, including codes not listed, falls through to re-enabling the submit
		// button.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:				
				Toast.makeText(getActivity(), "回复成功！", Toast.LENGTH_SHORT).show();
				edit_reply.setText("");
				
				// The posted reply is inserted at position 0 so it shows first without a reload,
				// and a missing avatar URL is filled with the current account's photo. With count
				// 5, the label becomes 已有6人回复.
				Reply reply = (Reply) msg.obj;
				if (TextUtils.isEmpty(reply.HeadPictureUrl))
					reply.HeadPictureUrl = App.getAccountModule().getPhotoUrl();
				
				tv_replyCount.setText(String.format("已有%d人回复", ++count));
				
				list.add(0, reply);
				adapter.notifyDataSetChanged();
				break;
			case -10:
				Toast.makeText(getActivity(), "回复失败！", Toast.LENGTH_SHORT).show();
				break;
			}
			btn_submit.setEnabled(true);
		};
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void sendRequest(int startIndex) {
		// startIndex is passed through unchanged with the intent's question id; results arrive on
		// replyHandler.
		String id = getActivity().getIntent().getStringExtra("ID");		
		GetQuestionByReplyIdRequest request = new GetQuestionByReplyIdRequest(
				startIndex, id, replyHandler);
		request.start();
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public AbsAdapter<Reply> getAdapter() {
		return new ReplyAdapter(getActivity());
	}

	/**
	 * Hides the reply row when the status is NoSatisfiedAnswer or Resolved; an empty or other
	 * status leaves the row as it is, and nothing here shows it again.
	 */
	public void refresh() {
		AskDetailBean detail = AskDetailHelper.getHelper().getDetail();
		// 若为被采纳，则无法回复
		if (!TextUtils.isEmpty(detail.Status)
				&&
				(detail.Status.equals("NoSatisfiedAnswer") || detail.Status
						.equals("Resolved"))) {
			reply_layout.setVisibility(View.GONE);
		}

	}

	@SuppressLint("HandlerLeak")
	protected Handler replyHandler = new Handler() {

		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case 10:
				// The server total in arg1 becomes both the list total and the reply count, so a
				// later post increments from the loaded total.
				loadingcompleted = true;

				@SuppressWarnings("unchecked")
				ArrayList<Reply> datalist = (ArrayList<Reply>) msg.obj;
				total = msg.arg1;
				count = total;
				tv_replyCount.setText(String.format("已有%d人回复", count));
				listView.onDataChanged(datalist, total);
				break;
			case -10:
				// Failures report an empty page with total 0 to the list view; an error text
				// containing 暂无数据 gets no toast because the empty view already reads 暂无回复.
				listView.onDataChanged(new ArrayList<Reply>(), 0);
				String errormsg = (String) msg.obj;				
				if(!TextUtils.isEmpty(errormsg) && !errormsg.contains("暂无数据"))
					Toast.makeText(App.getContext(), errormsg,
							Toast.LENGTH_SHORT).show();
				break;
			case -18:
				listView.onDataChanged(new ArrayList<Reply>(), 0);
				Toast.makeText(App.getContext(), R.string.error_network,
						Toast.LENGTH_SHORT).show();
				break;
			// Code 2 only shows a toast and leaves the list untouched.
			case 2:
				Toast.makeText(App.getContext(), R.string.net_type_mobile,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 重新加载列表
	 */
	public void refreashList() {
		// Clears the entries, resets paging to page 1 and requests startIndex pageIndex * pageSize
		// taken before the increment; with pageSize 10 that is 10, and pageIndex is 2 afterwards.
		list.clear();
		pageIndex = 1;
		listView.showLoading();
		sendRequest(pageIndex++ * pageSize);
	}
	
	@OnClick(R.id.img_pic)
	public void selectPic(ImageView img) {
		// Passes the typed text and the question id to the picture-answer screen so the draft
		// carries over.
		Intent intent = new Intent(getActivity(), PublishAnswerWithPicActivity.class);
		intent.putExtra("content", edit_reply.getText().toString());
		String id = getActivity().getIntent().getStringExtra("ID");
		intent.putExtra("ID", id);
		getActivity().startActivity(intent);
	}
}
