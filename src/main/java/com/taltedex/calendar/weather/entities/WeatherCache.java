/*
 * Keeps the followed cities and their latest weather as one Gson-serialized map from city id to
 * WeatherResponse in SettingsStore. It also keeps a comma-terminated id string in SettingsStore
 * and a per-city position in OrderStore. Readers load the map and sort it by OrderStore; writers
 * (addCity, updateCities, removeCity) load, change and save the whole map, keeping the id string
 * and the order entries in step. fetchWeather posts ids to the weather service and parses the JSON
 * reply, and updateCities merges the result into the cache and broadcasts an update intent.
 * refreshAll and refreshCityAt drive updateCities and schedule or cancel WeatherUpdateAlarm.
 */
package com.taltedex.calendar.weather.entities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import settings.LocationPreferences;
import settings.SettingsStore;
import app.task.HttpUtils;
import app.task.NetworkUtils;
import app.task.StringUtils;

/**
 * 天气数据缓存与管理
 */
public class WeatherCache {

    /**
     * Preferences file that holds LAST_UPDATE_KEY; updateCities clears the whole file when it is
     * given no ids.
     */
    public static final String WEATHER_PREFS_NAME = "localWeatherSetting";
    public static final String LAST_UPDATE_KEY = "mainLastUpdateTime";

    /**
     * Static fields shared by all callers, rebuilt on each fetchWeather call.
     */
    static String weatherUrl;
    static JSONArray requestBody;

    /**
     * Only addCity uses this instance's context; every other method is static and takes its own.
     */
    private Context context;

    public WeatherCache(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when the id was cached. In that case its OrderStore entry and its cache
     * entry are removed and the map is saved again.
     */
    public static boolean removeCity(Context context, String cityId,
                                     boolean updateSetting) {
        Map<String, WeatherResponse> cities = loadCities(context);
        if (cities != null) {
            if (cities.containsKey(cityId)) {
                SettingsStore settings = new SettingsStore(context);

                String idArray = settings.getCityIds();
                WeatherResponse nWeatherResponse = cities.get(cityId);
                // Ids are stored as "id," pieces, so removing "101" from "101,202," leaves "202,"; only a whole id is removed.
                // When the list is empty or the cached value is null, the list is left alone and a
                // fresh location request is started instead.
                if (nWeatherResponse != null && !StringUtils.isEmpty(idArray)) {
                    // The added leading comma lets the first id match like the others, and
                    // substring(1) drops it again: ",101,202," becomes ",202," and then "202,".
                    idArray = ("," + idArray).replace("," + cityId + ",", ",").substring(1);
                    settings.setCityIds(idArray);
                } else {
                    LocationPreferences locationHelper = new LocationPreferences(
                            context);
                    locationHelper.requestLocation();
                }
                OrderStore.removeOrder(context, cityId);
                cities.remove(cityId);
                saveCities(context, cities);

                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty, modifiable list when nothing is cached. The first entry flagged as the
     * located city takes the name LocationPreferences holds; the change is made in memory only,
     * because saveCities is not called.
     */
    public static List<WeatherResponse> listCities(Context context) {
        Map<String, WeatherResponse> cities = loadCities(context);
        List<WeatherResponse> resCities = new ArrayList<WeatherResponse>();
        if (cities != null && cities.size() > 0) {
            resCities = new ArrayList<WeatherResponse>(cities.values());
            LocationPreferences locationHelper = new LocationPreferences(
                    context);
            String locationCityName = locationHelper.getLocationCityName();
            if (!StringUtils.isEmpty(locationCityName)) {
                for (WeatherResponse response : resCities) {
                    if (response.getLocationFlag()) {
                        response.setCityName(locationCityName);
                        break;
                    }
                }
            }

            // Sorting uses ids, not names, so the rename above does not change the order.
            OrderStore.sortByOrder(context, resCities);
        }
        return resCities;
    }

    /**
     * Returns the lowest-ordered city, or null when none is cached. Unlike listCities and getCity,
     * it does not apply the located city's name.
     */
    public static WeatherResponse getFirstCity(Context context) {
        Map<String, WeatherResponse> cities = loadCities(context);
        WeatherResponse firstWeatherResponse = null;
        if (cities != null && cities.size() > 0) {
            List<WeatherResponse> resCities = new ArrayList<WeatherResponse>(
                    cities.values());
            if (resCities.size() > 0) {
                OrderStore.sortByOrder(context, resCities);
                firstWeatherResponse = resCities.get(0);
            }
        }
        return firstWeatherResponse;
    }

    /**
     * Returns null when the id is not cached or maps to null. For the located city, the name from
     * LocationPreferences replaces the stored one in memory only.
     */
    public static WeatherResponse getCity(Context context, String cityId) {
        Map<String, WeatherResponse> cities = loadCities(context);
        WeatherResponse response = null;
        if (cities != null && cities.containsKey(cityId)) {
            response = cities.get(cityId);
            if (response != null) {
                if (response.getLocationFlag()) {
                    LocationPreferences locationHelper = new LocationPreferences(
                            context);
                    String locationCityName = locationHelper
                            .getLocationCityName();
                    if (!StringUtils.isEmpty(locationCityName)) {
                        response.setCityName(locationCityName);
                    }
                }
            }
        }
        return response;
    }

    /**
     * position counts in sortByOrder's order, and a position past the end gives null. It must not
     * be negative, because the size check alone lets get(-1) throw IndexOutOfBoundsException.
     */
    public static WeatherResponse getCityAt(Context context, int position) {
        Map<String, WeatherResponse> cities = loadCities(context);
        List<WeatherResponse> resCities = new ArrayList<WeatherResponse>();
        if (cities != null && cities.size() > 0) {
            resCities = new ArrayList<WeatherResponse>(cities.values());
            OrderStore.sortByOrder(context, resCities);
        }
        if (resCities.size() > position) {
            return resCities.get(position);
        }
        return null;
    }

    /**
     * Returns null for a null or empty id list, a failure while building the request, an empty or
     * non-"OK" reply, or any exception while parsing. Otherwise it returns one response per
     * non-blank id, in input order. Every required field is read with getString or getJSONObject,
     * which throw when the key is missing, so one incomplete city makes the whole batch return
     * null.
     */
    public static List<WeatherResponse> fetchWeather(Context context,
                                                     List<String> cityIds) {

        int cityLen = 0;
        if (cityIds != null && cityIds.size() > 0) {
            cityLen = cityIds.size();
        } else {
            return null;
        }

        LocationPreferences locationHelper = new LocationPreferences(context);
        String saveCityId = new LocationPreferences(
                context).getLocationCityId();
        try {
            requestBody = new JSONArray();
            for (int i = 0; i < cityLen; i++) {

                String locationCityId = cityIds.get(i);
                if (StringUtils.isEmpty(locationCityId)) {
                    continue;
                }

                // The located city is sent as a JSON object string carrying "longitude,latitude";
                // every other id is sent as a plain string.
                if (!StringUtils.isEmpty(saveCityId) && cityIds.get(i).equals(saveCityId)) {
                    String location = locationHelper.getLongitude() + ","
                            + locationHelper.getLatitude();
                    JSONObject obj = new JSONObject();
                    obj.put("cityid", cityIds.get(i));
                    obj.put("location", location);
                    // Each entry goes to its id's own index, so a skipped blank id that is
                    // followed by a later id leaves a null in that slot of the posted array.
                    requestBody.put(i, obj.toString());
                } else {
                    requestBody.put(i, cityIds.get(i));
                }
            }
            weatherUrl = "https://weather-api.example/weather/getMoJiWeather";

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        try {

            List<WeatherResponse> list = new ArrayList<WeatherResponse>();
            // The posted body is the array text, e.g.
            // ["101","{\"cityid\":\"202\",\"location\":\"lon,lat\"}"].
            String res = HttpUtils.post(weatherUrl, requestBody.toString());

            if (!StringUtils.isEmpty(res)) {
                JSONObject jsonObject = new JSONObject(res);

                // getString throws when "msg" is absent, and the outer catch then returns null.
                String msg = jsonObject.getString("msg");
                if (!StringUtils.isEmpty(msg) && msg.equals("OK")) {
                    for (int i = 0; i < cityLen; i++) {
                        WeatherResponse response = new WeatherResponse();
                        String cityId = cityIds.get(i);
                        // Blank ids were not sent, so the reply holds no entry for them.
                        if (StringUtils.isEmpty(cityId)) {
                            continue;
                        }
                        // The reply is an object keyed by each requested city id; a missing key
                        // throws and fails every city in the call, not just this one.
                        JSONObject jsonOBJ = jsonObject.getJSONObject(cityId);
                        JSONObject neededObj = jsonOBJ.getJSONObject("current_conditions");
                        CurrentWeather currentWeather = new CurrentWeather();
                        if (neededObj != null) {
                            currentWeather.setWeather(neededObj.getString("weather"));
                            currentWeather.setTemp(neededObj.getString("temp"));
                            currentWeather.setIcon(neededObj.getString("icon"));
                            currentWeather.setHumidity(neededObj.getString("humidity"));
                            currentWeather.setPressure(neededObj.getString("pressure"));
                            currentWeather.setWindSpeed(neededObj.getString("windspeed"));
                            currentWeather.setWindDirect(neededObj.getString("winddirect"));
                            currentWeather.setWindPower(neededObj.getString("windpower"));
                            currentWeather.setConditionId(neededObj.getString("conditionId"));
                            currentWeather.setRealFeel(neededObj.getString("realFeel"));
                            currentWeather.setTips(neededObj.getString("tips"));
                            currentWeather.setUvi(neededObj.getString("uvi"));
                            // The update time is the local fetch time in milliseconds, stored as a
                            // decimal string.
                            currentWeather.setUpdateTime(System.currentTimeMillis() + "");
                            // Once "air" is present, cityName and pubtime are required; each
                            // pollutant, value and rank is optional and stays unset when absent.
                            if (neededObj.has("air")) {
                                currentWeather.setHasAir(true);
                                JSONObject jObj = neededObj.getJSONObject("air");
                                currentWeather.setAirCityName(jObj.getString("cityName"));
                                currentWeather.setAirPubTime(jObj.getString("pubtime"));
                                if (jObj.has("pm10")) {
                                    currentWeather.setPm10(jObj.getString("pm10"));
                                }
                                if (jObj.has("pm25")) {
                                    currentWeather.setPm25(jObj.getString("pm25"));
                                }
                                if (jObj.has("so2")) {
                                    currentWeather.setSo2(jObj.getString("so2"));
                                }
                                if (jObj.has("no2")) {
                                    currentWeather.setNo2(jObj.getString("no2"));
                                }
                                if (jObj.has("co")) {
                                    currentWeather.setCo(jObj.getString("co"));
                                }
                                if (jObj.has("o3")) {
                                    currentWeather.setO3(jObj.getString("o3"));
                                }
                                if (jObj.has("value")) {
                                    currentWeather.setAirValue(jObj.getString("value"));
                                }
                                if (jObj.has("rank")) {
                                    currentWeather.setAirRank(jObj.getString("rank"));
                                }
                            } else {
                                currentWeather.setHasAir(false);
                            }

                            if (neededObj.has("indexs")) {
                                // getString on an array value returns its JSON text, which is
                                // parsed back into a JSONArray here.
                                String lifeIndexArray = neededObj.getString("indexs");
                                if (!StringUtils.isEmpty(lifeIndexArray)) {
                                    JSONArray jsonlifeIndexArr = new JSONArray(lifeIndexArray);
                                    int LifeIndexLen = jsonlifeIndexArr.length();
                                    CurrentWeather.LifeIndex[] lifeIndexes = new CurrentWeather.LifeIndex[LifeIndexLen];
                                    for (int k = 0; k < LifeIndexLen; k++) {
                                        JSONObject jsonLifeIndexObj = jsonlifeIndexArr.getJSONObject(k);
                                        lifeIndexes[k] = new CurrentWeather.LifeIndex();
                                        lifeIndexes[k].setDay(jsonLifeIndexObj.getString("day"));
                                        lifeIndexes[k].setName(jsonLifeIndexObj.getString("name"));
                                        lifeIndexes[k].setStatus(jsonLifeIndexObj.getString("status"));
                                        lifeIndexes[k].setDesc(jsonLifeIndexObj.getString("desc"));
                                        // Entries are appended to the list getLifeIndexes returns,
                                        // so that getter must give a non-null, mutable list; the
                                        // same holds for the forecast, hourly, limit and alert
                                        // lists below.
                                        currentWeather.getLifeIndexes().add(lifeIndexes[k]);
                                    }
                                }
                            }
                            response.setCurrentConditions(currentWeather);
                        } else {
                            response.setCurrentConditions(null);
                        }
                        if (jsonOBJ != null && jsonOBJ.has("forecast_information")) {
                            JSONObject infoResponse = jsonOBJ.getJSONObject("forecast_information");
                            // The id read here is overwritten further down by the requested id, so
                            // the cache key always matches what was asked for.
                            response.setCityId(infoResponse.getString("cityId"));
                            response.setCityName(infoResponse.getString("city_name"));
                        }
                        // hourly, limit and alert are read only inside this block, so a reply
                        // without forecast_conditions skips them too.
                        if (jsonOBJ != null && jsonOBJ.has("forecast_conditions")) {
                            String dayArray = jsonOBJ.getString("forecast_conditions");
                            JSONArray jsonDayArr = new JSONArray(dayArray);
                            int dayLen = jsonDayArr.length();
                            DayForecast[] dayForecasts = new DayForecast[dayLen];
                            for (int k = 0; k < dayLen; k++) {
                                JSONObject jsonDayObj = jsonDayArr.getJSONObject(k);
                                dayForecasts[k] = new DayForecast();
                                dayForecasts[k].setDate(jsonDayObj.getString("date"));
                                dayForecasts[k].setUpdateTime(jsonDayObj.getString("updatetime"));
                                dayForecasts[k].setSunrise(jsonDayObj.getString("sunrise"));
                                dayForecasts[k].setSunset(jsonDayObj.getString("sunset"));
                                dayForecasts[k].setConditionDay(jsonDayObj.getString("conditionDay"));
                                dayForecasts[k].setImgDay(jsonDayObj.getString("imgDay"));
                                dayForecasts[k].setTempDay(jsonDayObj.getString("tempDay"));
                                dayForecasts[k].setWindDirDay(jsonDayObj.getString("winddirectDay"));
                                dayForecasts[k].setWindPowerDay(jsonDayObj.getString("windpowerDay"));
                                dayForecasts[k].setWindSpeedDay(jsonDayObj.getString("windspeedDay"));
                                dayForecasts[k].setConditionNight(jsonDayObj.getString("conditionNight"));
                                dayForecasts[k].setImgNight(jsonDayObj.getString("imgNight"));
                                dayForecasts[k].setMoonPhase(jsonDayObj.getString("moonphase"));
                                dayForecasts[k].setMoonRise(jsonDayObj.getString("moonrise"));
                                dayForecasts[k].setMoonSet(jsonDayObj.getString("moonset"));
                                dayForecasts[k].setTempNight(jsonDayObj.getString("tempNight"));
                                dayForecasts[k].setWindDirNight(jsonDayObj.getString("winddirectNight"));
                                dayForecasts[k].setWindPowerNight(jsonDayObj.getString("windpowerNight"));
                                dayForecasts[k].setWindSpeedNight(jsonDayObj.getString("windspeedNight"));
                                // The air-quality forecast value becomes "" when aqiForecast is
                                // missing or its value is missing or empty.
                                if (jsonDayObj.has("aqiForecast")) {
                                    JSONObject aqiForecastJson = jsonDayObj.getJSONObject("aqiForecast");
                                    if (aqiForecastJson.has("value") && !StringUtils.isEmpty(aqiForecastJson.getString("value"))) {
                                        dayForecasts[k].setValue(aqiForecastJson.getString("value"));
                                    } else {
                                        dayForecasts[k].setValue("");
                                    }
                                } else {
                                    dayForecasts[k].setValue("");
                                }
                            }
                            for (int k = 0; k < dayLen; k++) {
                                response.getForecastConditions().add(dayForecasts[k]);
                            }

                            if (jsonOBJ != null && jsonOBJ.has("hourly")) {
                                String hourlyArray = jsonOBJ.getString("hourly");
                                JSONArray jsonHourlyArr = new JSONArray(hourlyArray);
                                int hourLen = jsonHourlyArr.length();

                                WeatherResponse.HourlyForecast[] hourlyForecasts = new WeatherResponse.HourlyForecast[hourLen];
                                for (int k = 0; k < hourLen; k++) {
                                    JSONObject jsonHourObj = jsonHourlyArr.getJSONObject(k);
                                    hourlyForecasts[k] = new WeatherResponse.HourlyForecast();
                                    hourlyForecasts[k].setCondition(jsonHourObj.getString("condition"));
                                    hourlyForecasts[k].setHour(jsonHourObj.getString("hour"));
                                    hourlyForecasts[k].setHumidity(jsonHourObj.getString("humidity"));
                                    hourlyForecasts[k].setIconDay(jsonHourObj.getString("iconDay"));
                                    hourlyForecasts[k].setIconNight(jsonHourObj.getString("iconNight"));
                                    hourlyForecasts[k].setPressure(jsonHourObj.getString("pressure"));
                                    hourlyForecasts[k].setRealFeel(jsonHourObj.getString("realFeel"));
                                    hourlyForecasts[k].setTemp(jsonHourObj.getString("temp"));
                                    hourlyForecasts[k].setUvi(jsonHourObj.getString("uvi"));
                                    hourlyForecasts[k].setWindDir(jsonHourObj.getString("windDir"));
                                    hourlyForecasts[k].setWindSpeed(jsonHourObj.getString("windSpeed"));
                                }
                                for (int k = 0; k < hourLen; k++) {
                                    response.getHourly().add(hourlyForecasts[k]);
                                }
                            }
                            if (jsonOBJ != null && jsonOBJ.has("limit")) {
                                String rxxJSONArray = jsonOBJ.getString("limit");
                                if (!StringUtils.isEmpty(rxxJSONArray)) {
                                    JSONArray rxxArray = new JSONArray(rxxJSONArray);
                                    int rxxLen = rxxArray.length();
                                    WeatherResponse.Limit[] limit = new WeatherResponse.Limit[rxxLen];
                                    for (int k = 0; k < rxxLen; k++) {
                                        JSONObject rxxObj = rxxArray.getJSONObject(k);
                                        limit[k] = new WeatherResponse.Limit();
                                        limit[k].setDate(rxxObj.getString("date"));
                                        limit[k].setPrompt(rxxObj.getString("prompt"));
                                    }
                                    for (int k = 0; k < rxxLen; k++) {
                                        response.getLimits().add(limit[k]);
                                    }
                                }
                            }
                            if (jsonOBJ != null && jsonOBJ.has("alert")) {
                                String jingbaoArray = jsonOBJ.getString("alert");
                                if (!StringUtils.isEmpty(jingbaoArray)) {
                                    JSONArray jingBaoArray = new JSONArray(jingbaoArray);
                                    int rxxLen = jingBaoArray.length();
                                    WeatherResponse.Alert[] alert = new WeatherResponse.Alert[rxxLen];
                                    for (int k = 0; k < rxxLen; k++) {
                                        JSONObject ALertObj = jingBaoArray.getJSONObject(k);
                                        alert[k] = new WeatherResponse.Alert();
                                        alert[k].setContent(ALertObj.getString("content"));
                                        alert[k].setInfoId(ALertObj.getString("infoid"));
                                        alert[k].setTitle(ALertObj.getString("title"));
                                        alert[k].setInfoId(ALertObj.getString("infoid"));
                                        alert[k].setPubTime(ALertObj.getString("pub_time"));
                                        alert[k].setLevel(ALertObj.getString("level"));
                                        alert[k].setName(ALertObj.getString("name"));
                                        alert[k].setType(ALertObj.getString("type"));
                                    }
                                    for (int k = 0; k < rxxLen; k++) {
                                        response.getAlerts().add(alert[k]);
                                    }
                                }
                            }
                        }

                        response.setCurrentDateTime(System.currentTimeMillis());

                        String locationCityId = new LocationPreferences(
                                context).getLocationCityId();
                        // The flag is true only when this city's id equals the located city id
                        // from LocationPreferences.
                        if (!StringUtils.isEmpty(locationCityId)) {
                            for (int l = 0; l < cityLen; l++) {
                                if (cityId != null && cityId.equals(locationCityId)) {
                                    response.setLocationFlag(Boolean.TRUE);
                                } else {
                                    response.setLocationFlag(Boolean.FALSE);
                                }
                            }
                        } else {
                            response.setLocationFlag(Boolean.FALSE);
                        }
                        // Setting the id last makes the requested id win over the one in
                        // forecast_information.
                        response.setCityId(cityId);
                        list.add(response);
                    }
                    return list;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns true only when the id is present and maps to a non-null response.
     */
    public static boolean hasCity(Context context, String cityId) {
        Map<String, WeatherResponse> cities = loadCities(context);
        if (cities != null && cities.containsKey(cityId)) {
            if (cities.get(cityId) != null) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Nine or more cached cities count as full; loadCities never returns null, so size() is always
     * available.
     */
    public static boolean isFull(Context context) {
        Map<String, WeatherResponse> cities = loadCities(context);
        if (cities.size() >= 9) {
            return true;
        }
        return false;
    }

    public static boolean isUpdateDue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                WEATHER_PREFS_NAME, Context.MODE_PRIVATE);
        long lastUpdateTime = prefs.getLong(LAST_UPDATE_KEY, 0L);
        // 1800000 ms is 30 minutes. When no time has been stored, the default 0 makes an update
        // due at once.
        return (System.currentTimeMillis() - lastUpdateTime) > 1800000l;
    }

    public static boolean isUpdateNeeded(Context context) {
        return isUpdateDue(context);
    }

    /**
     * Refetches the city at the given sorted position (MainTab passes 0 when no city is selected).
     */
    public static void updateAll(Context context, int position) {
        refreshCityAt(context, position);
    }

    /**
     * Never returns null: a blank setting, or JSON that parses to null, gives a new empty HashMap,
     * while malformed JSON makes Gson throw. Each call parses again, so callers get their own
     * objects, and changes stay in memory until saveCities.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, WeatherResponse> loadCities(Context context) {
        Map<String, WeatherResponse> cities = null;
        SettingsStore settings = new SettingsStore(context);
        String json = settings.getCitiesJson();
        if (!StringUtils.isEmpty(json)) {
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                    .disableHtmlEscaping().create();
            cities = gson.fromJson(json,
                    new TypeToken<Map<String, WeatherResponse>>() {
                    }.getType());
        }
        if (cities == null) {
            cities = new HashMap<String, WeatherResponse>();
        }
        return cities;
    }

    /**
     * Writes the whole map, replacing what was stored; the Gson settings match loadCities so the
     * map reads back the same way.
     */
    private static void saveCities(Context context,
                                   Map<String, WeatherResponse> cities) {
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                .disableHtmlEscaping().create();
        String json = gson.toJson(cities);
        SettingsStore settings = new SettingsStore(context);
        settings.setCitiesJson(json);
    }

    /**
     * Sends every cached id in one updateCities call. Even when that fails, for example when
     * offline, the alarm is rescheduled and LAST_UPDATE_KEY is set to now, so isUpdateDue stays
     * false for the next 30 minutes. With no cities, the alarm is cancelled and its last time is
     * reset to 0.
     */
    public static void refreshAll(Context context) {
        List<String> cityCodes = new ArrayList<String>();
        List<String> cityNames = new ArrayList<String>();
        Map<String, WeatherResponse> cacheMap = loadCities(context);
        // Ids follow the map's iteration order, not the stored order, and updateCities puts the
        // first of them in its broadcast.
        List<WeatherResponse> list = new ArrayList<WeatherResponse>(cacheMap.values());
        if (list.size() > 0) {
            for (WeatherResponse currentWeather : list) {
                String cityName = currentWeather.getCityName();
                cityCodes.add(currentWeather.getCityId());
                cityNames.add(cityName);
            }
            if (cityCodes.size() > 0) {
                updateCities(context, cityCodes, System.currentTimeMillis());
            }
        }
        if (cityCodes.size() > 0) {
            WeatherUpdateAlarm.saveLastTime(context, System.currentTimeMillis());
            WeatherUpdateAlarm.scheduleUpdate(context);
        } else {
            WeatherUpdateAlarm.saveLastTime(context, 0L);
            WeatherUpdateAlarm.cancelUpdate(context);
        }
        SharedPreferences prefs = context.getSharedPreferences(
                WEATHER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LAST_UPDATE_KEY, System.currentTimeMillis());
        editor.commit();
    }


    /**
     * Refetches the single city at the given sorted position. A position past the end cancels the
     * alarm and resets its time to 0, even when other cities are cached. LAST_UPDATE_KEY is left
     * as it is.
     */
    public static void refreshCityAt(Context context, int position) {
        List<String> cityCodes = new ArrayList<String>();
        List<String> cityNames = new ArrayList<String>();
        WeatherResponse weatherResponse = getCityAt(context, position);
        if (weatherResponse != null) {
            cityCodes.add(weatherResponse.getCityId());
            cityNames.add(weatherResponse.getCityName());
            if (cityCodes.size() > 0) {
                updateCities(context, cityCodes, System.currentTimeMillis());
            }
        }
        if (cityCodes.size() > 0) {
            WeatherUpdateAlarm.saveLastTime(context, System.currentTimeMillis());
            WeatherUpdateAlarm.scheduleUpdate(context);
        } else {
            WeatherUpdateAlarm.saveLastTime(context, 0L);
            WeatherUpdateAlarm.cancelUpdate(context);
        }
    }

    /**
     * Returns true only after a fetch and merge succeed. It returns false when offline, when the
     * first id is null or "", when fetchWeather returns null, or when an exception occurs while
     * merging. A null or empty list also clears the whole localWeatherSetting file,
     * LAST_UPDATE_KEY included, which makes isUpdateDue true. Only the first id is checked for
     * blankness; fetchWeather skips later blank ids.
     */
    public static boolean updateCities(Context context, List<String> cityIds,
                                       Long version) {

        if (!NetworkUtils.isConnected(context)) {
            return false;
        }

        if (null != cityIds && cityIds.size() > 0) {
            if (null != cityIds.get(0) && !cityIds.get(0).equals("")) {
                List<WeatherResponse> weathers = fetchWeather(context, cityIds);
                if (weathers == null) {
                    return false;
                }
                // When WeatherUpdateAlarm reports its first run, the alarm is scheduled starting
                // from now.
                if (WeatherUpdateAlarm.isFirstRun(context)) {
                    WeatherUpdateAlarm.saveLastTime(context,
                            System.currentTimeMillis());
                    WeatherUpdateAlarm.scheduleUpdate(context);
                }
                if (null != weathers) {
                    try {
                        Map<String, WeatherResponse> cache = loadCities(context);

                        for (int i = 0; i < weathers.size(); i++) {
                            WeatherResponse weather = weathers.get(i);
                            if (weather != null && !StringUtils.isEmpty(weather.getCityId())) {

                                if (cache == null) {
                                    cache = new HashMap<String, WeatherResponse>();
                                }

                                // A cached city keeps its stored id, name and version, so a name
                                // in the reply is discarded. A new city gets the passed version
                                // and the next order value, which places it last.
                                if (cache.containsKey(weather.getCityId())) {
                                    WeatherResponse resp = cache.get(weather
                                            .getCityId());
                                    weather.setCityId(resp.getCityId());
                                    weather.setCityName(resp.getCityName());
                                    weather.setVersion(resp.getVersion());
                                } else {
                                    if (version != null) {
                                        weather.setVersion(version);
                                    }
                                    if (!cache.containsKey(weather.getCityId())) {
                                        OrderStore.putOrder(context, weather
                                                .getCityId(), OrderStore
                                                .nextOrder(context));
                                    }
                                }
                                // put replaces the cached entry wholesale; only the three fields
                                // copied above carry over from the old copy.
                                cache.put(weather.getCityId(), weather);

                                if (weather != null) {
                                    SettingsStore settings = new SettingsStore(
                                            context);

                                    String idArray = settings.getCityIds();

                                    // Appends "id," to the id list unless the whole id is already in it.
                                    if (StringUtils.isEmpty(idArray)
                                            || !("," + idArray).contains("," + weather
                                            .getCityId() + ",")) {
                                        // For example, "101," with new id 202 becomes "101,202,";
                                        // the leading comma in the check keeps id 01 from matching
                                        // inside 101.
                                        idArray = idArray + weather.getCityId()
                                                + ",";
                                        settings.setCityIds(idArray);
                                    }

                                }
                            }
                        }

                        // The map is saved once, after every response has been merged. An
                        // exception before this line saves no weather, but order and id-list
                        // writes already made remain.
                        saveCities(context, cache);
                        // The same intent is sent twice: first to any receiver registered for the
                        // action, then addressed to the WidgetReceiver component. Its "cityid"
                        // extra is the first requested id.
                        Intent intents = new Intent(
                                "com.taltedex.calendar.weather.action.weather.update");
                        if (cityIds != null && cityIds.size() > 0) {
                            intents.putExtra("cityid", cityIds.get(0));
                        }
                        context.sendBroadcast(intents);
                        intents.setComponent(new ComponentName(context,
                                "com.taltedex.calendar.receiver.WidgetReceiver"));
                        context.sendBroadcast(intents);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            SharedPreferences prefs = context.getSharedPreferences(
                    WEATHER_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear().commit();
            return false;
        }
        return true;
    }


    /**
     * Stores a response the caller already holds, without a network fetch, and returns false only
     * for null. An existing city keeps its cached id, name and version; a new one gets the current
     * time as its version and the next order value. Unlike updateCities, it saves the map before
     * the id list and sends no broadcast.
     */
    public boolean addCity(WeatherResponse weatherResponse) {
        if (weatherResponse == null) {
            return false;
        }

        Map<String, WeatherResponse> cache = loadCities(context);

        if (cache == null) {
            cache = new HashMap<String, WeatherResponse>();
        }

        if (cache.containsKey(weatherResponse.getCityId())) {
            WeatherResponse resp = cache.get(weatherResponse.getCityId());
            weatherResponse.setCityId(resp.getCityId());
            weatherResponse.setCityName(resp.getCityName());
            weatherResponse.setVersion(resp.getVersion());
        } else {
            weatherResponse.setVersion(System.currentTimeMillis());
            OrderStore.putOrder(context, weatherResponse.getCityId(),
                    OrderStore.nextOrder(context));
        }

        cache.put(weatherResponse.getCityId(), weatherResponse);
        saveCities(context, cache);

        SettingsStore settings = new SettingsStore(context);

        String idArray = settings.getCityIds();

        // Same id-list rule as updateCities: "id," is appended unless the list already holds the
        // whole id.
        if (StringUtils.isEmpty(idArray)
                || !("," + idArray).contains("," + weatherResponse.getCityId() + ",")) {
            idArray = idArray + weatherResponse.getCityId() + ",";
            settings.setCityIds(idArray);
        }
        return true;
    }


}
