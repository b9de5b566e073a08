/*
 * Holds a day's almanac strings, plus AlmanacItem for one two-hour period. Neither class has
 * setters, so values come only from field-based parsing, and any absent key stays null. Some
 * getters use names that differ from their fields: getPengZu returns baiji and getHour returns
 * hours.
 */
package model;

/**
 * 服务端返回的一天黄历（Gson 解析，字段名即 JSON 键）：宜、忌、凶神、吉神、五行、冲煞、彭祖百忌（baiji）；
 * AlmanacItem 为一个时辰的吉凶宜忌。
 */
public class AlmanacInfo {

    private String yi;
    private String ji;
    private String xiongshen;
    private String jishen;
    private String wuxing;
    private String chongsha;
    /** 彭祖百忌 */
    private String baiji;

    public String getYi() {
        return yi;
    }

    public String getJi() {
        return ji;
    }

    /**
     * Getter names use camel case, while the fields match the lowercase JSON keys.
     */
    public String getXiongShen() {
        return xiongshen;
    }

    public String getJiShen() {
        return jishen;
    }

    public String getWuXing() {
        return wuxing;
    }

    public String getChongSha() {
        return chongsha;
    }

    public String getPengZu() {
        return baiji;
    }

    /**
     * 一个时辰：hours 为时段（如“23:00-00:59”），des 为说明（时辰名、冲煞与吉凶），yi、ji 为宜忌。
     */
    public static class AlmanacItem {

        private String hours;
        private String des;
        private String yi;
        private String ji;

        public String getHour() {
            return hours;
        }

        public String getDescription() {
            return des;
        }

        public String getYi() {
            return yi;
        }

        public String getJi() {
            return ji;
        }
    }
}
