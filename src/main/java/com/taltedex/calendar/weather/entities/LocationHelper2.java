/*
 * Turns the device's current position into a weather city id, stores it in LocationPreferences and
 * reports the outcome to the caller's Handler as one of the RESULT_ codes in Message.what.
 * startLocation shows a progress dialog, sets up a location client for a high-accuracy fix with
 * address and points of interest, and starts it. The listener rejects invalid fixes and fixes
 * without an address, then hands the rest to a worker thread. That thread looks the city id up in
 * the local city database and, failing that, over HTTP. The results live in instance fields shared
 * by the listener and that thread, so each call overwrites the values of the one before.
 */
package com.taltedex.calendar.weather.entities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.taltedex.calendar.classic.R;

import app.task.HttpUtils;
import app.task.StringUtils;
import app.weather.citydb.CityQuery;
import settings.LocationPreferences;

import java.util.List;

import org.json.JSONObject;

public class LocationHelper2 {
    boolean located = false;
    private float latitude;
    private float longitude;
    private String displayName;
    private String cityId;
    private String district;
    /**
     * Holds the same value as city; it feeds the local query and is saved with setCity, while city
     * goes into the HTTP request.
     */
    private String cityForQuery;

    String province;
    String city;
    String poiName;
    String street;
    Context context;
    public LocationClient locationClient = null;
    Handler handler;
    /**
     * Set on the worker thread by comparing the resolved id with the one already stored.
     */
    int resultState;
    /**
     * Values placed in Message.what: CHANGED when the resolved id differs from the stored one,
     * UNCHANGED when they match, FAILED on every error path.
     */
    public static final int RESULT_CHANGED = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_UNCHANGED = 3;

    public LocationHelper2(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void startLocation(final Context context){
        // The dialog is indeterminate and cancelable, and each outcome path below dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.now_get_location), true, true);
        located = false;
        try {
            // Each call builds a new client from the application context.
            locationClient = new LocationClient(context.getApplicationContext());
            locationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    if (bdLocation != null) {
                        //获取纬度信息
                        latitude = (float) bdLocation.getLatitude();
                        //获取经度信息
                        longitude = (float) bdLocation.getLongitude();
                        // The string form is tested because Float.toString switches to scientific
                        // notation for small magnitudes; a latitude of 0.0001 prints as 1.0E-4 and
                        // is rejected, as is the exact point 0,0.
                        String latStr = String.valueOf(latitude);
                        //过滤掉无效的坐标
                        if ((!StringUtils.isEmpty(latStr) && latStr.contains(
                                "E")) || (latitude == 0 && longitude == 0)) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Message message = new Message();
                            message.what = RESULT_FAILED;
                            handler.sendMessage(message);
                            // Stopped here because this return skips the stop call at the end of
                            // the listener.
                            locationClient.stop();
                            return;

                        } else {
                            located = true;
                            district = bdLocation.getDistrict();
                            city = bdLocation.getCity();
                            cityForQuery = city;
                            province = bdLocation.getProvince();
                            street = bdLocation.getStreet();
                            // Reset so a name from an earlier fix does not carry over; the region
                            // name is used first, then the first entry of the POI list.
                            poiName = null;
                            if (bdLocation.getPoiRegion() != null) {
                                poiName = bdLocation.getPoiRegion().getName();
                            }

                            List<Poi> poiList = bdLocation.getPoiList();
                            if (StringUtils.isEmpty(poiName) && poiList != null && poiList.size() > 0) {
                                poiName = poiList.get(0).getName();
                            }
                            // Both names are needed for the lookups, so a fix without them is
                            // reported as FAILED.
                            if (StringUtils.isEmpty(city) || StringUtils.isEmpty(province)) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Message message = new Message();
                                message.what = RESULT_FAILED;
                                handler.sendMessage(message);
                                locationClient.stop();
                                return;
                            } else {
                                // The database and network lookups run on a separate thread; the
                                // listener returns at once and stops the client at its last line.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Strips the 省 and 市 characters from the province
                                            // before both lookups use it.
                                            if (province != null && province.contains("省")) {
                                                province = province.replace("省", "");
                                            }
                                            if (province != null && province.contains("市")) {
                                                province = province.replace("市", "");
                                            }
                                            // Cleared so an id from a previous call can't be taken
                                            // for this call's result.
                                            cityId = null;
                                            CityQuery query = new CityQuery();
                                            // The first local match is used; the HTTP lookup below
                                            // runs only when no local id was found.
                                            List<CityInfo> cityInfos = query.queryCities(context, province, cityForQuery, district);
                                            if (cityInfos != null && cityInfos.size() > 0) {
                                                cityId = cityInfos.get(0).getCityId();
                                            }
                                            if (StringUtils.isEmpty(cityId)) {
                                                String updateCityUrl = "https://www.calendar-service.example/maya_https/weather/getMoJiCityId?district=" + district + "&city=" + city + "&province=" + province;
                                                String response = HttpUtils
                                                        .get(updateCityUrl);
                                                if (response != null) {
                                                    final JSONObject bodyJson = new JSONObject(
                                                            response.toString());
                                                    String msg = bodyJson.optString("msg");
                                                    // Only a body whose msg is OK is used; a missing
                                                    // cityId becomes an empty string, which leads to
                                                    // FAILED below.
                                                    if ("OK".equals(msg)) {
                                                        JSONObject jsonObject = bodyJson.getJSONObject("data");
                                                        cityId = jsonObject.optString("cityId", "");
                                                        displayName = jsonObject.optString("name",
                                                                null);
                                                    }
                                                }
                                            }
                                            if (!StringUtils.isEmpty(cityId)) {
                                                LocationPreferences locationHelper = new LocationPreferences(
                                                        context);

                                                // CHANGED or UNCHANGED is decided before setCityId
                                                // below replaces the stored id.
                                                if (!locationHelper.getCityId().equals(cityId)) {
                                                    resultState = RESULT_CHANGED;
                                                } else {
                                                    resultState = RESULT_UNCHANGED;
                                                }
                                                // The saved name is always rebuilt here and replaces
                                                // any name taken from the server: district, or else
                                                // city, followed directly by the POI name, or else
                                                // the street, so district A with POI B is saved as
                                                // AB.
                                                if (!StringUtils.isEmpty(district)) {
                                                    displayName = district;
                                                } else {
                                                    displayName = city;
                                                }
                                                if (!StringUtils.isEmpty(poiName)) {
                                                    displayName += poiName;
                                                } else if (!StringUtils.isEmpty(street)) {
                                                    displayName += street;
                                                }
                                                // All location fields are written before the Handler
                                                // is sent the result.
                                                locationHelper.setCityId(cityId);
                                                locationHelper.setCityName(displayName);
                                                locationHelper.setLatitude(latitude);
                                                locationHelper.setLongitude(longitude);
                                                locationHelper.setCity(cityForQuery);
                                                locationHelper.setProvince(province);
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                Message message = new Message();
                                                message.what = resultState;
                                                handler.sendMessage(message);
                                            } else {
                                                Message message = new Message();
                                                message.what = RESULT_FAILED;
                                                handler.sendMessage(message);
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Any failure in the lookup, the HTTP call or the JSON
                                            // parsing is reported as FAILED.
                                            Message message = new Message();
                                            message.what = RESULT_FAILED;
                                            handler.sendMessage(message);
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }

                                    }
                                }).start();
                            }

                        }
                    } else {
                        // A null fix is reported as FAILED.
                        Message message = new Message();
                        message.what = RESULT_FAILED;
                        handler.sendMessage(message);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        located = true;
                    }
                    // Stops the client once a fix has been handled, even while the worker thread
                    // is still running.
                    locationClient.stop();
                }
            });
            // The listener reads the address details and the POI list that these options request,
            // along with a high-accuracy fix using GPS.
            LocationClientOption option = new LocationClientOption();
            //设置定位模式：高精度
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //设置返回坐标类型：百度经纬度坐标
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            option.setNeedDeviceDirect(true);
            option.setOpenGps(true);
            option.setLocationNotify(true);
            option.setIsNeedLocationPoiList(true);
            option.setIsNeedLocationDescribe(true);

            locationClient.setLocOption(option);
            locationClient.start();

        } catch (Exception e) {
            // If setup throws, the client is stopped, the dialog closed and FAILED reported, as on
            // the listener's failure paths.
            e.printStackTrace();
            if (locationClient != null) {
                locationClient.stop();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Message message = new Message();
            message.what = RESULT_FAILED;
            handler.sendMessage(message);
        }

    }


}
