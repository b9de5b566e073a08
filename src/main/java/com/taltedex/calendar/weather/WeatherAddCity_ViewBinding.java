/*
 * ButterKnife view binding for WeatherAddCity. Construction finds the required permission_dialog
 * view under the given root, which by default is the window's decor view, and stores it in
 * permissionDialog; unbind clears that field again.
 */
package com.taltedex.calendar.weather;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.taltedex.calendar.classic.R;

import butterknife.internal.Utils;

public class WeatherAddCity_ViewBinding implements Unbinder {
    private WeatherAddCity target;

    @UiThread
    public WeatherAddCity_ViewBinding(WeatherAddCity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WeatherAddCity_ViewBinding(WeatherAddCity target, View source) {
        this.target = target;

        target.permissionDialog = Utils.findRequiredViewAsType(source, R.id.permission_dialog, "field 'permissionDialog'", LinearLayout.class);
    }

    /**
     * Can run only once: a second call finds target already cleared and throws
     * IllegalStateException.
     */
    @Override
    @CallSuper
    public void unbind() {
        WeatherAddCity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.permissionDialog = null;
    }
}
