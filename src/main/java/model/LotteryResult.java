/*
 * A single lottery draw held as received strings plus a list of PrizeInfo tiers. Amounts, counts
 * and dates are not parsed or checked here. The prize list reference is stored as given.
 */
package model;

import java.util.List;

/**
 * 一期彩票开奖结果：彩种、开奖号码（如 "01,05,…,12"，红球在前）、期号、日期、销量、奖池与各奖级
 */
public class LotteryResult {

    /** 彩种 ssq / dlt */
    private String lotteryId;
    private String lotteryName;
    /** 开奖号码 */
    private String lotteryRes;
    /** 期号 */
    private String lotteryNo;
    private String lotteryDate;
    /** 兑奖截止日 */
    private String lotteryExdate;
    private String lotterySaleAmount;
    private String lotteryPoolAmount;
    /**
     * Tiers are kept in the order supplied; the field is null until setPrizeList is called.
     */
    private List<PrizeInfo> prizeList;

    public String getLotteryId() {
        return lotteryId;
    }

    public void setLotteryId(String lotteryId) {
        this.lotteryId = lotteryId;
    }

    public void setLotteryName(String lotteryName) {
        this.lotteryName = lotteryName;
    }

    /**
     * Returns the draw numbers as one comma-separated string; splitting on "," gives them in the
     * stored order, red balls first.
     */
    public String getLotteryRes() {
        return lotteryRes;
    }

    public void setLotteryRes(String lotteryRes) {
        this.lotteryRes = lotteryRes;
    }

    public void setLotteryNo(String lotteryNo) {
        this.lotteryNo = lotteryNo;
    }

    public void setLotteryDate(String lotteryDate) {
        this.lotteryDate = lotteryDate;
    }

    public void setLotteryExdate(String lotteryExdate) {
        this.lotteryExdate = lotteryExdate;
    }

    public void setLotterySaleAmount(String lotterySaleAmount) {
        this.lotterySaleAmount = lotterySaleAmount;
    }

    public void setLotteryPoolAmount(String lotteryPoolAmount) {
        this.lotteryPoolAmount = lotteryPoolAmount;
    }

    public void setPrizeList(List<PrizeInfo> prizeList) {
        this.prizeList = prizeList;
    }

    /**
     * 一个奖级：名称、中奖注数、单注奖金（可带千位分隔符 ","）、中奖条件（如 "6+1"）
     */
    public static class PrizeInfo {

        private String prizeName;
        private String prizeNum;
        /**
         * Strip "," before parsing as a number: "5,000,000" becomes 5000000, while a plain
         * Integer.parseInt on the raw text would throw NumberFormatException.
         */
        private String prizeAmount;
        /**
         * The match rule stays as text such as "6+1"; nothing here splits or evaluates it.
         */
        private String prizeRequire;

        public String getPrizeName() {
            return prizeName;
        }

        public void setPrizeName(String prizeName) {
            this.prizeName = prizeName;
        }

        public String getPrizeNum() {
            return prizeNum;
        }

        public void setPrizeNum(String prizeNum) {
            this.prizeNum = prizeNum;
        }

        public String getPrizeAmount() {
            return prizeAmount;
        }

        public void setPrizeAmount(String prizeAmount) {
            this.prizeAmount = prizeAmount;
        }

        public String getPrizeRequire() {
            return prizeRequire;
        }

        public void setPrizeRequire(String prizeRequire) {
            this.prizeRequire = prizeRequire;
        }
    }
}
