/*
 * Gives static access to one private SharedPreferences file, app_settings. init must run first,
 * because the getter and setter read the prefs field it sets.
 */
package com.taltedex.calendar.preferences.sphelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用共用的一个设置文件。使用前先 init。
 */
public class PreferenceHelper {

  private static final String PREFS_NAME = "app_settings";

  private static SharedPreferences prefs;

  public static void init(Context context) {
    prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public static boolean getBoolean(String key, boolean defaultValue) {
    return prefs.getBoolean(key, defaultValue);
  }

  public static void putBoolean(String key, boolean value) {
    // apply stores the value in memory at once and writes it to disk in the background.
    prefs.edit().putBoolean(key, value).apply();
  }
}
