/*
 * Entry screen for device-binding login that hosts LoginDeviceFragment inside base_layout.
 * onCreate starts UpdateService, then sets the up arrow and the title from the guide module. It
 * adds the fragment only on a fresh start. Up navigation opens GuideActivity and closes this
 * screen. onNewIntent keeps getIntent returning the latest intent.
 */
package com.dradador.module.bind;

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
 * <p>描述：  设备绑定登录Activity<br>
 */

public class LoginDeviceActivity extends BaseActivity {
    private GuideModule guideModule = App.getGuideModule();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);// 要写在super.onCreate前，否则会报错
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getApplicationContext(), UpdateService.class);
        startService(intent);
        // The up arrow is shown only when the guide module reports isReset.
        if (guideModule.isReset()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        setContentView(R.layout.base_layout);
        // The title is the organisation name from the guide module, falling back to app_name when
        // that name is empty.
        String title = App.getGuideModule().getOrgName();
        if (TextUtils.isEmpty(title)) {
            setTitle(com.dradador.R.string.app_name);
        } else {
            setTitle(title);
        }
        // After recreation the fragment manager has already restored the login fragment.
        if (savedInstanceState != null)
            return;
        loginFragment = new LoginDeviceFragment();
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // layout_content in base_layout is the container that holds the login fragment.
        ft.add(com.dradador.R.id.layout_content, loginFragment);
        ft.commit();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow replaces this screen with GuideActivity instead of using the default
            // handling.
            case android.R.id.home:

                Intent intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
                finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private LoginDeviceFragment loginFragment;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the intent that first started the
        // activity.
        setIntent(intent);
    }
}
