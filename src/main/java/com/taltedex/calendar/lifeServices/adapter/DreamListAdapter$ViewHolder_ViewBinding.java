/*
 * Connects a DreamListAdapter.ViewHolder to the title and description TextViews of one list row
 * and releases them once. The constructor resolves both ids and fails on a missing or wrong-typed
 * view. unbind clears the target reference first, so a second call throws IllegalStateException.
 */
package com.taltedex.calendar.lifeServices.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.taltedex.calendar.classic.R;

import butterknife.internal.Utils;

public class DreamListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DreamListAdapter.ViewHolder target;

  @UiThread
  public DreamListAdapter$ViewHolder_ViewBinding(DreamListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    DreamListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvDes = null;
  }
}
