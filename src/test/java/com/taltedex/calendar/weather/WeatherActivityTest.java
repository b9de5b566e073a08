/*
 * Robolectric tests that drive WeatherActivity end to end against a StubServer: the cache is
 * seeded with WeatherCache.updateCities, the activity is built or opened from a widget, and the
 * tests then tap, swipe and feed back activity results while checking the pager, the title, the
 * city drawer and the city manager. Background refreshes are synchronised through the
 * application's recorded broadcasts: sentCount is taken before an action, and waitForUpdate only
 * looks at broadcasts from that index on. Robolectric does not draw, so frames steps the main
 * looper clock and draws the decor view to let drawer slides finish. threeCities is the shared
 * setup for the drawer and city-manager tests.
 */
package com.taltedex.calendar.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.barrage.BarrageView;
import com.taltedex.calendar.weather.entities.DanmuLoader;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.view.BlurredWeatherFragment;
import com.taltedex.calendar.weather.view.NavigationMenu;
import com.taltedex.calendar.weather.view.WeatherViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import k4.BarragePrefs;
import settings.LocationPreferences;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    /**
     * Returns whichever child fragment is the pager's current page; the index argument is never
     * read, so the result depends only on which page is current. Returns null if no child matches.
     */
    private static BlurredWeatherFragment page(WeatherActivity activity, int index) {
        WeatherViewFragment pager = (WeatherViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f == pager.getCurrentPage()) {
                return (BlurredWeatherFragment) f;
            }
        }
        return null;
    }

    /**
     * 等某城市刷新完成后发给小部件的更新广播，再让主线程处理完，天气页的跳转就不会晚到。
     */
    private static void waitForUpdate(final Context context, final String cityId, final int after) throws Exception {
        // Only broadcasts at or after index after are scanned, so one left over from an earlier
        // refresh of the same city cannot satisfy the wait. A match needs the cityid extra and an
        // explicit component, and the cached city must also hold current conditions by then.
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
                for (int i = after; i < sent.size(); i++) {
                    if (cityId.equals(sent.get(i).getStringExtra("cityid")) && sent.get(i).getComponent() != null) {
                        return WeatherCache.getCity(context, cityId).getCurrentConditions() != null;
                    }
                }
                return false;
            }
        });
        // Runs the main-looper tasks the refresh queued, such as the page switch, before the
        // caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The value to pass as after to waitForUpdate; read it before the action that triggers the
     * refresh, not after.
     */
    private static int sentCount() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
    }

    @Test
    public void showsPagesPerCityRefreshesAndOpensCityPicker() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        try (StubServer server = StubServer.start()) {
            // Cities are seeded in list order, which puts them at pager index 0 and 1; the
            // intent's cityid 2 then selects index 1, as the asserts below expect.
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("1185", "2"), 1L));
            // Timestamp taken before the pull-to-refresh; the refresh has to write a strictly
            // later one.
            final long before = WeatherCache.getCity(context, "2").getCurrentDateTime();
            DanmuLoader.sendDanmu(context, "今天好热", "0123456789abcdef0123456789abcdef");
            // Gives the send time to complete before the activity opens and loads the barrage
            // list, which must then hold exactly this one item.
            Thread.sleep(500);
            final WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class,
                    new Intent().putExtra("cityid", "2")).setup().get();
            // 打开时取弹幕列表
            final BarrageView barrage = (BarrageView) activity.findViewById(R.id.danmakuView);
            WeatherTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waiting and showing are summed because an item moves from one count to the
                    // other as it plays.
                    return barrage.getWaitingCount() + barrage.getShowingCount() == 1;
                }
            });
            ViewPager pager = (ViewPager) activity.findViewById(R.id.basePager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
            assertEquals("北京", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());

            // 当前城市页：四张卡片，实况温度来自缓存
            BlurredWeatherFragment page = page(activity, 1);
            assertNotNull(page);
            RecyclerView cards = (RecyclerView) page.getView().findViewById(R.id.recycler_view);
            assertEquals(4, cards.getAdapter().getItemCount());
            // A RecyclerView has no child views until it is measured and laid out, so
            // getChildAt(0) below would be null without these two calls.
            cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            cards.layout(0, 0, 1080, 1920);
            TextView temp = (TextView) cards.getChildAt(0).findViewById(R.id.current_temp);
            // startsWith lets the view add text after the cached temperature string.
            assertTrue(temp.getText().toString().startsWith(WeatherCache.getCity(context, "2").getCurrentConditions().getTemperature()));

            // 下拉刷新：重新取天气并写回缓存
            Thread.sleep(5);
            TwinklingRefreshLayout refresher = (TwinklingRefreshLayout) page.getView().findViewById(R.id.refresher);
            int sentBefore = sentCount();
            refresher.startRefresh();
            waitForUpdate(context, "2", sentBefore);
            assertTrue(WeatherCache.getCity(context, "2").getCurrentDateTime() > before);

            // 翻页：标题跟着换城市
            pager.setCurrentItem(0, false);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("杭州", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());

            // 点城市名：打开添加城市
            activity.findViewById(R.id.city_layout).performClick();
            // The click must start WeatherAddCity; the intent is kept so the result can be
            // delivered against it.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(WeatherAddCity.class.getName(), next.getComponent().getClassName());

            // 选回一个新城市：加一页，新页取回它的天气
            Intent picked = new Intent().putExtra("city", "上海").putExtra("cityid", "39").putExtra("isLocation", false);
            int sentPick = sentCount();
            // Result code 2 is the code WeatherAddCity finishes with, as WeatherAddCityTest
            // checks.
            shadowOf(activity).receiveResult(next, 2, picked);
            waitForUpdate(context, "39", sentPick);
            // The new city adds a third page only after its refresh, which is why the wait comes
            // first.
            assertEquals(3, pager.getAdapter().getCount());

            // 再选一个已有的城市：不多加一页，翻到它
            activity.findViewById(R.id.city_layout).performClick();
            Intent again = shadowOf(activity).getNextStartedActivity();
            int sentAgain = sentCount();
            // Picking a city that is already listed keeps three pages and switches to it, but it
            // still refreshes city 2, which is awaited after the title check.
            shadowOf(activity).receiveResult(again, 2, new Intent().putExtra("city", "北京").putExtra("cityid", "2"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals("北京", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());
            waitForUpdate(context, "2", sentAgain);

            // 弹幕开关：关掉后记住
            activity.findViewById(R.id.switcher_layout).performClick();
            assertTrue(((BarrageView) activity.findViewById(R.id.danmakuView)).isClosed());
            assertFalse(new BarragePrefs(activity).isBarrageOpen());
        }
    }

    /**
     * 北京、上海（定位）、广州三个城市，从 4x2 小部件点进天气页。
     */
    private static WeatherActivity threeCities(Context context) throws Exception {
        // The stub server is open only while seeding; a test that fetches again starts its own, as
        // drawerEditDeletesAndAddsCities does.
        try (StubServer server = StubServer.start()) {
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("2", "39", "886"), 1L));
        }
        // Marks city 39 as the located city; the drawer tests expect it to be the page shown on
        // open.
        new LocationPreferences(context).setCityId("39");
        return WeatherTestSupport.openFromWidget(context);
    }

    /**
     * 手指从屏幕左缘向右划，拉出城市抽屉。
     */
    private static void swipeOpen(WeatherActivity activity) {
        View root = activity.getWindow().getDecorView();
        float y = root.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The touch starts at x = 2 so it lands on the left edge where the drawer's edge drag
        // begins.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        for (int i = 1; i <= 4; i++) {
            // The first move goes to x = 20 to get past touch slop; the next ones go to width * i
            // / 4 - 2, so on a 1080-wide window x is 538, 808 and 1078, 20 ms apart.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, i == 1 ? 20 : root.getWidth() * i / 4f - 2, y, 0));
        }
        // Release is at 100 ms near the right edge; frames then lets the settle animation finish.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, root.getWidth() - 2, y, 0));
        frames(activity);
    }

    /**
     * Robolectric 不画帧：按帧推进时钟并把窗口画一遍，像屏幕那样，抽屉的滑动（在绘制中推进）才走完。
     */
    private static void frames(WeatherActivity activity) {
        View root = activity.getWindow().getDecorView();
        // One bitmap the size of the decor view is drawn into on every frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            // 60 frames of 16 ms advance about 960 ms of main-looper time.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /**
     * 城市列表里这个城市的一行。
     */
    private static View row(RecyclerView list, String city) {
        // Only attached children are scanned, so rows scrolled off screen are not found; tests
        // call scrollToPosition and frames first when a row may be off screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (city.equals(((TextView) row.findViewById(R.id.city)).getText().toString())) {
                return row;
            }
        }
        // Throwing makes a missing row fail the test, so a call can be used as an assertion.
        throw new AssertionError("no row " + city);
    }

    /**
     * 字色与纯色底（GradientDrawable）的对比度。
     */
    private static double contrast(TextView view) {
        // Throws ClassCastException if the background is not a GradientDrawable, and
        // ColorUtils.calculateContrast throws if the background colour is not opaque. The ratio
        // runs from 1 to 21.
        return ColorUtils.calculateContrast(view.getCurrentTextColor(), ((GradientDrawable) view.getBackground()).getColor().getDefaultColor());
    }

    private static String shownCity(WeatherActivity activity) {
        return ((TextView) activity.findViewById(R.id.city_name)).getText().toString();
    }

    @Test
    public void drawerTapShowsTheCityAndLongPressEdits() throws Exception {
        // City 39 is the located city, so it is the page shown after opening from the widget.
        WeatherActivity activity = threeCities(RuntimeEnvironment.getApplication());
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.activity_na);
        NavigationMenu menu = (NavigationMenu) activity.findViewById(R.id.navigation_menu);
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.recycler_view);
        assertEquals("上海", shownCity(activity));

        // 点北京一行：抽屉关上，翻到北京
        swipeOpen(activity);
        assertTrue(drawer.isDrawerOpen(menu));
        // In normal mode the drawer hides the back and update controls.
        assertFalse(menu.findViewById(R.id.back_bt).isShown() || menu.findViewById(R.id.update_layout).isShown());
        // 空气质量角标：字色与等级底色的对比度不低于 4.5:1
        for (String city : new String[]{"北京", "上海"}) {
            TextView badge = (TextView) row(list, city).findViewById(R.id.quality_text);
            // 4.5 is the WCAG AA minimum for normal text; the badge text becomes the failure
            // message.
            assertTrue(badge.getText().toString(), contrast(badge) >= 4.5);
        }
        // A short tap on the row closes the drawer and selects the city; frames lets the close
        // animation end.
        WeatherTestSupport.tap(row(list, "北京").findViewById(R.id.condition));
        frames(activity);
        assertFalse(drawer.isDrawerOpen(menu));
        assertEquals("北京", shownCity(activity));

        // 长按上海一行：进入编辑，抽屉锁住不关
        swipeOpen(activity);
        // A long press on a row enters edit mode instead of selecting.
        WeatherTestSupport.press(row(list, "上海").findViewById(R.id.condition));
        frames(activity);
        TextView edit = (TextView) menu.findViewById(R.id.edit_weather);
        assertEquals("完成", edit.getText().toString());
        // While editing, the drawer is locked open so taps cannot close it.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, drawer.getDrawerLockMode(menu));
        assertTrue(drawer.isDrawerOpen(menu));

        // 编辑中点北京一行：抽屉不关，仍在编辑；点完成后抽屉解锁、仍开着
        WeatherTestSupport.tap(row(list, "北京").findViewById(R.id.condition));
        frames(activity);
        assertTrue(drawer.isDrawerOpen(menu));
        assertEquals("完成", edit.getText().toString());
        // Leaving edit mode updates the label and lock at once, so no frames are needed before
        // these asserts.
        WeatherTestSupport.tap(edit);
        assertEquals("编辑", edit.getText().toString());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(menu));
        assertTrue(drawer.isDrawerOpen(menu));
    }

    @Test
    public void drawerEditDeletesAndAddsCities() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WeatherActivity activity = threeCities(context);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.activity_na);
        NavigationMenu menu = (NavigationMenu) activity.findViewById(R.id.navigation_menu);
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.recycler_view);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.basePager);
        swipeOpen(activity);
        // The normal drawer width, compared after editing ends.
        int width = menu.getWidth();

        // 编辑：抽屉锁住打开、铺满屏宽；删掉北京；完成后抽屉回到原宽，天气页少一页
        TextView edit = (TextView) menu.findViewById(R.id.edit_weather);
        WeatherTestSupport.tap(edit);
        frames(activity);
        assertTrue(drawer.isDrawerOpen(menu));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, drawer.getDrawerLockMode(menu));
        // In edit mode the drawer spans the full decor-view width.
        assertEquals(activity.getWindow().getDecorView().getWidth(), menu.getWidth());
        WeatherTestSupport.tap(row(list, "北京").findViewById(R.id.deleted_img));
        // Deletion only happens after the confirmation dialog's positive button.
        WeatherTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
        WeatherTestSupport.tap(edit);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(menu));
        assertEquals(width, menu.getWidth());
        // Pages are updated when editing ends, leaving the two remaining cities.
        assertEquals(2, pager.getAdapter().getCount());

        // 加号：打开添加城市
        WeatherTestSupport.tap(menu.findViewById(R.id.add_weather));
        // getNextStartedActivityForResult removes the recorded start, so the next call sees only
        // the following one.
        assertEquals(WeatherAddCity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // 列表末行「+ 添加城市」（划到底）：也以请求码 1 打开添加城市；选回北京，取回天气后多一页，抽屉里有北京
        list.scrollToPosition(2);
        frames(activity);
        WeatherTestSupport.tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.add_weather_layout));
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WeatherAddCity.class.getName(), add.intent.getComponent().getClassName());
        // The add row uses request code 1, the same path as the plus button.
        assertEquals(1, add.requestCode);
        try (StubServer server = StubServer.start()) {
            int sent = sentCount();
            // Result code 2 is the add-city result; the page and row appear only after the
            // refresh.
            shadowOf(activity).receiveResult(add.intent, 2, new Intent().putExtra("city", "北京").putExtra("cityid", "2"));
            waitForUpdate(context, "2", sent);
        }
        assertEquals(3, pager.getAdapter().getCount());
        // Three cities plus the trailing add row make four list items when not editing.
        assertEquals(4, list.getAdapter().getItemCount());
        list.scrollToPosition(2);
        frames(activity);
        // row throws if the returned city is missing, so this line is the assertion.
        row(list, "北京");
    }

    @Test
    public void cityManagerRowReturnsToTheCity() throws Exception {
        WeatherActivity activity = threeCities(RuntimeEnvironment.getApplication());
        // The title's left button opens CityManagerActivity, which is then built from that intent.
        WeatherTestSupport.tap(activity.findViewById(R.id.title_left_bt));
        Intent open = shadowOf(activity).getNextStartedActivity();
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class, open).setup().get();
        // 加城市走网格的添加格，表头的加号不显示
        assertFalse(manager.findViewById(R.id.add_weather).isShown());
        WeatherTestSupport.tap(row((RecyclerView) manager.findViewById(R.id.recycler_view), "广州").findViewById(R.id.condition));
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        // The manager's result is fed back by hand because two separately built activities are not
        // linked.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("广州", shownCity(activity));
    }

    @Test
    public void drawerNameTapWhileEditingAddsNoRowAndTheLastCityStays() throws Exception {
        WeatherActivity activity = threeCities(RuntimeEnvironment.getApplication());
        NavigationMenu menu = (NavigationMenu) activity.findViewById(R.id.navigation_menu);
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.recycler_view);
        swipeOpen(activity);
        WeatherTestSupport.tap(menu.findViewById(R.id.edit_weather));
        frames(activity);

        // 编辑中点北京的城市名：广播让列表重载，仍是三行，没有空行
        WeatherTestSupport.tap(row(list, "北京").findViewById(R.id.city));
        frames(activity);
        // While editing the list has no add row, so three items means three cities and no blank
        // row.
        assertEquals(3, list.getAdapter().getItemCount());

        // 删掉北京、广州后，最后一个城市删不掉：只有提示，没有确认框
        for (String city : new String[]{"北京", "广州"}) {
            WeatherTestSupport.tap(row(list, city).findViewById(R.id.deleted_img));
            WeatherTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
            frames(activity);
        }
        // Dialog count before the last delete tap; it must not grow.
        int dialogs = ShadowDialog.getShownDialogs().size();
        WeatherTestSupport.tap(row(list, "上海").findViewById(R.id.deleted_img));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // With one city left, the delete tap only shows the R.string.tip toast.
        assertEquals(activity.getString(R.string.tip), ShadowToast.getTextOfLatestToast());
        // 完成后天气页只剩上海一页
        WeatherTestSupport.tap(menu.findViewById(R.id.edit_weather));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.basePager)).getAdapter().getCount());
    }

    @Test
    public void cityManagerEditButtonReadsFinishAndARefreshWhileEditingAddsNoCell() throws Exception {
        WeatherActivity activity = threeCities(RuntimeEnvironment.getApplication());
        WeatherTestSupport.tap(activity.findViewById(R.id.title_left_bt));
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView grid = (RecyclerView) manager.findViewById(R.id.recycler_view);
        TextView edit = (TextView) manager.findViewById(R.id.edit_weather);

        // 点刷新后（请求先按住）进入编辑：按钮读「完成」，白字可读；刷新回来后网格仍只有三个城市
        final List<Runnable> held = new ArrayList<>();
        // AsyncTask work is queued in held instead of run, so the refresh stays pending while edit
        // mode is entered.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        WeatherTestSupport.tap(manager.findViewById(R.id.update_layout));
        WeatherTestSupport.tap(edit);
        assertEquals("完成", edit.getText().toString());
        assertTrue(contrast(edit) >= 4.5);
        try (StubServer server = StubServer.start()) {
            // The held refresh runs only now, with the server open, and the idle below delivers
            // its result.
            held.remove(0).run();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // While editing the grid shows no add cell, so three items means the refresh added no
        // cell.
        assertEquals(3, grid.getAdapter().getItemCount());

        // 完成：按钮回到「编辑」，白字可读，网格末尾回来添加格
        WeatherTestSupport.tap(edit);
        assertEquals("编辑", edit.getText().toString());
        assertTrue(contrast(edit) >= 4.5);
        // Three cities plus the add cell restored at the end.
        assertEquals(4, grid.getAdapter().getItemCount());
    }
}
