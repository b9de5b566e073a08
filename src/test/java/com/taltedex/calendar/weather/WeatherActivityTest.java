package com.taltedex.calendar.weather;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import k4.CacheCleaner;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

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
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void lay(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static int sentCount() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
    }

    @Test
    public void showsPagesPerCityRefreshesAndOpensCityPicker() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        try (StubServer server = StubServer.start()) {
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("1185", "2"), 1L));
            final long before = WeatherCache.getCity(context, "2").getCurrentDateTime();
            DanmuLoader.sendDanmu(context, "今天好热", "0123456789abcdef0123456789abcdef");
            Thread.sleep(500);
            final WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class,
                    new Intent().putExtra("cityid", "2")).setup().get();
            // 打开时取弹幕列表
            final BarrageView barrage = (BarrageView) activity.findViewById(R.id.danmakuView);
            WeatherTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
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
            cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            cards.layout(0, 0, 1080, 1920);
            TextView temp = (TextView) cards.getChildAt(0).findViewById(R.id.current_temp);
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
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(WeatherAddCity.class.getName(), next.getComponent().getClassName());

            // 选回一个新城市：加一页，新页取回它的天气
            Intent picked = new Intent().putExtra("city", "上海").putExtra("cityid", "39").putExtra("isLocation", false);
            int sentPick = sentCount();
            shadowOf(activity).receiveResult(next, 2, picked);
            waitForUpdate(context, "39", sentPick);
            assertEquals(3, pager.getAdapter().getCount());

            // 再选一个已有的城市：不多加一页，翻到它
            activity.findViewById(R.id.city_layout).performClick();
            Intent again = shadowOf(activity).getNextStartedActivity();
            int sentAgain = sentCount();
            shadowOf(activity).receiveResult(again, 2, new Intent().putExtra("city", "北京").putExtra("cityid", "2"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals("北京", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());
            waitForUpdate(context, "2", sentAgain);

            // 弹幕开关：关掉后记住
            activity.findViewById(R.id.switcher_layout).performClick();
            assertTrue(((BarrageView) activity.findViewById(R.id.danmakuView)).isClosed());
            assertFalse(new CacheCleaner(activity).isBarrageOpen());
        }
    }

    @Test
    public void drawerChoosesACityAndEditsTheList() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        try (StubServer server = StubServer.start()) {
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("1185", "2"), 1L));
        }
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.activity_na);
        NavigationMenu menu = (NavigationMenu) activity.findViewById(R.id.navigation_menu);
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.recycler_view);
        drawer.openDrawer(menu);
        assertEquals(3, list.getAdapter().getItemCount());

        // 抽屉里加城市：选回上海，取回天气后抽屉列表跟着多一行
        menu.findViewById(R.id.add_weather).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherAddCity.class.getName(), add.getComponent().getClassName());
        try (StubServer server = StubServer.start()) {
            int sent = sentCount();
            shadowOf(activity).receiveResult(add, 2, new Intent().putExtra("city", "上海").putExtra("cityid", "39"));
            waitForUpdate(context, "39", sent);
        }
        assertEquals(4, list.getAdapter().getItemCount());

        // 点北京：抽屉关上，翻到北京
        lay(list);
        list.getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(menu));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.basePager)).getCurrentItem());
        assertEquals("北京", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());

        // 编辑：抽屉锁住并铺满，删掉杭州，完成后天气页跟着少一页
        drawer.openDrawer(menu);
        TextView edit = (TextView) menu.findViewById(R.id.edit_weather);
        edit.performClick();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(menu));
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), menu.getLayoutParams().width);
        lay(list);
        list.getChildAt(0).findViewById(R.id.deleted_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        edit.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(menu));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.basePager)).getAdapter().getCount());
    }
}
