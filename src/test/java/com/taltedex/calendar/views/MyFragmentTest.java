/*
 * Tests MyFragment, a screen of rows that open other activities, hosted either in a bare
 * FragmentActivity through show or inside MainTab. Rows are clicked and the next started intent is
 * read from the activity's shadow. Remote JSON is fed straight into setLayoutData and
 * parseRecommendData, and the update check is answered by a LocalServer. LocalServer.await waits
 * for work that completes off the test's flow. tearDown stops the one LocalServer a test may
 * start, while the last test's StubServer is closed by try-with-resources.
 */
package com.taltedex.calendar.views;

import testsupport.LocalServer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendar.BackupsActivity;
import com.taltedex.calendar.BaseApplication;
import com.taltedex.calendar.FeedBackActivity;
import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.RecordNumWebViewActivity;
import com.taltedex.calendar.SettingActivity;
import com.taltedex.calendar.WebViewActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.MyFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import app.prefs.CalendarPrefs;
import stubs.StubServer;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    private LocalServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * commitNow attaches the fragment synchronously to the activity's content view, so its views
     * can be found through the activity as soon as this returns.
     */
    private static MyFragment show(FragmentActivity activity) {
        MyFragment fragment = new MyFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Expects the click to start an activity with an explicit component and returns that class
     * name.
     */
    private static String clickAndGetStarted(FragmentActivity a, int id) {
        a.findViewById(id).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        return started.getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreens() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        show(a);
        assertEquals(SettingActivity.class.getName(), clickAndGetStarted(a, R.id.setting_bt));
        assertEquals(BackupsActivity.class.getName(), clickAndGetStarted(a, R.id.backups_layout));
        assertEquals(FeedBackActivity.class.getName(), clickAndGetStarted(a, R.id.feedback_layout));

        a.findViewById(R.id.help_layout).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        // The help row is told apart by the isHelp extra; the privacy row is checked only through
        // the title extra it sends.
        assertTrue(help.getBooleanExtra("isHelp", false));

        a.findViewById(R.id.privacy_layout).performClick();
        assertEquals("隐私政策", shadowOf(a).getNextStartedActivity().getStringExtra(WebViewActivity.KEY_TITLE));

        a.findViewById(R.id.record_number_text).performClick();
        Intent record = shadowOf(a).getNextStartedActivity();
        // The record-number text opens its own web activity and passes the page as a url extra.
        assertEquals(RecordNumWebViewActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("https://beian.miit.gov.cn/", record.getStringExtra("url"));
    }

    @Test
    public void remoteConfigFillsHeaderAndRecommendedApps() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyFragment fragment = show(a);
        // 没有服务器图标时用默认图标与头像
        fragment.setLayoutData("{\"head\":[],\"middle\":[]}", a);
        assertNotNull(a.findViewById(R.id.setting_icon).getBackground());
        assertNotNull(a.findViewById(R.id.img).getBackground());

        fragment.parseRecommendData(a, "{\"is_recommend\":1,\"recomVos\":["
                + "{\"imgUrl\":\"\",\"title\":\"甲\",\"apkUrl\":\"http://apps.test/a.apk\",\"apkname\":\"com.test.a\"},"
                + "{\"imgUrl\":\"\",\"title\":\"乙\",\"apkUrl\":\"http://apps.test/b.apk\",\"apkname\":\"com.test.b\"}]}");
        // Idling the main looper lets work posted by the parse run before the plugin list and the
        // grid are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The application-wide plugin list holds both parsed apps, since each has a title, an apk
        // url and a package name.
        assertEquals(2, BaseApplication.getPluginList().size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.recomm_app_layout).getVisibility());
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        // An exact width with an unspecified height (spec 0) lets the grid create item views for
        // getChildAt.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        grid.layout(0, 0, 1000, 400);
        assertEquals("甲", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // 全部装好后推荐区隐藏
        fragment.updateInstallState("com.test.a", true);
        fragment.updateInstallState("com.test.b", true);
        assertEquals(View.GONE, a.findViewById(R.id.recomm_app_layout).getVisibility());
    }

    @Test
    public void updateCheckAndPermissionDeniedDialog() throws Exception {
        server = LocalServer.answering("/app/AppUpdate", "{\"isUpdate\":0}");

        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyFragment fragment = show(a);
        a.findViewById(R.id.check_update_layout).performClick();
        // Up to 100 rounds of 50 ms sleeps and looper drains give the update reply about five
        // seconds to surface as a toast.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // A denied READ_PHONE_STATE result with request code 97 must raise a dialog, read back as
        // the latest one.
        fragment.onRequestPermissionsResult(97, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text);
        assertTrue(text.getText().toString().startsWith("权限已被拒绝"));
    }

    /** The My tab opened from MainTab shows the stored config's header icons (decoded from Glide's files). */
    @Test
    public void myTabOpensWithTheServersHeaderIcons() throws Exception {
        try (StubServer stub = StubServer.start()) {
            // MainTab is launched while the stub server runs, and the first await holds until the
            // stored holiday image data contains a head entry.
            final MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
            LocalServer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return new CalendarPrefs(main).getHolidayImgData().contains("head");
                }
            });
            // Clicking goto_four_layout shows the My tab; the second await then holds until
            // setting_icon carries a decoded BitmapDrawable.
            main.findViewById(R.id.goto_four_layout).performClick();
            final ImageView icon = (ImageView) main.findViewById(R.id.setting_icon);
            LocalServer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return icon.getDrawable() instanceof BitmapDrawable;
                }
            });
        }
    }
}
