/*
 * Shared base for the wheel pickers. The constructor inflates one layout holding the solar/lunar
 * tabs, the DateWheelView, an all-day check box and four buttons, seeds the wheels from the given
 * mode and date, and routes every click to onClick. Subclasses hide what they don't need through
 * setTabsVisible, setButtonVisible or the wheels directly. The getters read the result back from
 * the wheels. OK calls onConfirm and the unset button calls onUnset, each before the dialog is
 * dismissed; Cancel and any other id only dismiss.
 */
package com.taltedex.calendar.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

import java.util.Calendar;

/**
 * 各滚轮选择框的共同部分：公历/农历标签、滚轮、"取消/确定"按钮。
 * 子类决定显示哪些部分，并在确定时回调各自的监听器。
 */
public abstract class WheelPickerDialog extends Dialog implements View.OnClickListener {

    protected final DateWheelView wheels;
    private final TextView solarTab;
    private final TextView lunarTab;
    protected final CompoundButton allDayBox;

    protected WheelPickerDialog(Context context, boolean isSolar, Calendar date) {
        super(context, R.style.customAlertDialog);
        setContentView(R.layout.wheel_picker_dialog);
        wheels = (DateWheelView) findViewById(R.id.picker_wheels);
        solarTab = (TextView) findViewById(R.id.picker_solar);
        lunarTab = (TextView) findViewById(R.id.picker_lunar);
        allDayBox = (CompoundButton) findViewById(R.id.picker_allday);
        wheels.setSolar(isSolar);
        wheels.setDate(date);
        updateTabs();
        solarTab.setOnClickListener(this);
        lunarTab.setOnClickListener(this);
        findViewById(R.id.picker_today).setOnClickListener(this);
        findViewById(R.id.picker_unset).setOnClickListener(this);
        findViewById(R.id.picker_cancel).setOnClickListener(this);
        findViewById(R.id.picker_ok).setOnClickListener(this);
    }

    /**
     * Builds a calendar for one date at midnight. clear() wipes every field first, so no hour,
     * second or millisecond from the current moment survives. month counts from 0, as in Calendar.
     */
    protected static Calendar dateOf(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Widens the window to the full width each time the dialog starts; the height follows the
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** 是否显示公历/农历切换标签 */
    protected void setTabsVisible(boolean visible) {
        findViewById(R.id.picker_tabs).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setButtonVisible(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateTabs() {
        // Keeps the tab highlight in step with the wheels' mode; it runs after each mode change,
        // both from the constructor and from the tab clicks.
        boolean solar = wheels.isSolar();
        solarTab.setSelected(solar);
        lunarTab.setSelected(!solar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picker_solar || id == R.id.picker_lunar) {
            wheels.setSolar(id == R.id.picker_solar);
            updateTabs();
        } else if (id == R.id.picker_today) {
            // Jumps to today's date but keeps the hour and minute now on the wheels, so only the
            // date part changes.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, wheels.getHour());
            today.set(Calendar.MINUTE, wheels.getMinute());
            wheels.setDate(today);
        } else if (id == R.id.picker_unset) {
            onUnset();
            dismiss();
        } else if (id == R.id.picker_ok) {
            onConfirm();
            dismiss();
        } else {
            dismiss();
        }
    }

    /** 点了"确定" */
    protected abstract void onConfirm();

    /** 点了"不设置"（只有显示该按钮的子类才会收到） */
    protected void onUnset() {
    }

    /** 所选日期（公历） */
    public Calendar getCalendar() {
        return wheels.getCalendar();
    }

    public int getYear() {
        // Each of these getters calls getCalendar again instead of keeping one result.
        return getCalendar().get(Calendar.YEAR);
    }

    /** 从 0 起 */
    public int getMonth() {
        return getCalendar().get(Calendar.MONTH);
    }

    public int getDay() {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    public boolean isSolar() {
        return wheels.isSolar();
    }
}
