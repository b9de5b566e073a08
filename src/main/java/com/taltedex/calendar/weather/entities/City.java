/*
 * Wraps one cached WeatherResponse and reads every value from it on each call, so a City reflects
 * later changes to that same response object.
 */
package com.taltedex.calendar.weather.entities;

/**
 * 小部件使用的城市视图：缓存中的一个城市（WeatherResponse）。
 */
public class City {

    private final WeatherResponse response;

    public City(WeatherResponse response) {
        this.response = response;
    }

    public String getId() {
        return response.getCityId();
    }

    public String getName() {
        return response.getCityName();
    }

    /**
     * 是否为定位城市
     */
    public boolean isLocation() {
        // A null flag counts as not a location city.
        return Boolean.TRUE.equals(response.getLocationFlag());
    }

    public WeatherInfo getWeatherInfo() {
        return response.getCurrentConditions();
    }

    public WeatherResponse getResponse() {
        return response;
    }
}
