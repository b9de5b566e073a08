/*
 * Binds AllEdit's permissionDialog field to its view in the activity's window and clears it again
 * on unbind. ButterKnife.bind in AllEdit.onCreate creates this binding, which must happen after
 * setContentView so the view exists.
 */
package com.taltedex.calendar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.taltedex.calendar.classic.R;

import butterknife.internal.Utils;

public class AllEdit_ViewBinding implements Unbinder {
  private AllEdit target;

  @UiThread
  public AllEdit_ViewBinding(AllEdit target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AllEdit_ViewBinding(AllEdit target, View source) {
    this.target = target;

    target.permissionDialog = Utils.findRequiredViewAsType(source, R.id.permission_dialog, "field 'permissionDialog'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AllEdit target = this.target;
    // A second unbind throws instead of silently clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.permissionDialog = null;
  }
}
