/*
 * Inflates the list container layout and puts a new StudyHistoryListFragment into its
 * containerlayout slot, so the study history list appears inside this frame.
 */
package com.dradador.module.myknowledgelib;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradador.elearning.R;
import com.dradador.module.main.BaseFragment;

public class StudyHistoryContainerFragment extends BaseFragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listcontainer, container, false);
		LinearLayout lineartop = (LinearLayout) view.findViewById(R.id.lineartop);
		// On API levels 9 to 13 (Gingerbread up to, but not including, Ice Cream Sandwich) the top
		// bar's padding is set to zero.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD&&
				Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			lineartop.setPadding(0, 0, 0, 0);
		}
		getFragmentManager().beginTransaction().replace(R.id.containerlayout, new StudyHistoryListFragment()).commit();
		return view;
	}
}
