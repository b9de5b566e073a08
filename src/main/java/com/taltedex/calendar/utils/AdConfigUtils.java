/*
 * Looks up an ad configuration in a list by matching its type field against a key such as one of
 * the constants below.
 */
package com.taltedex.calendar.utils;

import java.util.List;

import app.network.AdConfig;

public class AdConfigUtils {

    public static final String HOT_AD_KEY = "adhot";
    public static final String BANNER_AD_KEY = "adbanner";
    public static final String CARD_AD_KEY = "adcard";
    public static final String VIP_NOTIFY_AD_KEY = "advipnotify";
    public static final String VIP_IMAGE_AD_KEY = "advipimage";

    public static AdConfig findAdConfig(List<AdConfig> adConfigs, String key) {
        if (adConfigs != null) {
            for (AdConfig adConfig : adConfigs) {
                if (adConfig.type.equals(key)) {
                    return adConfig;
                }
            }
        }
        // A null list or a list with no matching type yields a new default AdConfig rather than
        // null; if several entries share the key, the first in list order wins.
        return new AdConfig();
    }
}
