/*
 * Connects a PostCodeListAdapter.ViewHolder to the title and description TextViews and the
 * ImageView of one row, and releases them on unbind. All three ids must exist with those types, or
 * the constructor throws. unbind nulls the target first, so it works once and a second call throws
 * IllegalStateException.
 */
package com.taltedex.calendar.lifeServices.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.taltedex.calendar.classic.R;

import butterknife.internal.Utils;

public class PostCodeListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PostCodeListAdapter.ViewHolder target;

  @UiThread
  public PostCodeListAdapter$ViewHolder_ViewBinding(PostCodeListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
    target.tvImg = Utils.findRequiredViewAsType(source, R.id.tv_img, "field 'tvImg'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    PostCodeListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvDes = null;
    target.tvImg = null;
  }
}
