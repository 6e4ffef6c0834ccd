/*
 * Binds LoginByQRcodeActivity's cancel and login buttons for ButterKnife. inject finds each
 * required view by id and casts it to Button, and reset nulls both fields.
 */
package com.dradador.module.bind;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.dradador.elearning.R;

public class LoginByQRcodeActivity$$ViewInjector<T extends LoginByQRcodeActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View cancelView = (View) finder.findRequiredView(source, R.id.cacel_button, "field 'cacel_button'");
        target.cacel_button = (Button) finder.castView(cancelView, R.id.cacel_button, "field 'cacel_button'");
        View loginView = (View) finder.findRequiredView(source, R.id.login_button, "field 'login_button'");
        target.login_button = (Button) finder.castView(loginView, R.id.login_button, "field 'login_button'");
    }

    @Override
    public void reset(T target) {
        target.cacel_button = null;
        target.login_button = null;
    }
}
