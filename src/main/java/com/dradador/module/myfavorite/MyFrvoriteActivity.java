/*
 * Hosts MyFavoriteFragment in the base layout's content container, titled with the favorites
 * navigation string.
 */
package com.dradador.module.myfavorite;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Window;
import com.dradador.elearning.R;
import com.dradador.module.main.BaseActivity;

/**
 * @ClassName: MyFrvoriteActivity
 */
public class MyFrvoriteActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle bundle) {

		// Window features must be requested before content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(bundle);

		setContentView(R.layout.base_layout);
		setTitle(R.string.nav_myfavorite);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(com.dradador.R.id.layout_content,
				new MyFavoriteFragment()).commit();
	}

}
