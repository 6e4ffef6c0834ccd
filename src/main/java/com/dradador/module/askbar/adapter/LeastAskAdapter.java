/*
 * Binds each recent question to a feed row: the asker's name and photo, a relative post time, the
 * title, an optional summary, two counters and up to three attachment thumbnails. The list,
 * inflater, image loader and display options come from the base adapter. All three thumbnails get
 * click listeners built from the same list of their view IDs and the question's attachment URLs.
 * Every bind sets each field again, so recycled views carry no earlier item's state.
 */
package com.dradador.module.askbar.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradador.common.util.StringUtils;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.askbar.bean.LeastAsk;
import com.dradador.module.base.AbsAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LeastAskAdapter extends AbsAdapter<LeastAsk> {

	public LeastAskAdapter(Context context, Handler mHandler) {
		super(context, mHandler);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final LeastAsk ask = mList.get(position);

		if (convertView == null)
			convertView = mInflater.inflate(R.layout.least_ask_item, null);

		ImageView userIcon = (ImageView) convertView
				.findViewById(R.id.least_ask_usericon);
		ImageView contentImg01 = (ImageView) convertView
				.findViewById(R.id.least_ask_commentimg01);
		ImageView contentImg02 = (ImageView) convertView
				.findViewById(R.id.least_ask_commentimg02);
		ImageView contentImg03 = (ImageView) convertView
				.findViewById(R.id.least_ask_commentimg03);
		TextView userName = (TextView) convertView
				.findViewById(R.id.least_ask_username);
		TextView subTime = (TextView) convertView
				.findViewById(R.id.least_ask_subtime);
		TextView praiseNum = (TextView) convertView
				.findViewById(R.id.least_ask_praisenum);
		TextView commentNum = (TextView) convertView
				.findViewById(R.id.least_ask_commentnum);
		TextView title = (TextView) convertView
				.findViewById(R.id.least_ask_commenttitle);
		TextView survey = (TextView) convertView
				.findViewById(R.id.least_ask_commentsurvey);

		// === imgview click ====
		List<Integer> resId = new ArrayList<Integer>();
		// The IDs are added in the same order as the contentImgs array below, so index i in both
		// refers to the same thumbnail.
		resId.add(R.id.least_ask_commentimg01);
		resId.add(R.id.least_ask_commentimg02);
		resId.add(R.id.least_ask_commentimg03);

		contentImg01.setOnClickListener(new ImgOnClickListener(resId,
				ask.getAttachmentsView()));
		contentImg02.setOnClickListener(new ImgOnClickListener(resId,
				ask.getAttachmentsView()));
		contentImg03.setOnClickListener(new ImgOnClickListener(resId,
				ask.getAttachmentsView()));

		ImageView[] contentImgs = { contentImg01, contentImg02, contentImg03 };

		// === resource match ===
		userName.setText(ask.getCreateUserName());
		String timeStr = "未知";
		// The date goes through the Date(String) constructor, which throws
		// IllegalArgumentException for text it cannot parse. A null or empty date keeps the fixed
		// placeholder text.
		if (!TextUtils.isEmpty(ask.getCreateDate())) {
			timeStr = TimeUtils.getTimeForNewsFeed(new Date(ask.getCreateDate()).getTime());

		}
		subTime.setText(timeStr);
		title.setText(ask.getTitle());
		// The summary is hidden when empty and set back to VISIBLE otherwise, for a recycled row
		// that once hid it.
		if (StringUtils.isEmpty(ask.getQuestionContents())) {
			survey.setVisibility(View.GONE);
		} else {
			survey.setVisibility(View.VISIBLE);
			survey.setText(ask.getQuestionContents());
		}
		praiseNum.setText(ask.getReadCount());
		commentNum.setText(ask.getReplyCount());

		mLoader.displayImage(ask.getAskUserPhotourl(), userIcon, mOptions);

		// ====== set invisible =======
		contentImg01.setVisibility(View.GONE);
		// All three thumbnails are hidden first, so a recycled row whose new item has fewer
		// attachments doesn't keep old thumbnails visible.
		contentImg02.setVisibility(View.GONE);
		contentImg03.setVisibility(View.GONE);

		if (ask.getAttachmentsView() != null
				&& ask.getAttachmentsView().size() > 0) {
			for (int i = 0; i < ask.getAttachmentsView().size(); i++) {
				// Only the first three attachments get a view. For example, five URLs show indices
				// 0 to 2 and skip the last two, while a single URL leaves the second and third
				// thumbnails hidden.
				if (i < contentImgs.length) {
					contentImgs[i].setVisibility(View.VISIBLE);
					mLoader.displayImage(ask.getAttachmentsView().get(i),
							contentImgs[i], mOptions);
				}
			}
		}

		return convertView;
	}

}
