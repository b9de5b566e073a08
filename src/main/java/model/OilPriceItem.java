/*
 * Holds one region's fuel prices as four strings keyed by grade, plus the region name, all stored
 * and returned unchanged.
 */
package model;

/**
 * 一个省市的油价：92#、95#、98# 汽油与 0# 柴油（元/升）
 */
public class OilPriceItem {

    /** 省市 */
    private String city;
    /** 92# 汽油 */
    private String price92;
    /** 95# 汽油 */
    private String price95;
    /** 98# 汽油 */
    private String price98;
    /** 0# 柴油 */
    private String price0;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPrice92() {
        return price92;
    }

    public void setPrice92(String price92) {
        this.price92 = price92;
    }

    public String getPrice95() {
        return price95;
    }

    public void setPrice95(String price95) {
        this.price95 = price95;
    }

    public String getPrice98() {
        return price98;
    }

    public void setPrice98(String price98) {
        this.price98 = price98;
    }

    /**
     * Holds the diesel grade's price; the 0 in the name is the grade number, not a zero price.
     */
    public String getPrice0() {
        return price0;
    }

    public void setPrice0(String price0) {
        this.price0 = price0;
    }

}
