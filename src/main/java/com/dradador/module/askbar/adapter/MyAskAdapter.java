/*
 * Binds each of the user's own questions to a row: publisher name, round photo, relative publish
 * time, title, optional summary, read and reply counts, and up to three attachment thumbnails.
 * Views are looked up through ViewHolder. The list, inflater, loader and options come from the
 * base adapter. The thumbnail click listeners receive the view IDs, in the same order as the image
 * array, together with the question's attachment URLs.
 */
package com.dradador.module.askbar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradador.android.widget.CircleImageView;
import com.dradador.common.util.StringUtils;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.askbar.bean.MyAskBean;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyAskAdapter extends AbsAdapter<MyAskBean> {

	public MyAskAdapter(Context context) {
		super(context, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MyAskBean item = mList.get(position);

		if (convertView == null)
			convertView = mInflater.inflate(R.layout.myask_item_layout, parent,
					false);

		CircleImageView headimg = ViewHolder.get(convertView, R.id.headimg);
		TextView pulisher = ViewHolder.get(convertView, R.id.pulisher);
		TextView publishtime = ViewHolder.get(convertView, R.id.publishtime);
		TextView content = ViewHolder.get(convertView, R.id.content);
		TextView tv_readcount = ViewHolder.get(convertView, R.id.tv_readcount);
		TextView tv_replycount = ViewHolder
				.get(convertView, R.id.tv_replycount);
		TextView tv_survy = ViewHolder.get(convertView, R.id.survey);

		ImageView commentImg01 = ViewHolder.get(convertView, R.id.commentimg01);
		ImageView commentImg02 = ViewHolder.get(convertView, R.id.commentimg02);
		ImageView commentImg03 = ViewHolder.get(convertView, R.id.commentimg03);

		// === imgview click ====
		List<Integer> resId = new ArrayList<Integer>();

		resId.add(R.id.commentimg01);
		resId.add(R.id.commentimg02);
		resId.add(R.id.commentimg03);

		commentImg01.setOnClickListener(new ImgOnClickListener(resId,
				item.AttachmentsView));
		commentImg02.setOnClickListener(new ImgOnClickListener(resId,
				item.AttachmentsView));
		commentImg03.setOnClickListener(new ImgOnClickListener(resId,
				item.AttachmentsView));

		ImageView[] imgViews = { commentImg01, commentImg02, commentImg03 };

		// Hiding all three before the loop clears thumbnails left by the previous item in a
		// recycled row. The loop then shows one per URL, up to three, so two URLs leave the third
		// hidden.
		commentImg01.setVisibility(View.GONE);
		commentImg02.setVisibility(View.GONE);
		commentImg03.setVisibility(View.GONE);

		if (item.AttachmentsView != null && item.AttachmentsView.size() > 0) {
			for (int i = 0; i < item.AttachmentsView.size(); i++) {
				if (i < imgViews.length) {

					imgViews[i].setVisibility(View.VISIBLE);
					mLoader.displayImage(item.AttachmentsView.get(i),
							imgViews[i], mOptions);
				}
			}
		}

		pulisher.setText(item.CreateUserName);

		// The survey view is hidden for empty content and shown again on rebind.
		if (StringUtils.isEmpty(item.QuestionContents)) {
			tv_survy.setVisibility(View.GONE);
		} else {
			tv_survy.setVisibility(View.VISIBLE);
			tv_survy.setText(item.QuestionContents);
		}

		// The date string goes through the Date(String) constructor, which throws
		// IllegalArgumentException on text it cannot parse. When the string is empty, the time
		// view is not written.
		if (!TextUtils.isEmpty(item.CreateDateCn)) {
			publishtime.setText(TimeUtils.getTimeForNewsFeed(new Date(
					item.CreateDateCn).getTime()));
		}

		content.setText(item.Title);
		// Appending an empty string turns the counts into text whatever their type, so setText
		// always receives them as a CharSequence.
		tv_readcount.setText(item.ReadCount + "");
		tv_replycount.setText(item.ReplyCount + "");

		ImageLoader.getInstance().displayImage(item.AskUserPhotourl, headimg,
				mOptions);
		return convertView;
	}

}
