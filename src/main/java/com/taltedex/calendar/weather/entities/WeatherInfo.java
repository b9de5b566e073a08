/*
 * Read-only contract for current conditions; all three values are strings, including the icon
 * code.
 */
package com.taltedex.calendar.weather.entities;

/**
 * 小部件读取的实况天气：温度、天气现象文字、天气图标编号。由 CurrentWeather 实现。
 */
public interface WeatherInfo {

    String getTemperature();

    String getDescription();

    String getWeatherCode();
}
