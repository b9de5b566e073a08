package com.taltedex.calendar.weather;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 等后台线程的结果回到主线程：反复让主线程处理消息，直到条件成立（最多 10 秒）。
 */
final class WeatherTestSupport {

    private WeatherTestSupport() {
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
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
}
