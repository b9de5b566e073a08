/*
 * Checks HolidayUpdater against a LocalServer. fetchHolidayData compares the server's version date
 * for each year with the one kept in CalendarPrefs and broadcasts a refetch request when a newer
 * one appears. fetchHolidayDescription caches a year's descriptions unless a newer year is already
 * cached. The responder's replies are shaped by volatile fields that the test changes between
 * calls, and versionRequests counts version queries so each step can wait for its own request.
 * Results reach the test through the Robolectric main looper, so each wait idles that looper after
 * the server has answered.
 */
package com.taltedex.calendar.shell;

import testsupport.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.taltedex.calendar.utils.HolidayUpdater;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import app.prefs.CalendarPrefs;
import app.reminder.HolidayManager;

/** Holiday data kept fresh: the version check that asks for a refetch, and the cached descriptions. */
@RunWith(RobolectricTestRunner.class)
public class HolidayFreshnessTest {

    /**
     * Read from the clock so the version key and the prefs lookups name whatever year the test
     * runs in.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Volatile because the server thread reads these fields and increments versionRequests while
     * the test thread changes and polls them.
     */
    private volatile String versionDate = "2026-01-05";
    private volatile String nextYearPart = "";
    private volatile int versionRequests;
    private LocalServer server;

    private void startServer() throws Exception {
        server = new LocalServer(new LocalServer.Responder() {
            @Override
            public Object[] answer(String method, String path, String query, String body) {
                // Only a body that starts with data= and is over 100 characters counts as a
                // version query; shorter requests to this path get the 404.
                if (path.equals("/app/doWhat") && body.startsWith("data=") && body.length() > 100) {
                    versionRequests++;
                    // nextYearPart is spliced inside the extra object, so it has to start with a
                    // comma; while it is empty the object holds only the current year's date.
                    return new Object[]{200, "{\"extra\":{\"calendar" + year + "\":\"" + versionDate + "\"" + nextYearPart + "}}"};
                }
                if (path.equals("/calendar/holiday/desc")) {
                    // The year in the reply, and so in the cached entry's id, is taken from the
                    // request body.
                    String y = body.replace("year=", "");
                    return new Object[]{200, "{\"status\":200,\"code\":0,\"data\":[{\"id\":\"" + y
                            + "-10-01\",\"name\":\"国庆节\",\"days\":7}]}"};
                }
                return new Object[]{404, ""};
            }
        });
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void awaitRequests(final int count) throws Exception {
        LocalServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return versionRequests >= count;
            }
        });
        // The count only shows the server answered; about 200 ms of looper idling lets the
        // response be handled and any broadcast arrive, which matters most when none is expected.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void newerServerVersionAsksForTheHolidaysAgain() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        final List<Boolean> refetches = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refetches.add(intent.getBooleanExtra("isNowYear", false));
            }
        }, new IntentFilter("com.taltedex.calendar.action.get.holiday.data"));
        HolidayUpdater updater = new HolidayUpdater();

        updater.fetchHolidayData(app);
        awaitRequests(1);
        // Nothing is stored yet, so the first version triggers a current-year refetch, and its
        // date is saved for that year.
        assertEquals("[true]", refetches.toString());
        assertEquals(versionDate, new CalendarPrefs(app).getHolidayUpdateTime(year));

        updater.fetchHolidayData(app);
        awaitRequests(2);
        assertEquals("the same version asks for nothing", 1, refetches.size());

        versionDate = "2026-03-01";
        updater.fetchHolidayData(app);
        awaitRequests(3);
        assertEquals("[true, true]", refetches.toString());

        // next year's version is kept apart: a later current-year update still asks again
        nextYearPart = ",\"calendar" + (year + 1) + "\":\"2026-10-01\"";
        // The added next-year key brings a refetch flagged false; the current year's date is
        // unchanged, so no true entry comes with it.
        updater.fetchHolidayData(app);
        awaitRequests(4);
        versionDate = "2026-04-01";
        // A newer current-year date still brings a true refetch: the next-year version stored in
        // between is kept separately and does not mask it.
        updater.fetchHolidayData(app);
        awaitRequests(5);
        assertEquals("[true, true, false, true]", refetches.toString());
    }

    @Test
    public void descriptionsAreCachedUnlessANewerYearIsCached() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<>();
        HolidayUpdater.HolidayCallback callback = new HolidayUpdater.HolidayCallback() {
            @Override
            public void onHolidayDataReceived(String data, String y) {
                received.add(y);
            }

            @Override
            public void onHolidayError(String error) {
            }
        };
        new HolidayUpdater().fetchHolidayDescription(app, year, true, callback);
        LocalServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received.size() == 1;
            }
        });
        // Descriptions are cached in a map keyed by the year string, and the cached year is
        // recorded on its own.
        assertTrue(HolidayManager.loadHolidayPrefs(app, HolidayManager.HOLIDAY_DESC_KEY).get(String.valueOf(year)).contains("国庆节"));
        assertEquals(year, new CalendarPrefs(app).getHolDescYear());

        // an older year does not replace the newer cached one
        new HolidayUpdater().fetchHolidayDescription(app, year - 1, true, callback);
        // Polls up to 50 times at 20 ms until the server's last body is the older year's request,
        // stopping early if no body has been recorded.
        for (int i = 0; i < 50 && server.lastBody != null && !server.lastBody.equals("year=" + (year - 1)); i++) {
            Thread.sleep(20);
        }
        // Then idles the looper so any callback for that reply would already have run before the
        // checks.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // No callback for the older year, the recorded year stays the newer one, and no entry is
        // added for the older year.
        assertEquals(1, received.size());
        assertEquals(year, new CalendarPrefs(app).getHolDescYear());
        assertFalse(HolidayManager.loadHolidayPrefs(app, HolidayManager.HOLIDAY_DESC_KEY).containsKey(String.valueOf(year - 1)));
    }
}
