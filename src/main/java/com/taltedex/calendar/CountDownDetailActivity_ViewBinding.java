/*
 * Binds thirteen views of a CountDownDetailActivity into its fields and routes taps on
 * left_button, delete_layout and edit_layout to its onClick through debouncing listeners. Each
 * lookup is required, and the field lookups are also type-checked, so a missing id or a view of
 * the wrong class fails binding. unbind nulls every bound field and detaches the three listeners,
 * and a second call throws.
 */
package com.taltedex.calendar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltedex.calendar.classic.R;

public class CountDownDetailActivity_ViewBinding implements Unbinder {

    private CountDownDetailActivity target;

    private View leftButton;
    private View deleteLayout;
    private View editLayout;

    /**
     * Binds against the decor view, so the content view must already be set, as onCreate does
     * before ButterKnife.bind.
     */
    @UiThread
    public CountDownDetailActivity_ViewBinding(CountDownDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CountDownDetailActivity_ViewBinding(final CountDownDetailActivity target, View source) {
        this.target = target;

        View view;
        // hasText is bound to the surplus id, so the field name and the id differ.
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
        target.hasText = Utils.findRequiredViewAsType(source, R.id.surplus, "field 'hasText'", TextView.class);
        target.leftDays = Utils.findRequiredViewAsType(source, R.id.left_days, "field 'leftDays'", TextView.class);
        target.dayText = Utils.findRequiredViewAsType(source, R.id.day_text, "field 'dayText'", TextView.class);
        target.countDownText = Utils.findRequiredViewAsType(source, R.id.count_down_text, "field 'countDownText'", TextView.class);
        target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
        target.dateText = Utils.findRequiredViewAsType(source, R.id.date_text, "field 'dateText'", TextView.class);
        target.repeatAlarmText = Utils.findRequiredViewAsType(source, R.id.repeat_alarm_text, "field 'repeatAlarmText'", TextView.class);
        target.alarmTitle = Utils.findRequiredViewAsType(source, R.id.alarm_title, "field 'alarmTitle'", TextView.class);
        target.alarmText = Utils.findRequiredViewAsType(source, R.id.alarm_text, "field 'alarmText'", TextView.class);
        target.descLayout = Utils.findRequiredViewAsType(source, R.id.desc_layout, "field 'descLayout'", RelativeLayout.class);
        target.descText = Utils.findRequiredViewAsType(source, R.id.desc_text, "field 'descText'", TextView.class);
        // bindSchedule later looks this view up again by the same id and overwrites the field with
        // the result.
        target.alarmDescLayout = Utils.findRequiredViewAsType(source, R.id.alarm_desc_layout, "field 'alarmDescLayout'", LinearLayout.class);
        // All three click targets call the same onClick, which tells them apart by view id.
        view = Utils.findRequiredView(source, R.id.left_button, "method 'onClick'");
        leftButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.delete_layout, "method 'onClick'");
        deleteLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.edit_layout, "method 'onClick'");
        editLayout = view;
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
        // target is copied to a local before the field is cleared, so the activity's views can
        // still be nulled through it.
        CountDownDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleText = null;
        target.hasText = null;
        target.leftDays = null;
        target.dayText = null;
        target.countDownText = null;
        target.nameText = null;
        target.dateText = null;
        target.repeatAlarmText = null;
        target.alarmTitle = null;
        target.alarmText = null;
        target.descLayout = null;
        target.descText = null;
        target.alarmDescLayout = null;

        // Listeners are removed and the references dropped, so these views no longer call into the
        // released activity.
        leftButton.setOnClickListener(null);
        leftButton = null;
        deleteLayout.setOnClickListener(null);
        deleteLayout = null;
        editLayout.setOnClickListener(null);
        editLayout = null;
    }
}
