/*
 * Shows the login screen. It starts the update service, shows an up arrow only when the guide
 * module reports a reset, and titles the screen with the organisation name or the app name. A
 * LoginFragment is added to the content layout on first creation. The up arrow opens the guide
 * screen and closes this one.
 */
package com.dradador.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.guide.GuideActivity;
import com.dradador.module.guide.GuideModule;
import com.dradador.module.main.BaseActivity;
import com.dradador.module.update.UpdateService;

/**
 * 登陆窗口
 */
public class LoginActivity extends BaseActivity{
	
	private LoginFragment loginFragment;
	private GuideModule guideModule = App.getGuideModule();
	
	/**************** Activity Manifesto *******************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before super.onCreate, because a window feature cannot be added after
		// content exists.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
        //开启应用升级服务
        Intent intent = new Intent(getApplicationContext(),UpdateService.class);
        startService(intent);
		
		if (guideModule.isReset()) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
		
		setContentView(R.layout.base_layout);		
		String title = App.getGuideModule().getOrgName();
		if(TextUtils.isEmpty(title)){
			setTitle(com.dradador.R.string.app_name);
		}
		else{
			setTitle(title);
		}
		
		// After recreation the fragment manager has already restored the login fragment.
		if (savedInstanceState != null)
			return;
		loginFragment = new LoginFragment();
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(com.dradador.R.id.layout_content, loginFragment);
		ft.commit();
		

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishing after starting the guide screen means back cannot return to this login
			// screen.
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
}
