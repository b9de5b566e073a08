/*
 * Tests WeatherCache storing fetched cities in insertion order, keeping the comma-terminated id
 * list in SettingsStore and removing cities, and tests CityQuery lookups by province, city and
 * district, by name prefix and by letters.
 */
package com.taltedex.calendar.weather;

import android.content.Context;

import com.taltedex.calendar.weather.entities.WeatherCache;
import com.taltedex.calendar.weather.entities.WeatherResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.weather.citydb.CityQuery;
import settings.SettingsStore;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherCacheTest {

    @Test
    public void fetchesMergesAndRemovesCities() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (StubServer server = StubServer.start()) {
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("1208"), 1L));
            // A second fetch adds to the cache rather than replacing it; listCities keeps the
            // first-added city first.
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("2"), 2L));
        }
        List<WeatherResponse> cities = WeatherCache.listCities(context);
        assertEquals(2, cities.size());
        assertEquals("1208", cities.get(0).getCityId());
        WeatherResponse beijing = WeatherCache.getCity(context, "2");
        assertNotNull(beijing.getCurrentConditions().getTemperature());
        // parseInt throws NumberFormatException on a non-numeric code, so this line acts as an
        // assertion.
        Integer.parseInt(beijing.getCurrentConditions().getWeatherCode());
        assertTrue(beijing.getForecastConditions().size() >= 4);
        // 一个 id 是另一个的子串时也要记入 id 列表；删除只去掉整个 id
        assertEquals("1208,2,", new SettingsStore(context).getCityIds());
        // Removing "2" leaves "1208," unchanged, not with its inner "2" cut out.
        assertTrue(WeatherCache.removeCity(context, "2", false));
        assertEquals("1208,", new SettingsStore(context).getCityIds());
        assertFalse(WeatherCache.hasCity(context, "2"));
    }

    @Test
    public void localCityDatabaseResolvesLocationAndSearch() {
        Context context = RuntimeEnvironment.getApplication();
        CityQuery query = new CityQuery();
        assertEquals("1185", query.queryCities(context, "浙江", "杭州市", "西湖区").get(0).getCityId());
        // A district of the literal string "null" still resolves to the city.
        assertEquals("2", query.queryCities(context, "北京", "北京市", "null").get(0).getCityId());
        // A place missing from the local database gives an empty list, not an exception.
        assertTrue(query.queryCities(context, "新疆", "乌鲁木齐市", "天山区").isEmpty());
        // Letter lookups match in either case: "hz" and "HANGZ" both find the same city.
        assertEquals("杭州", query.queryCitiesByLetters(context, "hz").get(0).getCity());
        assertEquals("杭州", query.queryCities(context, "杭").get(0).getCity());
        assertEquals("1185", query.queryCitiesByLetters(context, "HANGZ").get(0).getCityId());
    }

    @Test
    public void aBlankIdInTheRefreshListLeavesTheOtherCitiesRefreshed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (StubServer server = StubServer.start()) {
            // The blank id in the middle does not stop the ids after it from being fetched, and
            // the call still reports success.
            assertTrue(WeatherCache.updateCities(context, Arrays.asList("2", "", "39"), 1L));
        }
        assertNotNull(WeatherCache.getCity(context, "2").getCurrentConditions());
        assertNotNull(WeatherCache.getCity(context, "39").getCurrentConditions());
    }
}
