/*
 * Binds ShiChenListActivity's RecyclerView field and back button from a root view, and routes
 * back-button clicks to the activity's OnClick through a listener that swallows rapid repeat
 * clicks. unbind clears the field and the listener, and may be called only once per binding.
 */
package com.taltedex.calendar.huangli;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.taltedex.calendar.classic.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ShiChenListActivity_ViewBinding implements Unbinder {
  private ShiChenListActivity target;

  private View backButton;

  @UiThread
  public ShiChenListActivity_ViewBinding(ShiChenListActivity target) {
    // With no root given, lookups start at the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShiChenListActivity_ViewBinding(final ShiChenListActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // Required lookups throw, naming the field or method, when the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'OnClick'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View viewIn) {
        target.OnClick(viewIn);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShiChenListActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    // Removing the listener stops the button from calling back into the released activity.
    backButton.setOnClickListener(null);
    backButton = null;
  }
}
