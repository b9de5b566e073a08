/*
 * Robolectric tests for the weather detail screens: the alert list, the air-quality dial, the
 * forecast day pager and the living-index dialog in both its traffic-limit and plain-text forms.
 * Before each test, WeatherCache is filled from StubServer for ids 1185 and 2. A test then reads a
 * city back, edits it and writes it again with addCity, then launches the screen with intent
 * extras. Each screen is therefore checked against the exact cached data the test arranged, read
 * back from views, adapter counts or the latest toast.
 */
package com.taltedex.calendar.weather;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.circleprogress.DialProgress;
import com.taltedex.calendar.weather.entities.DayForecast;
import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherDetailScreensTest {

    /**
     * Application context set in cacheACity and shared by every cache call and by the drawable
     * lookup.
     */
    private Context context;

    @Before
    public void cacheACity() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The stub server is open only while updateCities runs, and the fetch must report success.
        // Every test therefore starts with both ids cached and reads them back without network.
        try (StubServer server = StubServer.start()) {
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("1185", "2"), 1L));
        }
    }

    /**
     * Returns today shifted by offset days as yyyy-MM-dd in the US locale: 0 gives today and 1
     * gives tomorrow. Calendar carries the shift across month and year ends.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    @Test
    public void alertsListTheCachedWarnings() {
        WeatherResponse city = WeatherCache.getCity(context, "1185");
        // Clearing first makes the count of 2 below depend only on the alerts added here, not on
        // whatever the stub served.
        city.getAlerts().clear();
        WeatherResponse.Alert alert = new WeatherResponse.Alert();
        alert.setType("暴雨");
        alert.setLevel("蓝色");
        alert.setName("暴雨蓝色预警");
        alert.setTitle("杭州气象台发布暴雨蓝色预警");
        alert.setContent("预计未来12小时内有暴雨。");
        alert.setPubTime(day(0) + " 07:00");
        alert.setInfoId("1");
        city.getAlerts().add(alert);
        // The second alert sets only a name and a level, so the list must draw a row whose type,
        // content and time are null.
        WeatherResponse.Alert haze = new WeatherResponse.Alert();
        haze.setName("霾黄色预警");
        haze.setLevel("黄色");
        city.getAlerts().add(haze);
        // Writing the edited city back is needed because AlertActivity reads the cache by the
        // cityid extra, not this object.
        new WeatherCache(context).addCity(city);

        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class,
                new Intent().putExtra("cityid", "1185")).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // setup() lays out the RecyclerView, so child 0 exists and holds the first alert added,
        // whose content is shown in des.
        TextView des = (TextView) list.getChildAt(0).findViewById(R.id.des);
        assertEquals("预计未来12小时内有暴雨。", des.getText().toString());
        // 黄色霾预警用黄色图标
        GradientDrawable yellow = (GradientDrawable) context.getDrawable(R.drawable.alert_haze_yellow_icon);
        // Compares solid colors rather than drawable objects: the second row's icon background
        // must carry the same color as the haze-yellow drawable.
        assertEquals(yellow.getColor().getDefaultColor(),
                ((GradientDrawable) list.getChildAt(1).findViewById(R.id.alert_icon).getBackground()).getColor().getDefaultColor());

        // A city whose alert list is empty makes the screen finish at once and toast the no-alerts
        // text instead of showing an empty list.
        WeatherResponse other = WeatherCache.getCity(context, "2");
        other.getAlerts().clear();
        new WeatherCache(context).addCity(other);
        AlertActivity none = Robolectric.buildActivity(AlertActivity.class,
                new Intent().putExtra("cityid", "2")).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("暂无预警信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void airQualityDialScalesWithTheIndex() {
        // Each pair is an index sent as the aqi extra and the dial maximum expected for it: 80
        // gives 300, 250 gives 600 and 420 gives 1200. The dial value is the index unchanged.
        int[][] cases = {{80, 300}, {250, 600}, {420, 1200}};
        for (int[] c : cases) {
            WeatherAqiActivity activity = Robolectric.buildActivity(WeatherAqiActivity.class,
                    new Intent().putExtra("cityId", "1185").putExtra("aqi", c[0])).setup().get();
            DialProgress dial = (DialProgress) activity.findViewById(R.id.dial_progress_bar);
            assertEquals(c[1], (int) dial.getMaxValue());
            assertEquals(c[0], (int) dial.getValue());
            assertTrue(((TextView) activity.findViewById(R.id.push_time)).getText().toString().endsWith("发布"));
        }
        // An id never cached makes the activity finish rather than draw a dial with no city.
        WeatherAqiActivity unknownCity = Robolectric.buildActivity(WeatherAqiActivity.class,
                new Intent().putExtra("cityId", "999999").putExtra("aqi", 10)).setup().get();
        assertTrue(unknownCity.isFinishing());
    }

    @Test
    public void forecastDayDetailShowsTheDayHalfByDaylight() {
        WeatherResponse city = WeatherCache.getCity(context, "1185");
        // Forecast entry 2 is edited and later opened through the pos extra 2, so the page under
        // test shows exactly these values.
        DayForecast tomorrow = city.getForecastConditions().get(2);
        // With sunrise at 00:00 and sunset at 23:59, any run before 23:59 falls in daylight. The
        // page must then show the day condition 晴 and not the night one.
        tomorrow.setSunrise("00:00");
        tomorrow.setSunset("23:59");
        tomorrow.setConditionDay("晴");
        tomorrow.setConditionNight("多云");
        new WeatherCache(context).addCity(city);

        WeatherDetailActivity activity = Robolectric.buildActivity(WeatherDetailActivity.class,
                new Intent().putExtra("cityId", "1185").putExtra("pos", 2)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Forecast position 2 is expected to be pager page 1, one less than the list index, and
        // the date header follows that page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(tomorrow.getDate(), ((TextView) activity.findViewById(R.id.date)).getText().toString());
        View root = null;
        // Pages are found by their pos argument because the fragment manager's order need not
        // match the pager. If no page carries pos 2, root stays null and the next assertion fails.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("pos") == 2) {
                root = page.getView();
            }
        }
        assertEquals("晴", ((TextView) root.findViewById(R.id.condition)).getText().toString());
        // The range is written night temperature first, then day temperature, each followed by °C.
        assertEquals(tomorrow.getTempNight() + "°C ~ " + tomorrow.getTempDay() + "°C",
                ((TextView) root.findViewById(R.id.temp_text)).getText().toString());
    }

    @Test
    public void trafficLimitDialogListsComingDays() {
        List<WeatherResponse.Limit> limits = new ArrayList<WeatherResponse.Limit>();
        // One prompt per day, starting today: day(0), day(1) and day(2).
        String[] prompts = {"46", "DT", "U"};
        for (int i = 0; i < prompts.length; i++) {
            WeatherResponse.Limit limit = new WeatherResponse.Limit();
            limit.setDate(day(i));
            limit.setPrompt(prompts[i]);
            limits.add(limit);
        }
        // The limit list travels as Gson JSON in the detail extra, with the name set to the
        // limit_text string. With another name, as in the plain case below, detail is shown as
        // text and the grid is hidden.
        Intent intent = new Intent()
                .putExtra("name", context.getString(R.string.limit_text))
                .putExtra("status", "46")
                .putExtra("detail", new Gson().toJson(limits))
                .putExtra("pos", 0);
        LivingIndexDialog dialog = Robolectric.buildActivity(LivingIndexDialog.class, intent).setup().get();
        // The numeric status 46 is shown with its characters spaced apart as "4  6".
        assertEquals("4  6", ((TextView) dialog.findViewById(R.id.status)).getText().toString());
        RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.recyclerview);
        // 只列出今天以后的限行日
        assertEquals(2, grid.getAdapter().getItemCount());
        // getLimitText is static and turns a letter code into display text without building the
        // dialog.
        assertEquals("双号限行", LivingIndexDialog.getLimitText(context, "DT"));
        assertEquals("不限行", LivingIndexDialog.getLimitText(context, "U"));

        Intent plain = new Intent().putExtra("name", "穿衣指数").putExtra("status", "舒适").putExtra("detail", "建议穿薄外套。");
        LivingIndexDialog index = Robolectric.buildActivity(LivingIndexDialog.class, plain).setup().get();
        assertEquals("建议穿薄外套。", ((TextView) index.findViewById(R.id.des)).getText().toString());
        assertEquals(View.GONE, index.findViewById(R.id.recyclerview).getVisibility());
    }

    @Test
    public void trafficLimitDialogSkipsADayItCannotRead() {
        // The list mixes a date not in yyyy-MM-dd form, a null element, an entry with no date and
        // one valid entry for tomorrow. Only the valid entry may reach the grid, so one bad
        // element must neither crash the dialog nor empty the list.
        WeatherResponse.Limit bad = new WeatherResponse.Limit();
        bad.setDate("明天");
        bad.setPrompt("46");
        WeatherResponse.Limit good = new WeatherResponse.Limit();
        good.setDate(day(1));
        good.setPrompt("DT");
        WeatherResponse.Limit undated = new WeatherResponse.Limit();
        undated.setPrompt("U");
        Intent intent = new Intent()
                .putExtra("name", context.getString(R.string.limit_text))
                .putExtra("status", "DT")
                .putExtra("detail", new Gson().toJson(Arrays.asList(bad, null, undated, good)))
                .putExtra("pos", 0);
        LivingIndexDialog dialog = Robolectric.buildActivity(LivingIndexDialog.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.recyclerview);
        assertEquals(1, grid.getAdapter().getItemCount());
        // 字母代码不拆开，显示成文字
        assertEquals("双号限行", ((TextView) dialog.findViewById(R.id.status)).getText().toString());
        // The grid row for the DT entry shows the same text as the status line.
        assertEquals("双号限行", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
