/*
 * Connects a DreamGirdAdapter.ViewHolder to the icon and label views of one grid cell and
 * disconnects them on unbind. The constructor assigns both fields right away. unbind may run at
 * most once, because it nulls the stored target before clearing the fields.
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

public class DreamGirdAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DreamGirdAdapter.ViewHolder target;

  @UiThread
  public DreamGirdAdapter$ViewHolder_ViewBinding(DreamGirdAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the cell layout lacks this id or the view is not an
    // ImageView, so a wrong layout fails here rather than at first use.
    target.dreamTypeIcon = Utils.findRequiredViewAsType(source, R.id.dream_type_icon, "field 'dreamTypeIcon'", ImageView.class);
    target.dreamTypeText = Utils.findRequiredViewAsType(source, R.id.dream_type_text, "field 'dreamTypeText'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    DreamGirdAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dreamTypeIcon = null;
    target.dreamTypeText = null;
  }
}
