/*
 * Binds AddDeviceActivity's five view fields to views looked up by id in source, and reset clears
 * them. findRequiredView fails with an error naming the field when a view is absent, so the layout
 * must hold all five ids; edit_password and edit_account resolve through com.dradador.R, the rest
 * through the app's R.
 */
package com.dradador.module.bind;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradador.elearning.R;

public class AddDeviceActivity$$ViewInjector<T extends AddDeviceActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_reason, "field 'edit_reason'");
    target.edit_reason = finder.castView(view, R.id.edit_reason, "field 'edit_reason'");
    view = finder.findRequiredView(source, com.dradador.R.id.edit_password, "field 'edit_password'");
    target.edit_password = finder.castView(view, com.dradador.R.id.edit_password, "field 'edit_password'");
    view = finder.findRequiredView(source, R.id.add_button, "field 'add_button'");
    target.add_button = finder.castView(view, R.id.add_button, "field 'add_button'");
    view = finder.findRequiredView(source, com.dradador.R.id.edit_account, "field 'edit_account'");
    target.edit_account = finder.castView(view, com.dradador.R.id.edit_account, "field 'edit_account'");
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tv_tip'");
    target.tv_tip = finder.castView(view, R.id.tv_tip, "field 'tv_tip'");
  }

  /**
   * Clears the same five fields so the target holds no view after unbinding.
   */
  @Override public void reset(T target) {
    target.edit_reason = null;
    target.edit_password = null;
    target.add_button = null;
    target.edit_account = null;
    target.tv_tip = null;
  }
}
