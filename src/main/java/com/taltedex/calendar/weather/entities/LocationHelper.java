/*
 * Resolves the device's current position into a weather city id and reports the result to the
 * Handler given at construction. locate builds a Baidu LocationClient that asks for address and
 * POI data and starts it. The listener checks the coordinates and address, then hands off to a
 * worker thread. That thread strips province and city suffixes, looks the city id up in the local
 * city database and, failing that, through an HTTP service. On success it stores the place in
 * LocationPreferences, may move the current city in SettingsStore, and sends MSG_LOCATE_DONE or
 * MSG_CITY_SAME with a Bundle; every failure sends MSG_LOCATE_FAILED with no data. The fields are
 * overwritten by each fix and shared between the listener and the worker thread.
 */
package com.taltedex.calendar.weather.entities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;

import java.util.List;

import org.json.JSONObject;

import app.weather.citydb.CityQuery;
import settings.LocationPreferences;
import settings.SettingsStore;
import app.task.HttpUtils;
import app.task.StringUtils;

public class LocationHelper  {

    /**
     * Address parts from the latest fix. The worker thread strips the suffixes from province and
     * city in place, so later reads see the shortened forms.
     */
    String province;
    String city;
    String district;
    /**
     * Keeps the city exactly as the SDK returned it, suffix included. It is what the local
     * database query receives and what gets stored as the city in LocationPreferences.
     */
    private String cityName;
    String street;
    String poiName;
    String cityId;
    String cityDisplayName;
    private float latitude;
    private float longitude;

    /**
     * Replaced by a new client on every locate call and stopped from inside its own listener.
     */
    public LocationClient locationClient = null;
    Context context;
    Handler handler;
    /**
     * Cleared at the start of each locate call. It is set true once a fix passes the coordinate
     * checks, and also when the SDK delivers a null location.
     */
    boolean located = false;

    /**
     * Values for Message.what sent to the handler; only DONE and SAME carry a Bundle.
     */
    public static final int MSG_LOCATE_DONE = 1;
    public static final int MSG_LOCATE_FAILED = 2;
    public static final int MSG_CITY_SAME = 3;

    public LocationHelper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * The listener and the worker thread capture this context argument, not the field, so it is
     * the one passed to CityQuery, LocationPreferences and SettingsStore. The outcome arrives
     * later as a handler message, not as a return value.
     */
    public void locate(Context context) {
        located = false;
        try {

            // 声明LocationClient类
            locationClient = new LocationClient(context.getApplicationContext());
            // 注册监听函数
            locationClient.registerLocationListener(new BDAbstractLocationListener() {

                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location != null) {
                        latitude = (float) location.getLatitude();
                        longitude = (float) location.getLongitude();

                        String lat = String.valueOf(latitude);
                        // Float.toString uses scientific notation for magnitudes below 0.001 (and
                        // at 1e7 or above), so an "E" marks a latitude that is practically zero;
                        // for example 0.0005f prints as "5.0E-4" and is reported as a failure.
                        // Together with the exact 0,0 test, this rejects empty fixes before any
                        // lookup.
                        if ((!StringUtils.isEmpty(lat) && lat.contains("E")) || (latitude == 0.0 && longitude == 0.0)) {
                            Message msg = new Message();
                            msg.what = MSG_LOCATE_FAILED;
                            handler.sendMessage(msg);
                            locationClient.stop();
                            return;
                        }

                        located = true;
                        district = location.getDistrict();
                        city = location.getCity();
                        cityName = city;
                        province = location.getProvince();
                        street = location.getStreet();
                        // Prefers the POI region name and falls back to the first entry of the POI
                        // list; it stays null when neither exists.
                        poiName = null;
                        if (location.getPoiRegion() != null) {
                            poiName = location.getPoiRegion().getName();
                        }
                        List<Poi> poilist = location.getPoiList();
                        if (StringUtils.isEmpty(poiName) && poilist != null && poilist.size() > 0) {
                            poiName = poilist.get(0).getName();
                        }

                        // Without both city and province neither lookup can run, so the fix counts
                        // as failed.
                        if (StringUtils.isEmpty(city) || StringUtils.isEmpty(province)) {
                            Message msg = new Message();
                            msg.what = MSG_LOCATE_FAILED;
                            handler.sendMessage(msg);
                            locationClient.stop();
                            return;
                        }
                        // The database query and the HTTP call run off the callback thread, and
                        // this thread sends the handler messages itself.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                try {

                                    // 将省、市的后缀去掉
                                    if (province != null && province.contains("省")) {
                                        province = province.replace("省", "");
                                    }
                                    // replace removes every occurrence, so "广东省" becomes "广东" and
                                    // "北京市" becomes "北京"; city loses only "市".
                                    if (province != null && province.contains("市")) {
                                        province = province.replace("市", "");
                                    }
                                    if (city != null && city.contains("市")) {
                                        city = city.replace("市", "");
                                    }

                                    CityQuery cityQuery = new CityQuery();


                                    // The local query gets the shortened province but the
                                    // unshortened cityName, and only the first match is used.
                                    List<CityInfo> cityids = cityQuery.queryCities(context, province, cityName, district);

                                    // Reset so that an id from an earlier fix cannot survive a
                                    // lookup that finds nothing.
                                    cityId = null;
                                    // 先根据省、市、区县名称在本地查询城市ID
                                    if (cityids != null && cityids.size() > 0) {
                                        cityId = cityids.get(0).getCityId();
                                    }

                                    // 本地查不到城市ID时，通过网络按区县、城市、省份查询
                                    if (StringUtils.isEmpty(cityId)) {
                                        // The remote lookup uses the shortened city and province,
                                        // and the names are concatenated into the query string as
                                        // they are.
                                        String wbPath = "https://www.weather-service.example/maya_https/weather/getMoJiCityId?district=" + district + "&city=" + city + "&province=" + province;
                                        String result = HttpUtils.get(wbPath);
                                        if (result != null) {
                                            // Only a reply whose msg is exactly "OK" is used. A
                                            // JSON parse error or a missing data object throws,
                                            // and the catch below turns that into
                                            // MSG_LOCATE_FAILED.
                                            JSONObject content = new JSONObject(result.toString());
                                            String msg = content.optString("msg");
                                            if ("OK".equals(msg)) {
                                                JSONObject obj = content.getJSONObject("data");
                                                // A missing cityId becomes "", which the check below
                                                // treats as failure. The name read here is replaced
                                                // below whenever cityId is non-empty.
                                                cityId = obj.optString("cityId","");
                                                cityDisplayName = obj.optString("name",null);
                                            }
                                        }
                                    }

                                    if (!StringUtils.isEmpty(cityId)) {
                                        if (!StringUtils.isEmpty(district)) {
                                            cityDisplayName = district;
                                        } else {
                                            cityDisplayName = city;
                                        }
                                        // The display name is the district (or the city when there
                                        // is none), followed by the POI name, or by the street
                                        // when no POI is known; district "D" with POI "P" gives
                                        // "DP".
                                        if (!StringUtils.isEmpty(poiName)) {
                                            cityDisplayName = cityDisplayName + poiName;
                                        } else if (!StringUtils.isEmpty(street)) {
                                            cityDisplayName = cityDisplayName + street;
                                        }

                                        // 本地存储的定位地点ID
                                        LocationPreferences locationPreferences = new LocationPreferences(context);
                                        // When the stored located city already has this id, the
                                        // stored details are refreshed and MSG_CITY_SAME is sent
                                        // without oldCity or hasLocation.
                                        if (locationPreferences.getCityId().equals(cityId)) {
                                            locationPreferences.setCityId(cityId);
                                            locationPreferences.setCityName(cityDisplayName);
                                            locationPreferences.setCity(cityName);
                                            locationPreferences.setProvince(province);
                                            locationPreferences.setLatitude(latitude);
                                            locationPreferences.setLongitude(longitude);
                                            Bundle data = new Bundle();
                                            data.putString("cityid", cityId);
                                            data.putString("city", cityDisplayName);
                                            data.putBoolean("isLocation", true);

                                            Message msg = new Message();
                                            msg.setData(data);
                                            msg.what = MSG_CITY_SAME;
                                            handler.sendMessage(msg);
                                            return;
                                        }


                                        // This is read before the preferences are overwritten
                                        // below. If the user's current city was the previously
                                        // located one, it follows the device to the new id;
                                        // otherwise it is left alone.
                                        String oldCity = locationPreferences.getCityId();
                                        SettingsStore settings = new SettingsStore(context);
                                        String city = settings.getCurrentCityId();

                                        if (!StringUtils.isEmpty(city) && city.equals(oldCity)) {
                                            settings.setCurrentCityId(cityId);
                                        }
                                        Bundle data = new Bundle();
                                        // hasLocation is false only when the stored id is "0". It
                                        // must be read before setCityId replaces that id.
                                        if (!locationPreferences.getCityId().equals("0")) {
                                            data.putBoolean("hasLocation", true);
                                        } else {
                                            data.putBoolean("hasLocation", false);
                                        }

                                        // 保存定位城市信息
                                        locationPreferences.setCityId(cityId);
                                        locationPreferences.setCityName(cityDisplayName);
                                        locationPreferences.setLatitude(latitude);
                                        locationPreferences.setLongitude(longitude);
                                        locationPreferences.setCity(cityName);
                                        locationPreferences.setProvince(province);

                                        Message msg = Message.obtain();


                                        //与主界面进行交互，重新刷新天气数据
                                        data.putString("cityid", cityId);
                                        // The message carries the new and previous ids, the
                                        // display name, and whether a located city was stored
                                        // before.
                                        data.putString("oldCity", oldCity);
                                        data.putString("city", cityDisplayName);
                                        data.putBoolean("isLocation", true);
                                        msg.setData(data);
                                        msg.what = MSG_LOCATE_DONE;
                                        handler.sendMessage(msg);

                                    } else {
                                        Message msg = new Message();
                                        msg.what = MSG_LOCATE_FAILED;
                                        handler.sendMessage(msg);
                                    }

                                } catch (Exception ex) {
                                    Message msg = new Message();
                                    msg.what = MSG_LOCATE_FAILED;
                                    handler.sendMessage(msg);
                                }

                            }
                        }).start();

                    } else {
                        // A null location is reported as a failure, yet located is still set true
                        // here.
                        Message msg = new Message();
                        msg.what = MSG_LOCATE_FAILED;
                        handler.sendMessage(msg);
                        located = true;
                    }
                    // Runs on every path that does not return early, so each locate call uses a
                    // single fix; the worker thread may still be running after the client stops.
                    locationClient.stop();
                }
            });

            // 配置选项
            LocationClientOption option = new LocationClientOption();
            // High accuracy mode with GPS, address, POI list and location description enabled; the
            // listener reads the address and POI fields these options request.
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
            // Coordinates come back in bd09ll degrees, and latitude and longitude are stored in that form.
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setIsNeedAddress(true); // 需要地址信息
            option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
            option.setOpenGps(true); // 打开gps
            option.setLocationNotify(true); // 设置是否当GPS有效时输出GPS结果
            option.setIsNeedLocationPoiList(true); // 设置是否需要 POI 结果
            option.setIsNeedLocationDescribe(true); // 设置是否需要地址描述
            locationClient.setLocOption(option);

            // start returns at once, and results come only through the listener registered above.
            locationClient.start();

        } catch (Exception ex) {
            // Setup failures are printed and reported as MSG_LOCATE_FAILED.
            ex.printStackTrace();
            Message msg = new Message();
            msg.what = MSG_LOCATE_FAILED;
            handler.sendMessage(msg);
        }

    }

}
