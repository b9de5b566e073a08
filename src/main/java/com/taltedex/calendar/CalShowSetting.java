/*
 * Shows four display toggles (jieri, huangli, weather and xingzuo) that are stored in
 * CalendarPrefs. Each toggle is an ImageView whose background switches between an on icon and an
 * off icon. onCreate sets up the window and the prefs object, then initViews reads each stored
 * flag into a boolean field and paints the matching icon, so prefs must exist before initViews
 * runs. Each tap flips the cached flag, writes it back to prefs at once, logs an analytics event
 * and repaints the icon. Leaving by the back button or the Back key sends the same update
 * broadcast before finishing.
 */
package com.taltedex.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;

import app.prefs.CalendarPrefs;

public class CalShowSetting extends Activity implements View.OnClickListener {

    /**
     * The toggle views hold no checked state of their own; only the background resource shows
     * whether each one is on.
     */
    ImageView jieriSwitch,huangliSwitch, weatherSwitch,xingzuoSwitch;
    TextView backButton;

    CalendarPrefs prefs;

    /**
     * Cached copies of the stored flags. onClick flips these instead of rereading prefs, so they
     * must stay in step with the value last written.
     */
    boolean jieriOn;
    boolean huangliOn;
    boolean weatherOn;
    boolean xingzuoOn;

    /**
     * Looks up the views, makes this activity the one click listener for all five, and seeds each
     * cached flag from prefs. It needs prefs to be assigned first, as onCreate does.
     */
    private void initViews() {

        backButton = (TextView) findViewById(R.id.back);
        jieriSwitch = (ImageView) findViewById(R.id.jieri_switch);
        huangliSwitch = (ImageView) findViewById(R.id.huangli_switch);
        weatherSwitch = (ImageView) findViewById(R.id.weather_switch);
        xingzuoSwitch = (ImageView) findViewById(R.id.xingzuo_switch);

        jieriSwitch.setOnClickListener(this);
        huangliSwitch.setOnClickListener(this);
        weatherSwitch.setOnClickListener(this);
        xingzuoSwitch.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Each of the four blocks follows the same pattern: read the flag, then pick the on or off
        // icon, so the screen matches the stored state when it opens.
        jieriOn = prefs.isShowJieri();
        if (jieriOn) {
            this.jieriSwitch.setBackgroundResource(R.drawable.switch_reb_icon);
        } else {
            this.jieriSwitch.setBackgroundResource(R.drawable.switch_close_icon);
        }

        huangliOn = prefs.isShowHuangli();
        if (huangliOn) {
            this.huangliSwitch.setBackgroundResource(R.drawable.switch_reb_icon);
        } else {
            this.huangliSwitch.setBackgroundResource(R.drawable.switch_close_icon);
        }

        weatherOn = prefs.isShowWeather();
        if (weatherOn) {
            this.weatherSwitch.setBackgroundResource(R.drawable.switch_reb_icon);
        } else {
            this.weatherSwitch.setBackgroundResource(R.drawable.switch_close_icon);
        }

        xingzuoOn = prefs.isShowXingzuo();
        if (xingzuoOn) {
            this.xingzuoSwitch.setBackgroundResource(R.drawable.switch_reb_icon);
        } else {
            this.xingzuoSwitch.setBackgroundResource(R.drawable.switch_close_icon);
        }

    }

    /**
     * Dispatches on view id. For a toggle, the flag is flipped before it is saved, so a switch
     * stored as false becomes true, is persisted as true and is repainted with the on icon.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back:
                // The broadcast goes out before finish, so any receiver of this action can rebuild
                // its list with the new settings.
                sendBroadcast(new Intent("com.taltedex.calendar.update.show.list"));
                finish();
                break;

            case R.id.jieri_switch: {
                jieriOn = !jieriOn;
                // Each change is written immediately, so the new value is kept whichever way the
                // screen is left.
                prefs.setShowJieri(jieriOn);
                if (jieriOn) {
                    // The analytics event label depends on the new state, so on and off are
                    // counted separately.
                    StatService.onEvent(this, "打开节日显示", "打开节日显示");
                    this.jieriSwitch.setBackgroundResource(R.drawable.switch_reb_icon);
                } else {
                    StatService.onEvent(this, "关闭节日显示", "关闭节日显示");
                    this.jieriSwitch.setBackgroundResource(R.drawable.switch_close_icon);
                }
            }
            break;

            case R.id.huangli_switch: {
                huangliOn = !huangliOn;
                prefs.setShowHuangli(huangliOn);
                if (huangliOn) {
                    StatService.onEvent(this, "打开黄历显示", "打开黄历显示");
                    this.huangliSwitch.setBackgroundResource(R.drawable.switch_reb_icon);
                } else {
                    StatService.onEvent(this, "关闭黄历显示", "关闭黄历显示");
                    this.huangliSwitch.setBackgroundResource(R.drawable.switch_close_icon);
                }
            }
            break;

            case R.id.weather_switch: {
                weatherOn = !weatherOn;
                prefs.setShowWeather(weatherOn);
                if (weatherOn) {
                    StatService.onEvent(this, "打开天气显示", "打开天气显示");
                    this.weatherSwitch.setBackgroundResource(R.drawable.switch_reb_icon);
                } else {
                    StatService.onEvent(this, "关闭天气显示", "关闭天气显示");
                    this.weatherSwitch.setBackgroundResource(R.drawable.switch_close_icon);
                }
            }
            break;

            case R.id.xingzuo_switch: {
                xingzuoOn = !xingzuoOn;
                prefs.setShowXingzuo(xingzuoOn);
                if (xingzuoOn) {
                    StatService.onEvent(this, "打开星座显示", "打开星座显示");
                    this.xingzuoSwitch.setBackgroundResource(R.drawable.switch_reb_icon);
                } else {
                    StatService.onEvent(this, "关闭星座显示", "关闭星座显示");
                    this.xingzuoSwitch.setBackgroundResource(R.drawable.switch_close_icon);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The platform requires this to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cal_show_setting_layout);
        DeviceUtil.setStatusBarColor(this, getResources().getColor(R.color.main_color));

        // Created before initViews, which reads every flag from it.
        prefs = new CalendarPrefs(this);

        initViews();

    }

    /**
     * Handles Back on key release and sends the same update broadcast as the back button.
     * Returning true marks the key as handled; every other key returns false without calling
     * super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendBroadcast(new Intent("com.taltedex.calendar.update.show.list"));
            finish();
            return true;
        }

        return false;

    }


}
