/*
 * Shows the organization name and the local version name, both read from App when the view is
 * created and not refreshed afterwards.
 */
package com.dradador.module.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.main.BaseFragment;

public class AboutFragment extends BaseFragment {
	private TextView tvOrgName;
	private TextView tvVersion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null root, the layout_ attributes on the layout's root element are not applied.
		View view = inflater.inflate(R.layout.setting_about_layout, null);

		tvOrgName = (TextView) view.findViewById(com.dradador.R.id.text_title);
		tvOrgName.setText(App.getGuideModule().getOrgName());

		tvVersion = (TextView) view.findViewById(com.dradador.R.id.text_content);
		tvVersion.setText("版本：" + App.getLocalVersionName());

		return view;
	}
}
