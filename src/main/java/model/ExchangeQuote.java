/*
 * Bean for one gold exchange quote, with every value kept as a string. Setters are named after the
 * server's keys, such as setVariety, setLatestPri and setYesPri, while getters use descriptive
 * names, so getter and setter names do not pair up.
 */
package model;

/**
 * 上海黄金交易所的一条行情（服务端 variety、latestpri…time 各字段）
 */
public class ExchangeQuote {

    /** 品种 */
    private String name;
    /** 最新价 */
    private String latestPrice;
    /** 开盘价 */
    private String openPrice;
    /** 最高价 */
    private String maxPrice;
    /** 最低价 */
    private String minPrice;
    /** 涨跌幅 */
    private String limit;
    /** 昨收价 */
    private String yesterdayPrice;
    /** 总成交量 */
    private String totalVolume;
    /** 更新时间 */
    private String time;

    public String getName() {
        return name;
    }

    /**
     * setVariety fills name, which getName reads.
     */
    public void setVariety(String name) {
        this.name = name;
    }

    public String getLatestPrice() {
        return latestPrice;
    }

    /**
     * Each abbreviated setter, like setLatestPri here, writes the field that its matching
     * descriptive getter returns.
     */
    public void setLatestPri(String latestPrice) {
        this.latestPrice = latestPrice;
    }

    public String getOpenPrice() {
        return openPrice;
    }

    public void setOpenPri(String openPrice) {
        this.openPrice = openPrice;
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

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getYesterdayPrice() {
        return yesterdayPrice;
    }

    /**
     * setYesPri writes yesterday's close, read back by getYesterdayPrice.
     */
    public void setYesPri(String yesterdayPrice) {
        this.yesterdayPrice = yesterdayPrice;
    }

    public String getTotalVolume() {
        return totalVolume;
    }

    /**
     * setTotalVol writes the total volume read by getTotalVolume.
     */
    public void setTotalVol(String totalVolume) {
        this.totalVolume = totalVolume;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
