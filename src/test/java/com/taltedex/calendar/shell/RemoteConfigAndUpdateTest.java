/*
 * Checks the remote-config fetch in AppHelper, the update check in UpdateCheckTask, and two
 * MainTab behaviors served by a StubServer. A LocalServer responder answers the update and config
 * paths, and the test thread changes latestVersion and status between calls to vary the reply. The
 * config test expects the three callback methods in order and the raw reply stored in
 * CalendarPrefs. The update test expects prompt settings saved in UpdatePrefs only for a newer
 * version, silence when already current, and onFailure on a server error. The MainTab tests wait
 * for icons to receive downloaded bitmaps.
 */
package com.taltedex.calendar.shell;

import testsupport.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.WebViewActivity;
import com.taltedex.calendar.classic.R;

import com.taltedex.calendar.utils.AppHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.network.ApiUrls;
import app.network.UpdateCheckResult;
import app.network.UpdateCheckTask;
import app.prefs.CalendarPrefs;
import app.prefs.UpdatePrefs;
import stubs.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The remote config behind the "My" header, promo and rating prompt, and the update check, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigAndUpdateTest {

    private LocalServer server;
    /**
     * Volatile because the server thread reads them on each request while the test thread changes
     * them between checks.
     */
    private volatile int latestVersion = 7;
    private volatile int status = 200;

    private void startServer() throws Exception {
        server = new LocalServer(new LocalServer.Responder() {
            @Override
            public Object[] answer(String method, String path, String query, String body) {
                if (path.equals("/app/AppUpdate")) {
                    // Takes the digits after currentversion= in the query; with the app reporting
                    // 1, 1 < 7 gives isUpdate 1, and once latestVersion is 1 it gives 0.
                    int current = Integer.parseInt(query.replaceAll(".*currentversion=(\\d+).*", "$1"));
                    // status becomes the HTTP status while the body stays the same JSON, so a 500
                    // reply still carries an update payload.
                    return new Object[]{status, "{\"isUpdate\":" + (current < latestVersion ? 1 : 0)
                            + ",\"updaterate\":3,\"updatetimes\":2,\"updatedesc\":\"新版本 " + latestVersion
                            + "\",\"apkUrl\":\"http://apps.example/cal.apk\",\"version\":\"" + latestVersion + ".0\"}"};
                }
                if (path.equals("/app/doWhat")) {
                    // is_recommend is 1 only when the query contains aidx=50_; the first test's
                    // recommend callback depends on it.
                    boolean recommend = query.contains("aidx=50_");
                    return new Object[]{200, "{\"is_recommend\":" + (recommend ? 1 : 0)
                            + ",\"recomVos\":[{\"imgUrl\":\"i\",\"title\":\"t\",\"apkUrl\":\"a\",\"apkname\":\"p\"}],"
                            + "\"promo\":{\"enable\":1,\"url\":\"http://x/p.html\",\"icon\":\"http://x/p.png\"},\"is_praise\":1}"};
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

    @Test
    public void remoteConfigDrivesRecommendPromoAndPraiseAndKeepsTheTabConfig() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        AppHelper.fetchConfig(app, ApiUrls.getDoWhatUrl(), new AppHelper.AppCallback() {
            @Override
            public void onRecommend(String json) {
                calls.add("recommend");
            }

            @Override
            public void showPromo(boolean enable, String url, String iconUrl) {
                calls.add("promo " + enable + " " + url + " " + iconUrl);
            }

            @Override
            public void showPraise(boolean enable) {
                calls.add("praise " + enable);
            }
        });
        LocalServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.size() == 3;
            }
        });
        // Callbacks arrive in the order recommend, promo, praise, with the promo's flag, page and
        // icon copied from the reply.
        assertEquals("[recommend, promo true http://x/p.html http://x/p.png, praise true]", calls.toString());
        // The raw reply is kept in CalendarPrefs and read back through getHolidayImgData; the
        // tab-icon test waits on the same store.
        assertTrue(new CalendarPrefs(app).getHolidayImgData().contains("recomVos"));
        // The app reports version 1, below the responder's starting latestVersion of 7, which is
        // why the first update check finds an update.
        assertTrue(server.lastQuery.contains("currentversion=1"));
    }

    @Test
    public void updateCheckStoresThePromptSettingsOnlyWhenANewerVersionExists() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        final List<Object> results = new ArrayList<>();
        UpdateCheckTask.UpdateListener listener = new UpdateCheckTask.UpdateListener() {
            @Override
            public void onUpdateAvailable(UpdateCheckResult result) {
                results.add(result);
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        };
        Callable<Boolean> answered = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        };

        new UpdateCheckTask(app, false, listener).checkUpdate();
        LocalServer.await(answered);
        // Cuts out the apkname parameter; it must equal the application's package name.
        assertEquals("apkname=" + app.getPackageName(), server.lastQuery.replaceAll(".*(apkname=[^&]*).*", "$1"));
        UpdatePrefs prefs = new UpdatePrefs(app);
        // The prompt settings are copied from the reply: updaterate 3, updatetimes 2, the
        // description and the version string.
        assertEquals(3, prefs.getUpdateRate());
        assertEquals(2, prefs.getUpdateTimes());
        assertEquals("新版本 7", prefs.getUpdateDesc());
        assertEquals("7.0", prefs.getVersion());

        // already the latest: nothing is reported and the stored prompt stays
        results.clear();
        latestVersion = 1;
        // Reset so the wait below ends only once the new request has reached the server.
        server.lastQuery = null;
        new UpdateCheckTask(app, false, listener).checkUpdate();
        LocalServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastQuery != null;
            }
        });
        // No callback is expected here, so the looper is idled for about 200 ms to give a late one
        // time to show up.
        for (int i = 0; i < 10; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(results.isEmpty());
        // The stored description still names version 7, because an up-to-date reply writes
        // nothing.
        assertEquals("新版本 7", prefs.getUpdateDesc());

        // a server error is a failure
        status = 500;
        new UpdateCheckTask(app, false, listener).checkUpdate();
        LocalServer.await(answered);
        assertEquals("failure", results.get(0));
    }

    /** The stand-in's promotion: its icon shows on the calendar tab, and a tap opens its page. */
    @Test
    public void promotionIconShowsAndOpensItsPage() throws Exception {
        // try-with-resources closes the stub server when the test ends, even on failure.
        try (StubServer stub = StubServer.start()) {
            MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
            final ImageView icon = (ImageView) main.findViewById(R.id.game_icon);
            LocalServer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits until the icon is visible and holds a BitmapDrawable, meaning its
                    // image has been downloaded and set.
                    return icon.getVisibility() == View.VISIBLE && icon.getDrawable() instanceof BitmapDrawable;
                }
            });
            icon.performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            // The page URL is the stub server's base plus the promo path.
            assertEquals(stub.base + "/app/promo.html", page.getStringExtra(WebViewActivity.KEY_URL));
        }
    }

    /** The tab icons show on the first start and on the next, which reads the stored config's icons. */
    @Test
    public void tabIconsShowOnEveryStart() throws Exception {
        int[] icons = {R.id.calendar_icon, R.id.huangli_icon, R.id.alarm_icon, R.id.holiday_icon, R.id.my_icon};
        try (StubServer stub = StubServer.start()) {
            final MainTab first = Robolectric.buildActivity(MainTab.class).setup().get();
            for (int id : icons) {
                // Each icon already has a drawable on the first start, before any remote config
                // has been stored.
                assertNotNull(((ImageView) first.findViewById(id)).getDrawable());
            }
            LocalServer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits until the stored config contains a foot entry, so the second start has
                    // a stored config to read.
                    return new CalendarPrefs(first).getHolidayImgData().contains("foot");
                }
            });
            MainTab second = Robolectric.buildActivity(MainTab.class).setup().get();
            for (int id : icons) {
                assertNotNull(((ImageView) second.findViewById(id)).getDrawable());
            }
            final ImageView my = (ImageView) second.findViewById(R.id.my_icon);
            LocalServer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // On the second start the my icon ends up holding a BitmapDrawable.
                    return my.getDrawable() instanceof BitmapDrawable;
                }
            });
        }
    }
}
