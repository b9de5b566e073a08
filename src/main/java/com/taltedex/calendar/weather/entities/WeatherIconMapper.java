/*
 * Hands widget icon lookup straight to WeatherIcons.getWeatherIcon, so widgets share one mapping
 * with the main screen.
 */
package com.taltedex.calendar.weather.entities;

/**
 * 小部件的天气图标：与天气主界面同一套图标（WeatherIcons.getWeatherIcon）。
 */
public class WeatherIconMapper {

    public static int getIconResource(int condition) {
        return WeatherIcons.getWeatherIcon(condition);
    }
}
