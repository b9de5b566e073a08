/*
 * Runs LocationHelper.locate against a Handler on the main looper and records every message it
 * sends, checking failure when no location is stored, a server lookup when the stored city is not
 * in the local city list, and a same-city result when it matches the saved one. Location input is
 * written straight into the LocationClient settings file, and the resolved city is read back from
 * LocationPreferences.
 */
package com.taltedex.calendar.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.LocationClient;
import com.taltedex.calendar.weather.entities.LocationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import settings.LocationPreferences;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LocateCityTest {

    /**
     * Shared by the handler and the test; it only grows, so locate spots a new message by the size
     * change.
     */
    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a Message after handleMessage returns, so a copy is stored to
            // keep its what and data readable.
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };

    /**
     * Starts one lookup with a new LocationHelper, waits for at least one new message and returns
     * the latest.
     */
    private Message locate(Context context) throws Exception {
        final int before = messages.size();
        new LocationHelper(context, handler).locate(context);
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.size() > before;
            }
        });
        return messages.get(messages.size() - 1);
    }

    @Test
    public void locatesTheUserCityLocallyOrThroughTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 没有定位结果：失败
        assertEquals(LocationHelper.MSG_LOCATE_FAILED, locate(context).what);

        // 本地城市库没有温州：按区县、城市、省份问服务器，得到省会
        context.getSharedPreferences(LocationClient.SETTING_FILE, Context.MODE_PRIVATE).edit()
                .putString("latitude", "28.0").putString("longitude", "120.65")
                .putString("province", "浙江省").putString("city", "温州市").putString("district", "鹿城区")
                .commit();
        // District, city and province are sent to the stub server, which answers with city 1185
        // and hasLocation false; the result is saved to LocationPreferences.
        try (StubServer server = StubServer.start()) {
            Message done = locate(context);
            assertEquals(LocationHelper.MSG_LOCATE_DONE, done.what);
            assertEquals("1185", done.getData().getString("cityid"));
            assertFalse(done.getData().getBoolean("hasLocation"));
        }
        LocationPreferences prefs = new LocationPreferences(context);
        assertEquals("1185", prefs.getCityId());
        // The latitude stored as the string 28.0 is kept as a float, compared within 0.001.
        assertEquals(28.0f, prefs.getLatitude(), 0.001f);

        // 本地能查到：不经服务器；同一城市报“城市未变”
        context.getSharedPreferences(LocationClient.SETTING_FILE, Context.MODE_PRIVATE).edit()
                .putString("city", "杭州市").putString("district", "西湖区").commit();
        // Only city and district change while 1185 is still saved, so the local match gives 1185
        // again and MSG_CITY_SAME is reported with the server closed.
        Message same = locate(context);
        assertEquals(LocationHelper.MSG_CITY_SAME, same.what);
        assertEquals("1185", same.getData().getString("cityid"));
    }
}
