/*
 * Connects ChangeDeviceActivity's five annotated view fields to the views in its layout for
 * ButterKnife. inject looks up each id with findRequiredView and casts the view with castView to
 * the field's type. reset sets the same five fields back to null. The quoted strings name the
 * field in any error that either lookup raises.
 */
package com.dradador.module.bind;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dradador.elearning.R;

public class ChangeDeviceActivity$$ViewInjector<T extends ChangeDeviceActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View reasonView = (View) finder.findRequiredView(source,
                R.id.edit_reason, "field 'edit_reason'");
        target.edit_reason =
                (EditText) finder.castView(reasonView, R.id.edit_reason, "field 'edit_reason'");
        // The password and account ids come from com.dradador.R rather than
        // com.dradador.elearning.R, matching the annotations on the activity's fields.
        View passwordView = (View) finder.findRequiredView(source,
                com.dradador.R.id.edit_password, "field 'edit_password'");
        target.edit_password =
                (EditText) finder.castView(passwordView, com.dradador.R.id.edit_password, "field 'edit_password'");
        View tipView = (View) finder.findRequiredView(source,
                R.id.tv_tip, "field 'tv_tip'");
        target.tv_tip =
                (TextView) finder.castView(tipView, R.id.tv_tip, "field 'tv_tip'");
        View addButtonView = (View) finder.findRequiredView(source,
                R.id.add_button, "field 'add_button'");
        target.add_button =
                (Button) finder.castView(addButtonView, R.id.add_button, "field 'add_button'");
        View accountView = (View) finder.findRequiredView(source,
                com.dradador.R.id.edit_account, "field 'edit_account'");
        target.edit_account =
                (EditText) finder.castView(accountView, com.dradador.R.id.edit_account, "field 'edit_account'");
    }

    @Override
    public void reset(T target) {
        target.edit_reason = null;
        target.edit_password = null;
        target.tv_tip = null;
        target.add_button = null;
        target.edit_account = null;
    }
}
