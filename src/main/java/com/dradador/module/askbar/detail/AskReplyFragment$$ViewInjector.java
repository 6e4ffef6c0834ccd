/*
 * Binds five views of AskReplyFragment's layout into its package-visible fields by resource id,
 * failing through findRequiredView if any id is absent, and routes clicks on the image view to
 * selectPic. reset sets the same five fields back to null so the fragment holds no view references
 * after its view goes away.
 */
package com.dradador.module.askbar.detail;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dradador.elearning.R;

public class AskReplyFragment$$ViewInjector<T extends com.dradador.module.askbar.detail.AskReplyFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_reply, "field 'edit_reply'");
    target.edit_reply = finder.castView(view, R.id.edit_reply, "field 'edit_reply'");
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btn_submit'");
    target.btn_submit = finder.castView(view, R.id.btn_submit, "field 'btn_submit'");
    view = finder.findRequiredView(source, R.id.reply_layout, "field 'reply_layout'");
    target.reply_layout = finder.castView(view, R.id.reply_layout, "field 'reply_layout'");
    view = finder.findRequiredView(source, R.id.edit_reply_count, "field 'tv_replyCount'");
    target.tv_replyCount = finder.castView(view, R.id.edit_reply_count, "field 'tv_replyCount'");
    // The description names both the field and the method, so a missing view reports both uses.
    view = finder.findRequiredView(source, R.id.img_pic, "field 'img_pic' and method 'selectPic'");
    target.img_pic = finder.castView(view, R.id.img_pic, "field 'img_pic'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // castParam casts the clicked view to ImageView for selectPic's parameter, and the
          // debouncing base class filters rapid repeat clicks.
          target.selectPic(
            finder.<android.widget.ImageView>castParam(p0, "doClick", 0, "selectPic", 0)
          );
        }
      });
  }

  @Override public void reset(T target) {
    target.edit_reply = null;
    target.btn_submit = null;
    target.reply_layout = null;
    target.tv_replyCount = null;
    target.img_pic = null;
  }
}
