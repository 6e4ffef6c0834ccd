/*
 * Collects a new question and submits it. Pickers for the category and for invitees are shown over
 * this fragment with it as their target, and their results arrive in onActivityResult. Images go
 * through AttachUploadThread into attachList. Available points are fetched once into enablePoints
 * and cap the reward. submit validates the fields, joins the invitees, and sends
 * SubQuestionRequest with a fixed formId. Each request reports back on its own Handler, and a
 * successful submit clears invitePeople and closes the host activity.
 */
package com.dradador.module.askbar.doask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.askbar.AskCatologFragment;
import com.dradador.module.askbar.AttachUploadThread;
import com.dradador.module.askbar.adapter.InviatePeopleAdapter;
import com.dradador.module.askbar.adapter.InviateViewAdapter;
import com.dradador.module.askbar.adapter.QuestionAtttachsAdapter;
import com.dradador.module.askbar.bean.PersionBean;
import com.dradador.module.askbar.bean.QuestionAttachBean;
import com.dradador.module.askbar.request.GetEnablePoints;
import com.dradador.module.askbar.request.SubQuestionRequest;
import com.dradador.module.common.URLUtil;
import com.dradador.module.main.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 提问：填写问题、悬赏积分（不超过可用积分），选择分类，邀请人员回答，添加最多3张图片后提交。
 */
public class AskQuestionFragment extends BaseFragment implements
		QuestionAtttachsAdapter.ItemDeltListener {

	/**
	 * 已邀请的人员，按人员ID索引；邀请列表的删除按钮也从这里移除
	 */
	public static HashMap<String, PersionBean> invitePeople = new HashMap<String, PersionBean>();

	/** 提交类型：新提问 */
	private static final String TYPE_NEW = "0";
	/**
	 * Fields below outlive the fragment's view, so a rebuilt view shows the chosen category, the
	 * known points and the attachment bar again.
	 */
	private static final int MAX_ATTACHS = 3;
	private static final int REQUEST_CATALOG = 1;
	private static final int REQUEST_INVITE = 2;
	private static final int REQUEST_PIC = 3;

	/** 新问题的表单ID，同一次提问重复提交时不变 */
	private final String formId = UUID.randomUUID().toString();
	/**
	 * Set only from the category picker; submit refuses to send while it is empty.
	 */
	private String catalogId = null;
	private String catalogName = null;
	/** 可用积分，-1 表示尚未取得 */
	private int enablePoints = -1;

	/**
	 * Backs the invite grid; every entry is also present in invitePeople under its ID.
	 */
	private List<PersionBean> inviteList = new ArrayList<PersionBean>();
	private List<QuestionAttachBean> attachList = new ArrayList<QuestionAttachBean>();

	private EditText edit_title;
	private EditText edit_score;
	private TextView tv_points;
	private TextView tv_catalog;
	private GridView attach_grid;
	private Button btn_submit;
	private InviateViewAdapter inviteAdapter;
	private QuestionAtttachsAdapter attachAdapter;
	private ProgressDialog dialogLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static map survives across fragment instances, so each new form starts with no
		// invitees.
		invitePeople.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ask_question_layout, container, false);
		edit_title = (EditText) view.findViewById(R.id.ask_title);
		edit_score = (EditText) view.findViewById(R.id.ask_score);
		tv_points = (TextView) view.findViewById(R.id.ask_enable_points);
		tv_catalog = (TextView) view.findViewById(R.id.ask_catalog);
		attach_grid = (GridView) view.findViewById(R.id.attach_grid);
		btn_submit = (Button) view.findViewById(R.id.ask_submit);
		GridView invite_grid = (GridView) view.findViewById(R.id.ask_invite_grid);

		inviteAdapter = new InviateViewAdapter(inviteList, getActivity());
		invite_grid.setAdapter(inviteAdapter);
		attachAdapter = new QuestionAtttachsAdapter(attachList, getActivity(), this);
		attach_grid.setAdapter(attachAdapter);
		attach_grid.setVisibility(attachList.isEmpty() ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(catalogName)) {
			tv_catalog.setText(catalogName);
		}
		if (enablePoints >= 0) {
			tv_points.setText("可用积分：" + enablePoints);
		}

		tv_catalog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicker(new AskCatologFragment(), REQUEST_CATALOG);
			}
		});
		view.findViewById(R.id.ask_invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicker(new InvitePeopleFragment(), REQUEST_INVITE);
			}
		});
		view.findViewById(R.id.add_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (attachList.size() >= MAX_ATTACHS) {
					Toast.makeText(getActivity(), "最多添加" + MAX_ATTACHS + "张图片",
							Toast.LENGTH_SHORT).show();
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
				submit();
			}
		});

		dialogLoading = new ProgressDialog(getActivity(), 0);
		dialogLoading.setIndeterminate(true);
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setMessage("请稍后...");
		dialogLoading.setCanceledOnTouchOutside(false);

		// Points are requested only while still unknown, so rebuilding the view does not ask again
		// once a value arrived.
		if (enablePoints < 0) {
			new GetEnablePoints(URLUtil.SERVER_IP + "GetEnablePoints", pointsHandler).start();
		}
		return view;
	}

	/**
	 * 把选择页叠在提问页上，选择结果经 onActivityResult 回到这里
	 */
	private void showPicker(BaseFragment picker, int requestCode) {
		picker.setTargetFragment(this, requestCode);
		// The picker goes into the same container that holds this fragment's view. Hiding this
		// fragment and adding to the back stack lets the back key pop the picker and show the form
		// again unchanged.
		int containerId = ((View) getView().getParent()).getId();
		getFragmentManager().beginTransaction().hide(this)
				.add(containerId, picker).addToBackStack(null).commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers change nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CATALOG:
			catalogId = data.getStringExtra("CatalogID");
			catalogName = data.getStringExtra("CatalogName");
			tv_catalog.setText(catalogName);
			break;
		case REQUEST_INVITE:
			// 邀请页勾选的人员（ID→姓名）加入邀请列表，已邀请的不重复加入
			for (Map.Entry<String, String> entry : InviatePeopleAdapter.selectedPeople.entrySet()) {
				if (!invitePeople.containsKey(entry.getKey())) {
					PersionBean persion = new PersionBean();
					persion.ID = entry.getKey();
					persion.CnName = entry.getValue();
					invitePeople.put(persion.ID, persion);
					inviteList.add(persion);
				}
			}
			inviteAdapter.notifyDataSetChanged();
			break;
		case REQUEST_PIC:
			// A result without a Uri is ignored; otherwise one upload starts, and the dialog stays
			// up until uploadHandler answers.
			if (data != null && data.getData() != null) {
				new AttachUploadThread(getActivity(), data.getData(), uploadHandler).start();
				dialogLoading.show();
			}
			break;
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

	private void submit() {
		String title = edit_title.getText().toString().trim();
		// Checks run in order (title, category, reward format, reward cap), and the first failure
		// shows a toast and stops.
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(getActivity(), "问题内容不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(catalogId)) {
			Toast.makeText(getActivity(), "请选择问题分类", Toast.LENGTH_SHORT).show();
			return;
		}
		// An empty reward field means a reward of 0 points.
		int score = 0;
		String scoreText = edit_score.getText().toString().trim();
		if (!TextUtils.isEmpty(scoreText)) {
			try {
				score = Integer.parseInt(scoreText);
			} catch (NumberFormatException e) {
				Toast.makeText(getActivity(), "悬赏积分须为整数", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Example: with 50 points available, a reward of 60 is refused and 50 is accepted; the cap
		// is applied only once the points are known.
		if (enablePoints >= 0 && score > enablePoints) {
			Toast.makeText(getActivity(), "悬赏积分不能超过可用积分" + enablePoints,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 被邀请人的ID、姓名各以“;”分隔
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (PersionBean persion : inviteList) {
			// Example: invitees with IDs a and b give "a;b", and no invitees give empty strings
			// for both keys.
			if (ids.length() > 0) {
				ids.append(";");
				names.append(";");
			}
			ids.append(persion.ID);
			names.append(persion.CnName);
		}

		Map<String, String> param = new HashMap<String, String>();
		param.put("type", TYPE_NEW);
		// The same formId is sent on every retry from this fragment instance.
		param.put("formId", formId);
		param.put("txtQuestionTitle", title);
		param.put("txtScore", String.valueOf(score));
		param.put("CatalogID", catalogId);
		param.put("CatalogName", catalogName);
		param.put("InvitedUserIDs", ids.toString());
		param.put("InvitedUserNames", names.toString());

		new SubQuestionRequest(URLUtil.SERVER_IP + "SubQuestion", submitHandler, param,
				attachList).start();
		// The button stays disabled while the request runs, so the question is not sent twice.
		btn_submit.setEnabled(false);
		dialogLoading.show();
	}

	/**
	 * 可用积分：10 时 obj 为积分（解析失败时为 -1）
	 */
	@SuppressLint("HandlerLeak")
	private Handler pointsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				// A value of -1 from a failed parse leaves the label unchanged.
				enablePoints = (Integer) msg.obj;
				if (enablePoints >= 0 && tv_points != null) {
					tv_points.setText("可用积分：" + enablePoints);
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialogLoading.isShowing()) {
				dialogLoading.dismiss();
			}
			switch (msg.what) {
			case AttachUploadThread.UPLOAD_SUCCESS:
				// Images uploaded here get their delete button shown, and the grid becomes
				// visible.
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
	 * 提交结果：10 成功后关闭提问页，-10 带错误信息，-18 网络错误
	 */
	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialogLoading.isShowing()) {
				dialogLoading.dismiss();
			}
			switch (msg.what) {
			case 10:
				Toast.makeText(App.getContext(), "提问成功！", Toast.LENGTH_SHORT).show();
				// Clearing the static map keeps these invitees out of the next question.
				invitePeople.clear();
				getActivity().finish();
				return;
			case -10:
				String errormsg = (String) msg.obj;
				Toast.makeText(App.getContext(),
						TextUtils.isEmpty(errormsg) ? "提问失败！" : errormsg,
						Toast.LENGTH_SHORT).show();
				break;
			case -18:
				Toast.makeText(App.getContext(), R.string.error_network,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(App.getContext(), R.string.net_type_mobile,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// After -10, -18 or an unknown code, the button is enabled again for a retry.
			btn_submit.setEnabled(true);
		}
	};
}
