/*
 * Drives DownLoadManagerService against a LocalServer and checks the broadcasts it sends, then
 * checks how MainTab reacts to a completion broadcast. The download test records every progress,
 * completion and failure intent in one receiver, starts the service with a url and a list
 * position, and polls until the newest recorded intent is no longer a progress report. It runs a
 * served file and then a missing one, expecting a stored path only for the first. The MainTab test
 * sends completion broadcasts itself: one without a path must start nothing, one pointing at an
 * existing file must start an installer activity.
 */
package com.taltedex.calendar.shell;

import testsupport.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.services.DownLoadManagerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Download a recommended app: progress broadcasts, then the completed APK that MainTab installs. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private LocalServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void downloadReportsProgressAndCompletesWithTheApkPath() throws Exception {
        // The varying byte pattern lets the final content comparison catch truncation or
        // reordering, which a uniform buffer might hide.
        final byte[] apk = new byte[50000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        server = new LocalServer(new LocalServer.Responder() {
            @Override
            public Object[] answer(String method, String path, String query, String body) {
                // The responder matches on the path alone; the later none.apk request falls
                // through to the 404 branch.
                return path.equals("/apps/game.apk") ? new Object[]{200, apk} : new Object[]{404, ""};
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> events = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taltedex.calendar.dynamic");
        filter.addAction("com.taltedex.calendar.download.complete");
        filter.addAction("com.taltedex.calendar.fail");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, filter);

        String url = "http://apps.vendor.example/apps/game.apk";
        // Before any download the service reports an empty path for the url, the same state a
        // failed download leaves behind.
        assertEquals("", DownLoadManagerService.getApkPath(app, url));
        Intent start = new Intent(app, DownLoadManagerService.class);
        start.putExtra("downloadUrl", url);
        start.putExtra("position", 3);
        Robolectric.buildService(DownLoadManagerService.class, start).create().startCommand(0, 1);

        LocalServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the newest intent is not a progress report, so the wait ends on
                // completion and on failure alike.
                return !events.isEmpty() && !"com.taltedex.calendar.dynamic".equals(events.get(events.size() - 1).getAction());
            }
        });
        Intent last = events.get(events.size() - 1);
        assertEquals("com.taltedex.calendar.download.complete", last.getAction());
        assertEquals(3, last.getIntExtra("position", -1));
        assertEquals("true", last.getStringExtra("stopService"));
        // The intent just before completion is the final progress report, at 100.
        Intent progress = events.get(events.size() - 2);
        assertEquals("com.taltedex.calendar.dynamic", progress.getAction());
        assertEquals(100, progress.getIntExtra("result", 0));
        String path = last.getStringExtra("downLoadPath");
        // The stored path for the url now matches the broadcast one, and the file there holds
        // exactly the served bytes.
        assertEquals(path, DownLoadManagerService.getApkPath(app, url));
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));

        // a missing file is reported as a failure for that position
        events.clear();
        Intent again = new Intent(app, DownLoadManagerService.class);
        again.putExtra("downloadUrl", "http://apps.vendor.example/apps/none.apk");
        again.putExtra("position", 4);
        Robolectric.buildService(DownLoadManagerService.class, again).create().startCommand(0, 2);
        LocalServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        assertEquals("com.taltedex.calendar.fail", events.get(0).getAction());
        assertEquals(4, events.get(0).getIntExtra("position", -1));
        assertTrue(DownLoadManagerService.getApkPath(app, "http://apps.vendor.example/apps/none.apk").isEmpty());
    }

    @Test
    public void mainTabInstallsTheCompletedApkAndSkipsACompletionWithoutAPath() throws Exception {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        main.findViewById(R.id.goto_four_layout).performClick();
        // Drops activities started during setup and the click, so only a start caused by the
        // broadcasts below can be seen.
        shadowOf(main).clearNextStartedActivities();
        main.sendBroadcast(new Intent("com.taltedex.calendar.download.complete").putExtra("position", 3));
        // Broadcasts sent through the activity are only delivered once the main looper runs.
        ShadowLooper.idleMainLooper();
        // Without a downLoadPath extra the completion starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // A real file is written so the path in the second broadcast points at existing content.
        File apk = new File(main.getFilesDir(), "apk/game.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        main.sendBroadcast(new Intent("com.taltedex.calendar.download.complete").putExtra("position", 3)
                .putExtra("downLoadPath", apk.getPath()));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(main).getNextStartedActivity();
        // The started intent carries the package-archive MIME type, which marks it as an install
        // request.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
