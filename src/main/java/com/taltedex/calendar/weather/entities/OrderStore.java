/*
 * Keeps each city's sort position as a long in the private "order" preferences file, keyed by city
 * id. sortByOrder reads the whole file and sorts WeatherResponse lists by those values. nextOrder
 * gives one more than the largest value, so a new city lands last. moveToFront shifts every stored
 * value up by one and gives the chosen city the old minimum. Every write uses commit(), which
 * stores the change before returning, and readers cast each stored value to Long, so the file must
 * hold only longs.
 */
package com.taltedex.calendar.weather.entities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 记录天气list排列的顺序
 */
public class OrderStore {

    private static final String ORDER_PREFS_NAME = "order";


    /**
     * Drops every city's position, so sortByOrder afterwards leaves lists in their input order.
     */
    public static final void clearOrder(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ORDER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear().commit();
    }

    public static final Map<String, ?> getOrderMap(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ORDER_PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getAll();
    }

    /**
     * Returns -1 when no position is stored for the code.
     */
    public static final long getOrder(Context context, String code) {
        SharedPreferences prefs = context.getSharedPreferences(ORDER_PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getLong(code, -1l);
    }

    /**
     * Sorts in place by stored order. Cities without an order sort after those with one, and
     * Collections.sort keeps equal items in their input order.
     */
    public static void sortByOrder(Context context,
                                   List<WeatherResponse> cities) {
        final Map<String, ?> orderMap = getOrderMap(context);
        if (orderMap != null) {
            Collections.sort(cities, new Comparator<WeatherResponse>() {
                @Override
                public int compare(WeatherResponse cw1, WeatherResponse cw2) {
                    // A null response or a null id counts as having no position, so such entries
                    // go to the end.
                    boolean has1 = cw1 != null && cw1.getCityId() != null
                            && orderMap.containsKey(cw1.getCityId());
                    boolean has2 = cw2 != null && cw2.getCityId() != null
                            && orderMap.containsKey(cw2.getCityId());
                    if (has1 != has2) {
                        return has1 ? -1 : 1;
                    }
                    {
                        if (has1 && has2) {
                            // The Long casts rely on only longs being stored. Example: orders 3
                            // and 1 give diff 2, so cw1 sorts after cw2. Returning the sign
                            // instead of casting diff to int keeps large gaps from wrapping.
                            long diff = (Long) orderMap.get(cw1.getCityId())
                                    - (Long) orderMap.get(cw2.getCityId());
                            if (diff < 0) {
                                return -1;
                            }
                            if (diff > 0) {
                                return 1;
                            }
                            return 0;
                        }
                    }
                    return 0;
                }

            });
        }
    }

    public static long nextOrder(Context context) {
        Map<String, ?> orderMap = getOrderMap(context);
        // Starting at -1 makes the first city get 0 in an empty file; stored values 0, 2 and 5
        // give 6.
        long order = -1;

        for (Map.Entry<String, ?> entry : orderMap.entrySet()) {
            Long value = (Long) entry.getValue();

            if (value > order) {
                order = value;
            }
        }

        return order + 1;
    }

    public static final void removeOrder(Context context, String code) {
        SharedPreferences prefs = context.getSharedPreferences(ORDER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(code).commit();
    }

    public static final void putOrder(Context context, String code, long order) {
        SharedPreferences prefs = context.getSharedPreferences(ORDER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(code, order).commit();
    }

    /**
     * Example: with A=0 and B=1 stored, moving C gives A=1, B=2, C=0. If C is already stored, it
     * is bumped with the rest and then overwritten. With an empty file first stays -1, so C gets
     * -1.
     */
    public static void moveToFront(Context context, String code) {
        long first = -1;
        boolean found = false;

        for (Map.Entry<String, ?> entry : getOrderMap(context).entrySet()) {
            Long val = (Long) entry.getValue();
            if (!found) {
                first = val;
                found = true;
            } else if (first > val) {
                first = val;
            }
            // Each entry is written and committed separately, one write per stored city.
            saveOrder(context, entry.getKey(), val + 1);
        }

        saveOrder(context, code, first);
    }

    /**
     * Performs the same write as putOrder.
     */
    public static final void saveOrder(Context context, String code, long order) {
        SharedPreferences prefs = context.getSharedPreferences(ORDER_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(code, order).commit();
    }


}
