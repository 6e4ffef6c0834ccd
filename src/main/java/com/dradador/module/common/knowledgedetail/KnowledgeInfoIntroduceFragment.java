/*
 * Introduction page that draws the shared detail held by KnowledgeInfoProvider: counts, file type
 * name, size, rating, author, date, summary and cover image, plus a play button. On creation it
 * reads the provider, whose detail may still be null, and it redraws whenever
 * getKnowledgeInfoSuccess is called. Each resume registers it again and asks the host activity for
 * a fresh fetch, whose notification brings the redraw. The play button hands the item's fields to
 * PlayController.
 */
package com.dradador.module.common.knowledgedetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.KnowledgeInfoProvider;
import com.dradador.module.common.knowledgedetail.domain.KnowledgeInfo;
import com.dradador.module.main.BaseFragment;
import com.dradador.module.play.PlayController;

import java.util.Date;

public class KnowledgeInfoIntroduceFragment extends BaseFragment implements
		KnowledgeInfoProvider.GetKnowledgeInfoListener {

	/**
	 * Inflated once in findView and returned from onCreateView.
	 */
	private View view;
	private ImageView image;
	private TextView createusername, createdate, summary, tv_play,
			knowledgeType, fileSize, readcount, studycount,
			commentcount;
	private RatingBar lessonscomment;
	private KnowledgeInfo knowledgeInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		KnowledgeInfoProvider.getInstance().AddGetKnowledgeInfoListener(this);// 添加通知数据变化
		initView(inflater, container);
		// Can be null if the activity's request has not answered yet; initData then only disables
		// play.
		knowledgeInfo = KnowledgeInfoProvider.getInstance().getknowledgeInfo();
		initData();
		return view;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		findView(inflater, container);
		tv_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads knowledgeInfo at click time; initData enables the button only when it is
				// non-null.
				PlayController.getPlayManager().play(getActivity(), knowledgeInfo.ID, knowledgeInfo.ID,
						KnowledgeConstants.RECORDTYPE_KNOWLEDGE, knowledgeInfo.KnowledgeType,
						knowledgeInfo.FileType, knowledgeInfo.KnowledgeFileUrl,
						knowledgeInfo.Title, knowledgeInfo.ImageUrl, knowledgeInfo.HttpServerFilePath,
						knowledgeInfo.Title, knowledgeInfo.CreateDate, knowledgeInfo.CreateUserName, 
						knowledgeInfo.viewUrl, knowledgeInfo.sourceType, knowledgeInfo.Content);
			}
		});
	}

	private void findView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.mystudy_course_introduce, container,
				false);
		image = (ImageView) view.findViewById(com.dradador.R.id.image);
		fileSize = (TextView) view.findViewById(R.id.fileSize);
		lessonscomment = (RatingBar) view.findViewById(R.id.lessonscomment);
		createusername = (TextView) view.findViewById(R.id.createusername);
		createdate = (TextView) view.findViewById(R.id.createdate);
		summary = (TextView) view.findViewById(R.id.summary);
		tv_play = (TextView) view.findViewById(R.id.tv_play);
		knowledgeType = (TextView) view.findViewById(R.id.knowledgeType);
		studycount = (TextView) view.findViewById(R.id.studycount);
		readcount = (TextView) view.findViewById(R.id.readcount);
		commentcount = (TextView) view.findViewById(R.id.commentcount);

	}

	/**
	 * Runs again on every notification and overwrites the fields. Author and date keep their
	 * earlier text when the new values are empty, while size and summary are always reset.
	 */
	private void initData() {
		if (knowledgeInfo==null) {
			tv_play.setEnabled(false);
		} else {
			tv_play.setEnabled(true);
			// A count of 12 shows as "12人学习", the number followed by a fixed suffix.
			studycount.setText(knowledgeInfo.StudyPersonCount + "人学习");
			readcount.setText(knowledgeInfo.ReadCount + "人浏览");
			commentcount.setText(knowledgeInfo.CommentCount + "人评论");
			knowledgeType
					.setText(KnowledgeConstants.getFileTypeName(knowledgeInfo.FileType));
			if (!TextUtils.isEmpty(knowledgeInfo.PageSize)) {
				fileSize.setText(knowledgeInfo.PageSize);	
			}else{
				fileSize.setText("");
				
			}
			lessonscomment.setRating(knowledgeInfo.AverageCommentScore);
			if (!TextUtils.isEmpty(knowledgeInfo.CreateUserName)) {
				createusername.setText(knowledgeInfo.CreateUserName);
			}
			Date d = null;
			if (!TextUtils.isEmpty(knowledgeInfo.CreateDate)) {
				 // The string must be in a form Date.parse accepts, or this constructor throws
				 // IllegalArgumentException.
				 d = new Date(knowledgeInfo.CreateDate);
			}
			if (d != null) {
				// Formatted from epoch milliseconds.
				createdate.setText(TimeUtils.getTimeForNewsFeed(d.getTime()));
			}
			if (!TextUtils.isEmpty(knowledgeInfo.Summary)) {
				summary.setText(knowledgeInfo.Summary);
			} else {
				summary.setText("无介绍信息");
			}
			App.getImageModule().displayImageWithDefault(knowledgeInfo.ImageUrl, image, com.dradador.R.drawable.ic_head_default);
			// Course packages play from the lesson list page instead, so the page-level play
			// button is hidden for them.
			if (knowledgeInfo != null && knowledgeInfo.KnowledgeType==KnowledgeConstants.KnowledgeType.Course && knowledgeInfo.FileType==KnowledgeConstants.FileType.CoursePackage) {
				tv_play.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void getKnowledgeInfoSuccess() {
		knowledgeInfo = KnowledgeInfoProvider.getInstance().getknowledgeInfo();
		initData();
	}

	@Override
	public void onResume() {
		// Every resume asks the activity to reload, which then notifies every listener, including
		// this one, registered again here after onPause removed it.
		KnowledgeInfoProvider.getInstance().AddGetKnowledgeInfoListener(this);
		sendRequest();
		super.onResume();
	}

	@Override
	public void onPause() {
		// A detail screen opened on top notifies only its own pages.
		KnowledgeInfoProvider.getInstance().RemoveGetKnowledgeInfoListener(this);
		super.onPause();
	}

	/**
	 * The cast assumes the host is KnowledgeInfoActivity; any other host throws
	 * ClassCastException.
	 */
	public void sendRequest() {
		KnowledgeInfoActivity activity = (KnowledgeInfoActivity) getActivity();
		activity.sendRequest();
	}
}
