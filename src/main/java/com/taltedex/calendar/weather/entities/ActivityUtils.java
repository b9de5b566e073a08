/*
 * Finds the Activity behind a view by walking its context chain, unwrapping each ContextWrapper
 * until one is an Activity.
 */
package com.taltedex.calendar.weather.entities;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * 从 View 的 Context 找到所在的 Activity（逐层拆开 ContextWrapper）。
 */
public class ActivityUtils {

    public static Activity getActivity(View view) {
        Context context = view.getContext();
        // Returns null once the chain ends at a non-wrapper context without having met an
        // Activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity findActivity(View view) {
        return getActivity(view);
    }
}
