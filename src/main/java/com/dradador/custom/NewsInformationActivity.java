/*
 * Sets up a tabbed, view-paged screen on the base activity: three fragments are paired by position
 * with three tab labels, and the title is applied after the base class builds the activity.
 */
package com.dradador.custom;

import android.os.Bundle;

import com.actionbarsherlock.view.Window;
import com.dradador.module.base.BaseTabViewpagerActivity;
import com.dradador.module.findknowledge.HotKnowledgeFragment;
import com.dradador.module.findknowledge.LeastKnowledgeFragment;
import com.dradador.module.main.BaseFragment;

public class NewsInformationActivity extends BaseTabViewpagerActivity {

	@Override
	public BaseFragment[] getFragments() {
		// Order matters: each fragment is shown under the tab label at the same index in getTabs.
		return new BaseFragment[] { new HotKnowledgeFragment(),
				new LeastKnowledgeFragment(),
				new QuweiGameFragment() };
	}

	@Override
	public String[] getTabs() { 
		return new String[] { "短剧欣赏", "场景对话","趣味游戏" };
	}

	@Override
	public String getActivityTitle() {
		return "苏州方言";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The overlay feature is requested before super.onCreate because window features cannot be
		// added once the content view exists.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setTitle(getActivityTitle());
	}
}
