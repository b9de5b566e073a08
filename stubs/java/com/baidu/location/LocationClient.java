/*
 * Stand-in for the Baidu Location SDK (com.baidu.location.LocationClient), which no registry serves.
 * This device has no Baidu positioning service: a fix is read from a setting, the SharedPreferences
 * file "location_standin" (keys latitude, longitude, province, city, district, street, poi,
 * poi_region) or else the system properties location.latitude, location.longitude, ... With no
 * latitude and longitude set, the listener gets a failed fix (TypeCriteriaException, coordinates
 * 4.9E-324) as the SDK reports one. Results reach the listeners on the main thread, after start().
 */
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LocationClient {

    /** SharedPreferences file that holds the device's position. */
    public static final String SETTING_FILE = "location_standin";
    /** Prefix of the system properties read when the file holds no position. */
    public static final String PROPERTY_PREFIX = "location.";

    private static volatile boolean agreePrivacy;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = readLocation();
                for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation readLocation() {
        Double latitude = toDouble(setting("latitude"));
        Double longitude = toDouble(setting("longitude"));
        BDLocation location = new BDLocation();
        if (latitude == null || longitude == null) {
            // 定位失败：SDK 此时给出 62 与 4.9E-324 的经纬度
            location.setLocType(BDLocation.TypeCriteriaException);
            location.setLatitude(Double.MIN_VALUE);
            location.setLongitude(Double.MIN_VALUE);
            return location;
        }
        location.setLocType(BDLocation.TypeNetWorkLocation);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        if (option.isNeedAddress()) {
            location.setAddress(setting("province"), setting("city"), setting("district"), setting("street"));
        }
        if (option.isNeedPoiList()) {
            String poi = setting("poi");
            List<Poi> pois = new ArrayList<Poi>();
            if (poi != null && poi.length() > 0) {
                pois.add(new Poi(poi));
            }
            location.setPoiList(pois);
        }
        if (option.isNeedLocationDescribe()) {
            String region = setting("poi_region");
            if (region != null && region.length() > 0) {
                location.setPoiRegion(new PoiRegion(region));
            }
        }
        return location;
    }

    private String setting(String key) {
        SharedPreferences prefs = context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
        Map<String, ?> all = prefs.getAll();
        Object value = all.get(key);
        if (value != null) {
            return String.valueOf(value);
        }
        return System.getProperty(PROPERTY_PREFIX + key);
    }

    private static Double toDouble(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
