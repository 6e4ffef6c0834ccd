/*
 * Binds comment records to rows of comment_list_item, showing the commenter's photo, name, text,
 * score and a relative time, and offers a static helper that reformats a timestamp string for
 * display.
 */
package com.dradador.module.common.knowledgedetail.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;
import com.dradador.module.common.publishcomment.domain.CommentInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentsAdapter extends AbsAdapter<CommentInfo> {
	
	
	public CommentsAdapter(Context context,Handler handler) {
		super(context,handler);
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommentInfo info = mList.get(position);
		if ( convertView == null)
			convertView = mInflater.inflate(R.layout.comment_list_item, null);
		// Each child is null-checked before use, so a layout that lacks one of these views still
		// binds the rest.
		final ImageView videoImage = ViewHolder.get(convertView, R.id.comment_head_img);
		final TextView userName = ViewHolder.get(convertView, R.id.comment_name);
		final TextView commentContent = ViewHolder.get(convertView, R.id.comment_content);
		final TextView commentTime = ViewHolder.get(convertView, R.id.comment_content_time);
		final RatingBar rating = ViewHolder.get(convertView, R.id.comment_ratingBar);	
		// The options are rebuilt for each row; an empty or failing photo URL falls back to the
		// default head image.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(com.dradador.R.drawable.ic_head_default)
				.showImageOnFail(com.dradador.R.drawable.ic_head_default).build();
		if( videoImage !=null)ImageLoader.getInstance().displayImage(info.UserPhotoUrl, videoImage, mOptions);
		if( userName!=null) userName.setText(info.UserCName);
		if( commentContent!=null)commentContent.setText(info.Content);
		if( rating!=null )rating.setRating(info.CommentScore);
		if(commentTime!=null&&!TextUtils.isEmpty(info.CommentTime)){
		// CommentTime is parsed with the legacy Date string constructor and turned into epoch
		// milliseconds for TimeUtils.getTimeRemain; an empty string skips the time entirely.
		Date d= new Date(info.CommentTime);
		commentTime.setText(TimeUtils.getTimeRemain(d.getTime()));	
		}
		
		return convertView;
	}
	@SuppressLint("SimpleDateFormat")
	public static String formatTime(String time) {
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		// Input is read as year-month-day with a 12-hour hh field and written back as month-day
		// with 24-hour time; dots then replace the dashes, giving month.day hour:minute.
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String str = "01.01 00:00";
		try {
	            str = df.format(sim.parse(time));
	            str = str.replace("-", ".");  
		        } catch (ParseException e) {
			e.printStackTrace();
		        }
		return str;
	  }
	
}
