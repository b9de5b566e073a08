/*
 * Exercises the weather city manager screen against a local stub server: the server fills
 * WeatherCache with cities, and the tests then refresh, reorder, delete and add cities through the
 * activity and its WeatherCityAdapter, checking the cached order through ids. Drags are simulated
 * by calling onItemMove and onItemClear on the adapter directly. Rows exist only after the
 * RecyclerView is measured and laid out by hand, so row clicks follow measure and layout.
 * Asynchronous work is awaited with WeatherTestSupport.waitFor or by idling the main looper.
 */
package com.taltedex.calendar.weather;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.weather.citylist.WeatherCityAdapter;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityManagerActivityTest {

    /**
     * Returns the cached city ids in the order WeatherCache lists them, which is the order
     * compared after each move or delete.
     */
    private static List<String> ids(Context context) {
        List<WeatherResponse> cities = WeatherCache.listCities(context);
        String[] ids = new String[cities.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = cities.get(i).getCityId();
        }
        return Arrays.asList(ids);
    }

    @Test
    public void refreshReorderAndDeleteCities() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        try (StubServer server = StubServer.start()) {
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("1185", "2", "39"), 1L));
            // The stored update time of one city is kept so the refresh can be detected by a
            // later, larger value.
            final long before = WeatherCache.getCity(context, "2").getCurrentDateTime();
            final CityManagerActivity activity = Robolectric.buildActivity(CityManagerActivity.class, new Intent()).setup().get();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
            // 三个城市加末尾的“添加城市”
            assertEquals(4, list.getAdapter().getItemCount());

            // The short sleep lets the refreshed time stamp differ from the saved one; a refresh
            // within the same millisecond would leave the wait unfinished.
            Thread.sleep(5);
            activity.findViewById(R.id.update_layout).performClick();
            // The refresh completes asynchronously, so the cache is polled; this must stay inside
            // the try so the stub server is still up.
            WeatherTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return WeatherCache.getCity(context, "2").getCurrentDateTime() > before;
                }
            });
        }
        // A fresh activity built after the server closed, so everything below works from the cache
        // alone.
        final CityManagerActivity activity = Robolectric.buildActivity(CityManagerActivity.class, new Intent()).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        WeatherCityAdapter adapter = (WeatherCityAdapter) list.getAdapter();
        TextView edit = (TextView) activity.findViewById(R.id.edit_weather);

        // 编辑：把第一个城市拖到最后，退出编辑时保存顺序并广播
        edit.performClick();
        // In edit mode the trailing add-city cell is gone, so the count drops from 4 to 3.
        assertEquals(3, adapter.getItemCount());
        // Two adjacent moves carry the first city to the end: 1185,2,39 becomes 2,1185,39 and then
        // 2,39,1185.
        adapter.onItemMove(0, 1);
        adapter.onItemMove(1, 2);
        // Leaving edit mode writes the new order to the cache and sends the sequence broadcast
        // checked next.
        edit.performClick();
        assertEquals(Arrays.asList("2", "39", "1185"), ids(context));
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("com.taltedex.calendar.weather.action.delete.sequence", broadcast.getAction());

        // 删除：编辑模式点第一行的删除图标，确认后从缓存中去掉
        edit.performClick();
        // Children appear only after measure and layout, so the list gets an exact 1080 by 1920
        // size before getChildAt is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.deleted_img).performClick();
        // The delete icon opens a confirmation dialog; after its positive button the first city,
        // 2, is gone, leaving 39,1185.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals(Arrays.asList("39", "1185"), ids(context));
    }

    @Test
    public void deleteAfterADragRemovesTheTappedCityFromTheGrid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (StubServer server = StubServer.start()) {
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("1185", "2", "39"), 1L));
        }
        CityManagerActivity activity = Robolectric.buildActivity(CityManagerActivity.class, new Intent()).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        WeatherCityAdapter adapter = (WeatherCityAdapter) list.getAdapter();
        activity.findViewById(R.id.edit_weather).performClick();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // 拖杭州到第二格松手（不在第一格），再删第一格的北京
        adapter.onItemMove(0, 1);
        // onItemClear at position 1 ends the drag away from the first cell; idling the main looper
        // lets pending work run before the list is laid out again.
        adapter.onItemClear(1);
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 1080, 1920);
        // The row is found by its city label, so the tap hits whichever child currently shows 北京
        // after the drag.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("北京".equals(((TextView) row.findViewById(R.id.city)).getText().toString())) {
                row.findViewById(R.id.deleted_img).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 1080, 1920);
        // After the drag the order is 2,1185,39; removing 2 leaves 1185,39.
        assertEquals(Arrays.asList("1185", "39"), ids(context));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.city)).getText().toString());
        }
        // Visible labels are sorted first, so the check does not depend on child order after
        // layout.
        Collections.sort(shown);
        assertEquals(Arrays.asList("上海", "杭州"), shown);
    }

    @Test
    public void aCityPickedWhileTheWeatherServerIsDownStillJoinsTheGrid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (StubServer server = StubServer.start()) {
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("2"), 1L));
        }
        CityManagerActivity activity = Robolectric.buildActivity(CityManagerActivity.class, new Intent()).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // With one city, child 1 is the trailing add cell, whose add_weather_layout starts the
        // city picker for a result.
        list.getChildAt(1).findViewById(R.id.add_weather_layout).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        // The picker's reply is fed back with result code 2 and the city and cityid extras; the
        // server has already closed, so the city joins without fresh weather.
        shadowOf(activity).receiveResult(add.intent, 2, new Intent().putExtra("city", "上海").putExtra("cityid", "39"));
        // Two cities plus the add cell make three items.
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3;
            }
        });
        assertEquals(Arrays.asList("2", "39"), ids(context));
    }
}
