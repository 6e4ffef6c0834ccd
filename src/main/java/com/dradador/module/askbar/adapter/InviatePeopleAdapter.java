package com.dradador.module.askbar.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.askbar.bean.PersionBean;
import com.dradador.module.base.AbsAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Each row has a checkbox that adds or removes the person in the shared static map selectedPeople, keyed by
 * ID with the name as value.
 */
public class InviatePeopleAdapter extends AbsAdapter<PersionBean>{
	public InviatePeopleAdapter(Context context, Handler mHandler) {
		super(context, mHandler);
		
		
	}
	
	/**
	 * Static, so selections outlive this adapter and are shared by every instance until something
	 * clears the map.
	 */
	public static Map<String, String> selectedPeople = new HashMap<String, String>();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null ){
			convertView = mInflater.inflate(R.layout.inviatepeople_item, null);
		}
		
		TextView name = (TextView) convertView.findViewById(R.id.askbar_invite_name);
		TextView depart = (TextView) convertView.findViewById(R.id.askbar_invite_depart);
		CheckBox mBox = (CheckBox) convertView.findViewById(R.id.askbar_invite_checkbox);
		
		name.setText(mList.get(position).CnName);
		depart.setText(mList.get(position).DepartmentName);
		
		// The listener is replaced before the box is set from selectedPeople, so a recycled row's box shows
		// this person's selection and does not change the previous person's.
		mBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					selectedPeople.put(mList.get(position).ID, mList.get(position).CnName);
					
				}else{
					// Removing an absent key is harmless, so the containsKey check changes
					// nothing.
					if(selectedPeople.containsKey(mList.get(position).ID)){
						selectedPeople.remove(mList.get(position).ID);
					}
				}
			}
		});
		mBox.setChecked(selectedPeople.containsKey(mList.get(position).ID));
		
		return convertView;
	}
	
	
	
}
