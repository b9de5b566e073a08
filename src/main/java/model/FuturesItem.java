/*
 * Holds one futures quote row as plain strings, with no parsing, checking or formatting of prices,
 * volumes or time. Each setter stores its argument unchanged, each getter returns the stored
 * value, and a field never set reads as null. Several setters are spelled differently from their
 * getters: setLatestPri fills what getLatestPrice returns, and setZengCang fills what
 * getPositionChange returns. Code that writes by name must use the setter spelling, and a rename
 * has to keep both sides.
 */
package model;

/**
 * 上海期货交易所的一条行情（服务端 name、latestpri…time 各字段）
 */
public class FuturesItem {

    /** 合约名 */
    private String name;
    /** 最新价 */
    private String latestPrice;
    /** 涨跌幅 */
    private String change;
    /** 最高价 */
    private String maxPrice;
    /** 最低价 */
    private String minPrice;
    /** 买价 */
    private String buyPrice;
    /** 买量 */
    private String buyVolume;
    /** 卖价 */
    private String sellPrice;
    /** 卖量 */
    private String sellVolume;
    /** 成交量 */
    private String tradeVolume;
    /** 开盘价 */
    private String openPrice;
    /** 昨结算 */
    private String lastClear;
    /** 持仓量 */
    private String position;
    /** 增仓 */
    private String positionChange;
    /** 更新时间 */
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the value stored by setLatestPri, or null if it was never called.
     */
    public String getLatestPrice() {
        return latestPrice;
    }

    public void setLatestPri(String latestPrice) {
        this.latestPrice = latestPrice;
    }

    public String getChange() {
        return change;
    }

    /**
     * Kept exactly as received, so any sign or percent character stays in the string; nothing here
     * derives it from the prices.
     */
    public void setChange(String change) {
        this.change = change;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPri(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPri(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPri(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getBuyVolume() {
        return buyVolume;
    }

    public void setBuyVol(String buyVolume) {
        this.buyVolume = buyVolume;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public void setSellPri(String sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getSellVolume() {
        return sellVolume;
    }

    public void setSellVol(String sellVolume) {
        this.sellVolume = sellVolume;
    }

    public void setTradVol(String tradeVolume) {
        this.tradeVolume = tradeVolume;
    }

    public String getOpenPrice() {
        return openPrice;
    }

    /**
     * setOpen fills openPrice, the field that getOpenPrice returns.
     */
    public void setOpen(String openPrice) {
        this.openPrice = openPrice;
    }

    public String getLastClear() {
        return lastClear;
    }

    public void setLastClear(String lastClear) {
        this.lastClear = lastClear;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPositionChange() {
        return positionChange;
    }

    /**
     * setZengCang stores the position change that getPositionChange reads back.
     */
    public void setZengCang(String positionChange) {
        this.positionChange = positionChange;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
