/*
 * Tests WeatherAddCity, the city picker that finishes with result code 2 and the extras city,
 * cityid and isLocation, through its three inputs: text search, the hot-city grid and the locate
 * cell. startWithHotCities builds the activity and waits until the grid has more than one item,
 * since item 0 is always the locate cell. Both tests keep a StubServer open while the picker runs.
 */
package com.taltedex.calendar.weather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.taltedex.calendar.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import settings.LocationPreferences;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherAddCityTest {

    private WeatherAddCity startWithHotCities() throws Exception {
        ActivityController<WeatherAddCity> controller = Robolectric.buildActivity(WeatherAddCity.class, new Intent()).setup();
        final WeatherAddCity activity = controller.get();
        final GridView grid = (GridView) activity.findViewById(R.id.gridview);
        WeatherTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than one item is required because item 0 is the locate entry that is there
                // before hot cities load.
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 1;
            }
        });
        return activity;
    }

    /**
     * Finds a hot city's grid position by comparing names with getItem; throws if the name is
     * absent.
     */
    private static int position(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(grid.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(name + " not in the hot-city grid");
    }

    @Test
    public void searchAndHotCityReturnThePickedCity() throws Exception {
        try (StubServer server = StubServer.start()) {
            WeatherAddCity activity = startWithHotCities();
            EditText query = (EditText) activity.findViewById(R.id.query_edittext);
            // Setting the text runs the search; results are titled as city and province joined by
            // two spaces around a dash.
            query.setText("杭");
            ListView list = (ListView) activity.findViewById(R.id.city_list);
            assertEquals("杭州  -  浙江", ((com.taltedex.calendar.weather.entities.CityInfo) list.getAdapter().getItem(0)).getTitle());
            // performItemClick with a null view only needs the position.
            list.performItemClick(null, 0, 0);
            ShadowActivity shadow = shadowOf(activity);
            assertTrue(activity.isFinishing());
            // Picking a city finishes the picker with code 2 and the city's id and name.
            assertEquals(2, shadow.getResultCode());
            assertEquals("1185", shadow.getResultIntent().getStringExtra("cityid"));
            assertEquals("杭州", shadow.getResultIntent().getStringExtra("city"));

            // A fresh picker instance, since the first one has finished.
            WeatherAddCity second = startWithHotCities();
            GridView grid = (GridView) second.findViewById(R.id.gridview);
            assertEquals(second.getString(R.string.locate), grid.getAdapter().getItem(0));
            grid.performItemClick(null, position(grid, "北京"), 0);
            assertEquals("2", shadowOf(second).getResultIntent().getStringExtra("cityid"));
            // The default of true means this passes only if the picker set isLocation to false.
            assertEquals(false, shadowOf(second).getResultIntent().getBooleanExtra("isLocation", true));
        }
    }

    @Test
    public void locateCellResolvesTheDistrictToACityId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds the location SDK's settings file with a fix; commit writes it synchronously so it
        // is there before the picker reads it.
        context.getSharedPreferences(LocationClient.SETTING_FILE, Context.MODE_PRIVATE).edit()
                .putString("latitude", "30.26").putString("longitude", "120.13")
                .putString("province", "浙江省").putString("city", "杭州市").putString("district", "西湖区")
                .commit();
        // Granting the permission lets the locate cell resolve without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try (StubServer server = StubServer.start()) {
            final WeatherAddCity activity = startWithHotCities();
            GridView grid = (GridView) activity.findViewById(R.id.gridview);
            // Position 0 is the locate cell.
            grid.performItemClick(null, 0, 0);
            // Resolving the district finishes the picker asynchronously, so the test waits for it.
            WeatherTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return activity.isFinishing();
                }
            });
            assertEquals("1185", shadowOf(activity).getResultIntent().getStringExtra("cityid"));
            assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isLocation", false));
        }
        // The located id is also stored in LocationPreferences; it matches CityQuery's mapping of
        // the same province, city and district in WeatherCacheTest.
        assertEquals("1185", new LocationPreferences(context).getCityId());
    }
}
