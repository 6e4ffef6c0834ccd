/*
 * Lists the invited people by name, each row with a delete control. Deleting a person removes
 * their ID from AskQuestionFragment's static invitePeople map and removes them from this adapter's
 * list, then refreshes, so the map and the list shrink together. The list is kept by reference, so
 * the caller's list object sees every removal too.
 */
package com.dradador.module.askbar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.askbar.bean.PersionBean;
import com.dradador.module.askbar.doask.AskQuestionFragment;
import com.dradador.module.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class InviateViewAdapter extends BaseAdapter{

	private List<PersionBean> mList = new ArrayList<PersionBean>();
		
	private LayoutInflater mInflater;
	
	public InviateViewAdapter(List<PersionBean> mList,  Context mContext){
		this.mList = mList;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	public List<PersionBean> getmList() {
		return mList;
	}

	public void setmList(List<PersionBean> mList) {
		this.mList = mList;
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
		// Row IDs are just positions, so they shift whenever a person before them is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null)
			convertView = mInflater.inflate(R.layout.ask_inviate_item, null);
		
		TextView inviateName = ViewHolder.get(convertView, R.id.ask_inviate_name);
		TextView btn_delt = ViewHolder.get(convertView, R.id.ask_inviate_delt);
		
		inviateName.setText(mList.get(position).CnName);
		
		btn_delt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AskQuestionFragment.invitePeople.containsKey(mList.get(position).ID)){
					AskQuestionFragment.invitePeople.remove(mList.get(position).ID);
				}
				
				// The listener captured this row's position at bind time. notifyDataSetChanged
				// makes the list rebind its rows, so later rows get listeners with their new
				// positions.
				mList.remove(position);
				
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

}
