/*
 * Shows the device list by placing a BindedListFragment into layout_content under a fixed title.
 */
package com.dradador.module.bind;

import android.os.Bundle;
import android.view.Window;

import com.dradador.elearning.R;
import com.dradador.module.main.BaseActivity;

public class BindedListActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before the content view is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindlist_layout);
        setTitle("设备列表");
        getSupportFragmentManager().beginTransaction().replace(com.dradador.R.id.layout_content, new BindedListFragment()).commit();
	}
}
