package com.dradador.module.msg;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import com.dradador.elearning.R;

public class LeaveMessageActivity$$ViewInjector<T extends com.dradador.module.msg.LeaveMessageActivity> implements Injector<T> {
  @Override 
  public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btn_submit' and method 'submit'");
    target.btn_submit = finder.castView(view, R.id.btn_submit, "field 'btn_submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override 
      public void doClick(View view) {
        target.submit(finder.<Button>castParam(view, "doClick", 0, "submit", 0));
      }
    });
  }

  @Override 
  public void reset(T target) {
    target.content = null;
    target.btn_submit = null;
  }
}
