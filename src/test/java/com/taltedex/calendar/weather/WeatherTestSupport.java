/*
 * Shared helpers for the weather tests, all driving the Robolectric main looper by hand. waitFor
 * drains the looper between checks so work handed back from background threads can run.
 * openFromWidget turns a widget click into a built WeatherActivity. tap and press both go through
 * touch, which holds the finger down by advancing the looper's clock rather than sleeping.
 */
package com.taltedex.calendar.weather;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.widget.WeatherWidget4x2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 天气测试共用：等后台线程的结果回到主线程；从 4x2 小部件点进天气页；手指点按、长按一个视图。
 */
final class WeatherTestSupport {

    private WeatherTestSupport() {
    }

    /**
     * 反复让主线程处理消息，直到条件成立（最多 10 秒）。
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. The looper is idled before each check so posted
        // callbacks run first. A final failing call reports through assertTrue with a message
        // instead of returning silently.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.call());
    }

    /**
     * 放一个 4x2 天气小部件，点它的天气区，启动它打开的天气页。
     */
    static WeatherActivity openFromWidget(Context context) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(WeatherWidget4x2.class, R.layout.widget_weather_4x2_layout);
        widgets.getViewFor(id).findViewById(R.id.weather_layout).performClick();
        // getNextStartedActivity takes the intent recorded for the click, and that intent is then
        // used to build the activity.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WeatherActivity.class, tap).setup().get();
    }

    /**
     * 手指落在 view 的中间再抬起：事件按窗口坐标交给 view 所在窗口的根视图分发。
     */
    static void tap(View view) {
        touch(view, 0);
    }

    /**
     * 手指按住 view 的中间过了长按时间再抬起。
     */
    static void press(View view) {
        // Holds 100 ms past the long-press timeout so the press time is strictly beyond it.
        touch(view, ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static void touch(View view, long holdMillis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The touch point is the view's top-left in window coordinates plus half its size. A
        // 100x40 view at (10,20) is touched at (60,40).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Dispatching from the root lets each parent see and possibly intercept the event, as with
        // a real touch.
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // idleFor advances the looper clock by holdMillis, firing any callback due in that span.
        // With 0 it runs only what is already due, and the up event then carries the new uptime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
