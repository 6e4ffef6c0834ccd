package com.dradador.module.setting;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradador.android.widget.Switch;
import com.dradador.common.PrefModule;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.ViewHolder;

public class MoreAdapter extends AbsAdapter<MoreDomain> {

	private PrefModule prefModule;

	public MoreAdapter(Context context, Handler handler) {
		super(context, handler);
		prefModule = App.getPrefModule();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so every view property below is reset on each call to avoid leftovers
		// from other items.
		final MoreDomain item = mList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.more_list_item, null);
		}
		ImageView icon = ViewHolder.get(convertView,R.id.icon);
		TextView title = ViewHolder.get(convertView,R.id.title);
		TextView subtext = ViewHolder.get(convertView, R.id.subtext);
		ImageView rightarrow = ViewHolder.get(convertView, R.id.rightarrow);
		Switch switchbutton = ViewHolder.get(convertView, R.id.switchbutton);
		icon.setImageResource(item.iconid);
		
		if (item.showSwitch) {
			switchbutton.setVisibility(View.VISIBLE);
			rightarrow.setVisibility(View.GONE);
			// Switch rows are told apart by comparing the title with the string resources, so the
			// titles in MoreFragment must come from these same resources.
			// The listener of the item this recycled row showed before must not see the setChecked.
			switchbutton.setOnCheckedChangeListener(null);
			if (item.title.equals(mContext.getResources().getString(R.string.setting_auto_update_string))) {
				switchbutton.setChecked(prefModule.isUpdateAuto()?true:false);
			} else if (item.title.equals(mContext.getResources().getString(R.string.setting_push_message_string))) {
				switchbutton.setChecked(prefModule.isShowMsg()?true:false);
			}
			// A new listener is set after the state, so a recycled switch writes only to its
			// current item's preference.
			switchbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (item.title.equals(mContext.getResources().getString(R.string.setting_auto_update_string))) {
						prefModule.setUpdateAuto(isChecked);
					} else if (item.title.equals(mContext.getResources().getString(R.string.setting_push_message_string))) {
						prefModule.setShowMsg(isChecked);
					}
				}
			});
		} else {
			// Non-switch rows show the arrow instead; visibility must be set both ways because
			// views are reused.
			switchbutton.setVisibility(View.GONE);
			rightarrow.setVisibility(View.VISIBLE);
		}
		subtext.setText(item.subtext);
		title.setText(item.title);

		return convertView;
	}

}
