/*
 * Builds the credit summary screen: it inflates its layout, embeds the history list fragment and
 * fills the level and credit fields from the UserProfile singleton.
 */
package com.dradador.module.mypoint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.account.domain.UserProfile;
import com.dradador.module.main.BaseFragment;

import java.text.NumberFormat;

public class MyPointHistorysFragment extends BaseFragment {
	/** 我的级别
	 */
	private TextView userlevel;
	
	private TextView monthpoint;
	private TextView yearpoints;
	private TextView thisyearpoints;

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.myintegral_layout, container, false);

		// The list fragment is added through the activity's fragment manager, into the
		// listfragment container of this fragment's layout.
		getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.listfragment, new MyPointHistorysListFragment())
				.commit();

		userlevel = (TextView) view.findViewById(R.id.userlevel);

		monthpoint = (TextView) view.findViewById(R.id.monthpoint);
		yearpoints = (TextView) view.findViewById(R.id.yearpoints);
		thisyearpoints = (TextView) view.findViewById(R.id.thisyearpoints);

		NumberFormat nf = NumberFormat.getInstance();
		// Scores show at most two decimals, so 3.14159 appears as 3.14 while 12.5 stays 12.5.
		nf.setMaximumFractionDigits(2);
		UserProfile profile = UserProfile.getInstance();
		// With no profile the views keep the layout's own text.
		if (profile != null) {
			monthpoint.setText(nf.format(profile.MonthStudyScore) + "");
			yearpoints.setText(nf.format(profile.YearStudyScore) + "");
			thisyearpoints.setText(profile.YearObligatoryCredit + "");
			userlevel.setCompoundDrawablesWithIntrinsicBounds(profile.getUserClassLevelRes(), 0, 0, 0);
			// Shows the level name, then the share points in parentheses, with the level icon
			// drawn to its left.
			userlevel.setText(profile.UserClassLevelName()+ "(" + profile.ShareKnowledgePoints + ")");
		}

		return view;
	}
}
