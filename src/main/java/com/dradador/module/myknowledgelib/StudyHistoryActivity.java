package com.dradador.module.myknowledgelib;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;

import com.dradador.elearning.R;
import com.dradador.module.main.BaseActivity;

public class StudyHistoryActivity extends BaseActivity {

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before super.onCreate and setContentView, otherwise
		// Android throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_layout);
		setTitle("学习历史");
		// The id comes from the com.dradador R class rather than the elearning one, so
		// base_layout must define it there.
		getSupportFragmentManager().beginTransaction()
				.replace(com.dradador.R.id.layout_content, new StudyHistoryContainerFragment()).commit();
	}
	
}
