/*
 * Opens the study plan list screen: it sets the title and puts a new StudyPlanFragment in the base
 * layout's content container.
 */
package com.dradador.module.studyplan;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Window;
import com.dradador.elearning.R;
import com.dradador.module.main.BaseActivity;

public class StudyPlanActivity extends BaseActivity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_layout);

		setTitle("学习任务");
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		StudyPlanFragment f = new StudyPlanFragment();
		ft.replace(com.dradador.R.id.layout_content, f).commit();

	}
}
