/*
 * Holds one row of the local city table and builds the texts shown for it in city lists.
 */
package com.taltedex.calendar.weather.entities;

/**
 * 本地城市库中的一条城市记录。level 即城市 id（添加城市界面按 getLevel 取 id）。
 */
public class CityInfo {

    private String cityId;
    private String city;
    private String district;
    private String province;

    public CityInfo(String cityId, String city, String district, String province) {
        this.cityId = cityId;
        this.city = city;
        this.district = district;
        this.province = province;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getProvince() {
        return province;
    }

    /**
     * 列表标题：“城市  -  省份”
     */
    public String getTitle() {
        return city + "  -  " + province;
    }

    public String getLevel() {
        return cityId;
    }

    public String getDescription() {
        // A null or empty district is left out, giving "district，city，province" or just
        // "city，province"; a null city or province appears as the text null.
        if (district != null && district.length() > 0) {
            return district + "，" + city + "，" + province;
        }
        return city + "，" + province;
    }
}
