/*
 * Binds each reply to a row: the replier's photo and name, a relative time, the answer text, up to
 * three attachment thumbnails and a best-answer badge. The badge shows whether the reply is the
 * best answer. When the question's author taps it and the question's status allows,
 * BestAnswerActivity opens for that reply. The question detail comes from the AskDetailHelper
 * singleton, so it must be loaded before rows are bound.
 */
package com.dradador.module.askbar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradador.android.widget.CircleImageView;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.askbar.BestAnswerActivity;
import com.dradador.module.askbar.bean.AskDetailBean;
import com.dradador.module.askbar.bean.Reply;
import com.dradador.module.askbar.detail.AskDetailHelper;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReplyAdapter extends AbsAdapter<Reply> {

	public ReplyAdapter(Context context) {
		super(context, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Reply item = mList.get(position);

		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.askreply_item_layout, parent, false);

		CircleImageView headimg = ViewHolder.get(convertView, R.id.headimg);
		TextView pulisher = ViewHolder.get(convertView, R.id.pulisher);
		TextView publishtime = ViewHolder.get(convertView, R.id.publishtime);
		TextView content = ViewHolder.get(convertView, R.id.content);
		
		ImageView commentImg01 = ViewHolder.get(convertView, R.id.reply_ask_commentimg01);
		ImageView commentImg02 = ViewHolder.get(convertView, R.id.reply_ask_commentimg02);
		ImageView commentImg03 = ViewHolder.get(convertView, R.id.reply_ask_commentimg03);

		// === imgview click ====
		List<Integer> resId = new ArrayList<Integer>();
		resId.add(R.id.reply_ask_commentimg01);
		resId.add(R.id.reply_ask_commentimg02);
		resId.add(R.id.reply_ask_commentimg03);
		
		commentImg01.setOnClickListener(new ImgOnClickListener(resId, item.AttachmentsView));
		commentImg02.setOnClickListener(new ImgOnClickListener(resId, item.AttachmentsView));
		commentImg03.setOnClickListener(new ImgOnClickListener(resId, item.AttachmentsView));
		
		ImageView[] imgViews = { commentImg01, commentImg02, commentImg03 };

		// Thumbnails are hidden before the loop, which then shows one per attachment URL, up to
		// three. A fourth URL and any after it get no view.
		commentImg01.setVisibility(View.GONE);
		commentImg02.setVisibility(View.GONE);
		commentImg03.setVisibility(View.GONE);
		
		if (item.AttachmentsView != null && item.AttachmentsView.size() > 0) {
			for (int i=0; i<item.AttachmentsView.size(); i++) {
				if (i < imgViews.length) {
					
					imgViews[i].setVisibility(View.VISIBLE);
					mLoader.displayImage(item.AttachmentsView.get(i), imgViews[i], mOptions);
				}
			}
		}
		
		pulisher.setText(item.CreateUserName);
		if (!TextUtils.isEmpty(item.CreateDateCn)) {
			publishtime.setText(TimeUtils.getTimeForNewsFeed(new Date(
					item.CreateDateCn).getTime()));
		}
		content.setText(item.AnswerContent);
		
		ImageView iv_best = ViewHolder.get(convertView, R.id.iv_best);
		// Both branches set the image, so a recycled row never keeps the previous reply's badge.
		if(item.IsBestAnswer){
			iv_best.setImageResource(R.drawable.best_selected);
		}else {
			iv_best.setImageResource(R.drawable.best_normal);
		}
		
		
			// The detail is read once per bind and captured by the listener, so a tap uses the
			// detail as it was at bind time.
			final AskDetailBean detail = AskDetailHelper.getHelper().getDetail();
			iv_best.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (detail.CreateUserID.equals(App.getAccountModule().getUserID())) {
						// An empty status counts as open. Any other status opens the picker unless
						// it is NoSatisfiedAnswer or Resolved; for example, a Resolved status
						// ignores the tap even from the author.
						if(TextUtils.isEmpty(detail.Status) || (!detail.Status.equals("NoSatisfiedAnswer") && !detail.Status.equals("Resolved"))){
							// mContext must be an Activity, because the cast is needed to call
							// startActivityForResult with request code 0. The reply's ID travels
							// as the ReplyID extra.
							Activity ac = (Activity) mContext;
							Intent intent = new Intent(mContext,BestAnswerActivity.class);
							intent.putExtra("ReplyID", item.ID);
							ac.startActivityForResult(intent,0);
						}
					}

				}
			});

		ImageLoader.getInstance().displayImage(item.HeadPictureUrl, headimg,
				mOptions);
		return convertView;
	}

}
