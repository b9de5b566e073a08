/*
 * Gives widgets City views over WeatherCache; each call reads the cache again and wraps the
 * responses, with no state kept here.
 */
package com.taltedex.calendar.weather.entities;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 小部件读取天气缓存的入口：城市列表（按排序）、按 id 找城市、更新城市天气，均由 WeatherCache 完成。
 */
public class CityWeatherManager {

    public static List<City> getCityList(Context context) {
        // A new list is built on each call, in the order WeatherCache.listCities returns, so
        // callers may change it freely.
        List<City> cities = new ArrayList<City>();
        for (WeatherResponse response : WeatherCache.listCities(context)) {
            cities.add(new City(response));
        }
        return cities;
    }

    /**
     * 没有这个城市时返回 null
     */
    public static City findCity(Context context, String cityId) {
        WeatherResponse response = WeatherCache.getCity(context, cityId);
        return response == null ? null : new City(response);
    }

    public static boolean updateWeather(Context context, List<String> cityIds, long version) {
        return WeatherCache.updateCities(context, cityIds, version);
    }
}
