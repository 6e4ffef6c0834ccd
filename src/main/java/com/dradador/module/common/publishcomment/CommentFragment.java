/*
 * Lets the user rate and comment on a knowledge item. On creation it reads SourceType, viewUrl and
 * id from the activity's intent and starts GetKnowledgeInfoRequest; the loaded KnowledgeInfo
 * supplies most fields of the comment. The submit menu item builds the comment JSON in
 * getCondition and sends it with CommentRequest. One handler receives the replies to both
 * requests, so -10 can mean either a failed load or a rejected comment.
 */
package com.dradador.module.common.publishcomment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dradador.elearning.R;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.knowledgedetail.domain.KnowledgeInfo;
import com.dradador.module.common.knowledgedetail.request.GetKnowledgeInfoRequest;
import com.dradador.module.main.BaseFragment;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论。
 */
public class CommentFragment extends BaseFragment implements RatingBar.OnRatingBarChangeListener
{
	private static final int MenuID_SUBMIT = 0;
	private View mView;
	/**
	 * Each entry is the label for a rounded star count: index 0 is the default text, and indexes 1
	 * to 5 match the stars.
	 */
	private int[] commRating = { R.string.comment_default, R.string.comment_1, R.string.comment_2,
			R.string.comment_3, R.string.comment_4, R.string.comment_5 };
	private RatingBar mCommentRating;
	private EditText mReplyEditText;
	private TextView mCommentText;
	private CommentActivity mActivity;
	private int mSourceType;
	private String viewUrl;

	/**
	 * This holds the rounded score from the last rating change; getCondition rounds the bar's
	 * rating again instead of reading this field.
	 */
	private int ratingScore;
	private String id;
	private KnowledgeInfo knowledgeInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// This is needed for onCreateOptionsMenu to be called, which is where the submit item is
		// added.
		setHasOptionsMenu(true);
		initView(inflater);

		mActivity = (CommentActivity) getActivity();
		getIncomeingDate();
		// The request uses id and viewUrl, so the intent must be read before it starts.
		sendKnowledgeInfoRequest();
		iniProgress();
		return mView;
	}

	private void sendKnowledgeInfoRequest(){
		
		GetKnowledgeInfoRequest request = new GetKnowledgeInfoRequest(id, viewUrl, handler);

		request.start();
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			
			// Only after this message is knowledgeInfo set; until then getCondition refuses to
			// submit.
			case GetKnowledgeInfoRequest.GETKNOWLEDGEINFO_SUCCESS:
				knowledgeInfo = (KnowledgeInfo) msg.obj;
				progress.dismiss();
				break;

			// 评论提交成功
			case 10:
				// This comes from CommentRequest: obj is the server's Msg, and the screen closes
				// after showing it.
				String s = (String) msg.obj;
				Toast.makeText(mActivity, s, Toast.LENGTH_LONG).show();
				mActivity.finish();
				break;

			// CommentRequest sends this with the server's Msg when Result is not "1";
			// GetKnowledgeInfoRequest sends it with no obj when loading fails.
			case -10:
				String ms = (String) msg.obj;
				Toast.makeText(mActivity, ms, Toast.LENGTH_LONG).show();
				progress.dismiss();
				break;
			// 网络错误
			case -18:
				Toast.makeText(mActivity, R.string.error_network, Toast.LENGTH_SHORT).show();
				progress.dismiss();

				break;
			}
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.add(0, MenuID_SUBMIT, 0, "提交").setIcon(R.drawable.title_yes_w)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == MenuID_SUBMIT)
		{
			
				// This checks only for an empty box; text made only of spaces gets past it and is
				// turned away by the trim check in getCondition.
				if (!TextUtils.isEmpty(mReplyEditText.getText().toString()))
				{
					sendDeliverCommentRequest();
				}
				else
				{
					Toast.makeText(getActivity(), "请设置评论内容！", Toast.LENGTH_SHORT).show();
				}
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * 初始化view
	 */
	private void initView(LayoutInflater inflater)
	{
		mView = inflater.inflate(R.layout.comment_class_sub_layout, null);
		// 评论星级
		mCommentRating = (RatingBar) mView.findViewById(R.id.comment_class_ratingBar);
		// 回复内容
		mReplyEditText = (EditText) mView.findViewById(R.id.comment_class_reply_content);
		// 评论文字
		mCommentText = (TextView) mView.findViewById(R.id.comment_class_tv);
		mCommentText.setText(getResources().getString(R.string.comment_default));
		mCommentRating.setOnRatingBarChangeListener(this);

	}

	/**
	 * 从上个界面传过来的请求要用的数据
	 */
	private void getIncomeingDate()
	{
		CommentActivity activity = (CommentActivity) getActivity();
		// The value -1 marks a missing extra, and getCondition then leaves SourceType out of the
		// comment.
		mSourceType = activity.getIntent().getIntExtra("SourceType", -1);
		viewUrl = activity.getIntent().getStringExtra("viewUrl");
		id = activity.getIntent().getStringExtra("id");

	}

	public String getCondition()
	{
		JSONObject jObject = new JSONObject();

		String content = mReplyEditText.getText().toString();
		if (content == null || content.trim().equals(""))
		{
			Toast.makeText(mActivity, "请设置评论内容！", Toast.LENGTH_LONG).show();
			return null;
		}
		// The knowledge info request has not answered yet or has failed.
		if (knowledgeInfo == null)
		{
			Toast.makeText(mActivity, "未取得知识信息，无法评论", Toast.LENGTH_LONG).show();
			return null;
		}
		try
		{
			jObject.put("MasterID", knowledgeInfo.ID);
			jObject.put("MasterName", knowledgeInfo.Title);
			jObject.put("MasterUrl", viewUrl);
			jObject.put("MasterType", knowledgeInfo.KnowledgeType);
			jObject.put("CommentedUserID", knowledgeInfo.CreateUserID);
			jObject.put("CommentedCName", knowledgeInfo.CreateUserName);
			jObject.put("SourceID", knowledgeInfo.SourceID);
			if (mSourceType != -1)
			{
				jObject.put("SourceType", mSourceType);
			}
			// PackageID is added only for a course whose file type is a course package, and it
			// takes the same value as SourceID.
			if (knowledgeInfo.KnowledgeType == KnowledgeConstants.KnowledgeType.Course && knowledgeInfo.FileType == KnowledgeConstants.FileType.CoursePackage)
			{
				jObject.put("PackageID", knowledgeInfo.SourceID);
			}
			// The star rating is rounded half up to a whole number; for example, 3.5 gives 4 and
			// 2.4 gives 2.
			jObject.put("CommentScore", new BigDecimal(mCommentRating.getRating()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
			jObject.put("CommentContent", mReplyEditText.getText().toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// If a put fails, the fields added before it are still returned.
		return jObject.toString();
	}

	private void sendDeliverCommentRequest()
	{

		String condition = getCondition();
		// A null condition means getCondition has already shown the reason, so nothing is sent.
		if (condition != null)
		{
			CommentRequest request = new CommentRequest(handler, condition);
			request.start();
		}

	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
	{
		// This uses the same half-up rounding as the submitted score: 0.5 gives 1, while 0, or any
		// result outside 1 to 5, shows the default label.
		BigDecimal decimal = new BigDecimal(rating).setScale(0, BigDecimal.ROUND_HALF_UP);
		ratingScore = decimal.intValue();
		switch (ratingScore)
		{
		case 1:
			mCommentText.setText(getResources().getString(commRating[1]));
			break;
		case 2:
			mCommentText.setText(getResources().getString(commRating[2]));
			break;
		case 3:
			mCommentText.setText(getResources().getString(commRating[3]));
			break;
		case 4:
			mCommentText.setText(getResources().getString(commRating[4]));
			break;
		case 5:
			mCommentText.setText(getResources().getString(commRating[5]));
			break;
		default:
			mCommentText.setText(getResources().getString(commRating[0]));
			break;

		}
	}

}
