/*
 * Holds one quote row as ten strings, each set and read without conversion or checking. The write
 * side uses different spellings from the read side: the name is written through setVariety and
 * read through getName, and yesterdayClose is written through setCloseYesterday and read through
 * getYesterdayClose. Code that fills this object by name must use the setter spellings. A field
 * never set reads as null.
 */
package model;

/**
 * 银行账户贵金属的一条行情（服务端 variety、midpri…time 各字段）
 */
public class StockQuote {

    /** 品种 */
    private String name;
    /** 中间价 */
    private String midPrice;
    /** 买入价 */
    private String buyPrice;
    /** 卖出价 */
    private String sellPrice;
    /** 最高价 */
    private String maxPrice;
    /** 最低价 */
    private String minPrice;
    /** 今开 */
    private String todayOpen;
    /** 昨收 */
    private String yesterdayClose;
    /** 报价 */
    private String quantPrice;
    /** 更新时间 */
    private String time;

    public String getName() {
        return name;
    }

    /**
     * Stores the variety into name, which getName returns; there is no setName.
     */
    public void setVariety(String name) {
        this.name = name;
    }

    public String getMidPrice() {
        return midPrice;
    }

    public void setMidPrice(String midPrice) {
        this.midPrice = midPrice;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(String sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getTodayOpen() {
        return todayOpen;
    }

    public void setTodayOpen(String todayOpen) {
        this.todayOpen = todayOpen;
    }

    public String getYesterdayClose() {
        return yesterdayClose;
    }

    /**
     * Fills yesterdayClose, the field that getYesterdayClose returns.
     */
    public void setCloseYesterday(String yesterdayClose) {
        this.yesterdayClose = yesterdayClose;
    }

    public String getQuantPrice() {
        return quantPrice;
    }

    public void setQuantPrice(String quantPrice) {
        this.quantPrice = quantPrice;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
