/*
 * Maps a Chinese solar-term name, one of the 24 terms listed in calendar order, to drawable
 * resource IDs for a full background and a small icon. Both methods switch on the exact string, so
 * a null name throws NullPointerException from the String switch. Unrecognised names fall back
 * differently: the background method to the first listed term's image, the icon method to -1.
 */
package com.taltedex.calendar.utils;

import com.taltedex.calendar.classic.R;

public class SolarTermResources {

    /**
     * Every path leaves resId set to a generated R.drawable constant, so this method always
     * returns a usable drawable ID.
     */
    public static int solarTermBackground(String solarTerm) {
        // The default doubles as the result for the first term, so an unrecognised name such as
        // "abc" shows that background.
        int resId = R.drawable.solar_terms_xiaohan_bg;
        // A String switch matches with equals after hashing, so only exact text hits a case; a
        // trailing space misses every case and keeps the default.
        switch (solarTerm) {
            case "小寒":
                resId = R.drawable.solar_terms_xiaohan_bg;
                break;
            case "大寒":
                resId = R.drawable.solar_terms_dahan_bg;
                break;
            case "立春":
                resId = R.drawable.solar_terms_lichun_bg;
                break;
            case "雨水":
                resId = R.drawable.solar_terms_yushui_bg;
                break;
            case "惊蛰":
                resId = R.drawable.solar_terms_jingjue_bg;
                break;
            case "春分":
                resId = R.drawable.solar_terms_chunfen_bg;
                break;
            case "清明":
                resId = R.drawable.solar_terms_qingming_bg;
                break;
            case "谷雨":
                resId = R.drawable.solar_terms_guyu_bg;
                break;
            case "立夏":
                resId = R.drawable.solar_terms_lixia_bg;
                break;
            case "小满":
                resId = R.drawable.solar_terms_xiaoman_bg;
                break;
            case "芒种":
                resId = R.drawable.solar_terms_mangzhon_bg;
                break;
            case "夏至":
                resId = R.drawable.solar_terms_xiazhi_bg;
                break;
            case "小暑":
                resId = R.drawable.solar_terms_xiaoshu_bg;
                break;
            case "大暑":
                resId = R.drawable.solar_terms_dashu_bg;
                break;
            case "立秋":
                resId = R.drawable.solar_terms_liqiu_bg;
                break;
            case "处暑":
                resId = R.drawable.solar_terms_chusu_bg;
                break;
            case "白露":
                resId = R.drawable.solar_terms_bailu_bg;
                break;
            case "秋分":
                resId = R.drawable.solar_terms_qiufen_bg;
                break;
            case "寒露":
                resId = R.drawable.solar_terms_hanlu_bg;
                break;
            case "霜降":
                resId = R.drawable.solar_terms_shuangjiang_bg;
                break;
            case "立冬":
                resId = R.drawable.solar_terms_lidong_bg;
                break;
            case "小雪":
                resId = R.drawable.solar_terms_xiaoxue_bg;
                break;
            case "大雪":
                resId = R.drawable.solar_terms_daxue_bg;
                break;
            case "冬至":
                resId = R.drawable.solar_terms_dongzhi_bg;
                break;
        }
        // Each case ends with break, so exactly one assignment at most overrides the default.
        return resId;
    }

    /**
     * Returns an icon drawable ID, or -1 when no case assigns one; -1 is not a valid resource ID,
     * so callers need to test for it before loading a drawable.
     */
    public static int solarTermIcon(String solarTerm) {
        // Sentinel kept for names outside the switch, for example "abc" returns -1.
        int resId = -1;
        // The cases follow the same order and spellings as solarTermBackground, so a new term has
        // to be added to both switches to get both images.
        switch (solarTerm) {
            case "小寒":
                resId = R.drawable.st_xiaohan_icon;
                break;
            case "大寒":
                resId = R.drawable.st_dahan_icon;
                break;
            case "立春":
                resId = R.drawable.st_lichun_icon;
                break;
            case "雨水":
                resId = R.drawable.st_yushui_icon;
                break;
            case "惊蛰":
                resId = R.drawable.st_jingjue_icon;
                break;
            case "春分":
                resId = R.drawable.st_chunfen_icon;
                break;
            case "清明":
                resId = R.drawable.st_qingming_icon;
                break;
            case "谷雨":
                resId = R.drawable.st_guyu_icon;
                break;
            case "立夏":
                resId = R.drawable.st_lixia_icon;
                break;
            case "小满":
                resId = R.drawable.st_xiaoman_icon;
                break;
            case "芒种":
                resId = R.drawable.st_mangzhon_icon;
                break;
            case "夏至":
                resId = R.drawable.st_xiazhi_icon;
                break;
            case "小暑":
                resId = R.drawable.st_xiaoshu_icon;
                break;
            case "大暑":
                resId = R.drawable.st_dashu_icon;
                break;
            case "立秋":
                resId = R.drawable.st_liqiu_icon;
                break;
            case "处暑":
                resId = R.drawable.st_chusu_icon;
                break;
            case "白露":
                resId = R.drawable.st_bailu_icon;
                break;
            case "秋分":
                resId = R.drawable.st_qiufeng_icon;
                break;
            case "寒露":
                resId = R.drawable.st_hanlu_icon;
                break;
            case "霜降":
                resId = R.drawable.st_shuangjiang_icon;
                break;
            case "立冬":
                break;
            case "小雪":
                resId = R.drawable.st_xiaoxue_icon;
                break;
            case "大雪":
                resId = R.drawable.st_daxue_icon;
                break;
            case "冬至":
                break;
        }
        // The result is either an R.drawable constant or the -1 sentinel.
        return resId;
    }

}
