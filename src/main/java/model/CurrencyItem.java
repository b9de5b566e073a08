/*
 * Mutable bean pairing a currency code with its display name; both stay null until set.
 */
package model;

/**
 * 一种货币：ISO 代码（如 CNY）与中文名
 */
public class CurrencyItem {

    /** ISO 4217 代码 */
    private String code;
    /** 中文名 */
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
