/*
 * Connects left_button and right_button of a CountBackwardsEditActivity to its single onClick,
 * using debouncing listeners that ignore rapid repeated taps. Both views must exist in the layout
 * or binding fails. unbind detaches the listeners and can run only once.
 */
package com.taltedex.calendar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltedex.calendar.classic.R;

public class CountBackwardsEditActivity_ViewBinding implements Unbinder {

    private CountBackwardsEditActivity target;

    private View leftButton;
    private View rightButton;

    /**
     * Binds against the window's decor view, so setContentView must already have run.
     */
    @UiThread
    public CountBackwardsEditActivity_ViewBinding(CountBackwardsEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Both lookups are required, so a layout missing either id fails here instead of leaving a
     * null listener target.
     */
    @UiThread
    public CountBackwardsEditActivity_ViewBinding(final CountBackwardsEditActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.left_button, "method 'onClick'");
        leftButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.right_button, "method 'onClick'");
        rightButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is cleared on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        leftButton.setOnClickListener(null);
        leftButton = null;
        rightButton.setOnClickListener(null);
        rightButton = null;
    }
}
