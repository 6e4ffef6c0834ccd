/*
 * Shows the images attached to a question, each row an image loaded from its URL with an optional
 * delete button. The constructor builds display options that cache in memory and on disk and fall
 * back to the default drawable for empty or failed URLs. Deleting an item removes it from the list
 * passed in, refreshes the view, and tells the listener once the list has become empty.
 */
package com.dradador.module.askbar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradador.R;
import com.dradador.module.askbar.bean.QuestionAttachBean;
import com.dradador.module.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class QuestionAtttachsAdapter extends BaseAdapter {

	private List<QuestionAttachBean> mList = new ArrayList<QuestionAttachBean>();
	private Context mContext;
	private LayoutInflater mInflater;

	private DisplayImageOptions mOptions;
	private ImageLoader mLoader;
	private int mPosition = -1;
	
	public interface ItemDeltListener{
		void isLastItem(boolean is);
	}
	private ItemDeltListener deltListener;
	
	

	public QuestionAtttachsAdapter(List<QuestionAttachBean> list,
			Context context, ItemDeltListener deltListener) {
		super();
		this.mList = list;
		this.mContext = context;

		this.deltListener = deltListener;
		
		this.mInflater = LayoutInflater.from(mContext);
		mLoader = ImageLoader.getInstance();
		this.mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.showImageForEmptyUri(R.drawable.ic_item_default)
				.showImageOnFail(R.drawable.ic_item_default)
				.build();
	}
	
	

	public List<QuestionAttachBean> getmList() {
		return mList;
	}



	public void setmList(List<QuestionAttachBean> mList) {
		this.mList = mList;
	}



	public void setmPosition(int mPosition) {
		this.mPosition = mPosition;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(com.dradador.elearning.R.layout.question_attach_item, null);
		}

		ImageView quesImg = ViewHolder
				.get(convertView, com.dradador.elearning.R.id.ques_img);
		ImageView deltBtn = ViewHolder.get(convertView, com.dradador.elearning.R.id.img_delt);

		deltBtn.setVisibility(View.GONE);

		// Resetting to the default drawable keeps a recycled row from showing the previous item's
		// image while the new URL loads.
		quesImg.setImageResource(R.drawable.ic_item_default);

		// The delete button is visible only for items whose isShow flag is set.
		deltBtn.setVisibility(mList.get(position).isShow ? View.VISIBLE
				: View.GONE);

		mLoader.displayImage(mList.get(position).url, quesImg, mOptions);

		deltBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mList.remove(position);
				notifyDataSetChanged();
				
				// The listener hears only about the list becoming empty, always with true. It must
				// therefore be non-null whenever the last item can be deleted.
				if(mList.size() < 1)
					deltListener.isLastItem(true);
			}
		});

		return convertView;
	}

}
