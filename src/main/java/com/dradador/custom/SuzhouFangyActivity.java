/*
 * Hosts SuzhouFangyanFragment as the only content of a base layout, asking for an action-bar
 * overlay before the base onCreate runs.
 */
package com.dradador.custom;

import android.os.Bundle;

import com.actionbarsherlock.view.Window;
import com.dradador.elearning.R;
import com.dradador.module.main.BaseActivity;

public class SuzhouFangyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_layout);
		setTitle("新闻资讯");
		// replace rather than add leaves one fragment in the content container.
		getSupportFragmentManager().beginTransaction()
				.replace(com.dradador.R.id.layout_content, new SuzhouFangyanFragment())
				.commit();
	}

}
